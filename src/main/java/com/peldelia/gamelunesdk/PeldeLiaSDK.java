/*
 * Exposes one shared SDK object that a game calls for init, login, logout, user info, payment,
 * user center and analytics events. Nearly every method passes straight to the method of the same
 * name in PeldeLiaSDKDo. This class adds the singleton accessor, switches for the inherited debug
 * flags, a three-argument payment overload and two renamed event wrappers. State such as the debug
 * flags and the callback listener lives in superclass fields, so calls made here and in the
 * superclass see the same values.
 */
package com.peldelia.gamelunesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.peldelia.gamelunesdk.debug.Logger;

import java.util.Map;

/**
 * PeldeLiaSDK主类
 * 充当了代理的角色,PeldeLiaSDK主要方法的定义放在了GameLuneSDKDo类中
 */
public class PeldeLiaSDK extends PeldeLiaSDKDo {
    private static PeldeLiaSDK peldeLiaSDK;
    
    /**
     * Synchronized so two threads calling at once cannot each create an instance; the first call
     * creates the object and every later call returns that same one.
     */
    public static synchronized PeldeLiaSDK getInstance(){
        if (peldeLiaSDK == null){
            peldeLiaSDK = new PeldeLiaSDK();
        }
        return peldeLiaSDK;
    }
    
    /**
     * Action code constants; 4 to 8 are not defined here, so USERINFO is 9.
     */
    public static final int LOGIN = 1;
    public static final int PAY = 2;
    public static final int LOGOUT = 3;
    public static final int USERINFO=9;

    public void openDebug(){
        isDebug = true;
    }

    /**
     * Sets the inherited flag and also turns Logger on, while openDebug only sets its flag;
     * neither class method here turns either flag back off.
     */
    public void openLog(){
        isDebugLog = true;
        Logger.setEnabled(isDebugLog);
    }
    
	/**
	 * These overrides only delegate to PeldeLiaSDKDo and add no behaviour.
	 */
	@Override
	public void	GLInit(Activity activity, PeldeLiaSDKCallbackListener gamelunesdkCallbackListener){
        super.GLInit(activity, gamelunesdkCallbackListener);
    }

    @Override
    public void GLIsAutoLogon(boolean isAutoLogon){
        super.GLIsAutoLogon(isAutoLogon);
    }

    @Override
    public void	GLIsFloatButton(boolean action){
        super.GLIsFloatButton(action);
    }

    @Override
    public void GLSetFloatButtonStyle(String buttonStyle){
        super.GLSetFloatButtonStyle(buttonStyle);
    }

    @Override
    public void	GLLanguage(String language){
        super.GLLanguage(language);
    }

    @Override
    public void GLLogin(){
        super.GLLogin();
    }

    @Override
    public void GLLogout(){
        super.GLLogout();
    }

    @Override
    public void GLUserInfo(){
        super.GLUserInfo();
    }

    /**
     * Payment call without the toast argument; it passes true, so the toast is shown by default.
     */
    public void	GLPay(final Context context,final String productId,final Map<String, Object> payInfo){
        GLPay(context,productId,payInfo,true);
    }
    @Override
    public void	GLPay(final Context context,final String productId,final Map<String, Object> payInfo,boolean isShowToast){
        super.GLPay(context, productId,payInfo,isShowToast);
    }

    @Override
    public void GLUserCenter(){
        super.GLUserCenter();
    }

    @Override
    public void eventMonitorForAccountUpgrade(){
        super.eventMonitorForAccountUpgrade();
    }

    /**
     * Has a GL prefix but forwards to the superclass method eventMonitorForGuide, passing the
     * three strings in the same order.
     */
    public void GLEventMonitorForGuide(String guideStateCode, String stateInfo, String extra){
        super.eventMonitorForGuide(guideStateCode,stateInfo,extra);
    }

    public void GLEventMonitorForOpenProductList(){
        super.eventMonitorForOpenProductList();
    }

    @Override
    public void eventMonitorForOtherCompletePay(String orderId,String productId,String productPrice,String currencyUnit,String payType,boolean isFirstPay){
        super.eventMonitorForOtherCompletePay(orderId,productId,currencyUnit,productPrice,payType,isFirstPay);
    }

    @Override
    public void eventMonitorForStartPay(String productId,String extra){
        super.eventMonitorForStartPay(productId,extra);
    }

	@Override
	public Activity getActivity() {
		return super.getActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return super.handleActivityResult(requestCode, resultCode, data);
	}

    public PeldeLiaSDKCallbackListener getCallbackListener() {
        return callbackListener;
    }

    @Override
    public void GoogleInit() {
        super.GoogleInit();
    }
    
}
