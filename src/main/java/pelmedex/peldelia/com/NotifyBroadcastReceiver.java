/*
 * Only broadcasts with the alarm-notify action go on; their uid, title, content and requestCode
 * extras are handed unchanged to MainActivity.NotifyMsg.
 */
package pelmedex.peldelia.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms MainActivity.AddNotify schedules and shows their notification.
 */
public class NotifyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("pelmedex.peldelia.action.alarmnotify".equals(intent.getAction())) {
            // requestCode falls back to 0 when the extra is missing.
            MainActivity.NotifyMsg(context, intent.getStringExtra("uid"), intent.getStringExtra("title"),
                    intent.getStringExtra("content"), intent.getIntExtra("requestCode", 0));
        }
    }
}
