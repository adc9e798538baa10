/*
 * Holds the game's initialization settings as one shared, lazily loaded instance. Whenever no
 * instance exists or its game id is empty, getInstance builds a fresh object and fills it through
 * GLUtils.loadInitParams from the given context. A load that leaves the id empty is therefore
 * retried on the next call. Everything else is plain getters and setters, except getGameIssueArea,
 * which narrows the stored area to a fixed set of values.
 */
package com.peldelia.gamelunesdk.pojo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.debug.SdkConstants;

import java.io.IOException;

/**
 * 
 *	游戏初始化时所有涉及到的参数集 
 *
 */
public class GLInitParam {

	/**
	 * Synchronized so that concurrent first calls do not build two instances. With a null context
	 * it returns an empty instance without loading; because that instance's game id is empty, the
	 * next call replaces it.
	 */
	public static synchronized GLInitParam getInstance(Context context){
		
		if(null == initParam || TextUtils.isEmpty(initParam.getGameId())){
			initParam = new GLInitParam();
			Log.i(SdkConstants.TAG_INIT, ".........appliction initParam 1......"+initParam.getGameId());
			if(null == context){
				return initParam;
			}
			
			// Either load failure is only logged by its type. The partly filled instance is still
			// kept and returned, and it is reloaded on the next call only if its game id is still
			// empty.
			try {
				GLUtils.loadInitParams(context,initParam);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(SdkConstants.TAG_INIT, ".........gameluneinit.properties 内容解析错误.........");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				Log.e(SdkConstants.TAG_INIT, ".........gameluneinit.properties 读取文件失败.........");
			}finally{
				// Logs the game id after loading, whether or not loading threw.
				Log.i(SdkConstants.TAG_INIT, ".........appliction initParam 2 ......"+initParam.getGameId());
			}
			
		}
		
		return initParam;
	}
	
	/**
	 * Private so that instances come only from getInstance.
	 */
	private  GLInitParam(){
		
	}
	
	/**
	 * Shared instance. A rebuild replaces it rather than updating it, so references taken earlier
	 * keep the old object.
	 */
	private static  GLInitParam initParam;
	/**
	 * Stored as given by the setter and read through getGameIssueArea, which maps unknown values
	 * to "1".
	 */
	private String gameIssueArea;

	/**
	 * A null or empty value here makes getInstance rebuild and reload the shared instance.
	 */
	private String gameId;
	/**
	 * 传输数据的secretKey
	 */
	private String gameSecretKey;
	
	private String gamePublicKey;
	
	/**
	 * 谷歌商家的公钥
	 */
	private String googlePublicKey;
	
	private String noticeState;
	
	private String kochavaAppGuid;
	
	/**
	 * A primitive int, so it reads 0 until it is set.
	 */
	private int wizzoState;
	
	private String wizzoLevel;
	
	private String gameHomePageUrl;
	
	/**
	 * One name per suffix; the home page names and the Facebook names use the same five suffixes.
	 */
	private String gameHomePageName_ch;
	private String gameHomePageName_zh;
	private String gameHomePageName_ar;
	private String gameHomePageName_en;
	private String gameHomePageName_ko;
	
	private String gameFacebookURL;
	private String gameFacebookName_ch;
	private String gameFacebookName_zh;
	private String gameFacebookName_ar;
	private String gameFacebookName_en;
	private String gameFacebookName_ko;
	
	
	private String customerServiceEmail;

	public String getCustomerServiceEmail() {
		return customerServiceEmail;
	}
	public void setCustomerServiceEmail(String customerServiceEmail) {
		this.customerServiceEmail = customerServiceEmail;
	}
	public String getKochavaAppGuid() {
		return kochavaAppGuid;
	}

	public void setKochavaAppGuid(String kochavaAppGuid) {
		this.kochavaAppGuid = kochavaAppGuid;
	}
	
	public String getNoticeState() {
		return noticeState;
	}

