/*
 * Completes a MessageItem once its MMS PDU has loaded in the background. On error or a null result
 * it only logs, so the item stays unfinished and no listener is called. Otherwise it marks the
 * item's load future finished. For type 130, which the code treats as a notification indication,
 * it fills sender, body, size and expiry. For other types it fills slideshow, sender, body, size,
 * delivery and read report flags and the extra slide parts. In the end it sets the date text and
 * tells every registered load listener.
 */
package com.android.mms.ui;

import com.android.mms.model.SlideElement;
import com.android.mms.model.SlideMedia;
import com.android.mms.model.SlideModel;
import com.android.mms.model.TextModel;
import com.android.mms.ui.MessageItem.DeliveryStatus;
import com.android.mms.util.MmsLog;
import com.android.mms.util.PduLoadResult;
import com.android.mms.util.ResultCallback;
import com.teltario.message.R;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.RetrieveConf;
import com.google.android.mms.pdu.SendReq;

import java.util.ArrayList;
import java.util.HashSet;

public class PduLoadedMessageItemCallback implements ResultCallback {
	/**
	 * @param item
	 *            The MessageItem this PDU corresponds to.
	 */
	public PduLoadedMessageItemCallback(MessageItem item) {
		mItem = item;
	}

	@Override
	public void onComplete(Object result, Throwable throwable) {
		PduLoadResult pony = null;
		if (null != throwable) {
			MmsLog.error(MessageItem.TAG,
					"PduLoadedMessageItemCallback PDU couldn't be loaded: ", throwable);
			return;
		} else if (null == result) {
			MmsLog.error(MessageItem.TAG, "no result found.");
			return;
		}
		// The future is marked finished while holding its lock, before any fields are filled in,
		// so code waiting on it can resume before the listeners are called.
		if (null != mItem.mItemLoadedFuture) {
			synchronized (mItem.mItemLoadedFuture) {
				mItem.mItemLoadedFuture.onFinished(true);
			}
		}
		pony = (PduLoadResult) result;
		long timestamp = 0;

		if (130 == mItem.mMessageType) {
			mItem.mDeliveryStatus = DeliveryStatus.NONE;
			NotificationInd notification = (NotificationInd) pony.pdu;
			mItem.setSender(notification.getFrom(), mItem.mMessageUri);
			mItem.mBody = new String(notification.getContentLocation());
			mItem.mMessageSize = (int) notification.getMessageSize();
			// The expiry is given in seconds and is multiplied by 1000 to get milliseconds. For
			// example, 90 becomes 90000. The body shows the content location instead of text.
			timestamp = notification.getExpiry() * 1000;
		} else if (mItem.mCursor.isClosed()) {
			return;
		} else {
			MultimediaMessagePdu msgPdu = (MultimediaMessagePdu) pony.pdu;
			mItem.slideshow = pony.slideshow;
			mItem.mAttachmentType = ComposeUtils
					.getMediaTypeFor(mItem.slideshow);

			if (mItem.mMessageType == PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF) {
				if (null == msgPdu) {
					mItem.setSender(null, mItem.mMessageUri);
				} else {
					mItem.setSender(((RetrieveConf) msgPdu).getFrom(), mItem.mMessageUri);
					timestamp = ((RetrieveConf) msgPdu).getDate() * 1000;
				}
			} else {
				// Any non-retrieved message is treated as outgoing, so the local "self" label is
				// used as both sender display and address. Later report checks compare against
				// this label.
				mItem.mSenderDisplay = mItem.mAddress = mItem.mContext.getString(R.string.messagelist_sender_self);
				timestamp = (null == msgPdu ? 0 : ((SendReq) msgPdu)
						.getDate()) * 1000;
			}

			// The body comes from the first slide's text only. DRM-protected text is replaced by a
			// placeholder string.
			SlideModel slide = (mItem.slideshow == null) ? null
					: mItem.slideshow.getSlide(0);
			if (slide != null && slide.hasText()) {
				TextModel tm = slide.getText();
				if (tm.isDrmProtected()) {
					mItem.mBody = mItem.mContext
					.getString(R.string.drm_protected_text);
				} else {
					mItem.mBody = tm.getText();
				}
				mItem.mContentType = tm.getContentType();
			}
			mItem.mMessageSize = (mItem.slideshow == null) ? 0
					: mItem.slideshow.getTotalSize();

			String messageType = mItem.mCursor.getString(mItem.mColumns.mColumnMmsDeliveryReport);
			String deliveryReport = mItem.mCursor.getString(mItem.mColumns.mColumnMmsReadReport);
			if (null != messageType
					&& // Only handle outgoing messages.
					mItem.mAddress.equals(mItem.mContext.getString(R.string.messagelist_sender_self))) {
				try {
					mItem.mDeliveryStatus = DeliveryStatus.NONE;

					// Starts at NONE. A send-request PDU moves the status to INFO, or RECEIVED if
					// a delivery report came in. A report value of VALUE_YES moves NONE to INFO,
					// and a received read report then overrides everything with READ. Text that is
					// not a number resets the status to NONE.
					int pduType = Integer.parseInt(messageType);
					int value = Integer.parseInt(deliveryReport);

					if (PduHeaders.MESSAGE_TYPE_SEND_REQ == pduType) {
						mItem.mDeliveryStatus = DeliveryStatus.INFO;

						if (pony.deliveryReceived) {
							mItem.mDeliveryStatus = DeliveryStatus.RECEIVED;
						}
					}
					if (PduHeaders.VALUE_YES == value) {
						if (mItem.mDeliveryStatus == DeliveryStatus.NONE) {
							mItem.mDeliveryStatus = DeliveryStatus.INFO;
						}
						if (pony.readReceived) {
							mItem.mDeliveryStatus = DeliveryStatus.READ;
						}
					}
				} catch (NumberFormatException nfe) {
					MmsLog.error(MessageItem.TAG,
							"Value for delivery report was invalid.");
					mItem.mDeliveryStatus = DeliveryStatus.NONE;
				}
			} else {
				mItem.mDeliveryStatus = DeliveryStatus.NONE;
			}
			String readReport = mItem.mCursor.getString(mItem.mColumns.mColumnMmsReadReport);
			if (null != readReport
					&& // Only handle outgoing messages.
					mItem.mAddress.equals(mItem.mContext.getString(R.string.messagelist_sender_self))) {
				try {
					// The read-report flag is true only when the stored value parses to VALUE_YES.
					// Unparsable text, incoming messages and missing values all give false.
					int value = Integer.parseInt(readReport);
					mItem.mReadReport = (PduHeaders.VALUE_YES == value);
				} catch (NumberFormatException nfe) {
					MmsLog.error(MessageItem.TAG,
							"Value for read report was invalid.");
					mItem.mReadReport = false;
				}
			} else {
				mItem.mReadReport = false;
			}

			mItem.mSlideElements = new ArrayList<SlideElement>();
			mItem.mSlideMedia = new ArrayList<SlideMedia>();
			// Parts that count as slide elements or media are collected as extra attachments. The
			// first one found sets the attachment type, either 4 or 5, when no type came from the
			// slideshow.
			int partsNum = (null == msgPdu) ? 0 : msgPdu.getBody().getPartsNum();
			for (int i = 0; i < partsNum; i++) {
				PduPart part = msgPdu.getBody().getPart(i);
				if (null != part) {
					if (ComposeUtils.isSlideElementPart(part)) {
						mItem.mSlideElements.add(new SlideElement(mItem.mContext,
								part));
						if (mItem.mAttachmentType == 0) {
							mItem.mAttachmentType = 4;
						}
					} else if (ComposeUtils.isMediaPart(part)) {
						mItem.mSlideMedia.add(new SlideMedia(mItem.mContext, part));
						if (mItem.mAttachmentType == 0) {
							mItem.mAttachmentType = 5;
						}
					}
				} else {
					MmsLog.warn(MessageItem.TAG, "part was null");
				}
			}
		}

		// Items still pending download keep their existing date and timestamp text. Notification
		// items get the formatted time wrapped in the "expires on" string.
		if (!mItem.isPendingDownload()) {
			mItem.mDate = timestamp;
			if (130 == mItem.mMessageType) {
				mItem.mTimestamp = mItem.mContext.getString(R.string.expire_on,
						ComposeUtils
						.formatTimeStamp(mItem.mContext, timestamp));
			} else {
				mItem.mTimestamp = ComposeUtils
						.formatTimeStamp(mItem.mContext, timestamp);
			}
		}

		// Notify listeners that the MessageItem is now ready to use.
		if (mItem.mItemLoadedListeners.size() > 0) {
			// Listeners are called from a copy of the set, so a listener may change the item's
			// listener set without disturbing this loop.
			HashSet<OnItemLoadedListener> clone = (HashSet<OnItemLoadedListener>) mItem.mItemLoadedListeners
					.clone();
			for (OnItemLoadedListener listener : clone) {
				listener.onItemLoaded(mItem);
			}
			clone.clear();
		}
	}

	final MessageItem mItem;
}
