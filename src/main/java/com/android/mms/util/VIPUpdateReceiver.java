/*
 * Broadcast receiver that, for the VIP update action, starts a VipCacheInvalidateTask on a new
 * thread and schedules handler message 1 one second later. Intents with any other action are only
 * logged.
 */
package com.android.mms.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class VIPUpdateReceiver extends BroadcastReceiver{
    Context mContext = null;
    @Override
    public void onReceive(Context context, Intent intent){
        mContext = context;
        MmsLog.d("VIPUpdateReceiver", "onReceive="+intent);
        if("com.teltario.vip_update".equals(intent.getAction())){
            new Thread(new VipCacheInvalidateTask(this)).start();

            // Dropping a pending message before posting a new one collapses bursts: several
            // broadcasts within a second leave a single message, sent 1000 ms after the last one.
            if(mHandler.hasMessages(1)){
                mHandler.removeMessages(1);
            }
            mHandler.sendEmptyMessageDelayed(1, 1000L);
        }
    }
    /**
     * Created by the field initialiser when the receiver is constructed, so it exists before
     * onReceive runs.
     */
    private Handler mHandler =  new VipUpdateHandler(this);
}
