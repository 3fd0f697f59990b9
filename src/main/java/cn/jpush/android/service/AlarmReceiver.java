package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The heartbeat alarm: keeps the push service running.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each beat calls startService; a running PushService just gets another start command.
        ServiceInterface.refresh(context);
    }
}
