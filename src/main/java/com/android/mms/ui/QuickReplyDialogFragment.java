/*
 * Shows a quick-reply dialog that pages through the message threads loaded into
 * MessageThreadGroups, one page per thread, with an optional SMS editor. onAttach takes the host
 * activity as the ReplyCallback; onCreateDialog inflates the layout, wires the views and, when
 * init was not called first, builds state from the newInstance arguments. threadId and
 * currentIndex track the visible page, and checkedMap records which threads the user has paged to.
 * Sending, single-thread deletion and close or back deletion each run on a new background thread
 * built from this fragment, while page removal and host callbacks stay on the calling thread.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.android.mms.ui.custom.CustomSendButtonWithTheme;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.util.ArrayList;
import java.util.HashMap;

public class QuickReplyDialogFragment extends DialogFragment
        implements ViewPager.OnPageChangeListener, TextWatcher, View.OnClickListener{

    /**
     * Also used as the log tag by SendMessageTask.
     */
    String TAG = "QuickReplyDialogFragment";

    /**
     * Host activity, set in onAttach; every callback site checks it for null first.
     */
    ReplyCallback listener;

    // Conversation of the current thread.
    private Conversation mThreadCache;

    // variable for show ViewPager or not.
    boolean showReply;
    // Threads shown in the ViewPager.
    MessageThreadGroups infos;

    long threadId; // Current thread id.

    /**
     * Thread id to visited flag: init adds unseen ids as false, onPageSelected sets true, and the
     * batch delete and the red dot read it. Values are unboxed with no null check, so each id in
     * infos.threadIds needs an entry.
     */
    HashMap<Long, Boolean> checkedMap;

    /**
     * Kept equal to the selected page by onPageSelected and reset to 0 whenever setupViews or
     * removeCurrent rebuilds the adapter.
     */
    int currentIndex = 0; // Current index of ViewPager.

    /**
     * Last orientation seen; onConfigurationChanged re-runs adjustLayout only when the new one
     * differs.
     */
    private int mOrientation = Configuration.ORIENTATION_UNDEFINED; // default orientation.
    private StateListDrawable sendDrawable = null;

    public ViewPager viewPager; // ViewPager for Multi-Message-Quick-Reply.
    public EditText editor;
    private ImageView sendButton;
    private TextView counterView;
    private TextView titleView;
    public RelativeLayout topInfoView;
    public RelativeLayout dialogLayout;
    // Navigation
    public ImageView preButton; // For switch to previous ThreadView.
    public ImageView nextButton; // For switch to next ThreadView.
    public ImageView unreadNotify; // For show unreadNotify when have new messages.
    public Button deleteButton; // For clear all "unhandled" message.

    /**
     * For show right arrow icon or left arrow icon or left right both icons
     * or nothing.
     *
     * @param count
     *            The number of all "unhandled" threads.
     * @param currentPageIndex
     *            The current position(page) in Quick-Reply-ViewPager.
     */
    private void updateNavigation(int count, int currentPageIndex) {
        // Nothing changes until setupViews has found both arrows; unreadNotify is then used
        // without its own null check.
        if (preButton != null && nextButton != null) {
            // With one thread there is nowhere to page, so both arrows and the red dot are hidden.
            if (count == 1) {
                preButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                unreadNotify.setVisibility(View.GONE);
            } else {
                // On the first page the back arrow stays visible but dimmed to 30% and not
                // clickable, rather than hidden.
                if (currentPageIndex == 0) {
                    preButton.setVisibility(View.VISIBLE);
                    preButton.setAlpha((float)0.3);
                    preButton.setClickable(false);
                } else {
                    preButton.setVisibility(View.VISIBLE);
                    preButton.setAlpha((float)1.0);
                    preButton.setClickable(true);
                }
                // Example: with 3 threads, index 2 dims the forward arrow and hides the dot; index
                // 1 keeps the arrow active and shows the dot unless the thread at index 2 is
                // already checked.
                if (currentPageIndex == count - 1) {
                    nextButton.setVisibility(View.VISIBLE);
                    nextButton.setAlpha((float)0.3);
                    nextButton.setClickable(false);
                    unreadNotify.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                    nextButton.setAlpha((float)1.0);
                    nextButton.setClickable(true);
                    // Check if the next messageThread(Contact) was already handled or not.
                    // If already handled, hide the red-highlighted notification(small red dot).
                    // Otherwise show the notification icon.
                    long tempThreadID = infos.threadIds.get(currentIndex + 1);
                    // Reads the field currentIndex, which each caller sets equal to
                    // currentPageIndex before calling.
                    if (checkedMap.get(tempThreadID)) {
                        unreadNotify.setVisibility(View.GONE);
                    }
                    else {
                        unreadNotify.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Get the first recipient of the thread.
     */
    final Contact getContact(long threadId) {
        // Also caches the loaded conversation in mThreadCache, which notifyThreadsDeleted later
        // adjusts; returns null when the thread has no recipients.
        mThreadCache = Conversation.getByThreadId(getActivity(), threadId, true, false);
        ContactList contactList = mThreadCache.getRecipients();
        if(contactList.size() > 0) {
            return contactList.get(0);
        }
        else {
            return null;
        }
    }

    /**
     * Delete thread.
     */
    private void deleteThread(final long mThreadId) {
        // Runs on a new thread and returns at once; the caller does not wait for the delete.
        Thread thread = new Thread(new DeleteThreadTask(this, mThreadId));
        thread.start();
    }

    /**
     * Do clear all task under Quick-Reply-Mode: the given thread and all checked threads.
     */
    final void deleteThreads(final long mThreadId) {
        Thread thread = new Thread(new DeleteThreadsTask(this, mThreadId));
        thread.start();
    }

    /**
     * Example: given id 7 and pages [5, 7, 9] all checked, the result is [7, 5, 9]; the given id
     * always comes first and is never added twice.
     */
    private ArrayList<Long> getCheckedThreadIds(long mThreadId) {
        ArrayList<Long> list = new ArrayList<Long>();
        list.add(mThreadId);
        for (int i = 0; i < infos.threadIds.size(); i++) {
            long threadID = infos.threadIds.get(i);
            if (checkedMap.get(threadID) && !list.contains(threadID)) {
                list.add(threadID);
            }
        }
        return list;
    }

    /**
     * The map travels as a Serializable argument, and these keys must match the ones setupViews
     * reads back.
     */
    public static QuickReplyDialogFragment newInstance(Bundle info, boolean showReplyEditor, HashMap<Long, Boolean> replyMap) {
        QuickReplyDialogFragment dialog = new QuickReplyDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBundle("KEY_QUICK_BUNDLE", info);
        bundle.putBoolean("KEY_QUICK_SHOW_REPLY", showReplyEditor);
        bundle.putSerializable("KEY_QUICK_HASH_MAP", replyMap);
        dialog.setArguments(bundle);
        return dialog;
    }

    // Send Message Task.
    private void sendMessage(final long threadId, final String number,
            final String msgBody, final int sub_id) {
        // Runs on its own thread alongside the deletion onClick starts next; nothing orders the
        // two threads.
        Thread sendSMSThread = new Thread(new SendMessageTask(this, number, msgBody, threadId, sub_id));
        sendSMSThread.start();
    }

    /**
     * Apply dark theme for this fragment & its components.
     */
    private void applyTheme(Button main_close_button, Button main_view_button, View editGroup) {
        // One try covers every step, so a failure partway, such as a drawable that is not a
        // BitmapDrawable, only prints its trace and skips the remaining steps.
        try {
            dialogLayout.setBackgroundColor(Color.BLACK);
            if (titleView != null && editor != null && editGroup != null && deleteButton != null) {
                titleView.setTextColor(Color.WHITE);
                editor.setTextColor(Color.WHITE);
                editGroup.setBackgroundColor(Color.BLACK);
                deleteButton.setTextColor(Color.WHITE);
            }
            // mutate gives this drawable its own state, so the white tint does not spread to other
            // users of the same resource.
            BitmapDrawable pre = (BitmapDrawable) this.getActivity().getResources().getDrawable(R.drawable.asus_ic_pre_s).mutate();
            pre.setBounds(0, 0, pre.getIntrinsicWidth(), pre.getIntrinsicHeight());
            pre.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));

            BitmapDrawable next = (BitmapDrawable) this.getActivity().getResources().getDrawable(R.drawable.asus_ic_next_s).mutate();
            next.setBounds(0, 0, pre.getIntrinsicWidth(), pre.getIntrinsicHeight());
            next.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));

            if (preButton != null && nextButton != null) {
                preButton.setImageDrawable(pre);
                nextButton.setImageDrawable(next);
            }
            main_close_button.setTextColor(Color.WHITE);
            main_view_button.setTextColor(Color.WHITE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize & setup all UI components.
     *
     * @param view
     *            The view contains all components.
     */
    private void setupViews(View view) {
        // Setup main info view(ViewPager).
        topInfoView = (RelativeLayout) view.findViewById(R.id.top_info_view);
        sendButton = (ImageView) view.findViewById(R.id.img_send); // Send button.
        counterView = (TextView) view.findViewById(R.id.tx_counter); // Words Counter.
        editor = (EditText) view.findViewById(R.id.sms_text_editor); // Quick Reply EditText.
        titleView = (TextView) view.findViewById(R.id.send_button_operation_name); // Title.
        // The pager and navigation views are looked up inside topInfoView, so the layout must
        // contain top_info_view.
        viewPager = (ViewPager) topInfoView.findViewById(R.id.viewpager); // ViewPager
        preButton = (ImageView) topInfoView.findViewById(R.id.pre_button); // Last Page Button.
        nextButton = (ImageView) topInfoView.findViewById(R.id.next_button); // Next Page Button.
        unreadNotify = (ImageView) topInfoView.findViewById(R.id.notify_unread); // Red dot.

        dialogLayout = (RelativeLayout) view.findViewById(R.id.quick_reply_dialog_layout);
        Button main_close_button = (Button) view.findViewById(R.id.close_button);
        if (main_close_button != null)
        {
            main_close_button.setOnClickListener(new CloseClickListener(this));
        }
        Button main_view_button = (Button) view.findViewById(R.id.view_button);
        if (main_view_button != null)
        {
            main_view_button.setOnClickListener(new FirstClickListener(this));
        }
        deleteButton = (Button) view.findViewById(R.id.delete_button);
        // setupDeleteButton reads showReply, which createAlertDialog has already set from the
        // arguments before calling here.
        setupDeleteButton();

        if (sendButton != null)
        {
            sendButton.setOnClickListener(this);
        }
        if (editor != null) {
            editor.addTextChangedListener(this);
        }

        // When no caller has run init beforehand, state is rebuilt from the newInstance arguments;
        // the steps below need infos to be non-null.
        if (infos == null) {
            MmsLog.verbose(TAG, "setupViews, mInfos = null");
            init(
                    getArguments().getBundle("KEY_QUICK_BUNDLE"),
                    getArguments().getBoolean("KEY_QUICK_SHOW_REPLY"),
                    (HashMap<Long, Boolean>) getArguments().getSerializable("KEY_QUICK_HASH_MAP"));
        }
        viewPager.setOnPageChangeListener(this); // For changing arrow icons.
        // The adapter gets one page per id in infos.threadIds.
        viewPager.setAdapter(new QuickReplyPagerAdapter(this, infos.threadIds)); // Setup viewPager adapter.
        currentIndex = 0; // Default page(index) of ViewPager.
        updateNavigation(infos.threadIds.size(), currentIndex);

        View editGroup = view.findViewById(R.id.qucik_reply_edit_vg);
        if (editGroup != null) {
            // The reply editor group is shown only when showReply is true.
            if (!showReply) {
                editGroup.setVisibility(View.GONE);
            } else {
                editGroup.setVisibility(View.VISIBLE);
            }
        }
        if (titleView != null) {
            // The operator title is shown only on multi-SIM devices.
            if (MessageUtils.isMultiSimEnabled()) {
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
        preButton.setOnClickListener(new PrevPageListener(this));
        nextButton.setOnClickListener(new NextPageListener(this));
        unreadNotify.setOnClickListener(new NextPageFallbackListener(this));
        updateSendButton();
        // Dark colors are applied last, after every view and arrow drawable has been set.
        if (MmsConfig.isDarkModeEnabled(getActivity())) {
            applyTheme(main_close_button, main_view_button, editGroup);
        }
    }

    private void updateSendButton() {
        if (sendDrawable != null) {
            sendDrawable = null;
        }
        // A fresh drawable is built on each call, so a configuration change picks up current theme
        // resources.
        sendDrawable = CustomSendButtonWithTheme.createSendButtonDrawable(getActivity(),
                CustomSendButtonWithTheme.Type.SMS);
        if (sendButton != null) {
            sendButton.setImageDrawable(sendDrawable);
        }
    }

    /**
     * Shows the message count and the remaining characters of the current message.
     */
    private void updateCounter(CharSequence text) {
        // calculateLength returns message count, code units used, units left in the current
        // message and unit size; only the first three are read.
        int[] params = SmsMessage.calculateLength(text, false);
        int messageCount = params[0];
        int remainingInCurrentMessage = params[2];

        String result = "";
        // Example: 200 plain 7-bit characters give 2 messages, 200 used and 106 left, shown as
        // "(2) 200/306"; a single message gets no prefix.
        if (messageCount > 1) {
            result = "(" + String.valueOf(messageCount) + ") ";
        }

        int remIn = params[1];
        // Clamped so a negative used count never reaches the display.
        if (remIn < 0) {
            remIn = 0;
        }
        int totalIn = remIn + remainingInCurrentMessage;
        result += String.valueOf(remIn) + "/" + String.valueOf(totalIn);
        setCounterText(result);
    }

    private AlertDialog createAlertDialog() {
        // showReply must be set before inflateView, which picks the layout from it, and setupViews
        // must run before adjustLayout, which sizes the views it finds.
        showReply = getArguments().getBoolean("KEY_QUICK_SHOW_REPLY");

        View smsQuickReplyView = inflateView();
        setupViews(smsQuickReplyView);
        adjustLayout();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setView(smsQuickReplyView);
        alertDialog.setOnKeyListener(new QuickReplyKeyListener(this));
        AlertDialog smsQuickReplyDialog = alertDialog.create();
        // Touches outside do not cancel the dialog, so leaving goes through the close button or
        // the back key.
        smsQuickReplyDialog.setCanceledOnTouchOutside(false);

        // Empty text seeds the counter, e.g. "0/160" with the 7-bit alphabet, and leaves send
        // disabled since the editor is empty.
        updateCounter("");
        updateSendEnabled();
        updateTitle();

        return smsQuickReplyDialog;
    }

    private View inflateView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        boolean isNotifyPreviewEnabled = PreferenceUtils.getBoolean(this.getActivity(), "pref_key_incoming_preview",
                true);
        View smsQuickReplyView = null;
        // The implicit layout is used only when the editor is hidden and incoming previews are
        // off; the preference defaults to on.
        int smsQuickReplyViewResId = !showReply && !isNotifyPreviewEnabled
                ? R.layout.quick_reply_implicit_dialog_view
                        : R.layout.quick_reply_dialog_view;
        smsQuickReplyView = inflater.inflate(smsQuickReplyViewResId, null);
        return smsQuickReplyView;
    }

    final void onCloseRequested() {
        // With no listener nothing happens, not even deletion; the callback does not wait for the
        // background delete.
        if (listener != null) {
            // 1. Clear the current thread and the checked threads.
            deleteThreads(threadId);

            // 2. Then notify the caller.
            listener.onDismissed();
        }
    }

    final void notifyThreadsDeleted() {
        if (listener != null) {
            ArrayList<Long> list = getCheckedThreadIds(threadId);
            // Subtracts the number of pages from the cached conversation's message count;
            // mThreadCache is set only once getContact has run.
            if (mThreadCache != null && infos != null && infos.threadIds != null) {
                mThreadCache.setMessageCount(mThreadCache.getMessageCount() - infos.threadIds.size());
            }
            // The host gets the current thread and the list from getCheckedThreadIds, current id
            // first.
            listener.onItemsUpdated(threadId, list);
        }
    }

    final void confirmDelete() {
        Activity activity = getActivity();
        // The confirm path starts DeleteRunnable4 and removes the current page; the cancel path
        // does nothing.
        MessageUtils.createConfirmDialog(activity,
                getString(R.string.confirm_delete_message),
                new DeleteConfirmListener2(this, activity),
                new CancelListener2(this)).show();
    }

    /**
     * Adjust the layout (size)
     */
    private void adjustLayout() {
        if (showReply) {
            // Example: a 200dp pager gives a 300dp threshold; a 640x280dp window gets the small
            // pager and two editor lines, while a 280x640dp one keeps the normal height with three
            // lines.
            float[] screenDp = getScreenSizeDp();
            int baseHeight = (int) (getActivity().getResources().getDimension(R.dimen.asus_quick_reply_view_pager_height)
                    / getActivity().getResources().getDisplayMetrics().density);
            baseHeight += 100;

            // The layout stays as inflated when both dimensions exceed the threshold.
            if (screenDp[0] > baseHeight && screenDp[1] > baseHeight) {
                return;
            }

            int labelSizeInDimen = 0;
            RelativeLayout.LayoutParams params = null;
            // A height equal to the threshold falls to the else branch.
            if (screenDp[1] < baseHeight) {
                labelSizeInDimen = (int) getActivity().getResources().getDimension(R.dimen.asus_quick_reply_view_pager_small_height);
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, labelSizeInDimen);
                editor.setMaxLines(2);
            } else {
                labelSizeInDimen = (int) getActivity().getResources().getDimension(R.dimen.asus_quick_reply_view_pager_height);
                params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, labelSizeInDimen);
                editor.setMaxLines(3);
            }
            int margin = (int) getActivity().getResources().getDimension(R.dimen.asus_quick_reply_margin_left_right);
            int left = margin;
            int right = margin;
            params.setMargins(left, 0, right, 0);
            topInfoView.setLayoutParams(params);
        }
    }

    private float[] getScreenSizeDp() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = getResources().getDisplayMetrics().density;
        // Example: 1080x1920 pixels at density 3.0 give 360x640dp, returned as width then height.
        float dpHeight = displayMetrics.heightPixels / density;
        float dpWidth = displayMetrics.widthPixels / density;
        return new float[] {
                dpWidth, dpHeight
        };
    }

    final void removeCurrent() {
        // The last remaining thread is never removed from the pager; the host is told the dialog
        // was cancelled instead.
        if (infos.threadIds.size() <= 1) {
            if (listener != null)
                listener.onCancelled();
        } else {
            // After removal the pager restarts at page 0, not the neighbor of the removed page,
            // and threadId follows it.
            infos.remove(currentIndex);
            // threadId, navigation and title are refreshed only when the pager exists.
            if (viewPager != null) {
                viewPager.setAdapter(new QuickReplyPagerAdapter(this, infos.threadIds)); // Setup viewPager adapter.
                currentIndex = 0;
                threadId = infos.threadIds.get(currentIndex);
                updateNavigation(infos.threadIds.size(), currentIndex);
                updateTitle();
            }
            if (editor != null)
                editor.setText("");
        }
    }

    private void updateTitle() {
        // Shows the operator name for the phone id recorded for the current page.
        setTitleText(MessageUtils.getOperatorName(infos.getLastPhoneId(currentIndex)));
    }

    private void setupDeleteButton() {
        if (deleteButton != null) {
            // Without the reply editor the delete button is hidden; otherwise it gets a
            // RefreshClickListener.
            if (showReply) {
                deleteButton.setOnClickListener(new RefreshClickListener(this));
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * These setters skip views the inflated layout does not contain.
     */
    public void setSendEnabled(boolean enabled) {
        if (sendButton != null) {
            sendButton.setEnabled(enabled);
        }
    }

    public void setCounterText(String text) {
        if (counterView != null) {
            counterView.setText(text);
        }
    }

    public void setTitleText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateCounter(s);
        updateSendEnabled();
    }

    public void init(Bundle bundle, boolean showQuickReply, HashMap<Long, Boolean> replyMap) {
        // The map is stored as given, so entries added below and later page visits change the map
        // passed in.
        checkedMap = replyMap;
        // Step 1. Setup the Map infos.
        infos = new MessageThreadGroups(this);
        infos.init(bundle);

        // Step 2. Add threads not yet in the map as unchecked.
        for (int i = 0; i < infos.threadIds.size(); i++) {
            long threadID = infos.threadIds.get(i);
            // Existing entries keep their value, so threads already marked true stay checked.
            if (!checkedMap.containsKey(threadID)) {
                checkedMap.put(threadID, false);
            }
        }
        // Every loaded thread is marked read as soon as state is set up, before any page is
        // viewed.
        MessageUtils.markThreadsAsRead(this.getActivity(), infos.threadIds, 128, null);

        // infos must hold at least one thread id, since the current id is taken from index 0.
        currentIndex = 0; // Set current index.

        // Step 3. Set the current info.
        threadId = infos.threadIds.get(currentIndex); // Set current threadId.
        // Overwrites showReply with the same argument createAlertDialog read, or with the caller's
        // value when init is called directly.
        showReply = showQuickReply; // Handle show editor or not.

        updateTitle();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    public void updateSendEnabled() {
        if (this.editor != null) {
            // Send needs a ready SIM for the current page, non-empty text and sending not disabled
            // for the app.
            boolean isSimReady = MessageUtils.isSimReady(infos.getLastPhoneId(currentIndex));
            boolean isTextValid = !TextUtils.isEmpty(editor.getText().toString());
            boolean isForceBlock = MessageUtils.isSendingDisabled(getActivity());
            setSendEnabled(isSimReady && isTextValid && !isForceBlock);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement ReplyCallback; otherwise attaching fails with a rethrown
            // ClassCastException carrying a readable message.
            listener = (ReplyCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
        mOrientation = getResources().getConfiguration().orientation;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Sends to the first recipient's number with the current page's phone id, deletes the
        // whole thread in the background, then drops the page; getContact returns null for a
        // thread with no recipients.
        case R.id.img_send:
            Contact contact = getContact(threadId);
            sendMessage(threadId, contact.getNumber(), editor.getText().toString(), infos.getLastPhoneId(currentIndex));
            deleteThread(threadId);
            removeCurrent();
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSendButton();
        // Only orientation changes re-run adjustLayout; the send drawable is rebuilt on any
        // change.
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation;
            adjustLayout();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createAlertDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismissal reports onCancelled to the host once the drawable reference is dropped.
        if (sendDrawable != null) {
            sendDrawable = null;
        }
        if (listener != null)
            listener.onCancelled();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int currentPage) {
        if (checkedMap != null) {
            // threadId still holds the page being left, so both the old and the new page are
            // marked checked before threadId moves; paging from index 0 to 1 marks both ids true.
            checkedMap.put(threadId, true);
            checkedMap.put(infos.threadIds.get(currentPage), true);
        }

        currentIndex = currentPage;
        threadId = infos.threadIds.get(currentIndex);
        updateNavigation(infos.threadIds.size(), currentIndex);
        updateTitle();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void refreshPager() {
        if (viewPager != null) {
            viewPager.setAdapter(new QuickReplyPagerAdapter(this, infos.threadIds));
            // Keeps currentIndex rather than resetting it to 0 as removeCurrent does.
            updateNavigation(infos.threadIds.size(), currentIndex);
        }
    }
}
