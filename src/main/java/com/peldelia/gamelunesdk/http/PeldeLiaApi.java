/*
 * Wraps each server endpoint of the SDK in one method that builds a map or string body, calls
 * setNeedAuth(true) where the endpoint needs a signed-in user, and sends it through HttpRequest.
 * Asynchronous calls all go through one three-thread pool owned by the lazily created singleton
 * and report back through an HttpCallback. getClauseView, createPayOrderView and getOrderList
 * instead block and return the response text. Most login-type calls first reset the current user
 * held by ConfigManager. Device login and password reset then parse the reply with parseUser and
 * pass the result to loginUser, which stores it with saveUser before starting the game.
 */
package com.peldelia.gamelunesdk.http;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.gamelunesdk.PeldeLiaSDK;
import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.data.db.UserDatabase;
import com.peldelia.gamelunesdk.debug.SdkConstants;
import com.peldelia.gamelunesdk.debug.DeviceInfo;
import com.peldelia.gamelunesdk.debug.LoadingDialog;
import com.peldelia.gamelunesdk.debug.ConfigManager;
import com.peldelia.gamelunesdk.debug.GLUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 接口调用封装
 */
public class PeldeLiaApi extends BaseHttpClient {
    /**
     * Single shared instance, created by the first getInstance call and reused afterwards.
     */
    private static PeldeLiaApi instance;

    /**
     * Shared holder of the current user: login-type calls reset it, loginByToken seeds it, and
     * saveUser replaces it with the stored user.
     */
    private ConfigManager application;
    /**
     * Fixed pool of three threads used by every asynchronous request here, so at most three run at
     * once and later ones wait in its queue.
     */
    private ExecutorService executor;

    private PeldeLiaApi() {
        application = ConfigManager.getInstance();
        executor = Executors.newFixedThreadPool(3);
    }

    /**
     * The first call creates the instance and every later call returns that same object, so all
     * callers share one executor and one ConfigManager reference.
     */
    public static PeldeLiaApi getInstance() {
        if (instance == null) {
            instance = new PeldeLiaApi();
        }
        return instance;
    }

    /**
     * Builds a User from a login reply, where result must be JSON object text. Each field is set
     * only when its key is present, so absent keys leave the User's defaults. For example,
     * {"openId":"a","userInfo":{"uid":"7"}} gives openId "a" and userId "7", with no tokens, plus
     * the passed login time and state "1".
     */
    public User parseUser(String result, String loginTime) {
        User user = new User();
        JSONObject json = JSONObject.parseObject(result);
        if (json.containsKey("openId"))
            user.setOpenId(json.getString("openId"));

        if (json.containsKey("token")) {
            // Once "token" is present, all four values are read from it with no per-key checks,
            // unlike the userInfo fields below.
            JSONObject token = json.getJSONObject("token");
            user.setAccessToken(token.getString("accessToken"));
            user.setRefreshToken(token.getString("refreshToken"));
            user.setAccessExpires(token.getInteger("accessExpires"));
            user.setRefreshExpires(token.getInteger("refreshExpires"));
        }

        if (json.containsKey("userInfo")) {
            JSONObject userInfo = json.getJSONObject("userInfo");
            if (userInfo.containsKey("uid"))
                user.setUserId(userInfo.getString("uid"));
            if (userInfo.containsKey("type"))
                user.setUserType(userInfo.getString("type"));
            if (userInfo.containsKey("nickName"))
                user.setNickName(userInfo.getString("nickName"));
            if (userInfo.containsKey("email"))
                user.setEmail(userInfo.getString("email"));
            if (userInfo.containsKey("user"))
                user.setUsername(userInfo.getString("user"));
            if (userInfo.containsKey("bind"))
                user.setUserBind(userInfo.getString("bind"));
            if (userInfo.containsKey("avatar"))
                user.setAvatar(userInfo.getString("avatar"));
        }

        // The request time passed by the callers is stored as the login time, and the state is set
        // to "1" for every parsed user.
        user.setLogintime(loginTime);
        user.setLoginState("1");
        return user;
    }

