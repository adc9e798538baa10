package pelmedex.peldelia.com;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Singleton that starts crash reporting with the app id from the string resource bugly_app_id.
 */
public class BuglyMgr {

    private static BuglyMgr _instance;

    public static BuglyMgr instance() {
        if (_instance == null) {
            _instance = new BuglyMgr();
        }
        return _instance;
    }

    public void InitBugly(Context context) {
        CrashReport.initCrashReport(context, context.getString(R.string.bugly_app_id), false);
    }
}
