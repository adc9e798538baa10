/*
 * Static helpers for the SDK: files under the app's private files directory, an append-only JSON
 * log, SharedPreferences storage, locale and link-name selection, input validation,
 * installed-package checks and small time and format conversions. loadInitParams copies settings
 * from an asset properties file and manifest meta-data into a GLInitParam, while applyHomeLinks
 * and changeLanguage read the config held by ConfigManager and store a language code plus two
 * localized link names through saveLinkNames and saveToPrefs. appendLog and readLogJson share one
 * log file: each record is written with a trailing comma, which the reader strips. Preference
 * writes share one static lock, and isDuplicateClick keeps the last accepted call time in a static
 * field.
 */
package com.peldelia.gamelunesdk.debug;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.peldelia.gamelunesdk.pojo.GLInitParam;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GLUtils {

    //上次调用时间
    private static long lastCallTime;

    /**
     * Public and non-final, so reassigning msPerMinute or msPerHour changes the window that
     * isTimestampStale accepts.
     */
    public static int msPerMinute = 1000 * 60;
    public static int msPerHour = msPerMinute * 60;
    public static int msPerDay = msPerHour * 24;
    public static int msPerMonth = msPerDay * 30;
    public static int msPerYear = msPerMonth * 12;

    public static int msPerHourDefault = msPerHour;

    public static int maxPasswordLength = 18;
    public static int maxIdLength = 18;

    /**
     * Zero-length array used only as the monitor object that serializes saveToPrefs across
     * threads.
     */
    private static Byte[] prefsLock = new Byte[0];


    /**
     * 获取游戏可操作目录
     */
    public static File getAppDir(Context aContext, String dirName) {
        // Resolves filesDir/ROOT_DIR_NAME/dirName and creates any missing parents; the mkdirs
        // result is not checked, so the returned File may point at a directory that does not
        // exist.
        String path = aContext.getFilesDir().getAbsolutePath() + File.separator + SdkConstants.ROOT_DIR_NAME
                + File.separator + dirName;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Builds on getAppDir, then creates an empty file if none exists; an IOException is printed
     * and the File is still returned.
     */
    public static File getOrCreateFile(Context aContext, String dirName, String filename) {
        File dir = getAppDir(aContext, dirName);
        File file = new File(dir, filename);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 读取文件内容
     */
    public static String readFileText(Context aContext, File aFile) {
        String result = "";
        try {
            FileInputStream fileInputStream = new FileInputStream(aFile);
            // Sizes the buffer from available() and fills it with a single read, decoded as UTF-8;
            // any exception leaves the result as the empty string.
            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            result = new String(buffer, "UTF-8");
            fileInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Picks a language code from the current configuration locale and stores it with the matching
     * link names from the loaded game config, e.g. zh_CN gives "ch", zh_TW gives "zh", ko_KR gives
     * "ko" and fr_FR falls through to "en".
     */
    public static void applyHomeLinks(Context aContext) {
        Configuration config = aContext.getResources().getConfiguration();
        //获取配置参数
        GLInitParam gameParam = ConfigManager.getInstance().getGameConfig();

        //更新官网信息
        String language = config.locale.getLanguage();
        if (language.equals("zh")) {
            String country = config.locale.getCountry();
            if (country.equals("CN")) {
                saveLinkNames(aContext, "ch", gameParam.getGameHomePageName_ch(),
                        gameParam.getGameFacebookName_ch());

            } else {
                saveLinkNames(aContext, "zh", gameParam.getGameHomePageName_zh(),
                        gameParam.getGameFacebookName_zh());

            }

        } else if (language.equals("ko")) {
            saveLinkNames(aContext, "ko", gameParam.getGameHomePageName_ko(),
                    gameParam.getGameFacebookName_ko());

        } else {
            saveLinkNames(aContext, "en", gameParam.getGameHomePageName_en(),
                    gameParam.getGameFacebookName_en());

        }
    }

    /**
     * Both branches start an ACTION_VIEW intent for the URI; when no activity can handle it, a
     * long toast shows the string resource looked up by name, and other exceptions are only
     * printed.
     */
    public static void openUrlInBrowser(Context aContext, Uri aUri) {
        if (isPackageInstalled(aContext, "com.android.chrome")) {
            try {
                Intent intent = new Intent("com.android.chrome");
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(aUri);
                aContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(aContext, ResourceUtils.getStringId(aContext, "peldelia_skip_browsers_blank"), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                aContext.startActivity(new Intent(Intent.ACTION_VIEW, aUri));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(aContext, ResourceUtils.getStringId(aContext, "peldelia_skip_browsers_blank"), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadInitParams(Context aContext, final GLInitParam aParam)
            throws IOException, PackageManager.NameNotFoundException {
        Properties props = new Properties();
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(aContext.getAssets().open("gameluneinit.properties")));
        try {
            props.load(reader);
        } finally {
            reader.close();
        }
        // An asset that parses to no properties is treated as a load failure, before aParam is
        // even checked.
        if (props.isEmpty()) {
            throw new IOException();
        }
        // A null target only logs and returns, so no properties are copied and the manifest
        // meta-data is never read.
        if (aParam == null) {
            Log.i(SdkConstants.TAG, "GL配置加载失败......");
            return;
        }
        // Each key is copied only when present, so fields missing from the asset keep whatever
        // value aParam already had.
        String value = props.getProperty("gameIssueArea");
        if (null != value) {
            aParam.setGameIssueArea(value);
        }
        value = props.getProperty("gameId");
        if (null != value) {
            aParam.setGameId(value);
        }
        value = props.getProperty("googlePublicKey");
        if (null != value) {
            aParam.setGooglePublicKey(value);
        }
        value = props.getProperty("gamePublicKey");
        if (null != value) {
            aParam.setGamePublicKey(value);
        }
        value = props.getProperty("kochavaAppGuid");
        if (null != value) {
            aParam.setKochavaAppGuid(value);
        }
        value = props.getProperty("noticeState");
        if (null != value) {
            aParam.setNoticeState(value);
        }
        value = props.getProperty("wizzoLevel");
        if (null != value) {
            aParam.setWizzoLevel(value);
        }
        value = props.getProperty("customerServiceEmail");
        if (null != value) {
            aParam.setCustomerServiceEmail(value);
        }
        value = props.getProperty("gameHomePageURL");
        if (null != value) {
            aParam.setGameHomePageUrl(value);
        }
        value = props.getProperty("gameHomePageName_ch");
        if (null != value) {
            aParam.setGameHomePageName_ch(value);
        }
        value = props.getProperty("gameHomePageName_zh");
        if (null != value) {
            aParam.setGameHomePageName_zh(value);
        }
        value = props.getProperty("gameHomePageName_ko");
        if (null != value) {
            aParam.setGameHomePageName_ko(value);
        }
        value = props.getProperty("gameHomePageName_en");
        if (null != value) {
            aParam.setGameHomePageName_en(value);
        }
        value = props.getProperty("gameFacebookURL");
        if (null != value) {
            aParam.setGameFacebookURL(value);
        }
        value = props.getProperty("gameFacebookName_ch");
        if (null != value) {
            aParam.setGameFacebookName_ch(value);
        }
        value = props.getProperty("gameFacebookName_zh");
        if (null != value) {
            aParam.setGameFacebookName_zh(value);
        }
        value = props.getProperty("gameFacebookName_ko");
        if (null != value) {
            aParam.setGameFacebookName_ko(value);
        }
        value = props.getProperty("gameFacebookName_en");
        if (null != value) {
            aParam.setGameFacebookName_en(value);
        }
        //wizzo状态
        ApplicationInfo info = aContext.getPackageManager().getApplicationInfo(
                aContext.getPackageName(), PackageManager.GET_META_DATA);
        // Bundle.getInt returns 0 when the meta-data key is absent.
        aParam.setWizzoState(info.metaData.getInt("peldelia_wappier_state"));
    }

    /**
     * Opens in append mode, writes the string's bytes in the platform default charset and always
     * closes the stream; any failure, including a missing parent directory, is printed and
     * swallowed.
     */
    public static void appendToFile(Context aContext, File aFile, String data) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(aFile, true);
            try {
                fileOutputStream.write(data.getBytes());
            } finally {
                fileOutputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void saveLinkNames(Context aContext, String languageCode, String homePageName,
                                      String facebookName) {
        // LANGUAGE is written together with both link names, so these three prefs always
        // reflect one language.
        saveToPrefs(aContext, SdkConstants.LANGUAGE, languageCode);
        saveToPrefs(aContext, SdkConstants.GAME_HOMEPAGE_NAME_KEY, homePageName);
        saveToPrefs(aContext, SdkConstants.GAME_FACEBOOK_NAME_KEY, facebookName);
    }

    public static void appendLog(Context context, String gid, String uid, String openid, String newLog) {
        // The first 10 digits of the millisecond clock are its whole seconds for current 13-digit
        // values, so "time" holds seconds.
        String timestamp = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        // Backslashes are doubled before quotes are escaped; the reverse order would double the
        // backslashes just added for quotes. The trailing comma separates records and is removed
        // again by readLogJson.
        String logJson = "{\"gid\":\"" + gid + "\",\"uid\":\"" + uid + "\",\"openid\":\"" + openid + "\",\"time\":\"" + timestamp + "\",\"log\":\"" + newLog.replace("\\", "\\\\").replace("\"", "\\\"") + "\"},";
        appendToFile(context, GLUtils.getOrCreateFile(context, SdkConstants.LOG_DIR_NAME, SdkConstants.LOG_FILE_NAME), logJson);
    }

    /**
     * Synchronized so concurrent callers compare and update lastCallTime atomically. Example:
     * accepted at 1000 ms, a call at 1500 is a duplicate and leaves lastCallTime at 1000; a call
     * at 1700 (diff 700) is accepted and stores 1700.
     */
    public synchronized static boolean isDuplicateClick() {
        boolean isDuplicate = false;
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastCallTime;
        // diff must be positive, so a second call in the same millisecond, or after the clock
        // moves back, is accepted and resets the reference time.
        if (diff > 0 && diff < 600) {
            isDuplicate = true;
        } else {
            lastCallTime = currentTime;
        }
        return isDuplicate;
    }

    public static boolean isTimestampStale(long timestamp) {
        boolean isStale = false;
        // The argument is taken as seconds; appending "000" turns it into milliseconds, and a
        // negative value such as -5 becomes -5000.
        Date now = new Date(Long.valueOf(String.valueOf(timestamp) + "000"));
        // Fresh only when the timestamp lies more than 5 minutes and less than 65 minutes ahead of
        // now. Example: now + 30 min gives 25 min, so not stale; now + 2 min gives a negative
        // value, so stale; now + 70 min gives 65 min, so stale.
        long timeDiff = now.getTime() - System.currentTimeMillis() - 5 * msPerMinute;
        if (timeDiff <= 0) {
            isStale = true;

        } else if (timeDiff < msPerHour) {
            isStale = false;

        } else {
            isStale = true;

        }
        return isStale;
    }

    /**
     * Accepts lengths 6 to 24 inclusive; a null input throws NullPointerException.
     */
    public static boolean isLengthWithin24(String input) {
        boolean result = false;
        if (input.length() > 24 || input.length() < 6) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    public static int getSavedStatusBarHeight(Context aContext) {
        // The pref defaults to "", so Integer.valueOf throws NumberFormatException until a numeric
        // string has been saved under KEY_STATUS_BAR_HEIGHT.
        return Integer.valueOf(getFromPrefs(aContext, SdkConstants.KEY_STATUS_BAR_HEIGHT));
    }

    /**
     * An empty or null code is ignored. Otherwise the code is stored as given and then overwritten
     * by saveLinkNames with the mapped code, so an unknown code such as "fr" ends up saved as "en"
     * with English link names.
     */
    public static void changeLanguage(Context aContext, String languageCode) {
        if (TextUtils.isEmpty(languageCode)) {
            return;
        }
        //获取配置参数
        GLInitParam gameParam = ConfigManager.getInstance().getGameConfig();
        //执行修改
        Configuration config = aContext.getResources().getConfiguration();
        saveToPrefs(aContext, SdkConstants.LANGUAGE, languageCode);
        if (languageCode.equals("ch")) {
            config.locale = Locale.CHINA;
            saveLinkNames(aContext, "ch", gameParam.getGameHomePageName_ch(),
                    gameParam.getGameFacebookName_ch());

        } else if (languageCode.equals("zh")) {
            config.locale = Locale.TAIWAN;
            saveLinkNames(aContext, "zh", gameParam.getGameHomePageName_zh(),
                    gameParam.getGameFacebookName_zh());

        } else if (languageCode.equals("ko")) {
            config.locale = Locale.KOREA;
            saveLinkNames(aContext, "ko", gameParam.getGameHomePageName_ko(),
                    gameParam.getGameFacebookName_ko());

        } else {
            config.locale = Locale.ENGLISH;
            saveLinkNames(aContext, "en", gameParam.getGameHomePageName_en(),
                    gameParam.getGameFacebookName_en());

        }
        // Applies the new locale to this context's Resources only; resources already loaded
        // elsewhere are not refreshed by this call.
        aContext.getResources().updateConfiguration(config, aContext.getResources().getDisplayMetrics());
    }

    /**
     * Accepts lengths 6 to 18 inclusive, the same range as isLengthWithin18.
     */
    public static boolean isPasswordLengthValid(String input) {
        boolean result = false;
        if (input.length() > 18 || input.length() < 6) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * commit() writes synchronously on the calling thread; failures are printed and the value may
     * not be stored.
     */
    public static void saveToPrefs(Context aContext, String key, String value) {
        synchronized (prefsLock) {
            try {
                aContext.getSharedPreferences(SdkConstants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                        .putString(key, value).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts lengths 6 to 18 inclusive; a null input throws NullPointerException.
     */
    public static boolean isLengthWithin18(String input) {
        boolean result = false;
        if (input.length() > 18 || input.length() < 6) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Looks up the platform "status_bar_height" dimension by name and returns it in pixels, or 0
     * if the identifier is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns "" for a missing key, so callers cannot tell an absent value from a stored empty
     * string.
     */
    public static String getFromPrefs(Context aContext, String key) {
        return aContext.getSharedPreferences(SdkConstants.PREFS_NAME, Context.MODE_PRIVATE).getString(key,
                "");
    }

    /**
     * 读取日志Json字符串
     */
    public static String readLogJson(Context context) {
        String logJson = GLUtils.readFileText(context, GLUtils.getOrCreateFile(context,
                SdkConstants.LOG_DIR_NAME, SdkConstants.LOG_FILE_NAME));
        // Drops the trailing comma of the last record, e.g. "{a},{b}," becomes "{a},{b}"; an empty
        // log is returned unchanged.
        if (!logJson.isEmpty()) {
            logJson = logJson.substring(0, logJson.length() - 1);
        }
        return logJson;
    }

    /**
     * Any installed package with that exact name counts; NameNotFoundException is printed and
     * gives false.
     */
    public static boolean isPackageInstalled(Context aContext, String aPackage) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = aContext.getPackageManager().getPackageInfo(aPackage, 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null ? true : false;
    }

    public static boolean isValidEmail(String email) {
        String emailRegex = "^[A-Za-z\\d\\.\\_\\%\\-]+@[A-Za-z\\d\\-]+\\.[A-Za-z\\.]{2,20}$";
        Pattern pattern = Pattern.compile(emailRegex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * 获取应用版本
     */
    public static int getVersionCode(Context aContext) {
        // getAppPackageInfo returns null when the lookup throws.
        PackageInfo packageInfo = getAppPackageInfo(aContext);
        return packageInfo.versionCode;
    }

    /**
     * True unless the name starts or ends with '.', '_' or '-'; the empty string returns true.
     * hasNoEdgeSymbols applies the same test.
     */
    public static boolean hasNoEdgeDots(String name) {
        return !name.startsWith(".") && !name.startsWith("_") && !name.startsWith("-")
                && !name.endsWith(".") && !name.endsWith("_") && !name.endsWith("-");
    }

    public static boolean isPortrait(Context aContext) {
        return aContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * First character must be a letter or digit, followed by 5 to 17 of letters, digits, '.', '-'
     * or '_', so 6 to 18 in total. "a_b.c1" matches; "_abcde" fails on its first character.
     */
    public static boolean isValidAccount(String account) {
        String regex = "^([A-Za-z\\d]{1})[A-Za-z\\d\\.\\-\\_]{5,17}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(account);
        return matcher.matches();
    }

    /**
     * Scans the full installed-package list for one fixed package name and stops at the first
     * match; a null list gives false.
     */
    public static boolean isWeChatInstalled(Context context) {
        boolean result = false;
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).packageName.equals("com.tencent.mm")) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static boolean hasNoEdgeSymbols(String name) {
        return !name.startsWith(".") && !name.startsWith("_") && !name.startsWith("-")
                && !name.endsWith(".") && !name.endsWith("_") && !name.endsWith("-");
    }

    /**
     * Same linear scan as isWeChatInstalled, against a different fixed package name.
     */
    public static boolean isAlipayInstalled(Context context) {
        boolean result = false;
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).packageName.equals("com.eg.android.AlipayGphone")) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Whole input must be 6 to 18 characters, each a letter, digit, '.', '-' or '_'; unlike
     * isValidAccount there is no rule for the first character.
     */
    public static boolean isPasswordRuleValid(String input) {
        String regex = "^[A-Za-z\\d\\.\\-\\_]{6,18}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        return matcher.matches();
    }

    /**
     * Returns null instead of throwing when the lookup fails, after printing the exception.
     */
    private static PackageInfo getAppPackageInfo(Context aContext) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Input is whole seconds as a decimal string, multiplied by 1000 for Date and formatted in the
     * default time zone; a non-numeric string throws NumberFormatException.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTimestamp(String input) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        long seconds = Long.valueOf(input);
        return format.format(new Date(seconds * 1000));
    }

    /**
     * Base64.DEFAULT wraps long output and ends with a newline, which URL encoding turns into %0A.
     * If encoding fails the result is just "data=".
     */
    public static String encodeBase64Param(String postBody) {
        String encodedPostBody = "";
        try {
            encodedPostBody = URLEncoder.encode(Base64.encodeToString(postBody.getBytes(), Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new StringBuilder().append("data=").append(encodedPostBody).toString();
    }
}
