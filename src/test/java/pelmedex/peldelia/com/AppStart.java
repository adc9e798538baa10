/*
 * Opens the app once as a user would and prints the outcome: after resetting the process and
 * server, it wipes the game folder, grants storage permissions and starts MainActivity. It then
 * builds whatever activity MainActivity started, from that activity's own intent, and prints that
 * screen's visible texts and each message sent to the game.
 */
package pelmedex.peldelia.com;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import peldelia.server.AppProcess;
import peldelia.server.TestServer;

/**
 * The start (README): the app opened as a user would, against the stand-ins. Not part of the test
 * suite; run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppProcess.start();
        // A fresh install: no game files of an earlier run, so the update runs.
        delete(new File(RuntimeEnvironment.getApplication().getFilesDir(), ".egretGame"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric does not launch started activities, so the one MainActivity asks for is
        // built here by hand with its own intent.
        TestServer.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // An always-true condition still idles the main looper once, letting the new screen's
        // posted work run before printing.
        TestServer.await(() -> true);

        System.out.println("== The screen: " + login.getClass().getSimpleName());
        print(login.getWindow().getDecorView());
        System.out.println("== Sent to the game:");
        for (String message : main.nativeAndroid.sentMessages) {
            System.out.println("  " + message);
        }
        TestServer.stop();
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        // Children go first since a directory must be empty to delete; listFiles gives null for a
        // file or a missing path, which ends the recursion.
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
