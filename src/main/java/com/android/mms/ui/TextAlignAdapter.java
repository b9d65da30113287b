/*
 * Supplies the icon list of text placement choices. Top and bottom are always present, and left
 * and right are added when MmsApp.featureEnabled is set. Each option carries a title string, an
 * icon and an int value: top 1, bottom 0, left 2, right 3.
 */
package com.android.mms.ui;

import android.content.Context;

import com.android.mms.MmsApp;
import com.teltario.message.R;

import java.util.ArrayList;
import java.util.List;

public class TextAlignAdapter extends IconListAdapter {
	
	public TextAlignAdapter(Context context) {
		super(context, buildOptions(context));
	}
	
    protected static void addOption(
    		List<IconListItem> items, String title, int icon, int attr) {
        items.add(new IconListItem(title, icon, attr));
    }
    
    protected static List<IconListItem> buildOptions(Context context) {
    	
    	// There are 2 or 4 choices
    	List<IconListItem> items = new ArrayList<IconListItem>(2);
    	
        addOption(items, context.getString(R.string.select_top_text), 
        		R.drawable.ic_mms_text_top, 1);
        addOption(items, context.getString(R.string.select_bottom_text), 
        		R.drawable.ic_mms_text_bottom, 0);
        
        // When this holds, the list grows to four entries beyond its initial capacity of 2, and
        // the ArrayList resizes itself.
        if (MmsApp.featureEnabled) {
	
        	/// left and right text options
        	addOption(items, context.getString(R.string.select_left_text),
        			R.drawable.ic_mms_text_left, 2);
    		addOption(items, context.getString(R.string.select_right_text), 
    				R.drawable.ic_mms_text_right, 3);
        }
        
        return items;
    }
}
