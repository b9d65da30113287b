/*
 * Static helpers that decide whether a sender or message should be blocked, and that start
 * blocking for a number or a whole thread. Most checks resolve the sender through Contact.get and
 * treat a contact id of zero or less as an unsaved number. The label-based checks both go through
 * getBlockLabel. Block-list membership is asked of a contacts provider, and spam classification is
 * asked of CallerIdHelper. Thread blocking runs ThreadBlockTask on a new thread.
 */
package com.android.mms.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.Telephony;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.mms.data.CallerIdHelper;
import com.android.mms.data.CallerInfo;
import com.android.mms.data.Contact;
import com.android.mms.data.ContactDetails;
import com.android.mms.ui.MessageUtils;
import com.android.mms.MmsConfig;
import com.teltario.message.R;

public class BlockListUtils {
	private static final String TAG = "BlockListUtils";
	/**
	 * Both the setter and the getter use this key with the same "Setting.System" preferences file,
	 * so they read and write one shared counter.
	 */
	private static String touchPalBlockNumberKey = "TOUCH_PAL_MESSAGE_BLOCK_NUMBER";
	
	/**
	 * Returns true only when the number has no saved contact and its resolved label is 16. Null or
	 * empty numbers, a null Contact and saved contacts all give false.
	 */
	public static boolean isMessageBlockedByStranger(Context context, String number){
		boolean returnVal = false;
		if(number == null || TextUtils.isEmpty(number)){
			return returnVal;
		}
		
		Contact c = Contact.get(number, false);
		if (c != null && c.getContactId() <= 0){
			Integer blockLabel = Integer.valueOf(getBlockLabel(context, number, c));

			// 16 is the stranger block label
			if(blockLabel == 16){
				returnVal = true;
			}
    		MmsLog.d(BlockListUtils.TAG, "isMessageBlockedByStranger= " + returnVal);
		}

		return returnVal;
	}