    public String getClauseView(Context ctx) {
        HttpRequest req = new HttpRequest(ctx);
        // Sends an empty body and returns the response text directly, so the caller waits for the
        // whole round trip.
        return req.postSync(getServiceTermsUrl(ctx), "");
    }

    /**
     * 服务条款页面地址
     */
    public String getServiceTermsUrl(Context ctx) {
        return "https://api.sdk-host.example/v2.0/game/clauseView";
    }

    public String createPayOrderView(Context ctx, String postdata) {
        HttpRequest req = new HttpRequest(ctx);
        // The caller's postdata goes through buildBody before sending, which is the same step
        // getOrderList applies to its empty body.
        req.setNeedAuth(true);
        return req.postSync("https://api.sdk-host.example/v2.0/pay/createOrderView",
                req.buildBody(postdata));
    }

    /**
     * 设备免密码登陆
     */
    public void loginByDevice(final Context ctx, final LoadingDialog loadingDialog,
                              String deviceToken) {
        // The current user is reset before the request is built, so the reply alone defines who is
        // logged in.
        application.resetUser();
        Map<String, Object> postData = new HashMap<>();
        DeviceInfo deviceInfo = new DeviceInfo(
                ctx);
        // The device description is sent as its toString text, and the device token travels under
        // the key "code".
        postData.put("device", deviceInfo.getInfo().toString());
        postData.put("code", deviceToken);
        new HttpRequest(ctx).postMapAsync("https://api.sdk-host.example/v2.0/login/bydevice", postData,
                executor, new HttpCallback() {
                    @Override
                    public void onSuccess(String tag, String result,
                                          String reqTime) {
                        // The dialog is cancelled before parsing on success and before the toast
                        // on failure, so it closes on both outcomes.
                        loadingDialog.cancel();
                        User user = parseUser(result, reqTime);
                        loginUser(user, ctx);
                    }

                    @Override
                    public void onFailure(String tag, int errorCode,
                                          HttpRequest.Error error) {
                        loadingDialog.cancel();
                        Toast.makeText(ctx, error.message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 通过邮箱验证码和密码重设密码
     *
     * @param ctx
     * @param loadingDialog
     * @param email
     * @param code
     * @param newPwd
     */
    public void forgotPassword(final Context ctx, final LoadingDialog loadingDialog,
                               String email, String code, String newPwd) {
        application.resetUser();
        HttpRequest req = new HttpRequest(ctx);
        Map<String, Object> postData = new HashMap<>();
        postData.put("email", email);
        postData.put("key", code);
        // The new password passes through encryptPassword, and the emailed reset code is sent
        // under the key "key".
        postData.put("pwd", req.encryptPassword(newPwd));

        req.postMapAsync("https://api.sdk-host.example/v2.0/user/forgotpwd", postData,
                executor, new HttpCallback() {
                    @Override
                    public void onSuccess(String tag, String result,
                                          String reqTime) {
                        loadingDialog.cancel();
                        // A successful reset logs the user in straight away with the account data
                        // returned by the server.
                        User user = parseUser(result, reqTime);
                        loginUser(user, ctx);
                    }

                    @Override
                    public void onFailure(String tag, int errorCode,
                                          HttpRequest.Error error) {
                        Toast.makeText(ctx, error.message, Toast.LENGTH_SHORT)
                                .show();
                        loadingDialog.cancel();
                    }
                });
    }

    /**
     * 获取公告列表
     */
    public void getNoticesList(Context ctx, HttpCallback handler) {
        HttpRequest req = new HttpRequest(ctx);
        req.setNeedAuth(true);
        req.postStringAsync("https://api.sdk-host.example/v2.0/game/getnoticeslist", "",
                executor, handler);
    }


    /**
     * 查询订单信息
     */
    public void getOrderInfo(Context ctx, String orderId, HttpCallback handler) {
        Map<String, Object> postData = new HashMap<>();
        postData.put("orderId", orderId);
        HttpRequest req = new HttpRequest(ctx);
        req.setNeedAuth(true);
        req.postMapAsync("https://api.sdk-host.example/v2.0/pay/getOrderInfo", postData, executor, handler);
    }

    /**
     * 解除第三方账号绑定
     */
    public void unbindThird(Context ctx, String third, String authorization, HttpCallback handler) {
        Map<String, Object> postData = new HashMap<>();
        postData.put("third", third);
        postData.put("authorization", authorization);
        HttpRequest req = new HttpRequest(ctx);
        req.setNeedAuth(true);
        req.postMapAsync("https://api.sdk-host.example/v2.0/user/unbindThird", postData, executor, handler);
    }

    /**
     * 授权
     */
    public void authorize(Context ctx, String password, String code, String action, HttpCallback handler) {
        HttpRequest req = new HttpRequest(ctx);
        req.setNeedAuth(true);
        Map<String, Object> postData = new HashMap<>();
        postData.put("pwd", req.encryptPassword(password));
        postData.put("con", code);
        postData.put("act", action);
        req.postMapAsync("https://api.sdk-host.example/v2.0/auth/authorization", postData, executor, handler);

    }

    public void checkPayType(Context ctx, Map<String, Object> jsonInfo, HttpCallback handler) {
        if (jsonInfo != null) {
            // The version code is added to the caller's own map, so the caller sees it afterwards.
            // A null map skips this step and is posted as null.
            jsonInfo.put("version", GLUtils.getVersionCode(ctx));
        }
        HttpRequest req = new HttpRequest(ctx);
        req.setNeedAuth(true);
        req.postMapAsync("https://api.sdk-host.example/v2.0/pay/checkPayType", jsonInfo,
                executor, handler);
    }

    /**
     * 登录成功的处理
     */
    public void loginUser(User user, Context ctx) {
        // The user is saved first, so ConfigManager already holds the stored user when startGame
        // receives it.
        saveUser(user, ctx);
        PeldeLiaSDK.getInstance().startGame(user);
    }

    /**
     * 获取订单列表
     */
    public String getOrderList(Context ctx) {
        HttpRequest req = new HttpRequest(ctx);
        req.setNeedAuth(true);
        String postData = req.buildBody("");
        String result = "";

        // The endpoint gets a one-letter suffix chosen by orientation: a landscape screen
        // (isPortrait false) posts to the "V" address, and a portrait screen posts to the "H"
        // address.
        boolean isLandscape = !GLUtils.isPortrait(ctx);
        if (isLandscape) {
            result = req
                    .postSync("https://api.sdk-host.example/v2.0/pay/getorderlistview"
                            + "V", postData);
        } else {
            result = req
                    .postSync("https://api.sdk-host.example/v2.0/pay/getorderlistview"
                            + "H", postData);
        }
        return result;
    }

    public void getAuthCode(Context ctx, HttpCallback handler) {
        HttpRequest req = new HttpRequest(ctx);
        // Sent without setNeedAuth(true), unlike the other auth endpoints here.
        req.postStringAsync("https://api.sdk-host.example/v2.0/auth/getAuthCode", "", executor, handler);
    }

    public void createOrder(Context ctx, String orderInfo, HttpCallback handler) {
        // uid and token go in the body (setNeedAuth), not in the address.
        HttpRequest req = new HttpRequest(ctx);
        req.setNeedAuth(true);
        req.postStringAsync("https://api.sdk-host.example/v2.0/pay/createOrder", orderInfo,
                executor, handler);
    }

    public void completeByPwd(Context ctx, String user, String password, HttpCallback handler) {
        HttpRequest req = new HttpRequest(ctx);
        req.setNeedAuth(true);
        Map<String, Object> postData = new HashMap<>();
        postData.put("user", user);
        postData.put("pwd", req.encryptPassword(password));
        req.postMapAsync("https://api.sdk-host.example/v2.0/user/completeByPwd", postData, executor, handler);
    }

    public void bindThird(Context ctx, String third, String thirdInfo, String authorization, HttpCallback handler) {
        Map<String, Object> postData = new HashMap<>();
        postData.put("third", third);
        postData.put("thirdInfo", thirdInfo);
        postData.put("authorization", authorization);
        HttpRequest req = new HttpRequest(ctx);
        req.setNeedAuth(true);
        req.postMapAsync("https://api.sdk-host.example/v2.0/user/bindThird", postData, executor, handler);
    }

    public void completePayment(Context ctx, Map<String, Object> jsonInfo, HttpCallback handler) {
        // uid and token go in the body (setNeedAuth), not in the address.
        HttpRequest req = new HttpRequest(ctx);
        req.setNeedAuth(true);
        req.postMapAsync("https://api.sdk-host.example/v2.0/pay/completePayment", jsonInfo,
                executor, handler);
    }

    public void saveUser(User user, Context ctx) {
        // The login flag is written to preferences before any database work.
        GLUtils.saveToPrefs(ctx, SdkConstants.CACHE_ISLOGIN, "1");
        UserDatabase ud = UserDatabase.getInstance(ctx);
        // A user with an access token is inserted as a full record.
        if (!TextUtils.isEmpty(user.getAccessToken())) {
            ud.insertUser(user);
        } else {
            // 没有令牌时用本地保存的用户信息补全
            ud.updateUser(user);
            // After the update, the user is reloaded by userId, so the object handed to
            // ConfigManager is the stored record rather than the parsed one.
            user = ud.findUser(user.getUserId());
        }
        // The database is closed before setUser, and only the in-memory User object is used after
        // this point.
        ud.close();
        application.setUser(user);
    }

    public void sendLog(final Context ctx) {
        String logs = GLUtils.readLogJson(ctx);
        // With no saved log text, no request is sent.
        if (!logs.isEmpty()) {
            HttpRequest req = new HttpRequest(ctx);
            req.setNeedAuth(true);
            StringBuilder sb = new StringBuilder();
            // The saved text is wrapped as an array inside one object. For example, logs
            // {"a":1},{"b":2} become {"os":"android","logs":[{"a":1},{"b":2}]}, so the file must
            // hold comma-separated JSON values.
            sb.append("{").append("\"os\":\"android\",")
                    .append("\"logs\":").append("[").append(logs).append("]").append("}");
            req.postStringAsync("https://api.sdk-host.example/v2.0/log/sendLog", sb.toString(), executor, new HttpCallback() {
                @Override
                public void onSuccess(String tag, String result, String reqTime) {
                    // After a successful upload the log file is deleted, so the same entries are
                    // not sent again. A failure leaves the file in place for the next sendLog
                    // call.
                    File file = GLUtils.getOrCreateFile(ctx, SdkConstants.LOG_DIR_NAME, SdkConstants.LOG_FILE_NAME);
                    if (file.exists()) {
                        file.delete();
                    }
                }

                @Override
                public void onFailure(String tag, int errorCode, HttpRequest.Error error) {

                }
            });
        }
    }

    public void getCodeForChangeEmail(Context ctx, HttpCallback handler) {
        HttpRequest req = new HttpRequest(ctx);
        req.setNeedAuth(true);
        req.postStringAsync("https://api.sdk-host.example/v2.0/user/getCodeForChangeEmail",
                "", executor, handler);
    }

    public void setNickName(Context ctx, String name, HttpCallback handler) {
        Map<String, Object> postData = new HashMap<>();
        postData.put("nickName", name);
        HttpRequest req = new HttpRequest(ctx);
        req.setNeedAuth(true);
        req.postMapAsync("https://api.sdk-host.example/v2.0/user/setnickname", postData, executor, handler);
    }

    public void changeEmail(Context ctx, String code, String email, HttpCallback handler) {
        Map<String, Object> postData = new HashMap<>();
        postData.put("code", code);
        postData.put("email", email);
        HttpRequest req = new HttpRequest(ctx);
        req.setNeedAuth(true);
        req.postMapAsync("https://api.sdk-host.example/v2.0/user/changeemail", postData, executor, handler);
    }

    public void completeRegistration(Context ctx, String user, String password, String email, HttpCallback handler) {
        HttpRequest req = new HttpRequest(ctx);
        req.setNeedAuth(true);
        Map<String, Object> postData = new HashMap<>();
        postData.put("user", user);
        postData.put("pwd", req.encryptPassword(password));
        postData.put("email", email);
        req.postMapAsync("https://api.sdk-host.example/v2.0/user/complete", postData, executor, handler);
    }

    public void getCodeForForgotPwd(Context ctx, String email, HttpCallback handler) {
        // The current user is reset before the code is requested. exchangeForForgotPwd does not
        // reset it.
        application.resetUser();
        Map<String, Object> postData = new HashMap<>();
        postData.put("email", email);
        new HttpRequest(ctx).postMapAsync("https://api.sdk-host.example/v2.0/user/getcodeforforgotpwd", postData, executor, handler);

    }

    public void changePassword(Context ctx, String oldPwd, String newPwd, HttpCallback handler) {
        HttpRequest req = new HttpRequest(ctx);
        req.setNeedAuth(true);
        Map<String, Object> postData = new HashMap<>();
        postData.put("oldPwd", req.encryptPassword(oldPwd));
        postData.put("newPwd", req.encryptPassword(newPwd));
        req.postMapAsync("https://api.sdk-host.example/v2.0/user/changepwd", postData, executor, handler);
    }

    public void register(Context ctx, String user, String password, String email, HttpCallback handler) {
        application.resetUser();
        HttpRequest req = new HttpRequest(ctx);
        Map<String, Object> postData = new HashMap<>();
        postData.put("user", user);
        postData.put("pwd", req.encryptPassword(password));
        postData.put("email", email);
        req.postMapAsync("https://api.sdk-host.example/v2.0/user/register", postData, executor, handler);
    }

    public void loginByRefreshToken(Context ctx, String refreshToken, HttpCallback handler) {
        Map<String, Object> postData = new HashMap<>();
        postData.put("refreshToken", refreshToken);
        HttpRequest req = new HttpRequest(ctx);
        req.setNeedAuth(true);
        // The refresh token is sent in the body, and the request also calls setNeedAuth(true).
        req.postMapAsync("https://api.sdk-host.example/v2.0/login/byreflushtoken", postData,
                executor, handler);
    }

    public void exchangeForForgotPwd(Context ctx, String code, String email, HttpCallback handler) {
        Map<String, Object> postData = new HashMap<>();
        postData.put("email", email);
        postData.put("code", code);
        new HttpRequest(ctx).postMapAsync("https://api.sdk-host.example/v2.0/user/exchangeforforgotpwd", postData, executor, handler);

    }

    public void loginByPwd(Context ctx, String account, String password, String deviceToken, HttpCallback handler) {
        application.resetUser();
        HttpRequest req = new HttpRequest(ctx);
        Map<String, Object> postData = new HashMap<>();
        postData.put("user", account);
        postData.put("pwd", req.encryptPassword(password));
        // The device token goes under "code", the same key that loginByDevice uses.
        postData.put("code", deviceToken);
        req.postMapAsync("https://api.sdk-host.example/v2.0/login/bypwd",
                postData, executor, handler);
    }

    public void loginByToken(Context ctx, String accessToken, String refreshToken, String uid, HttpCallback handler) {
        application.resetUser();
        // After the reset, the passed access token, refresh token and uid are set on the current
        // user. This happens before the request that calls setNeedAuth(true) is created.
        application.getCurrentUser().setAccessToken(accessToken);
        application.getCurrentUser().setRefreshToken(refreshToken);
        application.getCurrentUser().setUserId(uid);
        HttpRequest req = new HttpRequest(ctx);
        req.setNeedAuth(true);
        req.postStringAsync("https://api.sdk-host.example/v2.0/login/bytoken", "", executor, handler);
    }

    public void loginByThird(Context ctx, String third, String thirdInfo, String authCode, HttpCallback handler) {
        application.resetUser();
        Map<String, Object> postData = new HashMap<>();
        postData.put("third", third);
        postData.put("thirdInfo", thirdInfo);
        postData.put("code", authCode);
        // The third-party auth code is sent under "code", matching the key used by the other login
        // calls.
        new HttpRequest(ctx).postMapAsync("https://api.sdk-host.example/v2.0/login/byThird", postData, executor, handler);

    }
}
