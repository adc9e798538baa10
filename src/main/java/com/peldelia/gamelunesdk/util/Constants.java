package com.peldelia.gamelunesdk.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Fields are static and not final, so any reassignment changes the value for every caller in the
 * process, including keys used to read earlier stored data.
 */
public class Constants {
    public static String sdkName = "peldelia";
    public static String googleBillingCacheName = "peldelia_googlebilling";
    public static String googleLoginCacheName = "peldelia_googlelogin";
    public static String gameSdkName = "peldelia";
    public static String islanKey = "islan";
    public static String adVersionKey = "adVer";
    public static String gameHomeNameKey = "ghomename";
    public static String gameFbNameKey = "gfbname";
    public static String noticeVersionKey = "noticeVer";
    public static String noticeReadKey = "noticeRead";
    public static String noticeCountKey = "noticeCount";
    public static String initKey = "init";
    public static String autoLogonKey = "autologon";
    public static String statusBarHeightKey = "statusbarheight";
    public static String gameCacheDirName = "peldelia_cache";
    public static String imageCacheDirName = "img_cache";
    public static String logCacheDirName = "log_cache";
    public static String logTag = "LOG";
    public static String sdkVersion = "2.1.0(as)";
    public static String testSdkVersion = "2.1.0(test-as)";
    /**
     * Source retention drops these markers at compile time, so reflection never sees them. Their
     * bodies declare no allowed values, so the compiler checks nothing about tagged parameters.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface GLPayType{}

    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface GameIssueArea{}

    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface GLBindType{}

    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface GLAccountType{}
}
