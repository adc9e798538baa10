// Stand-in for the Egret engine's EgretNativeAndroid: runs the game and carries messages between it
// and the app. It runs no script; the game side is played by callInterfaceFromGame.
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the app sends the game (callExternalInterface) is logged under the tag "EgretNative" and
 * kept in sentMessages as "name:message".
 */
public class EgretNativeAndroid {
    private static final String TAG = "EgretNative";

    /** Launch settings, read by initialize. */
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public String preloadPath;

        @Override
        public String toString() {
            return "showFPS " + showFPS + ", fpsLogTime " + fpsLogTime + ", disableNativeRender "
                    + disableNativeRender + ", clearCache " + clearCache + ", loadingTimeout " + loadingTimeout
                    + ", preloadPath " + preloadPath;
        }
    }

    public final Config config = new Config();
    /** Every message sent to the game, in order, as "name:message". */
    public final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());

    private final Activity mActivity;
    private final Map<String, INativePlayer.INativeInterface> mInterfaces =
            Collections.synchronizedMap(new HashMap<String, INativePlayer.INativeInterface>());
    private FrameLayout mRootFrameLayout;

    public EgretNativeAndroid(Activity activity) {
        mActivity = activity;
    }

    /** Nothing is drawn with OpenGL here, so every device will do. */
    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        Log.i(TAG, "initialize " + url + " (" + config + ")");
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        if (mRootFrameLayout == null) {
            mRootFrameLayout = new FrameLayout(mActivity);
        }
        return mRootFrameLayout;
    }

    /** The game can call this interface by name; a second one under the same name replaces it. */
    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        mInterfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(String name, String message) {
        Log.i(TAG, "callExternalInterface " + name + ": " + message);
        sentMessages.add(name + ":" + message);
    }

    /**
     * The game side: calls the interface set under this name with the message. Returns false,
     * calling nothing, when no interface has that name.
     */
    public boolean callInterfaceFromGame(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = mInterfaces.get(name);
        Log.i(TAG, "game calls " + name + ": " + message);
        if (nativeInterface == null) {
            return false;
        }
        nativeInterface.callback(message);
        return true;
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }
}
