/*
 * Drives MainActivity under Robolectric against the test servers and checks each way its start can
 * go: the storage permission dialogs, the hot update of the game files, the engine setup and the
 * login launch. Each test begins with AppProcess.start() and an empty game folder, opens the
 * activity, then polls with TestServer.await until the activity shows a text, sends a message or
 * starts another activity. The static helpers share one fixed game folder, so any test that opens
 * the activity more than once clears that folder between openings.
 */
package pelmedex.peldelia.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.peldelia.gamelunesdk.ui.LoginActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import peldelia.server.AppProcess;
import peldelia.server.SdkServer;
import peldelia.server.TestServer;

/** MainActivity's start: the storage permission, the hot update, the engine and the login. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    /**
     * The order matters: the permission test refers to the write permission as STORAGE[0] and the
     * read permission as STORAGE[1].
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        AppProcess.start();
        // The tests check the files written here, so nothing left by an earlier test may stay in
        // the folder.
        delete(new File(game()));
    }

    /** The game's files, in the app's own storage. */
    static String game() {
        // The trailing slash is part of the value: the engine's preload path is compared with this
        // exact string.
        return RuntimeEnvironment.getApplication().getFilesDir() + "/.egretGame/";
    }

    /**
     * Deletes depth first, because File.delete fails on a folder that still holds files.
     */
    static void delete(File file) {
        File[] files = file.listFiles();
        // listFiles gives null for a plain file or a missing path, so the loop is skipped and only
        // the delete below runs.
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    static String read(String path) throws Exception {
        // Reads the whole file as UTF-8 so a downloaded copy can be compared with the server's
        // source file.
        return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
    }

    /** The app opened with the storage permission granted. */
    static ActivityController<MainActivity> open() {
        // The permissions are granted before the activity is built, so its first start already
        // sees them.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The app opened and run until it starts the login; returns the login's intent. */
    static Intent startedLogin(MainActivity main) {
        // The peek leaves the intent in the queue; the get below takes it out, so a later get
        // returns the next started activity.
        TestServer.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The condition is already true, so the wait ends at its first check.
        TestServer.await(() -> true);
    }

    @Test
    public void grantedStartUpdatesRunsTheEngineAndOpensTheLogin() throws Exception {
        // The server's version text ends with a line break.
        SdkServer.setUpdateVersion("1.0.0.1\n");
        MainActivity main = open().get();
        Intent login = startedLogin(main);

        // The login only starts after the update and the engine setup, so reaching it means the
        // whole start succeeded.
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The stored copy's path follows the URL it was fetched from: host, then path.
        assertEquals(read("stubs/server/update/game/index.html"), read(game() + "http/game.com/game/index.html"));
        assertEquals("1.0.0.1", read(game() + "version.txt"));
        // The manifest is saved as the server sent it, including the checksum entry for
        // /index.html.
        assertTrue(read(game() + "md5manifest.json").contains("\"/index.html\":\"d0b7662e02e473090ec1c83a2d10b0e8\""));
        // The engine loads the game from the folder the update wrote to.
        assertEquals(game(), main.nativeAndroid.config.preloadPath);
        View content = ((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // The engine's root layout is the first child of the activity's content view.
        assertSame(main.nativeAndroid.getRootFrameLayout(), content);
    }

    @Test
    public void refusedPermissionAsksAgainThenLeadsToTheSettings() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(STORAGE);
        // Built without open(), so the activity starts with both permissions denied.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Request code 1 is the one every later result below is delivered with.
        assertEquals(1, request.requestCode);
        // One entry per requested permission, in the order of STORAGE.
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // Refused, the system still asks: the ask-again dialog, whose Yes asks the system again.
        for (String permission : STORAGE) {
            // When the system still shows its rationale for a permission, refusing it only for now
            // leads to the ask-again dialog.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        main.onRequestPermissionsResult(1, request.requestedPermissions, refused);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("游戏需要下列权限,是否要请求一次?", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // A different request object means Yes sent a new request to the system.
        assertFalse(request == shadowOf(main).getLastRequestedPermission());
        request = shadowOf(main).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);

        // One refused for good, the other asked again and granted: the system is asked for the first.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
        // STORAGE[1] still shows its rationale, so this result again leads to the ask-again
        // dialog, whose Yes is clicked below.
        main.onRequestPermissionsResult(1, request.requestedPermissions, refused);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(app).grantPermissions(STORAGE[1]);
        // This result names only STORAGE[1]; the check below shows that the activity then asks for
        // the write permission alone.
        main.onRequestPermissionsResult(1, new String[]{STORAGE[1]}, new int[]{PackageManager.PERMISSION_GRANTED});
        request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{STORAGE[0]}, request.requestedPermissions);

        // Refused for good: the settings dialog, whose Yes opens the app's settings page.
        for (String permission : STORAGE) {
            // With no rationale left for either permission, a refusal counts as final.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        }
        main.onRequestPermissionsResult(1, request.requestedPermissions, refused);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("游戏需要下列权限,请前往设置允许", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // No activity was started earlier in this test, so the next started intent is the one from
        // the settings dialog's Yes.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());

        // Back from the settings page, still refused: the system is asked again.
        controller.pause().stop().restart().start().resume();
        assertFalse(request == shadowOf(main).getLastRequestedPermission());

        // Refused again, and No on the settings dialog closes the game.
        main.onRequestPermissionsResult(1, request.requestedPermissions, refused);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void updatePaths() throws Exception {
        // The same version: the game runs on its own files, nothing is downloaded.
        SdkServer.setUpdateVersion("1.0.0.0");
        MainActivity main = open().get();
        startedLogin(main);
        // No downloaded copy exists, so nothing was fetched.
        assertFalse(new File(game() + "http/game.com/game/index.html").exists());

        // A big version change: its message, the dialog that leads to the store, and the game
        // does not run.
        delete(new File(game()));
        // The first number changes from 1.0 to 1.1, which counts as a big version change.
        SdkServer.setUpdateVersion("1.1.0.0");
        MainActivity big = open().get();
        TestServer.await(() -> text(big, R.id.textView2).contains("[1.1.0.0]"));
        assertEquals("检测到较大版本更新,请前往应用商城更新到最新版本", ShadowToast.getTextOfLatestToast());
        // No message reached the engine, so the game did not run.
        assertTrue(big.nativeAndroid.sentMessages.isEmpty());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本 1.1.0.0 已发布,请前往应用商店更新", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=pelmedex.peldelia.com",
                shadowOf(big).getNextStartedActivity().getDataString());
        // Nothing else was started, the login included.
        assertNull(shadowOf(big).getNextStartedActivity());

        // A file missing on the server: which file failed, and the version stays.
        delete(new File(game()));
        Path dir = Files.createTempDirectory("update");
        Files.write(dir.resolve("version.txt"), "1.0.0.2".getBytes("UTF-8"));
        // The manifest names two files, but only index.html is written below, so fetching
        // /js/main.js fails.
        Files.write(dir.resolve("md5manifest.json"), "{\"/index.html\":\"1\",\"/js/main.js\":\"2\"}".getBytes("UTF-8"));
        Files.createDirectories(dir.resolve("game"));
        Files.write(dir.resolve("game/index.html"), "<html></html>".getBytes("UTF-8"));
        // With no version text set, the server answers from the folder set below.
        SdkServer.setUpdateVersion(null);
        SdkServer.setUpdateDir(dir);
        MainActivity failed = open().get();
        TestServer.await(() -> text(failed, R.id.textView2).contains("更新失败"));
        // The text names the file as "/main.js", not as the manifest's "/js/main.js".
        assertEquals("1.0.0.0->1.0.0.2  [/main.js]更新失败,请重新启动游戏再次更新", text(failed, R.id.textView2));
        // The progress counts both files, the failed one included.
        assertEquals("2/2", text(failed, R.id.textView));
        assertNull(shadowOf(failed).getNextStartedActivity());
        // version.txt is not written, so the next start tries the same update again.
        assertFalse(new File(game() + "version.txt").exists());

        // The server out of reach: the game runs on its own files.
        delete(new File(game()));
        TestServer.stop();
        MainActivity offline = open().get();
        // Setting the preload path shows that the engine was configured from the local files.
        TestServer.await(() -> game().equals(offline.nativeAndroid.config.preloadPath));
    }

    @Test
    public void queryVersionTellsTheGameOfANewerVersion() throws Exception {
        MainActivity main = open().get();
        startedLogin(main);
        // The live list, so messages sent later show up in it.
        List<String> sent = main.nativeAndroid.sentMessages;
        // Out of reach, the server tells of no newer version.
        TestServer.stop();
        main.nativeAndroid.callInterfaceFromGame("queryVersion", "");
        FutureTask<Void> queried = new FutureTask<>(() -> null);
        // The serial executor runs tasks one at a time in order, so this empty task is done only
        // after every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(queried);
        TestServer.await(queried::isDone);
        TestServer.await(() -> true);
        // The negative check is only meaningful after the waits above; without them it could pass
        // before any reply had come.
        assertFalse(sent.contains("NeedUpgrade:"));
        TestServer.start();
        SdkServer.setUpdateVersion("1.0.0.2");
        main.nativeAndroid.callInterfaceFromGame("queryVersion", "");
        TestServer.await(() -> sent.contains("NeedUpgrade:"));
    }
}
