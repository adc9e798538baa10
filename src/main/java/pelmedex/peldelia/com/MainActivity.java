/*
 * Hosts the native game runtime in a fullscreen activity and bridges it to an account and payment
 * SDK, a reward-video ad SDK, the hot-update loader and Android alarms and notifications. onCreate
 * registers the first set of JS bridge handlers, initialises the account SDK with a callback that
 * forwards login, logout, payment and user-info events to JS, and asks for storage permission.
 * Once permission is held, Start hands the loading screen widgets to the hot-update loader.
 * runGameAfterHotUpdate then configures and starts the runtime, registers a second set of handlers
 * and begins login. Scheduled notifications go through AlarmManager as broadcasts to
 * NotifyBroadcastReceiver, and the static NotifyMsg posts a notification under a given request
 * code.
 */
package pelmedex.peldelia.com;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.peldelia.gamelunesdk.PeldeLiaSDK;
import com.peldelia.gamelunesdk.PeldeLiaSDKCallbackListener;
import com.up.ads.UPAdsSdk;
import com.up.ads.UPRewardVideoAd;
import com.up.ads.wrapper.video.UPRewardVideoAdListener;
import com.up.ads.wrapper.video.UPRewardVideoLoadCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.egret.android_template.HotUpdateNew;
import org.egret.android_template.UpdateManager;
import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private final String TAG = "EgretMainActivity";

    /**
     * Runtime bridge shared by every handler: setExternalInterface registers a name JS can call,
     * and callExternalInterface sends a string back to JS, so every reply below is a separate
     * outgoing call rather than a return value.
     */
    public EgretNativeAndroid nativeAndroid;

    private UpdateManager mUpdateManager;
    private HotUpdateNew hotUpdate = null;
    private HotUpdateNew hotUpdateNew = null;
    public ArrayList<String> optionalPermission;
    private String gameId;

    /**
     * Next request code for AddNotify; each scheduled alarm takes the current value and the
     * counter then increments, so pending broadcasts stay distinct within one activity instance.
     */
    private int notifyCount = 0;

    /**
     * Placement id from the latest showAd call, echoed back to JS in NotVideo, VideoReward and
     * VideoDontReward so JS can tell which placement the result belongs to.
     */
    private String m_PlayInfo;
    /**
     * openId taken from the most recent LOGIN callback; reqOpenId returns it, and it is null until
     * such a callback has arrived.
     */
    private String m_PlayOpenid;
    private Intent ttad;


    UPRewardVideoAd mVideoAd;

    /**
     * Maps a uid from addNotify to its pending alarm broadcast so the same uid can be rescheduled
     * or cancelled; RemoveAlarmNotify takes entries out.
     */
    HashMap<String, PendingIntent> notifyIntents = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // requestWindowFeature has to run before any content view is set, which first happens in
        // Start.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        nativeAndroid = new EgretNativeAndroid(this);

        // Calls Start straight away only when storage permission is already held; the handler
        // registration and SDK setup below run in either case.
        RequestPermissions();
        SetExternalInterface();

        // Initialises the account SDK with its event callback and options; see checkNetwork.
        checkNetwork();


        TTAdManagerHolder.init(this);

        BuglyMgr.instance().InitBugly(getApplicationContext());

    }

    /**
     * Registers the JS bridge names available from onCreate onward: ad setup and playback through
     * RewardVideoActivity, payment, user centre, openId, platform name and player info.
     */
    private void SetExternalInterface(){

        //初始化视频
        nativeAndroid.setExternalInterface("InitVideo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "初始化视频");
                RewardVideoActivity.instance().InitSDK(MainActivity.this);
            }
        });

        //播放激励视频
        nativeAndroid.setExternalInterface("PlayVideo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "播放激励视频");
                RewardVideoActivity.instance().mLoadAd(message);
            }
        });

        nativeAndroid.setExternalInterface("OpenDebug", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "打开debug");
            }
        });

        //是否有缓存
        nativeAndroid.setExternalInterface("bCanPlay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "是否缓存有视频");
                // Answers right away with RetVideo carrying the string true or false.
                nativeAndroid.callExternalInterface("RetVideo", RewardVideoActivity.instance().GetBCanPlay()?"true":"false");
            }
        });


        //游戏内购买接口
        nativeAndroid.setExternalInterface("PayItem", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
                Log.d(TAG, "payitem");
                // Example message:
                // {"productId":"p1","goldStoreId":"g","accountUid":"u","pid":"9","serverId":"s1"}
                // leads to GLPay for p1 with the other four values in extra. A missing key makes
                // getString throw; the catch then ends the call, so no payment is started and JS
                // gets no reply.
                try{
                    JSONObject payData = new JSONObject(message);
                    String productId = payData.getString("productId");
                    String goldStoreId = payData.getString("goldStoreId");
                    String accountUid = payData.getString("accountUid");
                    String pid = payData.getString("pid");
                    String serverId = payData.getString("serverId");
                    HashMap<String, Object> extra = new HashMap<String, Object>();
                    extra.put("goldStoreId",goldStoreId);
                    extra.put("accountUid",accountUid);
                    extra.put("pid",pid);
                    extra.put("serverId",serverId);
                    Log.d(TAG,"goldStoreId: "+goldStoreId+"   accountUid: "+accountUid+"   pid:"+pid+"  serverId:"+serverId);
                    // The payment result comes back later as a PAY action in the checkNetwork
                    // callback, which forwards it to JS as PaySuccess.
                    PeldeLiaSDK.getInstance().GLPay(MainActivity.this,productId,extra,true);

                }catch (Exception e)
                {
                }
            }
        });

        //打开个人中心接口
        nativeAndroid.setExternalInterface("PersonalCenter", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "openPersonalCenter");
                PeldeLiaSDK.getInstance().GLUserCenter();
                }
        });

        //获取openid接口
        nativeAndroid.setExternalInterface("reqOpenId", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "reqOpenId");
                nativeAndroid.callExternalInterface("RetPlayOpenId", m_PlayOpenid);
            }
        });

        //获取平台名称接口
        nativeAndroid.setExternalInterface("reqPlatform", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "reqPlatform");
                nativeAndroid.callExternalInterface("RetPlatform", getString(R.string.game_platform));
            }
        });

        //获取用户信息接口
        nativeAndroid.setExternalInterface("reqPlayerInfo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "getPlayerInfo");
                // The answer comes back later as a USERINFO action in the checkNetwork callback,
                // which forwards only its type field as RetAccountType.
                PeldeLiaSDK.getInstance().GLUserInfo();
            }
        });
    }


    private Activity getActivity() {
        return this;
    }




    /**
     * Sets the device's Android ID as the ad SDK customer id and turns off its debug log before
     * init, so both settings are in place when init runs.
     */
    private void initSDK() {
        String id = getAndroidId(getApplicationContext()); // 获取 Android ID
        UPAdsSdk.setCustomerId(id);
        UPAdsSdk.setDebuggable(false); // 关闭 SDK 调试日志
        UPAdsSdk.init(this, UPAdsSdk.UPAdsGlobalZone.UPAdsGlobalZoneDomestic);
    }

    /**
     * Takes the reward-video singleton, starts a load whose result is only logged, and attaches
     * the listener that reports reward outcomes to JS.
     */
    public void InitVideo()
    {
        mVideoAd = UPRewardVideoAd.getInstance(this);

        mVideoAd.load(new UPRewardVideoLoadCallback() {
            @Override
            public void onLoadFailed() {
                Log.i(TAG, "onLoadFailed");
            }

            @Override
            public void onLoadSuccessed() {
                Log.i(TAG, "onLoadSuccessed");
            }
        });

        mVideoAd.setUpVideoAdListener(new UPRewardVideoAdListener() {

            @Override
            public void onVideoAdClicked() {
                Log.i(TAG, "mVideoAd is clicked");
            }

            @Override
            public void onVideoAdClosed() {
                Log.i(TAG, "mVideoAd is closed");
            }

            @Override
            public void onVideoAdDisplayed() {
                Log.i(TAG, "mVideoAd is displayed");
            }

            @Override
            public void onVideoAdReward() {
                Log.i(TAG, "mVideoAd is rewarded");
                // Uses m_PlayInfo from the latest showAd so the reward is tied to the placement
                // that was shown.
                nativeAndroid.callExternalInterface("VideoReward", m_PlayInfo);
            }

            @Override
            public void onVideoAdDontReward(String reason) {
                Log.i(TAG, "mVideoAd is not rewarded" + ": " + reason);
                nativeAndroid.callExternalInterface("VideoDontReward", m_PlayInfo);
            }

        });
    }

    /**
     * Reads the Settings.Secure ANDROID_ID string through the given context's content resolver.
     */
    public String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    private void OpenDebug()
    {
        UPRewardVideoAd.showVideoDebugActivity(this);
    }

    /**
     * Records the placement first so later listener callbacks can echo it; if no video is ready,
     * JS is told at once through NotVideo with the same placement.
     */
    private void showAd(String partId) {
        m_PlayInfo = partId;
        if (mVideoAd.isReady()) {
            mVideoAd.show(partId);
        } else {
            nativeAndroid.callExternalInterface("NotVideo", m_PlayInfo);
        }
    }

    /**
     * Builds the storage permission list and asks PermisionMgr for it; only a true result, meaning
     * already granted, starts the game here, and a false result leaves Start uncalled by this
     * method.
     */
    public void RequestPermissions()
    {
        optionalPermission = new ArrayList<>();
        ArrayList<String> ps = new ArrayList<>();

        //读写存储
        ps.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ps.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        //权限已获取则直接开始
        if(PermisionMgr.instance().RequestPermissions(this,ps)){
            Start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        Log.i(TAG, "onRequestPermissionsResult:  失败信息 :"+requestCode);

        ArrayList<String> pe = new ArrayList<String>();
        for(int i=0;i<permissions.length;i++){
            if (optionalPermission.indexOf(permissions[i])<0){
                pe.add(permissions[i]);
            }
        }
        String[] newPer = pe.toArray(new String[pe.size()]);

        // grantResults is handed on exactly as received, alongside the filtered names.
        PermisionMgr.instance().onRequestPermissionsResult(requestCode,newPer,grantResults);

    }

    /**
     * Delegates to the loader created in Start, so this needs Start to have run first.
     */
    public void queryVersion() {
        hotUpdateNew.queryVersion();
    }

    public void reStart() {
        // recreate rebuilds this activity, so onCreate runs again and per-instance state such as
        // notifyCount and notifyIntents starts over.
        recreate();
    }

    /**
     * Shows loading_view and starts the hot-update loader with the fixed game id local; the loader
     * gets the view widgets so it can report progress.
     */
    public void Start() {
        Log.d(TAG, "Start");
        gameId = "local";

        setContentView(R.layout.loading_view);
        boolean newHotUpdate = true;
        if (newHotUpdate) {
            hotUpdateNew = new HotUpdateNew(this, gameId);
            // Initial version and sandbox flag come from string resources; queryIsSandbox reports
            // the same is_sandbox string to JS.
            hotUpdateNew.init(getString(R.string.init_version), getString(R.string.is_sandbox));
            ProgressBar progressBarBytes = (ProgressBar) findViewById(R.id.bar);
            TextView text = (TextView) findViewById(R.id.textView2);
            TextView textBytes = (TextView) findViewById(R.id.textView);
            // The widgets are looked up after setContentView(loading_view) because findViewById
            // only finds views in the current content.
            hotUpdateNew.setReportWidget(progressBarBytes ,textBytes, text);
            hotUpdateNew.doLoadGame();
        } else {
            hotUpdate = new HotUpdateNew(this, gameId);
            hotUpdate.init(getString(R.string.init_version), getString(R.string.is_sandbox));
            hotUpdate.doLoadGame();
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.bar);
            hotUpdate.setReportWidget(progressBar, (TextView) findViewById(R.id.textView), (TextView) findViewById(R.id.textView2));
        }
    }

    public void UpdateApk(String ShowVersion) {
        // A new UpdateManager is created on each call to show the notice dialog for ShowVersion.
        mUpdateManager = new UpdateManager(this);
        mUpdateManager.showNoticeDialog(ShowVersion);
    }

    /**
     * Configures and starts the game runtime after hot update; it stops with a toast if OpenGL ES
     * 2.0 is unsupported or initialisation fails, and in both cases login is never requested.
     */
    public void runGameAfterHotUpdate(String preloadPath) {
        Log.d(TAG, "runGameAfterHotUpdate preloadPath:" + preloadPath);
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        /**
         * 以下为自定义设置部分，可忽略 Custom initialization part, ignorable
         * */
        /**设置是否显示FPS Set FPS display*/
        nativeAndroid.config.showFPS = false;
        /**设置FPS每n帧刷新一次 Set the log cycle of FPS*/
        nativeAndroid.config.fpsLogTime = 30;
        /**设置是否只用源代码 Set the code source*/
        nativeAndroid.config.disableNativeRender = false;
        /**设置是否每次清理缓存 Set whether to clean up caches at startup*/
        nativeAndroid.config.clearCache = false;
        /**设置启动超时时间 Set the launch timeout */
        nativeAndroid.config.loadingTimeout = 0;
        /**设置游戏启动路径 Set the entry of the game */
        if (!preloadPath.equals("")) {
            // An empty preloadPath leaves the runtime's default preload path in place.
            nativeAndroid.config.preloadPath = preloadPath;
        }
        /**添加JS接口示例 Example for adding interface of JS */
        setExternalInterfaces();

        /**以下为必要设置 Necessary initialization*/
        if (!nativeAndroid.initialize("http://game.com/game/index.html")) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        // Replaces the loading view with the runtime's root layout.
        setContentView(nativeAndroid.getRootFrameLayout());

        // Login is requested only after the runtime has been initialised and shown.
        login();
    }

    public void needUpdate(){
        // Tells JS an upgrade is needed, with an empty payload.
        nativeAndroid.callExternalInterface("NeedUpgrade","");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The runtime pauses with the activity; on resume PermisionMgr is notified before the
        // runtime resumes.
        nativeAndroid.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermisionMgr.instance().onResume();
        nativeAndroid.resume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        } else {
            result = super.onKeyDown(keyCode, keyEvent);
        }
        return result;

    }

    /**
     * Registers the bridge names added when the game starts: Android ID, version query, restart,
     * sandbox flag, local resource version and notification scheduling.
     */
    private void setExternalInterfaces() {
        nativeAndroid.setExternalInterface("queryAndroidId", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String androidId = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                Log.d(TAG, androidId);
                nativeAndroid.callExternalInterface("QueryAndroidIDSucc", androidId);
            }
        });

        nativeAndroid.setExternalInterface("queryVersion", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                queryVersion();
            }
        });

        nativeAndroid.setExternalInterface("reStart", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                reStart();
            }
        });

        nativeAndroid.setExternalInterface("queryIsSandbox", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String isSandbox = getString(R.string.is_sandbox);
                Log.d(TAG, "isSandbox : " + isSandbox);
                nativeAndroid.callExternalInterface("QueryIsSandboxSucc", isSandbox);
            }
        });

        nativeAndroid.setExternalInterface("RequestLocalResourceVersion", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Example reply: with local version 1.0.3 JS gets ResponseResourceVersion with
                // {"localVersion":"1.0.3","bNewApk":true}; bNewApk is always true here.
                String localVersion = GetLocalVersion();
                Log.d(TAG, "localVersion : " + localVersion);
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("localVersion", localVersion);
                map.put("bNewApk", true);
                JSONObject json = new JSONObject(map);
                nativeAndroid.callExternalInterface("ResponseResourceVersion", json.toString());
            }
        });

        nativeAndroid.setExternalInterface("addNotify", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "addNotify : " + message);
                // 格式: uid`title`content`delayMilliSeconds
                String[] strs = message.split("`");
                // Example: 7`Title`Body`60000 splits into four parts and schedules uid 7 for one
                // minute from now; a message with fewer than four parts is logged and dropped, and
                // parts beyond the fourth are ignored.
                if (strs.length < 4) {
                    Log.e(TAG, "addNotify error : message size not enough !");
                    return;
                }

                // Integer.parseInt caps the delay at 2147483647 ms, about 24.8 days.
                AddNotify(strs[0], strs[1], strs[2], Integer.parseInt(strs[3]));

            }
        });

        nativeAndroid.setExternalInterface("removeAlarmNotify", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // message is the uid given to addNotify; a uid with no pending alarm is ignored.
                RemoveAlarmNotify(message);
            }
        });

        nativeAndroid.setExternalInterface("removeAllExistNotify", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Clears the app's notifications already on screen; alarms that are still pending
                // are not cancelled here.
                RemoveAllExistNotify();
            }
        });
    }

    private String GetLocalVersion() {
        // Reads the version from the loader created in Start.
        return hotUpdateNew.getLocalVersion();
    }


    @Override
    protected void onDestroy() {
        // The account SDK is released before the activity's own teardown.
        PeldeLiaSDK.getInstance().onDestroy();
        super.onDestroy();
        Log.d(TAG, "gameGetOut");
    }

    public void checkNetwork()
    {
        // Registers one callback that handles every SDK event by its action code and relays it to
        // JS; the four settings after it are applied once GLInit has been called.
        PeldeLiaSDK.getInstance().GLInit(this, new PeldeLiaSDKCallbackListener() {
            @Override
            public void callback(int action, String msg) {
                if(action == PeldeLiaSDK.LOGIN)
                {
                    try{
                        JSONObject loginData=new JSONObject(msg);
                        String accountID = loginData.getString("openId");
                        String userName = loginData.getString("userName");
                        String accessToken = loginData.getString("token");
                        Log.i(TAG,"callback: "+accountID+"  "+userName);
                        m_PlayOpenid = accountID;
                        // GoogleInit runs on each successful login, before JS receives
                        // LoginSuccess with the openId.
                        PeldeLiaSDK.getInstance().GoogleInit();
                        nativeAndroid.callExternalInterface("LoginSuccess", accountID);
                    }catch (Exception e)
                    {

                    }

                }else if(action == PeldeLiaSDK.LOGOUT)
                {
                    // After a logout a new login is started, the activity is recreated and JS is
                    // then told LoginOut with the SDK message.
                    PeldeLiaSDK.getInstance().GLLogin();
                    reStart();
                    nativeAndroid.callExternalInterface("LoginOut", msg);
                }else if(action == PeldeLiaSDK.PAY)
                {
                    nativeAndroid.callExternalInterface("PaySuccess", msg);
                }else if(action == PeldeLiaSDK.USERINFO)
                {
                    try{
                        JSONObject loginData=new JSONObject(msg);
                        String accountID = loginData.getString("openId");
                        String userName = loginData.getString("userName");
                        String type = loginData.getString("type");
                        //第三方登录账号类型的回调

                        Log.d(TAG,"返回账号类型："+" accpuntID:"+accountID+"  userName: "+userName+"  type: "+ type);
                        // Only the account type is sent to JS; openId and userName are used just
                        // for the log.
                        nativeAndroid.callExternalInterface("RetAccountType", type);

                    }catch (Exception e)
                    {

                    }
                }
            }

        });

        PeldeLiaSDK.getInstance().GLLanguage("ch");
        PeldeLiaSDK.getInstance().GLIsFloatButton(false);
        PeldeLiaSDK.getInstance().GLSetFloatButtonStyle("peldelia_float_black");
        PeldeLiaSDK.getInstance().GLIsAutoLogon(true);
    }

    public void login() {
        Log.i(TAG,"login");
        PeldeLiaSDK.getInstance().GLLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK gets the result first; only when it reports the result unhandled does the
        // default handling run.
        if(!PeldeLiaSDK.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }


    /**
     * Static so it can be called with just a Context; it builds a notification that opens
     * MainActivity and posts it under requestCode as the notification id, so the same code
     * replaces an earlier notification.
     */
    public static void NotifyMsg(Context context, String uid, String title, String content, int requestCode) {
        Log.e("MainActivity", "NotifyMsg : " + content);
        android.app.NotificationManager mNotifyMgr = (android.app.NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("param","param content");
        android.app.Notification notification = null;
        // The content intent always uses request code 1 with FLAG_UPDATE_CURRENT, so all
        // notifications share one PendingIntent and its extras are refreshed each time.
        PendingIntent pi = PendingIntent.getActivity(context,1,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        Long time = System.currentTimeMillis();
        // Android 8.0 and later need a channel; this builds on the fixed channel id.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            String sid = "pelmedex_channel_1";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            CharSequence name = "消息提醒";
            NotificationChannel mChannel = new NotificationChannel(sid, name, importance);
            // Configure the notification channel.
            mChannel.enableLights(true);
            mChannel.setDescription("蒂尼的提醒");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(true);
            // Creating a channel whose id already exists does not add a second channel, so this
            // can run for every notification.
            mNotifyMgr.createNotificationChannel(mChannel);
            android.app.Notification.Builder builder = new android.app.Notification.Builder(context, sid);
            builder.setAutoCancel(true).setContentIntent(pi).setContentTitle(title).setContentText(content).setOngoing(false).setSmallIcon(R.mipmap.ic_launcher).setShowWhen(true).setWhen(time);
            notification = builder.build();
        }else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(title).setContentText(content).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pi).setAutoCancel(true).setOngoing(false).setShowWhen(true).setWhen(time);
            notification = builder.build();
        }else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
            android.app.Notification.Builder builder = new android.app.Notification.Builder(context);
            builder.setAutoCancel(true).setContentIntent(pi).setContentTitle(title).setContentText(content).setOngoing(false).setSmallIcon(R.mipmap.ic_launcher).setWhen(time);
            notification = builder.build();
        }
        if (notification != null) {
            mNotifyMgr.notify(requestCode, notification);
        }
    }


    /**
     * Schedules a one-shot alarm broadcast carrying title, content, uid and a fresh request code;
     * an existing alarm for the same uid is cancelled first, so each uid has at most one pending
     * alarm.
     */
    private void AddNotify(String uid, String title, String content, int delayMilliSeconds){
        PendingIntent existIntent = notifyIntents.get(uid);
        if (existIntent != null) {
            RemoveAlarmNotify(uid);
        }

        Calendar calendar = Calendar.getInstance();
        // Example: delay 60000 moves the calendar one minute ahead of now; a delay of 0 or less
        // gives a time now or in the past.
        calendar.add(Calendar.MILLISECOND,delayMilliSeconds);

        Intent alermIntent = new Intent(this,
                NotifyBroadcastReceiver.class);
        alermIntent.putExtra("title", title);
        alermIntent.putExtra("content", content);
        alermIntent.putExtra("uid", uid);
        alermIntent.putExtra("requestCode", notifyCount);

        alermIntent.setAction("pelmedex.peldelia.action.alarmnotify");
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(this,
                notifyCount, alermIntent, 0);
        notifyCount++;
        notifyIntents.put(uid, alarmPendingIntent);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and can wake the device when the alarm is due.
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), alarmPendingIntent);
    }

    /**
     * Cancels the pending alarm for uid and forgets it; a notification already shown for that uid
     * stays visible.
     */
    private void RemoveAlarmNotify(String uid) {
        Log.e(TAG, "Try remove notify uid : " + uid);
        PendingIntent alarmPendingIntent = notifyIntents.remove(uid);
        if (alarmPendingIntent != null) {

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(alarmPendingIntent);
        }
    }

    private void RemoveAllExistNotify() {
        android.app.NotificationManager mNotifyMgr = (android.app.NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.cancelAll();
    }

}