	public void setNoticeState(String noticeState) {
		this.noticeState = noticeState;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getGameSecretKey() {
		return gameSecretKey;
	}

	public void setGameSecretKey(String gameSecretKey) {
		this.gameSecretKey = gameSecretKey;
	}

	public String getGamePublicKey() {
		return gamePublicKey;
	}

	public void setGamePublicKey(String gamePublicKey) {
		this.gamePublicKey = gamePublicKey;
	}

	public String getGooglePublicKey() {
		return googlePublicKey;
	}

	public void setGooglePublicKey(String googlePublicKey) {
		this.googlePublicKey = googlePublicKey;
	}
	
	public void setWizzoState(int wizzoState) {
		this.wizzoState = wizzoState;
	}

	public int getWizzoState() {
		return wizzoState;
	}
	public void setWizzoLevel(String wizzoLevel) {
		this.wizzoLevel = wizzoLevel;
	}

	public String getWizzoLevel() {
		return wizzoLevel;
	}
	
	public String getGameHomePageUrl() {
		return gameHomePageUrl;
	}
	public void setGameHomePageUrl(String gameHomePageUrl) {
		this.gameHomePageUrl = gameHomePageUrl;
	}
	public String getGameHomePageName_ch() {
		return gameHomePageName_ch;
	}
	public void setGameHomePageName_ch(String gameHomePageName_ch) {
		this.gameHomePageName_ch = gameHomePageName_ch;
	}
	public String getGameHomePageName_zh() {
		return gameHomePageName_zh;
	}
	public void setGameHomePageName_zh(String gameHomePageName_zh) {
		this.gameHomePageName_zh = gameHomePageName_zh;
	}
	public String getGameHomePageName_ar() {
		return gameHomePageName_ar;
	}
	public void setGameHomePageName_ar(String gameHomePageName_ar) {
		this.gameHomePageName_ar = gameHomePageName_ar;
	}
	public String getGameHomePageName_en() {
		return gameHomePageName_en;
	}
	public void setGameHomePageName_en(String gameHomePageName_en) {
		this.gameHomePageName_en = gameHomePageName_en;
	}
	public String getGameHomePageName_ko() {
		return gameHomePageName_ko;
	}
	public void setGameHomePageName_ko(String gameHomePageName_ko) {
		this.gameHomePageName_ko = gameHomePageName_ko;
	}
	public String getGameFacebookURL() {
		return gameFacebookURL;
	}
	public void setGameFacebookURL(String gameFacebookURL) {
		this.gameFacebookURL = gameFacebookURL;
	}
	public String getGameFacebookName_ch() {
		return gameFacebookName_ch;
	}
	public void setGameFacebookName_ch(String gameFacebookName_ch) {
		this.gameFacebookName_ch = gameFacebookName_ch;
	}
	public String getGameFacebookName_zh() {
		return gameFacebookName_zh;
	}
	public void setGameFacebookName_zh(String gameFacebookName_zh) {
		this.gameFacebookName_zh = gameFacebookName_zh;
	}
	public String getGameFacebookName_ar() {
		return gameFacebookName_ar;
	}
	public void setGameFacebookName_ar(String gameFacebookName_ar) {
		this.gameFacebookName_ar = gameFacebookName_ar;
	}
	public String getGameFacebookName_en() {
		return gameFacebookName_en;
	}
	public void setGameFacebookName_en(String gameFacebookName_en) {
		this.gameFacebookName_en = gameFacebookName_en;
	}
	public String getGameFacebookName_ko() {
		return gameFacebookName_ko;
	}
	public void setGameFacebookName_ko(String gameFacebookName_ko) {
		this.gameFacebookName_ko = gameFacebookName_ko;
	}
	/**
	 * Prints the raw gameIssueArea rather than the normalized value from getGameIssueArea, and
	 * prints every other field as stored, including the key fields.
	 */
	@Override
	public String toString() {
		return "GLInitParam [gameIssueArea=" + gameIssueArea + ",gameId=" + gameId + ", gameSecretKey=" + gameSecretKey
				+ ", gamePublicKey=" + gamePublicKey + ", googlePublicKey="
				+ googlePublicKey + ", noticeState=" + noticeState
				+ ", kochavaAppGuid=" + kochavaAppGuid + ", wizzoState="
				+ wizzoState + ", wizzoLevel=" + wizzoLevel
				+ ", gameHomePageUrl=" + gameHomePageUrl
				+ ", gameHomePageName_ch=" + gameHomePageName_ch
				+ ", gameHomePageName_zh=" + gameHomePageName_zh
				+ ", gameHomePageName_ar=" + gameHomePageName_ar
				+ ", gameHomePageName_en=" + gameHomePageName_en
				+ ", gameHomePageName_ko=" + gameHomePageName_ko
				+ ", gameFacebookURL=" + gameFacebookURL
				+ ", gameFacebookName_ch=" + gameFacebookName_ch
				+ ", gameFacebookName_zh=" + gameFacebookName_zh
				+ ", gameFacebookName_ar=" + gameFacebookName_ar
				+ ", gameFacebookName_en=" + gameFacebookName_en
				+ ", gameFacebookName_ko=" + gameFacebookName_ko
				+ ", customerServiceEmail=" + customerServiceEmail + "]";
	}
	public String getGameIssueArea() {
		// Only "1", "2" and "3" are returned as stored. Any other value, such as "4", "" or none,
		// comes back as "1".
		if("1".equals(gameIssueArea) || "2".equals(gameIssueArea) || "3".equals(gameIssueArea)){
			return gameIssueArea;
		}else{
			return "1";
		}
	}
	/**
	 * No check here; the value is normalized only when it is read.
	 */
	public void setGameIssueArea(String gameIssueArea) {
		this.gameIssueArea = gameIssueArea;
	}
}
