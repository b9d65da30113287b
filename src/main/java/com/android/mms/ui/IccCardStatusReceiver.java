/*
 * Reacts to SIM state broadcasts by refreshing the parts of the app that depend on the SIM and the
 * screen the receiver was created for. onReceive accepts two action strings. On ABSENT or LOADED
 * it runs a MmsConfig refresh and notifies every registered SimStateListener. The listener set is
 * static, shared by all receivers and guarded by its own lock, and callbacks run over a snapshot
 * copy. The activity is then updated according to its concrete type, with separate rules for
 * multi-SIM and single-SIM setups.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.util.MmsLog;

import java.util.HashSet;

class IccCardStatusReceiver extends BroadcastReceiver {
    /**
     * Static, so a listener added through one receiver is notified by every receiver instance;
     * HashSet ignores repeated adds of the same listener.
     */
    private static final HashSet<SimStateListener> listeners = new HashSet<SimStateListener>();
    private Activity mActivity = null;
    public IccCardStatusReceiver(Activity activity){
        mActivity=activity;
    }

    public void addListener(SimStateListener listener) {
        synchronized(listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(SimStateListener listener) {
        synchronized(listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MmsLog.d("IccCardStatusReceiver","onReceive: receiving SIM status change!");
        // Any other action is only logged.
        if (!intent.getAction().equals("android.intent.action.SIM_STATE_CHANGED") &&
                !intent.getAction().equals("com.pekall.intent.SIM_STATE_CHANGED2")) {
            MmsLog.w("IccCardStatusReceiver", "Wrong intent. Ignore");
            // We received a wrong intent
        } else {
            // The state arrives in the "ss" extra and is compared below with ABSENT, LOADED and
            // READY.
            String stateExtra = intent.getExtras().getString("ss");
            if (stateExtra.equals("ABSENT") ||
                stateExtra.equals("LOADED")){
                // Called before listeners are notified, so any state it refreshes is already
                // updated when they run.
                MmsConfig.refreshSimImsi2();
                final HashSet<SimStateListener> set;
                synchronized(listeners) {
                    // Copying under the lock and iterating outside it lets a listener add or
                    // remove listeners during the callback without a
                    // ConcurrentModificationException, and no callback runs while the lock is
                    // held.
                    set = (HashSet<SimStateListener>) listeners.clone();
                }
                for (SimStateListener listener: set){
                    listener.onSimStateChanged(stateExtra);
                }
            }
            if (ComposeUtils.isMultiSimEnabled()) {
                MmsLog.d("IccCardStatusReceiver","Received extras " + intent.getExtras().getString("ss"));
                int subId;
                // On Lollipop the subscription extra is read as a long and narrowed to an int; -1
                // is used when the extra is absent.
                if(MmsApp.isAndroidLollipop())
                    subId = (int) intent.getLongExtra("subscription", -1L);
                else
                    subId = intent.getIntExtra("subscription", -1);
                MmsLog.d("IccCardStatusReceiver","slot=" + subId + " iccCardStatus=" + stateExtra);
                // Multi-SIM: a missing or non-resumed activity gets no update; otherwise any
                // state, not only ABSENT or LOADED, refreshes the matching screen.
                if(mActivity == null || 
                        !mActivity.isResumed()){
                    MmsLog.e("IccCardStatusReceiver","Activity was null!");
                } else {
                    // Each known screen type gets its own refresh, and any other activity type is
                    // left unchanged.
                    if(mActivity instanceof ComposeMessageActivity) {
                        MmsLog.w("IccCardStatusReceiver","IccCard state change, updating CMA button state");
                        ((ComposeMessageActivity) mActivity).updateSendButtons();
                    } else if (mActivity instanceof ConversationListPad2){
                        MmsLog.w("IccCardStatusReceiver","IccCard state change, updating ConversationListPadBase button state");
                        ((ConversationListPad2) mActivity).refreshComposeFragment();
                    } else if (mActivity instanceof QuickReplyActivity){
                        MmsLog.v("IccCardStatusReceiver","IccCard state change, updating QuickReplyActivity button state");
                        ((QuickReplyActivity) mActivity).dismissReplyDialog();
                    } else if (mActivity instanceof MessagingPreferenceActivity){
                        MmsLog.v("IccCardStatusReceiver","IccCard state change, updating MessagingPreferenceActivity checkHasSim");
                        ((MessagingPreferenceActivity) mActivity).checkHasSim(stateExtra);
                    }
                }
            } else {
                // Single-SIM path: LOADED or READY refreshes only the preferences screen, and does
                // so even when the activity is not resumed.
                if (intent.getExtras() != null) {
                    MmsLog.d("IccCardStatusReceiver","Received extras " + intent.getExtras().getString("ss"));
                    // check SIM_STATE extra to see if IccCard is loaded
                    if (stateExtra != null &&
                            (stateExtra.equals("LOADED") ||
                                    stateExtra.equals("READY"))) {

                        if(mActivity == null){
                            MmsLog.e("IccCardStatusReceiver","Activity was null!");
                        } else {
                            if (mActivity instanceof MessagingPreferenceActivity) {
                                MmsLog.w("IccCardStatusReceiver","IccCard was loaded! we are updating MessagingPreferenceActivity UI");
                                ((MessagingPreferenceActivity) mActivity).checkHasSim(stateExtra);
                            }
                        }
                    } else if (stateExtra != null && !stateExtra.equals("LOADED")){
                        if (stateExtra.equals("READY")){
                            MmsLog.d("IccCardStatusReceiver","SIM was READY, may be we are after airplane mode!");
                        } else {
                            if (mActivity == null){
                                MmsLog.e("IccCardStatusReceiver","Activity was null!");
                            } else {
                                if(mActivity instanceof MessagingPreferenceActivity){
                                    MmsLog.w("IccCardStatusReceiver","IccCard was not loaded! we are updating MessagingPreferenceActivity UI");
                                    ((MessagingPreferenceActivity) mActivity).checkHasSim(stateExtra);
                                } else if (mActivity instanceof QuickReplyActivity){
                                    MmsLog.v("IccCardStatusReceiver","IccCard state change, updating QuickReplyActivity button state");
                                    ((QuickReplyActivity) mActivity).dismissReplyDialog();
                                }
                            }
                        }
                    } else if (mActivity != null &&
                                mActivity.isResumed()) {
                        if (mActivity instanceof ComposeMessageActivity) {
                            MmsLog.w("IccCardStatusReceiver","IccCard state change, updating CMA button state");
                            ((ComposeMessageActivity) mActivity).updateSendButtons();
                        } else if (mActivity instanceof ConversationListPad2){
                            MmsLog.w("IccCardStatusReceiver","IccCard state change, updating ConversationListPadBase button state");
                            ((ConversationListPad2) mActivity).refreshComposeFragment();
                        }
                    }
                }
            }
        }
    }
}
