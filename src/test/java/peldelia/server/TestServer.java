package peldelia.server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

/**
 * Starts the server stand-in for a test and points Java's proxy setting at it, so that the app's
 * own addresses (and Bugly's reports) reach it, and has HTTPS trust its certificate; the app's
 * HTTP answers come back on the main looper.
 */
public final class TestServer {

    private TestServer() {
    }

    /** A fresh server (no accounts, default switches) with the proxy setting pointed at it. */
    public static void start() throws IOException {
        SdkServer.stop();
        int port = SdkServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(SdkServer.tunnelPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(SdkServer.sslContext().getSocketFactory());
    }

    public static void stop() {
        SdkServer.stop();
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
