package com.android.mms.ui;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.data.Conversation;
import com.android.mms.util.AttachmentHelper;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.io.File;

public class ConversationListAdapter extends CursorAdapter implements View.OnHoverListener, AbsListView.RecyclerListener{

    LayoutInflater inflater;
    Resources resources;
    public boolean selectMode = false;
    private boolean privateMode = false;
    private long selectedId = 0;
    private boolean checkable = false;
    private boolean busy = false;
    private String filterText = null;
    private PopupWindow airviewPopup = null;
    private View airviewView;
    private boolean airviewShown = false;
    private int themeVersion = -1;
    private AdapterChangeListener listener;
    ColorDrawable highlightDrawable = null;
    protected final LayoutInflater layoutInflater;
    protected Context mContext;

    public ConversationListAdapter(Context context, Cursor cursor) {
        super(context, cursor, false);
        this.layoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        themeVersion = MmsApp.getThemeIndex(mContext);
        this.highlightDrawable = new ColorDrawable(MessageListAdapter.getHighlightColor(mContext));
    }

    public void setSelectedId(long id) {
        if (id < 0) {
            selectedId = 0;
            notifyDataSetChanged();
        } else {
            selectedId = id;
            notifyDataSetChanged();
        }

    }

    public boolean isSelectedId(long id) {
        return selectedId == id;
    }

    public void setOnContentChangedListener(AdapterChangeListener adapterChangeListener) {
        listener = adapterChangeListener;
    }

    public void setPrivateMode(boolean isPrivate) {
        privateMode = isPrivate;
    }

    void setFilterText(String t) {
        filterText = t;
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean is) {
        selectMode = is;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (!(view instanceof ConversationListItem)) {
            MmsLog.error("ConversationListAdapter", "Unexpected bound view: " + view);
            return;
        }
        view.setOnHoverListener(this);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resources = context.getResources();
        ConversationListItem headerView = (ConversationListItem) view;
        Conversation conv = Conversation.fromCursor(context, cursor, privateMode);
        headerView.setBatchMode(selectMode);
        headerView.bind2(this, context, conv);
        // recolor the pressed highlight when the theme has changed
        int theme = MmsApp.getThemeIndex(mContext);
        if (themeVersion != theme) {
            themeVersion = theme;
            highlightDrawable.setColor(MessageListAdapter.getHighlightColor(mContext));
        }
    }

    public void persistSelectMode() {
        Conversation.uncheckFromCache(this.privateMode);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((ConversationListItem)view).setDefaultPicId(position);
        ((ConversationListItem)view).ensureDefaultPicture(mContext);

        ListView lv = (ListView) parent;
        ConversationListItem convertView2 =  new ConversationListItem(mContext);
        ViewGroup contentLayer = (ViewGroup)view.findViewById(R.id.conversation_list_item_root);
        ViewGroup swipeActions = (ViewGroup)view.findViewById(R.id.conversationlistitem_deleted_item_container);
        ViewGroup swipeHint = (ViewGroup)view.findViewById(R.id.task_item_action_container);
        TextView swipeText = (TextView)view.findViewById(R.id.conversationlist_undo_button);
        ImageView swipeIcon = (ImageView)view.findViewById(R.id.conversationlistitem_trash_icon);
        convertView2.contentLayer = contentLayer;
        convertView2.swipeActions = swipeActions;
        convertView2.swipeHint = swipeHint;
        convertView2.swipeText = swipeText;
        convertView2.swipeIcon = swipeIcon;

        convertView2.position = position;
        convertView2.id = getItemId(position);
        view.setTag(convertView2);

        if (MmsApp.isCardStyle(mContext)) {
            fixItemHeight(convertView2);
        }
        applyItemBackground(position, view, convertView2);

        return view;
    }

    private void applyItemBackground(int position, View view, ConversationListItem convertView2) {
        boolean dynamicBG = MessageUtils.isCustomBackgroundEnabled(mContext);

        if (MmsApp.isCardStyle(mContext)) {

            StateListDrawable stateDrawable = new StateListDrawable();
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, highlightDrawable);
            convertView2.contentLayer.setBackgroundColor(Color.TRANSPARENT);
            convertView2.contentLayer.setBackgroundDrawable(stateDrawable);

        }

