/*
 * Serializable holder of application and channel credentials and identifiers, with one getter and
 * setter per field and no other logic. All fields start null. The five-argument constructor fills
 * only the app id and the passport and pay key/secret pairs; the no-argument constructor leaves
 * every field for the setters.
 */
package com.peldelia.gamelunesdk.pojo;

import java.io.Serializable;

public class InitParam implements Serializable{
	/**
	 * A fixed value keeps serialized instances readable after the class is rebuilt, as long as
	 * field changes stay compatible.
	 */
	private static final long serialVersionUID = 1703970261261749401L;

	/**
	 * Set by the five-argument constructor together with the passport and pay pairs.
	 */
	private String appId;
	private String passportKey;
	private String passportSecret;
	private String payKey;
	private String paySecret;
	
	/**
	 * These channel fields, like all fields below them, can only be set after construction;
	 * nothing requires them to be set together or checks them for null.
	 */
	private String channelAppId;
	private String channelAppKey;
	private String channelUserId;
	private String channelGameId;
	private String channelServerId;
	private String channelPayId;
	private String channelPayKey;
	
	/**
	 * The prefixed groups are independent; setting one group leaves the others null.
	 */
	private String molApplicationCode;
	private String molSecretKey;
	
	private String mycardFacserviceId;
	private String mycardCodeKey;
	
	private String pbChannel;
	
	private String dwProject;
	private String dwSecret;
	private String dwChannelId;
	private String dwSource;
	
	private String prChannel;
	private String prPayKind;
	private String channelMerchantId;
	
	/**
	 * Stored as plain strings; nothing here parses them or checks their format.
	 */
	private String channelRsaPublic;
	private String channelRsaPrivate;

	/**
	 * Leaves every field null. It must be declared because the other constructor would otherwise
	 * remove the implicit no-argument one.
	 */
	public InitParam(){}
	
	/**
	 * Values are stored as given, null included; super() only reaches Object's constructor.
	 */
	public InitParam(String appId, String passportKey, String passportSecret,
			String payKey, String paySecret) {
		super();
		this.appId = appId;
		this.passportKey = passportKey;
		this.passportSecret = passportSecret;
		this.payKey = payKey;
		this.paySecret = paySecret;
	}
	/**
	 * Static accessor for the serialization constant; it is not a property of any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getPassportKey() {
		return passportKey;
	}
	public void setPassportKey(String passportKey) {
		this.passportKey = passportKey;
	}
	public String getPassportSecret() {
		return passportSecret;
	}
	public void setPassportSecret(String passportSecret) {
		this.passportSecret = passportSecret;
	}
	public String getPayKey() {
		return payKey;
	}
	public void setPayKey(String payKey) {
		this.payKey = payKey;
	}
	public String getPaySecret() {
		return paySecret;
	}
	public void setPaySecret(String paySecret) {
		this.paySecret = paySecret;
	}
	public String getChannelAppId() {
		return channelAppId;
	}
	public void setChannelAppId(String channelAppId) {
		this.channelAppId = channelAppId;
	}
	public String getChannelUserId() {
		return channelUserId;
	}
	public void setChannelUserId(String channelUserId) {
		this.channelUserId = channelUserId;
	}
	public String getChannelGameId() {
		return channelGameId;
	}
	public void setChannelGameId(String channelGameId) {
		this.channelGameId = channelGameId;
	}
	public String getChannelServerId() {
		return channelServerId;
	}
	public void setChannelServerId(String channelServerId) {
		this.channelServerId = channelServerId;
	}
	public String getChannelPayId() {
		return channelPayId;
	}
	public void setChannelPayId(String channelPayId) {
		this.channelPayId = channelPayId;
	}
	public String getChannelPayKey() {
		return channelPayKey;
	}
	public void setChannelPayKey(String channelPayKey) {
		this.channelPayKey = channelPayKey;
	}
	public String getMolApplicationCode() {
		return molApplicationCode;
	}
	public void setMolApplicationCode(String molApplicationCode) {
		this.molApplicationCode = molApplicationCode;
	}
	public String getMolSecretKey() {
		return molSecretKey;
	}
	public void setMolSecretKey(String molSecretKey) {
		this.molSecretKey = molSecretKey;
	}
	public String getMycardFacserviceId() {
		return mycardFacserviceId;
	}
	public void setMycardFacserviceId(String mycardFacserviceId) {
		this.mycardFacserviceId = mycardFacserviceId;
	}
	public String getMycardCodeKey() {
		return mycardCodeKey;
	}
	public void setMycardCodeKey(String mycardCodeKey) {
		this.mycardCodeKey = mycardCodeKey;
	}
	public String getPbChannel() {
		return pbChannel;
	}
	public void setPbChannel(String pbChannel) {
		this.pbChannel = pbChannel;
	}
	public String getDwProject() {
		return dwProject;
	}
	public void setDwProject(String dwProject) {
		this.dwProject = dwProject;
	}
	public String getDwSecret() {
		return dwSecret;
	}
	public void setDwSecret(String dwSecret) {
		this.dwSecret = dwSecret;
	}
	public String getDwChannelId() {
		return dwChannelId;
	}
	public void setDwChannelId(String dwChannelId) {
		this.dwChannelId = dwChannelId;
	}
	public String getDwSource() {
		return dwSource;
	}
	public void setDwSource(String dwSource) {
		this.dwSource = dwSource;
	}
	public String getPrChannel() {
		return prChannel;
	}
	public void setPrChannel(String prChannel) {
		this.prChannel = prChannel;
	}
	public String getPrPayKind() {
		return prPayKind;
	}
	public void setPrPayKind(String prPayKind) {
		this.prPayKind = prPayKind;
	}
	public String getChannelMerchantId() {
		return channelMerchantId;
	}
	public void setChannelMerchantId(String channelMerchantId) {
		this.channelMerchantId = channelMerchantId;
	}

	public String getChannelAppKey() {
		return channelAppKey;
	}

	public void setChannelAppKey(String channelAppKey) {
		this.channelAppKey = channelAppKey;
	}

	public String getChannelRsaPublic() {
		return channelRsaPublic;
	}

	public void setChannelRsaPublic(String channelRsaPublic) {
		this.channelRsaPublic = channelRsaPublic;
	}

	public String getChannelRsaPrivate() {
		return channelRsaPrivate;
	}

	public void setChannelRsaPrivate(String channelRsaPrivate) {
		this.channelRsaPrivate = channelRsaPrivate;
	}
	

}
