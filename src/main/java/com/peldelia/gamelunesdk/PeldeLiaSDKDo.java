/*
 * Runs the game-facing SDK flows and reports each result to the game as a JSON string through a
 * callback listener: initialisation, language, login, logout, user center, user info, payment and
 * Kochava event tracking. Payment runs from GLPay through an optional server check (payCheck),
 * then Google billing (googlePay), server order creation (requestPay), the billing purchase and
 * server verification (completePayment); failures go through sendBillingError. The host Activity,
 * listener, billing helper, tracker and loading dialog are instance state that these steps share,
 * and the current user and game config come from the ConfigManager singleton. GLInit must run
 * first because it sets the activity, listener, config holder and tracker; GoogleInit must run
 * before any payment because it creates billingGl.
 */
package com.peldelia.gamelunesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.peldelia.gamelunesdk.bean.User;
import com.peldelia.gamelunesdk.data.db.UserDatabase;
import com.peldelia.gamelunesdk.http.PeldeLiaApi;
import com.peldelia.gamelunesdk.http.HttpCallback;
import com.peldelia.gamelunesdk.http.HttpRequest;
import com.peldelia.gamelunesdk.pay.GoogleBillingCallbackListener;
import com.peldelia.gamelunesdk.pay.GoogleBillingGl;
import com.peldelia.gamelunesdk.pay.GoogleBillingInitCallbackListener;
import com.peldelia.gamelunesdk.service.FloatViewService;
import com.peldelia.gamelunesdk.ui.LoginActivity;
import com.peldelia.gamelunesdk.ui.center.UserCenterActivity;
import com.peldelia.gamelunesdk.ui.common.WebViewActivity;
import com.peldelia.gamelunesdk.debug.ActivityStack;
import com.peldelia.gamelunesdk.debug.ConfigManager;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.debug.SdkConstants;
import com.peldelia.gamelunesdk.debug.LoadingDialog;
import com.peldelia.gamelunesdk.debug.Logger;
import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.google.util.IabResult;
import com.google.util.Purchase;
import com.google.util.SkuDetails;
import com.kochava.android.tracker.EventParameters;
import com.kochava.android.tracker.EventType;
import com.kochava.android.tracker.Feature;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PeldeLiaSDKDo {
    /**
     * The ConfigManager singleton, assigned in GLInit; every method that reads the current user or
     * game config depends on that call having happened.
     */
    private ConfigManager application;
    protected PeldeLiaSDKCallbackListener callbackListener;

    /**
     * Static, so shared by every instance: isDebug suppresses all Kochava events, while isDebugLog
     * only turns on billing and Kochava debug logging.
     */
    protected static boolean isDebug = false;
    protected static boolean isDebugLog = false;
    private GoogleBillingGl billingGl;
    private LoadingDialog progressBar;
    private Activity activity;
    /**
     * Retry budget for completePayment: while above zero, a 9999 failure re-sends the request and
     * lowers it by one; any success sets it back to 0.
     */
    private int pollPurchases;
    /**
     * isFloat gates both starting and stopping FloatViewService; floatButtonStyle is passed to the
     * service as an Intent extra when it starts.
     */
    private boolean isFloat = true;
    private String floatButtonStyle = "peldelia_float_black";
    private Feature kTracker;

    /**
     * Language codes accepted by GLLanguage; the two style names below are the values
     * GLSetFloatButtonStyle expects.
     */
    public static final String Lan_Chinese = "ch";
    public static final String Lan_English = "en";
    public static final String Lan_Korea = "ko";
    public static final String Lan_Chinese_TW = "zh";
    public static final String FloatButtonStyle_White = "peldelia_float_white";
    public static final String FloatButtonStyle_Black = "peldelia_float_black";

    protected void GLInit(Activity activity, PeldeLiaSDKCallbackListener callbackListener) {
        Log.i(SdkConstants.TAG, ".........start sdk init.........");
        application = ConfigManager.getInstance();
        this.activity = activity;
        this.callbackListener = callbackListener;

        // Writes "0" under KEY_INIT on every init, replacing whatever an earlier run stored.
        GLUtils.saveToPrefs(this.activity, SdkConstants.KEY_INIT, "0");
        // The bitmask test is true only when the FLAG_FULLSCREEN bit is set; a fullscreen window
        // has no status bar, so 0 is stored, otherwise the measured height is stored as a string.
        if ((activity.getWindow().getAttributes().flags &
                WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN){
            GLUtils.saveToPrefs(this.activity, SdkConstants.KEY_STATUS_BAR_HEIGHT, "0");
        }else {
            GLUtils.saveToPrefs(this.activity, SdkConstants.KEY_STATUS_BAR_HEIGHT,
                    String.valueOf(GLUtils.getStatusBarHeight(this.activity)));
        }

        // Reads the Kochava GUID from the game config, so the config must already be loaded in
        // ConfigManager.
        KochavaInit();
        // Passing null selects the applyHomeLinks branch of GLLanguage instead of changeLanguage.
        GLLanguage(null);

        Log.i(SdkConstants.TAG, ".........sdk init finish.........");
    }

    /**
     * 设置悬浮按钮样式
     * @param floatButtonStyle
     *        peldelia_float_white--白色
     *        peldelia_float_black--黑色
     */
    protected void GLSetFloatButtonStyle(String floatButtonStyle){
        // Only stored; it takes effect the next time showFloatView starts the service, because the
        // style travels as an Intent extra.
        this.floatButtonStyle = floatButtonStyle;
    }

    /**
     * 是否显示悬浮窗
     * @param isFloat
     */
    protected void GLIsFloatButton(boolean isFloat){
        // Read by both showFloatView and hideFloatView, so setting it to false while the service
        // runs also means hideFloatView will no longer stop it.
        this.isFloat = isFloat;
    }

    /**
     * 语言设置
     * @param language  {@link #Lan_Chinese} {@link #Lan_English}
     *                  {@link #Lan_Korea} {@link #Lan_Chinese_TW}
     */
    protected void GLLanguage(String language){
        // TextUtils.isEmpty treats null and "" the same, so both take the applyHomeLinks branch;
        // any other string, including codes outside the four constants, goes to changeLanguage as
        // is.
        if (TextUtils.isEmpty(language)) {
            GLUtils.applyHomeLinks(this.activity);
        } else {
            GLUtils.changeLanguage(this.activity, language);
        }
    }

    /**
     * 是否启动自动登录
     */
    protected void GLIsAutoLogon(boolean isAuto){
        if (isAuto) {
            // Stored as the string "1" or "0" rather than a boolean.
            GLUtils.saveToPrefs(activity, SdkConstants.KEY_AUTO_LOGIN, "1");
        } else {
            GLUtils.saveToPrefs(activity, SdkConstants.KEY_AUTO_LOGIN, "0");
        }
    }

    /**
     * 登录
     */
    protected void GLLogin(){
        Log.i(SdkConstants.TAG, ".........login view.........");

        // Only opens the login screen; no callback is sent from here.
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * 登出
     */
    protected void GLLogout(){
        Log.i(SdkConstants.TAG, ".........logout.........");

        hideFloatView();

        //清除本地登录状态
        UserDatabase userDatabase = UserDatabase.getInstance(activity);
        // Must run before resetUser, because both this line and the LOGOUT callback below read the
        // user id and openId from the still-set current user.
        userDatabase.updateLoginState(application.getCurrentUser().getUserId(), "0");
        userDatabase.close();

        callbackListener.callback(PeldeLiaSDK.LOGOUT, "{\"openId\":\""+
                application.getCurrentUser().getOpenId()+ "\"}");
        application.resetUser();

        // Closes the SDK screens tracked by ActivityStack, so any open login or center page is
        // closed as well.
        ActivityStack.getInstance().finishAll();
    }

    /**
     * 打开个人中心
     */
    protected void GLUserCenter(){
        Log.i(SdkConstants.TAG, ".........open user center.........");

        hideFloatView();
        Intent intent = new Intent(activity, UserCenterActivity.class);
        // The same screen is opened with tag "n" from startGame; the tag chooses which content it
        // shows.
        intent.putExtra("tag", "u");
        activity.startActivity(intent);
    }

    /**
     * 获取用户信息
     */
    protected void GLUserInfo() {
        Log.i(SdkConstants.TAG, ".........get user info.........");
        // A current user must be set, since its type is read for the "type" field before the
        // listener is checked.
        User user = ConfigManager.getInstance().getCurrentUser();
        if (null != callbackListener) {
            callbackListener.callback(PeldeLiaSDK.USERINFO, userInfoJson(user, "type", user.getUserType()));
        }
    }

    /**
     * The user's openId and nickname, as the game reads them, plus one more field under key.
     */
    private String userInfoJson(User user, String key, String value) {
        // Example: openId "a1", nickname "Bob", key "type", value "Guest" gives
        // {"openId":"a1","userName":"Bob","type":"Guest"} in HashMap order; a key of "openId" or
        // "userName" would overwrite that field.
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put("openId", user.getOpenId());
        userInfo.put("userName", user.getNickName());
        userInfo.put(key, value);
        return JSON.toJSONString(userInfo);
    }

    /**
     * 充值
     */
    protected void GLPay(final Context context, String goodId, Map<String, Object> extra, boolean checkBuyType) {
        // Calls that come too soon after a previous one are dropped silently, and the game gets no
        // PAY callback.
        boolean isDuplicateClick = GLUtils.isDuplicateClick();
        if (!isDuplicateClick) {
            // 如果是游客, 提示不能充值, 转正提示
            if (application.getCurrentUser().getUserType().equals("Guest")) {
                showGuestPayDialog();
            } else {
                final Map<String, Object> requestData = new HashMap<>();
                requestData.put("itemId", goodId);
                // A null extra is replaced by an empty map, so the request JSON always carries an
                // "extra" object.
                requestData.put("extra", extra == null ? new HashMap<String, Object>() : extra);

                // Issue areas "2" and "3" skip Google billing and open the web payment page; every
                // other value, for example "1", goes through Google.
                if (!(application.getGameConfig().getGameIssueArea().equals("2") ||
                        application.getGameConfig().getGameIssueArea().equals("3"))) {
                    // The loading dialog shown here is cancelled by the later server or billing
                    // callbacks.
                    showProBar();
                    GLPay(context, requestData, checkBuyType);
                } else {
                    skipWebViewActivity(context, requestData);
                }
            }
        }
    }

    private void GLPay(final Context context, final Map<String, Object> requestData, boolean checkBuyType) {
        // With checkBuyType the server decides first which payment types are offered; otherwise
        // Google billing starts directly.
        if (checkBuyType) {
            payCheck(context, requestData);
        } else {
            googlePay(context, requestData);
        }
    }

    /**
     * 充值前检查
     * @param context
     * @param requestData
     */
    private void payCheck(final Context context, final Map<String, Object> requestData) {
        PeldeLiaApi.getInstance().checkPayType(activity, requestData, new HttpCallback() {

            @Override
            protected void onAuthInvalid(Context context) {
                super.onAuthInvalid(context);

                // An invalid session deletes the stored user and then logs out, so the game
                // receives a LOGOUT callback.
                cancelProBar();
                UserDatabase userDatabase = UserDatabase.getInstance(context);
                userDatabase.deleteUser(application.getCurrentUser().getUserId());
                userDatabase.close();
                GLLogout();
            }

            @Override
            public void onFailure(String url, int errorCode, HttpRequest.Error error) {
                cancelProBar();
                // Error 9777 with res 4004 is treated as a guest account and shows the upgrade
                // dialog; any other failure shows the server message.
                if (errorCode == 9777 && error.res == 4004) {
                    showGuestPayDialog();
                } else {
                    Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(String url, String result, String time) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // res 0 goes straight to Google with the loading dialog still shown; 1 opens
                    // the choice dialog with only Google usable; 2 enables the other-payment
                    // button too; other values take no branch.
                    int res = resultJson.getInt("res");
                    if (res == 0) {
                        googlePay(context, requestData);
                    } else if (res == 1) {
                        cancelProBar();
                        showPayDialog(context, requestData, false);
                    } else if (res == 2) {
                        cancelProBar();
                        showPayDialog(context, requestData, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cancelProBar();
                }
            }
        });
    }

    private void googlePay(Context context, final Map<String, Object> requestData) {
        // Uses billingGl, so GoogleInit must have run.
        billingGl.doPay(new GoogleBillingCallbackListener() {
            @Override
            public void onCheckInventory(List<Purchase> purchases) {
                Logger.logDebug(SdkConstants.DEBUG_TAG, "checkInventory()...");
                // 如果有未消耗订单，则先完成该订单
                if (purchases != null && purchases.size() > 0) {
                    // Only the first unconsumed purchase is completed, and no order is created for
                    // the item just requested; the game receives the result of that earlier
                    // purchase instead.
                    Purchase purchase = purchases.get(0);
                    //                           重启App未完成订单/补单/消耗重复交易
                    completePayment(purchase, true);
                } else {
                    // 请求服务器充值
                    requestPay(context, JSON.toJSONString(requestData), String.valueOf(requestData.get("itemId")));
                }
            }

            @Override
            public void onFailed(String msg, IabResult result) {
                // -2 marks a billing-side failure; msg is logged here and also inside
                // sendBillingError, so it appears twice in the log.
                sendBillingError(-2, msg, "Payment failure");
                GLUtils.appendLog(activity, application.getGameConfig().getGameId(),
                        application.getCurrentUser().getUserId(), application.getCurrentUser().getOpenId(), msg);
            }

            @Override
            public void onSuccess(Purchase purchase) {
                // The dialog was cancelled in requestPay before the purchase screen, so it is
                // shown again for the verification call.
                showProBar();
                completePayment(purchase, false);
            }
        });
    }

    private void requestPay(Context context, String requestData, final String itemId) {
        PeldeLiaApi.getInstance().createOrder(context, requestData, new HttpCallback() {

            @Override
            public void onSuccess(String url, String result, String time) {
                // The dialog is cancelled before startPay because billing now shows its own
                // purchase screen.
                cancelProBar();
                try {
                    JSONObject resultJSON = new JSONObject(result);
                    String orderId = resultJSON.getString("orderId");
                    // The start-pay event is sent as soon as the server creates the order, whether
                    // or not the user completes the purchase.
                    eventMonitorForStartPay(orderId, "google");
                    billingGl.startPay(orderId, itemId);
                } catch (JSONException e) {
                    // A response without "orderId" ends here: nothing is sent to the game and no
                    // purchase starts.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String url, int errorCode, HttpRequest.Error error) {
                cancelProBar();
                Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show();
                // Error 9777 with res 4 removes the stored user and logs out after the message is
                // shown.
                if (errorCode == 9777 && error.res == 4) {
                    UserDatabase userDatabase = UserDatabase.getInstance(context);
                    userDatabase.deleteUser(application.getCurrentUser().getUserId());
                    userDatabase.close();
                    GLLogout();
                }
            }
        });
    }

    private void completePayment(final Purchase purchase, final boolean isCheckInventory) {
        // The SkuDetails supply price and currency both for the verification request and for the
        // success callback.
        final SkuDetails skuDetail  = billingGl.getSkuDetails(purchase.getSku());
        Map<String, Object> completeReq = getCompletePaymentMap(purchase, skuDetail);

        PeldeLiaApi.getInstance().completePayment(activity, completeReq, new HttpCallback() {

            @Override
            protected void onAuthInvalid(Context context) {
                super.onAuthInvalid(context);

                cancelProBar();
                GLLogout();
            }

            @Override
            public void onSuccess(String url, String result, String time) {
                cancelProBar();
                pollPurchases = 0;
                try {
                    JSONObject responseJson = new JSONObject(result);
                    // Here "res" is a boolean, unlike the integer "res" that payCheck reads.
                    boolean res = responseJson.getBoolean("res");
                    if (res) {
                        boolean sandbox = responseJson.getBoolean("isSandbox");
                        String orderId = responseJson.getString("orderId");
                        String itemId = responseJson.getString("itemId");
                        String payType = responseJson.getString("payType");

                        // Price and currency come from the local SkuDetails, not from the server
                        // response.
                        Double price = skuDetail.getmPriceValue();
                        String currency = skuDetail.getPriceCurrencyCode();

                        Map<String, Object> data = new HashMap<>();
                        data.put("orderId", orderId);
                        data.put("productId", itemId);
                        data.put("payType", payType);
                        data.put("price", price);
                        data.put("currency", currency);

                        // Example of the result:
                        // {"res":0,"data":{"orderId":"o1","productId":"gem1","payType":"google","price":4.99,"currency":"USD"},"time":<server
                        // time>}.
                        Map<String, Object> resData = new HashMap<>();
                        resData.put("res", 0);
                        resData.put("data", data);
                        resData.put("time", time);
                        String resJson = JSON.toJSONString(resData);

                        // The purchase is consumed only after the server confirms it; an
                        // unconfirmed one stays in the inventory and is retried by
                        // onCheckInventory or onInitCheckInventory.
                        billingGl.consumeAsync(purchase);
                        callbackListener.callback(PeldeLiaSDK.PAY, resJson);

                        // The purchase token is passed as payVerify and the price as a string,
                        // which eventMonitorForCompletePay parses back into a Float.
                        eventMonitorForCompletePay(orderId, "google", purchase.getOrderId(),
                                purchase.getToken(), purchase.getSku(),String.valueOf(price), currency,
                                sandbox);
                    } else {
                        Toast.makeText(activity, ResourceUtils.getStringId(activity,"peldelia_pay_fail"), Toast.LENGTH_SHORT).show();
                        // 9777 is reported when the server answers with "res": false.
                        sendBillingError(9777, "GL response error", "Payment failure", time);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, ResourceUtils.getStringId(activity, "peldelia_pay_fail"), Toast.LENGTH_SHORT).show();
                    sendBillingError(-1, e.toString(), "Payment failure", time);
                }
            }

            @Override
            public void onFailure(String url, int errorCode, HttpRequest.Error error) {
                if (errorCode == 9777) {
                    cancelProBar();
                    // For res 4001, 4002 and 4003 the purchase is consumed and logged without any
                    // PAY callback to the game.
                    if (error.res == 4001 || error.res == 4002 || error.res == 4003) {
                        billingGl.consumeAsync(purchase);
                        GLUtils.appendLog(activity, application.getGameConfig().getGameId(),
                                application.getCurrentUser().getUserId(), application.getCurrentUser().getOpenId(), error.toString());
                    } else {
                        // Purchases being recovered from the inventory fail without a message on
                        // screen, but the game still gets the error callback.
                        if (!isCheckInventory) {
                            Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show();
                        }
                        sendBillingError(errorCode, error.message, error.message);
                    }
                } else if (errorCode == 9999 && pollPurchases > 0) {
                    completePayment(purchase, isCheckInventory);
                    pollPurchases--;
                } else {
                    cancelProBar();
                }
            }
        });
    }

    private Map<String, Object> getCompletePaymentMap(Purchase purchase, SkuDetails skuDetail) {
        Map<String, Object> allMap = new HashMap<>();
        // The purchase's developer payload is sent as the server orderId.
        allMap.put("orderId", purchase.getDeveloperPayload());

        // Request shape:
        // {"orderId":payload,"payment":{"amount","currency","payType":"google","paySn":Google
        // order
        // id,"payTime","payVerify":{"packageName","productId","purchaseTime","purchaseState","purchaseToken"}}}.
        Map<String, Object> payMentMap = new HashMap<>();
        payMentMap.put("amount", skuDetail.getmPriceValue());
        payMentMap.put("currency", skuDetail.getPriceCurrencyCode());
        payMentMap.put("payType", "google");
        payMentMap.put("paySn", purchase.getOrderId());
        payMentMap.put("payTime", purchase.getPurchaseTime());

        Map<String, Object> payVerify = new HashMap<>();
        payVerify.put("packageName", purchase.getPackageName());
        payVerify.put("productId", purchase.getSku());
        payVerify.put("purchaseTime", purchase.getPurchaseTime());
        payVerify.put("purchaseState", purchase.getPurchaseState());
        payVerify.put("purchaseToken", purchase.getToken());

        payMentMap.put("payVerify", payVerify);

        allMap.put("payment", payMentMap);
        return allMap;
    }

    private void showGuestPayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(ResourceUtils.getStringId(activity,"peldelia_reminder_tips"))
                .setMessage(activity.getResources().getString(ResourceUtils.getStringId(activity,"peldelia_guest_pay_tip")))
                .setNegativeButton(ResourceUtils.getStringId(activity,"peldelia_confirm"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(ResourceUtils.getStringId(activity,"peldelia_upgrade"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // "Upgrade" opens the user center, where a guest account can be converted.
                        GLUserCenter();
                    }
                });
        AlertDialog alertDialog = builder.show();
        // A touch outside the dialog does not close it; the user has to pick a button.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    private void showPayDialog(final Context context, final Map<String, Object> requestData, boolean canPay) {
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,"peldelia_pay_dialog"), null);
        Button btnGoogle = (Button) view.findViewById(ResourceUtils.getViewId(context,"peldelia_btn_google_pay"));
        Button btnOther = (Button) view.findViewById(ResourceUtils.getViewId(context,"peldelia_btn_other_pay"));

        // The dialog style is looked up through activity, while the layout and views are looked up
        // through the given context.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, ResourceUtils.getStyleId(activity,"peldelia_dialog"));
        builder.setView(view);
        final AlertDialog dialog = builder.show();

        btnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown because googlePay leads to requestPay, which cancels it.
                showProBar();
                googlePay(context, requestData);
                dialog.cancel();
            }
        });

        // When canPay is false the other button only gets a dimmed background and no click
        // listener, so tapping it does nothing.
        if (canPay) {
            btnOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipWebViewActivity(context, requestData);
                    dialog.cancel();
                }
            });
        } else {
            btnOther.setBackgroundResource(ResourceUtils.getDrawableId(activity,"peldelia_btn_dim"));
        }
    }

    private void skipWebViewActivity(Context context, Map<String, Object> requestData) {
        String requestDataString=JSON.toJSONString(requestData);
        Intent intent = new Intent(context, WebViewActivity.class);
        // This screen takes an int tag, unlike the string tags "u" and "n" used for the user
        // center.
        intent.putExtra("tag", 1);
        intent.putExtra("requestData", requestDataString);
        context.startActivity(intent);
    }

    /**
     * Needs GLInit first for activity and application; pending purchases found at startup are
     * completed with isCheckInventory true, so failures show no message.
     */
    protected void GoogleInit() {
        Log.i(SdkConstants.TAG, ".........Google Init.........");
        billingGl = GoogleBillingGl.getInstance();
        billingGl.init(activity, application.getGameConfig().getGooglePublicKey(), isDebugLog, new GoogleBillingInitCallbackListener() {
            @Override
            public void onInitCheckInventory(List<Purchase> purchases) {
                Logger.logDebug(SdkConstants.DEBUG_TAG, "onInitCheckInventory()...");
                if (purchases != null && purchases.size() > 0) {
                    Purchase purchase = purchases.get(0);
                    //                         重启App未完成订单/补单/消耗重复交易
                    final boolean isCheckInventory = true;
                    completePayment(purchase, isCheckInventory);
                }
            }

            @Override
            public void onInitFailed(String msg) {
                // An init failure is only logged; the game gets no callback.
                GLUtils.appendLog(activity, application.getGameConfig().getGameId(),
                        application.getCurrentUser().getUserId(), application.getCurrentUser().getOpenId(), msg);
            }
        });
    }

    protected boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        Log.i(SdkConstants.TAG, "......... handleActivityResult().........");

        // Returns whatever billingGl reports for the activity result; GoogleInit must have run
        // first.
        return billingGl.handleActivityResult(requestCode, resultCode, data);
    }

    private void KochavaInit() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        // The Kochava app id comes from the game config; debug output follows isDebugLog.
        paramsMap.put(Feature.INPUTITEMS.KOCHAVA_APP_ID, application.getGameConfig().getKochavaAppGuid());
        paramsMap.put("request_attribution", true);

        kTracker = new Feature(activity, paramsMap);
        Feature.enableDebug(isDebugLog);
        Feature.setErrorDebug(isDebugLog);
    }

    protected void eventMonitorForOpenProductList() {
        // The custom events are skipped when isDebug is set; each payload is a JSON string built
        // by concatenation.
        if (!isDebug) {
            kTracker.event("peldelia_open_product_list",
                    "{\"uid\":\"" + application.getCurrentUser().getUserId() + "\"}");
        }
    }

    protected void eventMonitorForGuide(String roleId, String serverId, String level) {
        if (!isDebug) {
            // Example: roleId "r1", serverId "s2", level "10" gives {"uid":"<id>" ,"roleId":"r1"
            // ,"serverId":"s2" ,"extra":"10"}; the level is sent under "extra".
            kTracker.event("peldelia_guide",
                    "{\"uid\":\"" + application.getCurrentUser().getUserId() + "\" ,\"roleId\":\"" + roleId
                            + "\" ,\"serverId\":\"" + serverId + "\" ,\"extra\":\"" + level + "\"}");
        }
    }

    protected void eventMonitorForStartPay(String orderId, String payType) {
        if (!isDebug) {
            kTracker.event("peldelia_start_pay",
                    "{\"uid\":\"" + application.getCurrentUser().getUserId() + "\" ,\"orderId\":\""
                            + orderId + "\" ,\"payType\":\"" + payType + "\"}");
        }
    }

    protected void eventMonitorForAccountUpgrade() {
        if (!isDebug) {
            kTracker.event("peldelia_account_upgrade",
                    "{\"uid\":\"" + application.getCurrentUser().getUserId() + "\"}");
        }
    }

    protected void eventMonitorForCompletePay(String orderId, String payType, String paySn,
                                              String payVerify, String productId, String amount,
                                              String currency, boolean sandbox) {
        // Sandbox purchases are not reported; amount must parse as a float, so "4.99" becomes
        // 4.99f and a non-numeric string throws NumberFormatException.
        if (!isDebug && !sandbox) {
            EventParameters event = new EventParameters(EventType.Purchase);
            event.userId(application.getCurrentUser().getUserId());
            event.currency(currency);
            event.price(Float.valueOf(amount));
            event.orderId(orderId);
            // receiptId is given the product id, and referralFrom the pay type.
            event.receiptId(productId);
            event.referralFrom(payType);
            kTracker.eventStandard(event);
        }
    }

    protected void eventMonitorForOtherCompletePay(String orderId, String hangProductNo, String hangMoneyType,
                                                 String hangOrderPrice, String hangExtra, boolean sandbox) {
        // Same as the Google purchase event, but for values supplied by the caller; hangExtra goes
        // to referralFrom.
        if (!isDebug && !sandbox) {
            EventParameters event = new EventParameters(EventType.Purchase);
            event.userId(application.getCurrentUser().getUserId());
            event.currency(hangMoneyType);
            event.price(Float.valueOf(hangOrderPrice));
            event.orderId(orderId);
            event.receiptId(hangProductNo);
            event.referralFrom(hangExtra);
            kTracker.eventStandard(event);
        }
    }

    private void eventMonitorForLogin(String loginType) {
        if (!isDebug) {
            // The login type reported is the user's type string, as passed from startGame.
            kTracker.event("peldelia_login",
                    "{\"loginType\":\"" + loginType + "\" ,\"uid\":\"" + application.getCurrentUser().getUserId() + "\"}");
        }
    }

    protected Activity getActivity() {
        return activity;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public void startGame(User user) {
        Log.i(SdkConstants.TAG, ".........login success start game.........");
        // Order: event, float button, close the SDK screens, then the login callback; the notice
        // screen opens after finishAll so that finishAll does not close it.
        eventMonitorForLogin(user.getUserType());
        showFloatView();
        ActivityStack.getInstance().finishAll();
        if (null != callbackListener) {
            callbackListener.callback(PeldeLiaSDK.LOGIN,
                    userInfoJson(user, "token", application.getCurrentUser().getAccessToken()));
            // The log upload runs only when a listener is set.
            PeldeLiaApi.getInstance().sendLog(activity);
        }
        if (application.getGameConfig().getNoticeState().equals("1")) {
            Intent intent = new Intent(activity, UserCenterActivity.class);
            intent.putExtra("tag", "n");
            activity.startActivity(intent);
        }
    }

    public void getUserInfo(User user) {
        if (null != callbackListener) {
            // Uses the same USERINFO code as GLUserInfo, but the extra field is "token" instead of
            // "type".
            callbackListener.callback(PeldeLiaSDK.USERINFO,
                    userInfoJson(user, "token", application.getCurrentUser().getAccessToken()));
            PeldeLiaApi.getInstance().sendLog(activity);
        }
    }

    /**
     * FloatViewService shows the style it is handed on each start.
     */
    public void showFloatView(){
        if (isFloat) {
            // The style chosen by GLSetFloatButtonStyle is handed to the service on every start.
            activity.startService(new Intent(activity, FloatViewService.class)
                    .putExtra("floatButtonStyle", floatButtonStyle));
        }
    }

    public void hideFloatView(){
        if (isFloat) {
            activity.stopService(new Intent(activity, FloatViewService.class));
        }
    }

    protected void onDestroy() {
        Log.i(SdkConstants.TAG, ".........sdk destroy.........");

        hideFloatView();
        // Unlike GLLogout, this clears only the in-memory user: the stored login state is not
        // changed and no LOGOUT callback is sent.
        application.resetUser();
        ActivityStack.getInstance().finishAll();
    }

    private void showProBar() {
        // Created once and bound to activity; the showing check keeps repeated calls from showing
        // it twice.
        if (progressBar == null) {
            progressBar = new LoadingDialog(activity);
        }
        if (!progressBar.isShowing()) {
            progressBar.show();
        }
    }

    private void cancelProBar() {
        if (progressBar != null) {
            // Does nothing before the dialog has first been created.
            progressBar.cancel();
        }
    }

    private void sendBillingError(int errorCode, String msg, String message) {
        // Uses the device clock in milliseconds as the time, where server paths pass the server's
        // time.
        sendBillingError(errorCode, msg, message, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Every billing outcome reaches the game through callback code 2, the same code a successful
     * payment uses. Only "res" tells them apart: 0 for success, the given error code otherwise.
     * The same JSON is also sent through GLUtils.appendLog.
     */
    private void sendBillingError(int errorCode, String msg, String message, String timeStamp) {
        // Example: (-2, "x", "Payment failure") gives {"res":-2,"data":{"error":"x","msg":"Payment
        // failure"},"time":"<millis>"}.
        Map<String, Object> data = new HashMap<>();
        data.put("error", msg);
        data.put("msg", message);

        Map<String, Object> resMap = new HashMap<>();
        resMap.put("res", errorCode);
        resMap.put("data", data);
        resMap.put("time", timeStamp);

        String resJson = JSON.toJSONString(resMap);
        GLUtils.appendLog(activity, application.getGameConfig().getGameId(),
                application.getCurrentUser().getUserId(), application.getCurrentUser().getOpenId(), resJson);
        callbackListener.callback(PeldeLiaSDK.PAY, resJson);
    }


}