        //If customized wallpaper, then need to transparence entire background to
        //show the wallpaper
        if(dynamicBG){
            File f = new File(mContext.getFilesDir(), ComposeMessageBackgroundSettingsActivity.getConversationListBgFileName(mContext));
            if(f != null && f.exists()) {
                if (MmsApp.isCardStyle(mContext)) {
                    if (view.getBackground() == null) {
                        view.setBackgroundResource(R.drawable.asus_contact_menu_bar_00_transparent);
                    }
                } else {
                    view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    StateListDrawable stateDrawable = new StateListDrawable();
                    stateDrawable.addState(new int[]{android.R.attr.state_pressed}, highlightDrawable);
                    convertView2.contentLayer.setBackgroundColor(Color.TRANSPARENT);
                    convertView2.contentLayer.setBackgroundDrawable(stateDrawable);
                }
            }
        } else if(MmsConfig.isDarkModeEnabled(mContext)) {
            if (MmsApp.isCardStyle(mContext)) {
                if (view.getBackground() == null) {
                    view.setBackgroundResource(R.drawable.asus_contact_menu_bar_00_dark);
                }
            } else {
                view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                StateListDrawable stateDrawable = new StateListDrawable();
                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, highlightDrawable);
                convertView2.contentLayer.setBackgroundColor(Color.TRANSPARENT);
                convertView2.contentLayer.setBackgroundDrawable(stateDrawable);
            }
        } else {
            if (MmsApp.isCardStyle(mContext)) {
                if (view.getBackground() == null) {
                    Resources res = mContext.getResources();
                    if (position % 2 == 0) {
                        // even and odd rows share the same background
                    }
                    view.setBackground(res.getDrawable(R.drawable.asus_contact_menu_bar_00));
                }
            } else {
                StateListDrawable stateDrawable = new StateListDrawable();
                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, highlightDrawable);
                convertView2.contentLayer.setBackgroundColor(Color.TRANSPARENT);
                convertView2.contentLayer.setBackgroundDrawable(stateDrawable);

                view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }
        }

    }

    private void fixItemHeight(ConversationListItem convertView2) {
        int h = convertView2.contentLayer.getMeasuredHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)convertView2.swipeHint.getLayoutParams();
        params.height = h;
    }

    private int getScreenHeight() {
        return mContext.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        MmsLog.verbose("ConversationListAdapter", "inflating new view");
            return layoutInflater.inflate(R.layout.conversation_list_item,
                    parent, false);
    }

    void clearFilterText() {
        filterText = null;
        notifyDataSetChanged();
    }

    String getFilterText() {
        return filterText;
    }

    public boolean isCheckable() {
        return this.checkable;
    }

    public long getSelectedId() {
        return this.selectedId;
    }

    public boolean isBusy() {
        return this.busy;
    }

    public void markBusy() {
        this.busy = true;
        notifyDataSetChanged();
    }

    public void clearBusy() {
        this.busy = false;
        notifyDataSetChanged();
    }

    @Override
    protected void onContentChanged() {
        if (mCursor != null && !mCursor.isClosed() && listener != null) {
            listener.onAdapterChanged(this);
        }
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        boolean consume = false;
        final int action = event.getAction();
        ConversationListItem view = (ConversationListItem) v;
        switch (action) {
        case MotionEvent.ACTION_HOVER_ENTER:
            break;
        case MotionEvent.ACTION_HOVER_MOVE:
            Conversation conv = view.getConversation();
            AttachmentHelper attacher = AttachmentHelper.getInstance();
            if (conv != null) {
                CharSequence snippet = attacher.formatText(conv.getSnippet());
                String date = MessageUtils.formatTimeStamp(MmsApp.getApplication(), conv.getDate());
                airviewView = inflater.inflate(
                        R.layout.asus_airview_conversation_list_content, null);
                ((TextView) airviewView
                        .findViewById(R.id.asus_airview_text_snippet))
                        .setText(snippet);
                ((TextView) airviewView
                        .findViewById(R.id.asus_airview_text_date))
                        .setText(date);
            } else {
                MmsLog.debug("ConversationListAdapter", "onHover: conv: " + conv);
                consume = true;
                break;
            }

            if (airviewPopup != null && airviewPopup.isShowing()) {
                int x, y;
                int[] viewCoords = new int[2];
                view.findViewById(R.id.conversation_list_item_root)
                        .getLocationOnScreen(viewCoords);
                x = viewCoords[0];
                y = viewCoords[1];

                // flip the popup above the item if it would run off the screen
                if (!airviewShown
                        && y
                                + airviewPopup.getContentView().getHeight()
                                + view.findViewById(
                                        R.id.conversation_list_item_root)
                                        .getHeight() > this.getScreenHeight()) {
                    MmsLog.debug("ConversationListAdapter", "showAtLocation UP");
                    airviewPopup.dismiss();
                    airviewPopup.showAtLocation(
                            v,
                            Gravity.TOP | Gravity.LEFT,
                            x +
                                    view.findViewById(R.id.avatar).getWidth(),
                            y -
                                    (airviewPopup.getContentView().getHeight()));
                    airviewShown = true;
                }
                consume = true;
                break;
            }

            airviewPopup = new PopupWindow(
                    airviewView,
                    (int) MmsApp
                            .getApplication()
                            .getResources()
                            .getDimension(
                                    R.dimen.asus_airview_list_item_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            airviewPopup.setOutsideTouchable(true);
            airviewPopup.setTouchable(false);
            if (resources != null) {
                airviewPopup.setBackgroundDrawable(resources
                        .getDrawable(R.drawable.asus_airview_popup));
            }
            int[] viewCoords = new int[2];
            view.findViewById(R.id.conversation_list_item_root)
                    .getLocationOnScreen(viewCoords);
            int x = viewCoords[0];
            int y = viewCoords[1];

            airviewPopup
                    .showAtLocation(
                            v,
                            Gravity.TOP | Gravity.LEFT,
                            x +
                                    view.findViewById(R.id.avatar)
                                            .getWidth(),
                            y +
                                    view.findViewById(R.id.conversation_list_item_root)
                                            .getHeight()
                                    - (int) MmsApp
                                            .getApplication()
                                            .getResources()
                                            .getDimension(
                                                    R.dimen.asus_airview_list_item_top_padding));
            consume = false;
            break;
        case MotionEvent.ACTION_HOVER_EXIT:
            if (airviewPopup != null && airviewPopup.isShowing()) {
                airviewPopup.dismiss();
            }
            airviewShown = false;
            break;
        }
        return consume;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        MmsLog.verbose("ConversationListAdapter", "onMovedToScrapHeap, doing unbind ");
        ConversationListItem headerView = (ConversationListItem) view;
        headerView.unbind();
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }
}
