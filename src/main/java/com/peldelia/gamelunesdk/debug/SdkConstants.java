/*
 * Shared string constants for preference file names, cache keys, cache directory names, log tags
 * and version labels, plus four marker annotations for parameters; the class holds no logic.
 */
package com.peldelia.gamelunesdk.debug;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class SdkConstants {
    /**
     * None of these fields is final, so any code may reassign one at runtime, and every later
     * reader sees the new value.
     */
    public static String PREFS_NAME = "peldelia";
    public static String googleBillingCacheName = "peldelia_googlebilling";
    public static String googleLoginCacheName = "peldelia_googlelogin";
    public static String gameSdkName = "peldelia";
    public static String LANGUAGE = "islan";
    public static String adVersionKey = "adVer";
    public static String GAME_HOMEPAGE_NAME_KEY = "ghomename";
    public static String GAME_FACEBOOK_NAME_KEY = "gfbname";
    public static String NOTICE_VERSION_KEY = "noticeVer";
    public static String noticeReadKey = "noticeRead";
    public static String NOTICE_COUNT_KEY = "noticeCount";
    public static String KEY_INIT = "init";
    public static String KEY_AUTO_LOGIN = "autologon";
    public static String KEY_STATUS_BAR_HEIGHT = "statusbarheight";
    public static String ROOT_DIR_NAME = "peldelia_cache";
    public static String IMAGE_CACHE_DIR = "img_cache";
    public static String LOG_DIR_NAME = "log_cache";
    public static String LOG_TAG = "LOG";
    /**
     * Differs from testSdkVersion only in its parenthesized suffix.
     */
    public static String sdkVersion = "2.1.0(as)";
    public static String testSdkVersion = "2.1.0(test-as)";
    public static String TAG = "PELDELIA";
    public static String TAG_INIT = "PELDELIA_INIT";
    public static String DEBUG_TAG = "PELDELIA_DEBUG";
    public static String LOG_FILE_NAME = "log.txt";
    public static String CACHE_ISLOGIN = "islogin";
    /**
     * SOURCE retention means the compiler discards this annotation, so reflection cannot see it;
     * having no elements, it only marks parameters.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface GLPayType{}

    /**
     * Same source-only parameter marker as GLPayType.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface GameIssueArea{}

    /**
     * Same source-only parameter marker.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface GLBindType{}

    /**
     * Same source-only parameter marker.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface GLAccountType{}
}