	/**
	 * Strips single quotes and URI-encodes the rest as a path segment, so '12345' is queried as
	 * 12345. Any returned row means blocked. A null cursor or an IllegalArgumentException from the
	 * provider gives false.
	 */
	public static boolean isNumberBlocked(Context context, String number) {
		if (number == null || TextUtils.isEmpty(number)) {
			return false;
		}
		boolean block = false;
		String where = stripQuotes(number);
		Uri uri = Uri.parse("content://com.android.contacts/query_blocklist_by_phone_number/" + Uri.encode(where));
		try {
			Cursor cursor = context.getContentResolver().query(uri, null, null,
					null, null);
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						block = true;
						MmsLog.d(BlockListUtils.TAG, "[" + number + "] has been blocked.");
					}
				} finally {
					cursor.close();
				}
			}
		} catch (IllegalArgumentException e) {
			MmsLog.w(BlockListUtils.TAG, "BlockList provider may not have finishing porting yet.");
			e.printStackTrace();
		}
    	return block;
	}

	/**
	 * True when the caller-id lookup returns a non-null name for a number that has no saved
	 * contact (id below 1).
	 */
	public static boolean isNamedStranger(Context context, String number) {
		boolean blockByContactSaver = false;
        ContactDetails contactDetails = CallerIdHelper.querySmsCallerId(context, number);
    	Contact c = Contact.get(number, false);
        if (contactDetails != null) {
        	MmsLog.d(TAG, "number = " +number+", name = "+contactDetails.getName() +", contact = " + (c.getContactId()<1));
        }

    	if(contactDetails != null && contactDetails.getName() != null 
    			&& c.getContactId() < 1){
        	blockByContactSaver = true;
        }
		return blockByContactSaver;
	}
	
	/**
	 * The caller-info tag type is passed only when MmsConfig.isSharedFlagOne() is set and the
	 * number is unsaved; otherwise it stays null. The long contact id is narrowed to int for the
	 * resolver call.
	 */
	public static int getBlockLabel(Context context, String number, Contact c) {
		Integer blockLabel;
		long contactsId = c.getContactId();
		String tagType = null;
		boolean isCallGuardOn = MmsConfig.isSharedFlagOne();
		if(isCallGuardOn && contactsId < 1){
			CallerInfo ct = c.getCallerInfo();
			if(ct != null){
				tagType = ct.tagType;
			}
		}
		blockLabel = CallerIdHelper.resolveBlockType(context, number, (int)contactsId, tagType);
		MmsLog.d(TAG, "getBlockLabelByNumber number= " + number + ", contactsId= " + contactsId + ", tagType= " + tagType + ", blockLabel= " + blockLabel + ", isCallGuardOn= " + isCallGuardOn);
		return blockLabel;
	}
	
	/**
	 * Any label other than 0, 15 or 16 counts as blocked. For example, label 16 returns false
	 * here, and the same label returns true from isMessageBlockedByStranger.
	 */
	public static boolean isMessageBlockedByTag(Context context, String number){
		boolean returnVal = false;
		MmsLog.d(TAG, "isMessageBlockedByTag number= " + number);
		if(number == null || TextUtils.isEmpty(number)){
			return returnVal;
		}
		
		Integer blockLabel = BlockListUtils.getNumberBlockLabel(context, number);
		if(blockLabel != 0 && blockLabel != 16
				&& blockLabel != 15){
			returnVal = true;
		}
		MmsLog.d(BlockListUtils.TAG, "isMessageBlockedByTag= " + returnVal);

		return returnVal;
	}
	
	/**
	 * Returns true only when all of these hold: the shared flag and the spam setting are on, the
	 * number and body are non-empty, the sender is unsaved, and CallerIdHelper reports a spam
	 * interface before classifying the message.
	 */
	public static boolean isMessageBlockedBySpam(Context context, String number,
			String body) {
		boolean returnVal = false;
		MmsLog.d(TAG, "isMessageBlockedBySpam number= " + number + ", body= " + body);
		boolean isCallGuardOn = MmsConfig.isSharedFlagOne();
		
		if (!isCallGuardOn || !CallerIdHelper.isSpamMessageOn(context)) {
			return returnVal;
		}
		
		if(number == null || TextUtils.isEmpty(number) || body == null || TextUtils.isEmpty(body)){
			return returnVal;
		}
		
		Contact c = Contact.get(number, false);
		if (c != null && c.getContactId() <= 0){
			if(CallerIdHelper.hasSpamMessageInterface(context)){
				returnVal = CallerIdHelper.isSpamMessage(context, number, body);
			}
			MmsLog.d(BlockListUtils.TAG, "isMessageBlockedBySpam= " + returnVal);
		}
		
		return returnVal;
	}

     /**
      * An id of -1 is only logged. Any other id starts ThreadBlockTask on a new thread, so this
      * method returns before the provider writes finish.
      */
     public static void blockThreadAsync(final Context context, final long threadId) {
         if (threadId == -1) {
             MmsLog.w(TAG, "error: threadId=" + threadId);
         } else {
             new Thread(new ThreadBlockTask(context, threadId)).start();
         }
     }
    
	/**
	 * Returns the display name at index 0 and the lookup key at index 1. Both stay null when the
	 * cursor is null or no row matches, but the array itself is never null.
	 */
	private static String[] getContactNameAndLookup(Context context,
			long contactId) {
		String[] result = new String[2];
		ContentResolver mContentResolver = context.getContentResolver();
		Cursor cursor = mContentResolver.query(
				Contacts.CONTENT_URI,
				new String[] { Contacts._ID, Contacts.DISPLAY_NAME_PRIMARY,
						Contacts.LOOKUP_KEY }, Contacts._ID + "=?",
				new String[] { String.valueOf(contactId) }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					result[0] = cursor.getString(cursor
							.getColumnIndex(Contacts.DISPLAY_NAME_PRIMARY));
					result[1] = cursor.getString(cursor
							.getColumnIndex(Contacts.LOOKUP_KEY));
				} else {
					MmsLog.w(TAG, "Cursor data count: " + cursor.getCount());
				}
			} finally {
				cursor.close();
			}
		}
		return result;
	}

    /**
     * Removes every single quote character. isNumberBlocked rejects null before calling this
     * method.
     */
    private static String stripQuotes(String data) {
		if(data.contains("'")){
			data = data.replace("'","");
		}
		return data;
	}
	
	/**
	 * commit writes the value synchronously before returning.
	 */
	public static void setTouchPalBlockMessageNumber(Context context, int number) {
		MmsLog.d(BlockListUtils.TAG, "setTouchPalBlockMessageNumberdb() touch pal Block message number db... = " + number);
		SharedPreferences.Editor editor = context.getSharedPreferences("Setting.System", Context.MODE_PRIVATE).edit();
		editor.putInt(touchPalBlockNumberKey, number);
		editor.commit();
	}
	
	public static int getTouchPalBlockMessageNumber(Context context) {
		MmsLog.d(BlockListUtils.TAG, "getTouchPalBlockMessageNumberdb() touch pal Block message number db... ");
		return context.getSharedPreferences("Setting.System", Context.MODE_PRIVATE).getInt(touchPalBlockNumberKey, 0);
	}
	
	/**
	 * One boolean extra marks the request as spam or as plain messages. FLAG_ACTIVITY_NEW_TASK
	 * allows the intent to start from a context that is not an Activity.
	 */
	public static Intent createBlockedHistoryIntent(boolean isSpam){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.ASUS_ENTER_BLOCKED_HISTORY");
		if(isSpam){
			intent.putExtra("isSpamMessage", true);
		}else{
			intent.putExtra("isMessage", true);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		return intent;
	}
	
	@SuppressWarnings("deprecation")
	private static void startCallGuardBlockDialog(Context context, Contact c, long threadId){
		String number = c.getNumber();
		Uri contactsUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, c.getContactId());
		String conId = contactsUri.getLastPathSegment();
		Long contactsId = Long.parseLong(conId);
		String[] contactsNameLookup = getContactNameAndLookup(context, contactsId);
		CallerInfo ct = c.getCallerInfo();
		Intent mIntent = new Intent();
		mIntent.setAction("com.teltario.app.CallGuardBlockAndTag");
		mIntent.putExtra("ASUS_CALLER_BLOCK_THREAD_ID", threadId);
		mIntent.putExtra("ASUS_CALLER_BLOCK_AND_TAG_NUMBER", number);
		mIntent.putExtra("ASUS_CALLER_BLOCK_IS_PHONIC_NUMBER", CallerIdHelper.isPhoneNumber(number));
		mIntent.putExtra("ASUS_CALLER_BLOCK_IS_FROM_MESSAGE", true);
		if(ct != null){
			mIntent.putExtra("ASUS_CALLER_BLOCK_AND_TAG_TYPE", ct.tagType == null ? "" : ct.tagType);
			mIntent.putExtra("ASUS_CALLER_BLOCK_AND_TAG_TIMES", ct.sourceType);
		}
		if(contactsNameLookup != null){
			mIntent.putExtra("ASUS_CALLER_BLOCK_AND_TAG_CONTACTID", contactsId);
			mIntent.putExtra("ASUS_CALLER_BLOCK_AND_TAG_CONTACTNAME", contactsNameLookup[0]);
		}

		try{
            ((Activity) context).startActivityForResult(mIntent, 500001);
		}catch(Exception e){
			MmsLog.logFormattedError(TAG, "startBlockListDialogFromContacts fail", e.toString());
		}
	}
	
    /**
     * A value that Telephony.Mms.isPhoneNumber rejects gets an invalid-recipient toast and no
     * dialog.
     */
    public static void blockNumber(final Context context, final Contact c,
			long threadId) {
		final String number = c.getNumber();
        if (!Telephony.Mms.isPhoneNumber(number)) {
            MmsLog.w(TAG, "Invalid number to block: " + MessageUtils.formatAddress(number));
            Toast.makeText(context, R.string.invalid_recipient, Toast.LENGTH_SHORT).show();
        } else {
            startCallGuardBlockDialog(context, c, threadId);
        }
	}

	/**
	 * Returns the text of the first part row whose mid equals messageId. It returns null when
	 * there is no cursor, no row, or the column lookup throws.
	 */
	public static String getMmsText(Context context, int messageId) {
		String body = null;
		Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(Telephony.Mms.CONTENT_URI, "part"),
				new String[] { "text" }, "mid=" + messageId, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					body = cursor.getString(cursor.getColumnIndexOrThrow("text"));
				}
			} catch (Exception e) {
				MmsLog.e(TAG, "exception= ", e);
			} finally {
				cursor.close();
			}
		}
		MmsLog.v(TAG, "getMmsText body= " + body);
		return body;
	}
    
	/**
	 * A null Contact gives label 0, which isMessageBlockedByTag treats as not blocked.
	 */
	public static int getNumberBlockLabel(Context context, String number) {
		Contact c = Contact.get(number, false);
		Integer blockLabel = 0;
		if(c != null){
			blockLabel = getBlockLabel(context, number, c);
		}
		return blockLabel;
	}
}
