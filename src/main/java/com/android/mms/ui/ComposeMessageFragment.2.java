package com.android.mms.ui;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.MimeTypeMap;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import com.android.mms.ExceedMessageSizeException;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.UnsupportContentTypeException;
import com.android.mms.chips.ChipsChangeListener;
import com.android.mms.chips.ChipsEditListener;
import com.android.mms.chips.ChipsFocusListener;
import com.android.mms.data.ConversationListener;
import com.android.mms.data.DraftListener;
import com.android.mms.data.WorkingMessagePad;
import com.android.mms.transaction.TransactionHelper;
import com.android.mms.util.MmsLog;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduPart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ComposeMessageFragment extends Fragment implements
		View.OnClickListener,
		Animation.AnimationListener,
		ChipsChangeListener,
		ChipsEditListener,
		ChipsFocusListener,
		DraftListener,
		ConversationListener,
		ComposeCallback,
		ItemCheckListener,
		ComposeObserver {

	private static final String VIDEO_CONTENT_URI = MediaStore.Video.Media.getContentUri("external").toString();
	
	private static final String AUDIO_CONTENT_URI = MediaStore.Audio.Media.getContentUri("external").toString();
	
	private static final String IMAGE_CONTENT_URI = MediaStore.Images.Media.getContentUri("external").toString();

	
	public MessageListAdapter messageListAdapter;
	MessageListView messageList;
	private View sendSmsButton;
	private View sendMmsButton;
	private TextView dualSimHint;
    TextView textCounter;
    long pendingMessageId;
	
    protected WorkingMessagePad workingMessage;
    ContentResolver mContentResolver;
    Handler mHandler = new FragmentMessageHandler(this);
    final Handler bottomPanelHandler = new FragmentActionHandler(this);
    final PartActionListener attachmentListener = new ComposeAttachmentListener(this);
	private int lastSmoothScrollPosition;

	private void updateCounter(CharSequence text, int start, int before, int count) {
		WorkingMessagePad message = workingMessage;
		if (message.requiresMms() && before <= count) {
			togglePanel(message.requiresMms());
		} else {
			int[] params = SmsMessage.calculateLength(text, false);
			int msgCount = params[0];
			int remainingInCurrentMessage = params[2];
			if (!MmsConfig.isSmsToMmsThresholdEnabled()) {
				workingMessage.setLengthRequiresMms(msgCount > 1, true);
			} else {
				int threshold = MmsConfig.getSmsToMmsTextThreshold();
				workingMessage.setLengthRequiresMms(threshold > 0 && msgCount > threshold, true);
			}
			boolean showCounter = !message.requiresMms();
			togglePanel(message.requiresMms());
			if (showCounter) {
				String prefix = msgCount > 1 ? "(" + String.valueOf(msgCount) + ") " : "";
				int usedCount = params[1] >= 0 ? params[1] : 0;
				String counterText = prefix + String.valueOf(usedCount) + "/"
						+ String.valueOf(usedCount + remainingInCurrentMessage);
				textCounter.setText(counterText);
				textCounter.setVisibility(View.VISIBLE);
			} else {
				hideTextCounter();
			}
		}
	}

	private void addAttachment(String type, Uri uri, boolean append) throws MmsException {
        if (uri == null) {
            return;
        }
        boolean isAnyType = "*/*".equals(type);
		if (type.startsWith("image/") || (isAnyType && uri.toString().startsWith(IMAGE_CONTENT_URI))) {
			MessageUtils.addImageAttachment(getActivity(), uri, append, getMmsEditorFocusPage(), workingMessage, bottomPanelHandler, attachmentListener);
		} else if (type.startsWith("video/") || (isAnyType && uri.toString().startsWith(VIDEO_CONTENT_URI))) {
            int result = addVideo(uri, append);
			switch (result) {
			case -6:
				throw new MmsException("Violate creation mode restricted");
			case -5:
				throw new MmsException("Violate creation mode warning");
			case -4:
				throw new ExceedMessageSizeException("IMAGE_TOO_LARGE");
			case -3:
				throw new UnsupportContentTypeException("UNSUPPORTED_TYPE");
			case -2:
				throw new ExceedMessageSizeException("MESSAGE_SIZE_EXCEEDEDn");
			case -1:
				throw new MmsException("UNKNOWN_ERROR");
			default:
				break;
			}
		} else if (type.startsWith("audio/") || (isAnyType && uri.toString().startsWith(AUDIO_CONTENT_URI))) {
            int result = addAudio(uri, append);
			switch (result) {
			case -6:
				throw new MmsException("Violate creation mode restricted");
			case -5:
				throw new MmsException("Violate creation mode warning");
			case -4:
				throw new ExceedMessageSizeException("AUDIO_TOO_LARGE");
			case -3:
				throw new UnsupportContentTypeException("UNSUPPORTED_TYPE");
			case -2:
				throw new ExceedMessageSizeException("MESSAGE_SIZE_EXCEEDED");
			case -1:
				throw new MmsException("UNKNOWN_ERROR");
			default:
				break;
			}
        } else if (type.startsWith("text/")) {
            if (type.equals("text/plain")) {
                if (uri != null) {
                    MmsLog.d("ComposeMessageFragment", uri.toSafeString());
                    if (uri.getScheme().equals("file") && (uri.toString().endsWith(".text") || uri.toString().endsWith(".txt"))) {
                        MmsLog.d("ComposeMessageFragment", "Add text file");
                        insertSelectedText(uri);
                    } else if (uri.getScheme().equals("content")) {
                        Cursor cursor = MmsApp.getInstance().getContentResolver().query(uri, null, null, null, null);
                        try {
                            if (cursor.moveToFirst()) {
                                String b = new String("file:/"+(cursor.getString(cursor.getColumnIndexOrThrow("_data"))));
                                MmsLog.d("ComposeMessageFragment", "we get file path from media provider="+b);
                                Uri c = Uri.parse(b);
                                insertSelectedText(c);
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            } else if (type.equals("text/x-vcalendar") || type.equals("text/x-vCalendar")) {
                MmsLog.d("ComposeMessageFragment", "we got vCalendar share file");
                if (uri != null) {
                    MmsLog.d("ComposeMessageFragment", uri.toSafeString());
                    if (uri.getScheme().equals("file") && uri.toString().endsWith(".vcs")) {
                        MmsLog.d("ComposeMessageFragment", "Add vCalendar");
                        selectVCalendar(uri);
                    } else if (uri.getScheme().equals("content")) {
                        Cursor cursor = MmsApp.getInstance().getContentResolver().query(uri, null, null, null, null);
                        try {
                            if (cursor.moveToFirst()) {
                                String b = new String("file:/"+(cursor.getString(cursor.getColumnIndexOrThrow("_data"))));
                                MmsLog.d("ComposeMessageFragment", "we get file path from media provider="+b);
                                Uri c = Uri.parse(b);
                                selectVCalendar(c);
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
            } else if (("text/x-vcard".equals(type) || "text/x-vCard".equals(type))) {
                MmsLog.d("ComposeMessageFragment", "we got vCard share file");
                Message msg = new Message();
                msg.what = 10002;
                msg.obj = uri;
                mHandler.sendMessage(msg);
            } else if ("text/*".equals(type)) {
                MmsLog.d("ComposeMessageFragment", "got text/* uri="+uri.toSafeString());
                if (uri.getScheme().equals("file")) {
                    if (uri.toString().endsWith(".text") || uri.toString().endsWith(".txt")) {
                        MmsLog.d("ComposeMessageFragment", "Add text file");
                        insertSelectedText(uri);
                    } else if (uri.getScheme().equals("file") && uri.toString().endsWith(".vcf")) {
                        MmsLog.d("ComposeMessageFragment", "we got vCard share file");
                        copyAttachmentsToSdcard(uri);
                    } else if (uri.toString().endsWith(".vcs")) {
                        MmsLog.d("ComposeMessageFragment", "Add vCalendar");
                        selectVCalendar(uri);
                    }
                } else if (uri.getScheme().equals("content")) {
                    Cursor cursor = MmsApp.getInstance().getContentResolver().query(uri, null, null, null, null);
                    try {
                        if (cursor.moveToFirst()) {
                            String b = new String("file:/"+(cursor.getString(cursor.getColumnIndexOrThrow("_data"))));
                            MmsLog.d("ComposeMessageFragment", "we get file path from media provider="+b);
                            Uri c = Uri.parse(b);
                            if (c.getScheme().equals("file") && (c.toString().endsWith(".text") || c.toString().endsWith(".txt"))) {
                                MmsLog.d("ComposeMessageFragment", "Add text file");
                                insertSelectedText(c);
                            } else if (c.getScheme().equals("file") && c.toString().endsWith(".vcf")) {
                                MmsLog.d("ComposeMessageFragment", "we got vCard share file");
                                copyAttachmentsToSdcard(c);
                            } else if (c.getScheme().equals("file") && c.toString().endsWith(".vcs")) {
                                MmsLog.d("ComposeMessageFragment", "Add vCalendar");
                                selectVCalendar(c);
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        } else {
            throw new MmsException("UNKNOWN_TYPE");
        }
	}
	
	private void showSelectionDialog(String title, ArrayList<HashMap<String, String>> selectionList, Context ctx){
	    String[] keys = { "title", "value" };
	    SimpleAdapter adapter = new SimpleAdapter(ctx, selectionList, com.teltario.message.R.layout.asus_expandable_list_item_2, keys, new int[] { android.R.id.text1, android.R.id.text2 });
	    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
	    builder.setTitle(title);
	    builder.setCancelable(true);
	    builder.setAdapter(adapter, new SelectionItemClickListener(this, adapter, ctx, selectionList));
	    builder.setOnCancelListener(new SelectionCancelListener(this, selectionList));
	    builder.show();
	}

	private void forwardMessages(HashSet<MessageItem> selectedItemSet) {    	
		Intent fwdIntent = new Intent();
		fwdIntent.putExtra("exit_on_sent", true);
		fwdIntent.putExtra("forwarded_message", true);
		if (pendingMessageId > 0) {
			fwdIntent.putExtra("thread_id", pendingMessageId);
		}
		
		MessageItem[] selectedItems = selectedItemSet.toArray(new MessageItem[selectedItemSet.size()]);
		String subTxt = "";
		
		for(int i=0; i < selectedItems.length; i++){
			if(!subTxt.equalsIgnoreCase("")){
				subTxt = subTxt + "\n\n";
			}
			subTxt = subTxt + MessageUtils.getForwardBody(MmsApp.getInstance().getApplicationContext(), selectedItems[i]);
		}
		
		fwdIntent.putExtra("sms_body", subTxt);
		openThread(0, fwdIntent);
	}
	
	
	private void smoothScrollToEnd(boolean force, int listSizeChange) {
		int lastItemVisible =  messageList.getLastVisiblePosition();
		int lastItemInList = messageListAdapter.getCount() - 1;
		if (lastItemVisible < 0 || lastItemInList < 0) {
			MmsLog.v("ComposeMessageFragment", "smoothScrollToEnd: lastItemVisible="
					+ lastItemVisible + ", lastItemInList="
					+ lastItemInList + ", mMsgListView not ready");
			return;
		}

		View lastChildVisible =
		messageList.getChildAt(lastItemVisible - messageList.getFirstVisiblePosition());
		int lastVisibleItemBottom = 0;
		int lastVisibleItemHeight = 0;
		if (lastChildVisible != null) {
			lastVisibleItemBottom = lastChildVisible.getBottom();
			lastVisibleItemHeight = lastChildVisible.getHeight();
		}
	
		MmsLog.v("ComposeMessageFragment", "smoothScrollToEnd newPosition: " + lastItemInList
				+ " mLastSmoothScrollPosition: " + lastSmoothScrollPosition
				+ " first: " + messageList.getFirstVisiblePosition()
				+ " lastItemVisible: " + lastItemVisible
				+ " lastVisibleItemBottom: " + lastVisibleItemBottom
				+ " lastVisibleItemBottom + listSizeChange: "
				+ (lastVisibleItemBottom + listSizeChange)
				+ " mMsgListView.getHeight() - mMsgListView.getPaddingBottom(): "
				+ (messageList.getHeight() - messageList.getPaddingBottom())
				+ " listSizeChange: " + listSizeChange);
		int bottomEdge = messageList.getHeight() ;
		boolean lastItemTooHigh = lastVisibleItemHeight > bottomEdge;
		boolean canScrollList = listSizeChange != 0 || lastItemInList != lastSmoothScrollPosition;
		boolean hasSmallHeightChange =
		lastVisibleItemBottom + listSizeChange <= bottomEdge - messageList.getPaddingBottom();

		if (force || canScrollList && hasSmallHeightChange ||
				(lastItemTooHigh && (lastItemInList == lastItemVisible))) {
			if (Math.abs(listSizeChange) > 200) {
				// Have a big change in size. Just jump to the end.
				MmsLog.v("ComposeMessageFragment", "keyboard state changed. setSelection=" + lastItemInList);
				if (lastItemTooHigh) {
					// In this case, these is not enough space to show
					// full height of given item. So try to move to the
					// top of it rather than bottom.
					messageList.setSelectionFromTop(lastItemInList, bottomEdge - lastVisibleItemHeight);
				} else {
					messageList.setSelection(lastItemInList);
				}
			} else if (lastItemInList - lastItemVisible > 20) {
				// Too many to scroll, just jump to the end.
				MmsLog.v("ComposeMessageFragment", "too many to scroll, setSelection="
						+ lastItemInList);
				messageList.setSelection(lastItemInList);
			} else {
				MmsLog.v("ComposeMessageFragment", "smooth scroll to " + lastItemInList);
				if (lastItemTooHigh) {
					messageList.setSelectionFromTop(lastItemInList, bottomEdge - lastVisibleItemHeight);
				} else {
					messageList.setSelection(lastItemInList);
				}
				lastSmoothScrollPosition = lastItemInList;
			}
		}
	}

	private boolean isSpecialChar(char c) {
		return c == '*' || c == '%' || c == '$';
	}
	
    public static boolean handleWapPushIntent(Intent intent, Context context) {
    	boolean result = false;
        if(TransactionHelper.isWapPushIntent(intent)) {
        	TransactionHelper.cancelNotification(context, 789);
        	result = true;
        }
        return result;
    }
	
    private boolean savePart(PduPart part, String defualtFilename) {
       		byte[] fileName = null;
             String originalFile = null;
                 Uri uri = part.getDataUri();
             InputStream inputStream = null;
             FileOutputStream fs = null;
             try {
                     inputStream = mContentResolver.openInputStream(uri);
                     if (inputStream instanceof FileInputStream) {
                         FileInputStream input = (FileInputStream) inputStream;
                         fileName = part.getName();
                         if (fileName == null) {
                             fileName = part.getFilename();
                         }
                         if (fileName == null) {
                             fileName = part.getContentLocation();
                         }
                         if (fileName != null) {
                             originalFile = new String(fileName);
                         } else {
                             // Use the default file name if the part does not have name
                             originalFile = defualtFilename;
                         }
                         File getfile = new File(originalFile);
                         originalFile = getfile.getName();
                         if(originalFile.contains("\uFFFD") || originalFile.contains("?")){
                         	MmsLog.d("ComposeMessageFragment", "we findout replacement Char, try fetch other filename in PduPart");
                         	if(part.getFilename() != null){
                         		MmsLog.d("ComposeMessageFragment", "Try using part.getFilename()");
                         		originalFile = new File(new String(part.getFilename())).getName();
                         		if(originalFile.contains("\uFFFD") || originalFile.contains("?")){
                         			if(part.getContentLocation() != null){
                             			MmsLog.d("ComposeMessageFragment", "Try using part.getContentLocation()");
                             			originalFile = new File(new String(part.getContentLocation())).getName();
                             			if(originalFile.contains("\uFFFD") || originalFile.contains("?")){
                                                 MmsLog.d("ComposeMessageFragment", "using originalFile Name");
                                                 originalFile = getfile.getName();
                         				}
                         			}
                         		}
                         	}else {
                         		MmsLog.d("ComposeMessageFragment", "Try using part.getFilename() fail");
                         		if(part.getContentLocation() != null){
                         			MmsLog.d("ComposeMessageFragment", "Try using part.getContentLocation()");
                         			originalFile = new File(new String(part.getContentLocation())).getName();
                         			if(originalFile.contains("\uFFFD") || originalFile.contains("?")){
                                         MmsLog.d("ComposeMessageFragment", "All try fail, using originalFile Name");
                                         originalFile = getfile.getName();
                         			}
                         		}
                            }
                         }
                         String dir = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
                         String extension;
                         int index;
                         File file;
                         if ((index = originalFile.lastIndexOf('.')) == -1) {
							String encodingType = new String(part.getContentType());
                             String ext = MimeTypeMap.getSingleton().
                                     getExtensionFromMimeType(encodingType);
							if(ext == null){
								if(encodingType.equalsIgnoreCase("text/x-vCard")){
									ext = "vcf";
								}else if(encodingType.equalsIgnoreCase("text/x-vCalendar")){
									ext = "vcs";
								}
							}
                             extension = ext;
                         } else {
                             extension = originalFile.substring(index + 1, originalFile.length());
                             originalFile = originalFile.substring(0, index);
                         }
                         // Drop a leading dot so the saved file is not hidden.
                         if (originalFile.indexOf(".") == 0) {
                             originalFile = originalFile.substring(1);
                         }                           
                         file = createUniqueFile(dir + originalFile, extension);
                         File parentFile = file.getParentFile();

                         if(!parentFile.exists()) {
                             if(!parentFile.mkdirs()) {
                                 MmsLog.e("ComposeMessageFragment", "[MMS] copyPart: mkdirs for " + parentFile.getPath() + " failed!");
                                 return false;
                             }
                         }
                         fs = new FileOutputStream(file);
                         int count = 0;
                         byte[] buffer = new byte[8000];
                         while((count = input.read(buffer)) != -1){
                             fs.write(buffer, 0, count);
                         }
                         // Let the media scanner pick up the copied file.
                         getActivity()
                                 .sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .fromFile(file)));
                     }
             } catch (IOException e) {
                 MmsLog.e("ComposeMessageFragment", "IOException caught while opening or reading stream", e);
                 return false;

             } finally {
                 if (null != inputStream) {
                     try {
                         inputStream.close();
                     } catch (IOException e) {
                         MmsLog.e("ComposeMessageFragment", "IOException caught while closing stream", e);
                         return false;
                     }
                 }
                 if (null != fs) {
                     try {
                         fs.close();
                     } catch (IOException e) {
                         MmsLog.e("ComposeMessageFragment", "IOException caught while closing stream", e);
                         return false;
                     }
                 }
             }
             return true;
    }
	
	private void updateSendButtons(boolean isMms) {
		sendSmsButton.setVisibility(View.GONE);
		sendSmsButton.setOnClickListener(null);
		sendMmsButton.setVisibility(View.GONE);
		sendMmsButton.setOnClickListener(null);
		sendSmsButton = getActivity().findViewById(com.teltario.message.R.id.send_button_sms_dual);
		sendMmsButton = getActivity().findViewById(com.teltario.message.R.id.send_button_mms_dual);
		if (isMms) {
			sendSmsButton.setVisibility(View.GONE);
			sendMmsButton.setVisibility(View.VISIBLE);
		} else {
			sendSmsButton.setVisibility(View.VISIBLE);
			sendMmsButton.setVisibility(View.GONE);
		}
		if (null != dualSimHint) {
			dualSimHint.setText("");
			dualSimHint.setVisibility(View.GONE);
		}
		setupSendButtonLabels();		
	}
}
