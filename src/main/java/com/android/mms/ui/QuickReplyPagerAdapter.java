/*
 * Pager adapter for the quick-reply dialog, with one page per thread id in the list it was given.
 * Each page is inflated from quick_reply_viewpager_item and filled from three places: the contact
 * found by thread id, the date and SIM values read from quickReply.infos at the page position, and
 * a QuickReplyAdapter over infos.threadGroups at that same position. The adapter's own list sets
 * the page count, so every position it yields must also be valid in those infos lists.
 */
package com.android.mms.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.teltario.message.R;

import java.util.List;

class QuickReplyPagerAdapter extends PagerAdapter { 
    /**
     * Thread ids in page order. The raw List from the constructor is stored unchecked, so each
     * element must be a Long, or unboxing it in instantiateItem throws ClassCastException.
     */
    private List<Long> threadIds;
    final QuickReplyDialogFragment quickReply;
    
    public QuickReplyPagerAdapter(QuickReplyDialogFragment quickReply, List threadIds) {
        this.quickReply = quickReply;
        this.threadIds = threadIds;
    }
    
    @Override  
    public int getCount() {  
        // The count comes from this adapter's own list, not from quickReply.infos.
        return threadIds.size(); 
    }  
    
    @Override  
    public boolean isViewFromObject(View view, Object object) {  
        System.out.println("on isViewFromObject()");  
        // An identity check is enough because instantiateItem returns the inflated page view
        // itself as the page's key object.
        return view == (LinearLayout) object;  
    }  
        
    /**
     * The key object is the page view, so it is cast back and removed from the pager. The cast
     * requires the page layout's root to be a LinearLayout.
     */
    @Override  
    public void destroyItem(View viewGroup, int position, Object object) {  
        System.out.println("on destroyItem()");  
        ((ViewPager) viewGroup).removeView((LinearLayout) object);  
    }
    
    @Override  
    public Object instantiateItem(View viewGroup, int position) {  
        Context mContext = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(mContext);        
        // Inflated with no parent; the pager attaches the view itself further down.
        View mView = inflater.inflate(R.layout.quick_reply_viewpager_item, null);
        bindContact(mView, mContext, threadIds.get(position));
        ListView list = (ListView)mView.findViewById(R.id.message_list);
        list.setClickable(false);
        
        // getThreadIdAt returns infos.getLastTime(index), and bindDateAndSim formats that value as a
        // date.
        long threadId = getThreadIdAt(position);
        int simId = getSimIdAt(position);
        bindDateAndSim(mView, mContext, threadId, simId);

        // In reply mode the list always gets false as the last adapter argument. Otherwise the
        // pref_key_incoming_preview setting decides, defaulting to true. Only when that setting is
        // off is true passed.
        if (quickReply.showReply) {
            list.setBackgroundColor(Color.WHITE);
            list.setAdapter(new QuickReplyAdapter(mContext,quickReply.infos.threadGroups.get(position),false));
            // Index count - 1 selects the list's final row, scrolling it into view.
            list.setSelection(list.getCount() - 1);
        } else {
            if (PreferenceUtils.getBoolean(mContext, "pref_key_incoming_preview", true)) {
                list.setBackgroundColor(Color.WHITE);
                list.setAdapter(new QuickReplyAdapter(mContext, quickReply.infos.threadGroups.get(position), false));
            } else {
                list.setBackgroundColor(Color.WHITE);
                list.setAdapter(new QuickReplyAdapter(mContext, quickReply.infos.threadGroups.get(position), true));
            }
            list.setSelection(list.getCount() - 1);
        }

        ((ViewPager) viewGroup).addView(mView, 0); 
        // The returned view becomes the key later handed to isViewFromObject and destroyItem.
        return mView;  
    }
    
    private long getThreadIdAt(int index) {
        return quickReply.infos.getLastTime(index);
    }

    /**
     * The phone id for the position is read from infos. bindDateAndSim maps 0 to the SIM 1 icon
     * and any other value to the SIM 2 icon.
     */
    private int getSimIdAt(int index) {
        return quickReply.infos.getLastPhoneId(index);
    }
    
    /**
     * Fills in the avatar and name for the thread's contact. With no contact, the name is empty,
     * the avatar keeps its layout default and no click handler is attached. Otherwise, tapping the
     * avatar opens the contact through ContactClickListener.
     */
    private void bindContact(View view, Context context, long threadId) {
        Contact test = quickReply.getContact(threadId);
        Drawable avator = null;
        String name = "";
        if (test != null) {
            avator = test.getAvatar(context, null);
            name = test.getName();
        }
        ImageView avatarView = (ImageView) view.findViewById(R.id.img_avator);
        TextView nameView = (TextView) view.findViewById(R.id.tx_name);
        // Dark mode only forces the name white; otherwise the layout's text color stays.
        if (MmsConfig.isDarkModeEnabled(quickReply.getActivity()))
            nameView.setTextColor(Color.WHITE);
        if (avator != null)
            avatarView.setImageDrawable(avator);
        nameView.setText(name);
        if (test != null) {
            avatarView.setOnClickListener(new ContactClickListener(this, test, context));
        }
    }

    private void bindDateAndSim(View view, Context context, long threadId, int simId) {
        TextView date = (TextView) view.findViewById(R.id.tx_date);
        date.setText(ComposeUtils.formatTimeStamp(context, threadId));
        ImageView simView = (ImageView) view.findViewById(R.id.img_sim);
        // The SIM icon is shown only when multi-SIM is enabled. Otherwise it is GONE, so it takes
        // no space.
        if (ComposeUtils.isMultiSimEnabled()) {
            if (simId == 0) {
                simView.setVisibility(View.VISIBLE);
                simView.setImageResource(R.drawable.ic_sim1_01);
            } else {
                simView.setVisibility(View.VISIBLE);
                simView.setImageResource(R.drawable.ic_sim2_01);
            }
        } else {
            simView.setVisibility(View.GONE);
        }
    }
}
