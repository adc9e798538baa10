/*
 * Sends form-encoded POSTs to the SDK server and routes each answer to an HttpCallback. buildBody
 * runs on the caller's thread and adds uid and token when needAuth is set. The network call runs
 * on the given executor, and answer parses the JSON there. The result is then posted to the main
 * thread. res 0 leads to onSuccess, res 1 to onAuthInvalid, any other res to onFailure 9777, and
 * an I/O error or unreadable text to onFailure 9999. postSync and encryptPassword do their work on
 * the caller's thread.
 */
package com.peldelia.gamelunesdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.debug.ConfigManager;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.pojo.GLInitParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;

/**
 * One POST to the SDK server. The body is form-encoded: data=Base64 of the JSON, plus uid and
 * token of the current user when the call needs auth. The server answers
 * {"res":0,"msg":"","time":"<seconds>","data":{...}}.
 */
public class HttpRequest {
    /**
     * Used for both connecting and reading, so one call may wait up to about 30 seconds before it
     * fails.
     */
    private static final int TIMEOUT_MS = 15000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read when the body is built, so it must be set before postStringAsync or postMapAsync is
     * called.
     */
    private boolean needAuth;

    public HttpRequest(Context context) {
        this.context = context;
    }

    public void setNeedAuth(boolean needAuth) {
        this.needAuth = needAuth;
    }

    public String buildBody(String json) {
        StringBuilder body = new StringBuilder(GLUtils.encodeBase64Param(json));
        if (needAuth) {
            // The user is read when the request is built, so a later login or logout does not
            // change a request that is already queued.
            User user = ConfigManager.getInstance().getCurrentUser();
            body.append("&uid=").append(encode(user.getUserId()))
                    .append("&token=").append(encode(user.getAccessToken()));
        }
        return body.toString();
    }

    public void postStringAsync(final String url, String json, Executor executor,
                                final HttpCallback callback) {
        // Built before queuing, so changes to needAuth or the user after this call do not affect
        // this request.
        final String body = buildBody(json);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String text;
                try {
                    text = post(url, body);
                } catch (IOException e) {
                    // An IOException, including an HTTP error status, reaches the callback as 9999
                    // with the exception text as the reason.
                    fail(url, callback, e.toString());
                    return;
                }
                answer(url, text, callback);
            }
        });
    }

    public void postMapAsync(String url, Map<String, Object> map, Executor executor,
                             HttpCallback callback) {
        // The map becomes fastjson text and then follows the same path as a string post.
        postStringAsync(url, JSON.toJSONString(map), executor, callback);
    }

    /**
     * Posts body as given and returns the answer's text (a page), or "" when there is none.
     */
    public String postSync(String url, String body) {
        try {
            // Blocks the calling thread for the whole exchange; on Android's main thread, network
            // access throws.
            return post(url, body);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Base64 of the password encrypted with the game's RSA public key, or "" when it cannot be.
     */
    public String encryptPassword(String password) {
        try {
            // The game key is read as Base64 of an X.509 public key.
            byte[] keyBytes = Base64.decode(GLInitParam.getInstance(context).getGamePublicKey(),
                    Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(keyBytes));
            // PKCS#1 padding limits the input to the key size minus 11 bytes; for a 2048-bit key
            // that is 245 bytes. A longer password throws, and the method returns "".
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // NO_WRAP keeps the result on one line with no newlines.
            return Base64.encodeToString(cipher.doFinal(password.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            // Written as UTF-8 to match the charset named in the header.
            out.write(body.getBytes("UTF-8"));
            out.close();
            // For an HTTP status of 400 or above, this throws an IOException, so the answer body
            // is never read.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                text.write(buffer, 0, count);
            }
            in.close();
            return text.toString("UTF-8");
        } finally {
            // Runs on every path, so a failed call also releases its connection.
            connection.disconnect();
        }
    }

    private void answer(final String url, String text, final HttpCallback callback) {
        final JSONObject json;
        final int res;
        try {
            // An empty text, a non-object or a missing res throws here.
            json = JSON.parseObject(text);
            res = json.getInteger("res");
        } catch (Exception e) {
            fail(url, callback, "unreadable answer: " + text);
            return;
        }
        // Parsing happens on the worker thread; only the callback call is moved to the main
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (res == 0) {
                    // getString gives the data object back as JSON text, and null when the key is
                    // absent.
                    callback.onSuccess(url, json.getString("data"), json.getString("time"));
                } else if (res == 1) {
                    // Only onAuthInvalid runs for res 1; onFailure is not called.
                    callback.onAuthInvalid(context);
                } else {
                    // For example, {"res":3,"msg":"x"} leads to onFailure(url, 9777, Error{res=3,
                    // message=x}).
                    callback.onFailure(url, 9777, new Error(res, json.getString("msg")));
                }
            }
        });
    }

    private void fail(final String url, final HttpCallback callback, final String reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(url, 9999, new Error(-1, reason));
            }
        });
    }

    private static String encode(String value) {
        try {
            // A null becomes "", so a user with no uid or token sends "&uid=&token=".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this branch is not expected to run.
            return "";
        }
    }

    /**
     * A failed call: the server's res and msg, or -1 and the reason no answer was read.
     */
    public static class Error {
        /**
         * The server's res, or -1 when no answer could be read.
         */
        public int res;
        public String message;

        public Error(int res, String message) {
            this.res = res;
            this.message = message;
        }

        @Override
        public String toString() {
            return "Error{res=" + res + ", message=" + message + "}";
        }
    }
}
