/*
 * Holds one account as a serializable bean that moves between the server's answer, ConfigManager's
 * current user and UserDatabase rows. Fields start null or 0, and setters store values without
 * checking them. UserDatabase reads a null text or a 0 expiry as "not given" when it writes rows.
 */
package com.peldelia.gamelunesdk.bean;

import java.io.Serializable;

/**
 * A signed-in account as the server describes it. userType is Guest, Normal or a third party's
 * name; userBind names the bound third parties; loginState is "1" while logged in, else "0";
 * logintime is the server time of the login, in seconds.
 */
public class User implements Serializable {
    /**
     * Fixed at 1 so serialized copies keep matching this class while its fields stay compatible;
     * without it, Java would derive an id from the class shape, and any member change would make
     * older copies unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String openId;
    private String accessToken;
    private String refreshToken;
    /**
     * When this is 0, UserDatabase.toValues leaves the access_expires column out, so updateUser
     * keeps the stored expiry; any non-zero value replaces it.
     */
    private int accessExpires;
    /**
     * Same rule as accessExpires: 0 leaves refresh_expires out of the stored values.
     */
    private int refreshExpires;
    /**
     * The uid key in UserDatabase: updateUser, findUser and updateLoginState each match rows on
     * it, and insertUser replaces the row that has it.
     */
    private String userId;
    private String userType;
    private String nickName;
    private String email;
    private String username;
    private String userBind;
    private String avatar;
    /**
     * Text, but UserDatabase.getUser sorts on it as an integer, so it must hold digits for that
     * order to work.
     */
    private String logintime;
    /**
     * Like the other text fields, a null here is skipped when stored, so updateUser keeps the
     * stored state.
     */
    private String loginState;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(int accessExpires) {
        this.accessExpires = accessExpires;
    }

    public int getRefreshExpires() {
        return refreshExpires;
    }

    public void setRefreshExpires(int refreshExpires) {
        this.refreshExpires = refreshExpires;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserBind() {
        return userBind;
    }

    public void setUserBind(String userBind) {
        this.userBind = userBind;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLogintime() {
        return logintime;
    }

    public void setLogintime(String logintime) {
        this.logintime = logintime;
    }

    public String getLoginState() {
        return loginState;
    }

    public void setLoginState(String loginState) {
        this.loginState = loginState;
    }
}
