/*
 * Handles WAP Push Service Indication (SI) and Service Loading (SL) payloads delivered over SMS.
 * Each handler first turns the binary payload into a node. It prefers the native WapManagerService
 * and, when that library cannot be linked, decodes the WBXML with kXML and walks the resulting XML
 * instead. SI messages are checked against the "wap" provider by si_or_id, stored there and in the
 * SMS inbox, then announced through TransactionHelper. SL messages become a browser intent. One
 * shared instance, created by getInstance, holds the service, resolver and system managers that
 * both paths use.
 */
package com.android.mms.transaction;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Browser;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Sms.Inbox;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;

import asus.wap.PushSINode;
import asus.wap.PushSLNode;
import asus.wap.WapManagerService;

import com.android.internal.util.HexDump;
import com.google.android.mms.util.SqliteWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.ParseException;
import java.util.List;

import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.wap.WbxmlParser;
import org.kxml2.wap.wml.Wml;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WapPushMessage {
    /**
     * Tag names for SI documents; the position of each entry fixes which WBXML tag token it
     * decodes, so the order must stay as it is.
     */
    private static final String[] SI_TAG_TABLE = new String[] {
        "si", "indication", "info", "item"
    };

    /**
     * Attribute-start strings for SI; one token may carry both an attribute name and the start of
     * its value, as with the href prefixes, and array order fixes the token each entry decodes.
     */
    private static final String[] SI_ATTR_START_TABLE = new String[] {
        "action=signal-none", "action=signal-low", "action=signal-medium", "action=signal-high", "action=delete",
            "created", "href", "href=http://", "href=http://www.", "href=https://", "href=https://www.", "si-expires",
            "si-id", "class",
    };
    /**
     * Tag table for SL documents, which define only the single sl element.
     */
    private static final String[] SL_TAG_TABLE = new String[] {
        "sl"
    };

    /**
     * Attribute-start strings for SL, ordered by token like the SI table; parseWbxmlByKxml uses
     * them for every mime type other than the SI one.
     */
    private static final String[] SL_ATTR_START_TABLE = new String[] {
        "action=execute-low", "action=execute-high", "action=cache", "href", "href=http://", "href=http://www.",
            "href=https://", "href=https://www.",
    };

    /**
     * Attribute-value fragments shared by SI and SL decoding, so host suffixes sent as tokens
     * expand back into text inside href values.
     */
    private static final String[] ATTR_VALUE_TABLE = new String[] {
        ".com/", ".edu/", ".net/", ".org/",
    };

    /**
     * Lazily created singleton; the first Context passed to getInstance is the one kept from then
     * on.
     */
    private static WapPushMessage mInstance = null;
    private WapManagerService mWapService;
    private Context mContext;
    /**
     * Provider table for stored SI records; rows are looked up by si_or_id and removed by push_id.
     */
    public final static Uri mWapUri = Uri.withAppendedPath(Sms.CONTENT_URI, "wap");
    private ContentResolver mResolver;
    private NotificationManager mNotificationManager;
    private ActivityManager mActivityManager;
    /**
     * When true, handleSIMessage inspects running tasks to decide whether the browser is on top
     * before updating the new-message indicator.
     */
    private boolean ForegroundDetection = true;

    private WapPushMessage() {
        if (mWapService != null) {
            Log.d("WapPushMessage", "successful init WapPushServiceManager!");
        }
    }

    /**
     * Builds the native WAP service and caches the resolver, notification manager and activity
     * manager that both handlers reuse on every message.
     */
    private WapPushMessage(Context context) {
        mWapService = new WapManagerService(context);
        if (mWapService != null) {
            Log.d("WapPushMessage", "successful init WapPushServiceManager!");
        }
        mContext = context;
        mResolver = context.getContentResolver();
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mActivityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static WapPushMessage getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new WapPushMessage(context);
        }
        return mInstance;
    }

    /**
     * Writes a readable copy of the SI into the SMS inbox so that it appears in a conversation
     * thread. Address, protocol, reply path and service centre come from the first PDU, so msgs
     * must hold at least one element. Returns the new row Uri from SqliteWrapper.insert.
     */
    private Uri insertToSms(Context context, SmsMessage[] msgs, PushSINode siNode) {
        ContentResolver resolver = context.getContentResolver();

        SmsMessage sms = msgs[0];

        // Store the message in the content provider
        ContentValues values = new ContentValues();

        values.put(Sms.ADDRESS, sms.getDisplayOriginatingAddress());

        values.put(Sms.DATE, new Long(System.currentTimeMillis()));
        values.put(Sms.PROTOCOL, sms.getProtocolIdentifier());
        values.put(Sms.READ, 0);
        values.put(Sms.SUBJECT, "Wap SI Message ");

        values.put(Sms.REPLY_PATH_PRESENT, sms.isReplyPathPresent() ? 1 : 0);
        values.put(Sms.SERVICE_CENTER, sms.getServiceCenterAddress());
        // The body joins a fixed header line, the href and the text content with newlines;
        // si_or_id, sub_id and phone_id are stored alongside so the row can be tied back to the
        // WAP record and its subscription.
        String msgBody = "Wap Push Message" + "\n" + siNode.getHref() + "\n" + siNode.getContent();
        values.put(Sms.BODY, msgBody);
        values.put("si_or_id", siNode.getOriID());
        values.put("sub_id", Long.valueOf(sms.getSubId()));
        values.put("phone_id", SubscriptionManager.getPhoneId(sms.getSubId()));
        return SqliteWrapper.insert(context, resolver, Inbox.CONTENT_URI, values);
    }

    /**
     * Parses an incoming SI push, stores it in the WAP provider and the SMS
     * inbox, and updates the new message notification.
     */
    public boolean handleSIMessage(Context context, int pduType, int transactionId, String mimeType, byte[] data,
            SmsMessage[] msgs) {
        // Stays false when the payload yields no node or any step throws; it becomes true whenever
        // the message was handled, including when it is deliberately dropped.
        boolean ret = false;
        ContentResolver resolver = context.getContentResolver();

        try {
            PushSINode node = parsePushSINode(data, mimeType);
            if (node != null) {
                int created_time = node.getCreatedTime();
                int expired_time = node.getExpiredTime();
                int action = node.getActionValue();
                String orID = node.getOriID();
                Log.d("WapPushMessage", "SI ID: " + node.getSIID());
                Log.d("WapPushMessage", "SI OrID: " + orID);
                Log.d("WapPushMessage", "SI Created Time: " + created_time);
                Log.d("WapPushMessage", "SI Expired Time: " + expired_time);
                long curTime = System.currentTimeMillis();
                Log.d("WapPushMessage", "System Time (millis sec): " + curTime);
                // Expiry is held in seconds and compared in milliseconds; zero means the push
                // carried no si-expires. For example, an expiry of 1000 seconds becomes 1,000,000
                // ms, and the push is discarded once the clock reaches that value. Any native
                // record is removed before returning.
                if (expired_time > 0 && expired_time * 1000L <= curTime) {
                    // if expire_time <= current time,
                    // delete the message
                    if (node.getSIID() != -1)
                        mWapService.deleteSI(node.getSIID());
                    return true;
                }
                // Looks for an SI already stored with the same origin id, so that a newer push
                // replaces the older row instead of adding a second one.
                Cursor cursor = resolver.query(mWapUri, null, "si_or_id = ?",
                        new String[] { String.valueOf(orID) }, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            // If created time of SI Message is equal to or
                            // older than
                            // Inbox's SI, ignore this incoming SI Message
                            if (created_time <= cursor.getInt(cursor.getColumnIndex("created_date"))) {
                                Log.d("WapPushMessage", "Incoming SI Message is older SID: " + node.getSIID());
                                if (node.getSIID() != -1)
                                    mWapService.deleteSI(node.getSIID());
                                return true;
                            }
                            // The replaced record is removed from the provider, its notification
                            // under the same id is cancelled, and the native copy is deleted, all
                            // before the incoming action is examined.
                            int oldPushId = cursor.getInt(cursor.getColumnIndex("push_id"));
                            resolver.delete(mWapUri, "push_id = " + oldPushId, null);
                            mNotificationManager.cancel(oldPushId);
                            if (oldPushId != -1) {
                                if (mWapService.deleteSI(oldPushId)) {
                                    Log.d("WapPushMessage", "Delete the old SI Message SID: " + node.getSIID());
                                }
                            }
                            // the action of Incoming message is delete, but
                            // the ID has existed in the DB, then delete the
                            // incoming one
                            if (action == 9) {
                                Log.d("WapPushMessage", "The action of Incoming message is [delete] SID: " + node.getSIID());
                                if (node.getSIID() != -1)
                                    mWapService.deleteSI(node.getSIID());
                                return true;
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }

                // The action of Incoming message is signal-none,
                // delete the incoming
                if (action == 5) {
                    Log.d("WapPushMessage", "Action of incoming SI Message is [none] SID: " + node.getSIID());
                    if (node.getSIID() != -1)
                        mWapService.deleteSI(node.getSIID());
                    return true;
                }

                Log.d("WapPushMessage", "Insert incoming Wap Push into WAP provider");
                // Stores the parsed fields together with the raw payload as hex text, so the
                // original bytes stay readable from the provider. Column names such as
                // tansaction_id must match the provider schema exactly as spelled.
                ContentValues value = new ContentValues();
                value.put("tansaction_id", transactionId);
                value.put("pdu_type", pduType);
                value.put("push_id", node.getSIID());
                value.put("flag", node.getReadFlag());
                value.put("action", node.getActionValue());
                value.put("charset", node.getCharset());
                value.put("expired_time", node.getExpiredTime());
                value.put("created_date", node.getCreatedTime());
                value.put("mime_type", mimeType);
                value.put("href", node.getHref());
                value.put("content", node.getContent());
                value.put("si_or_id", node.getOriID());
                value.put("data", HexDump.toHexString(data));
                Uri uri = resolver.insert(mWapUri, value);
                Log.d("WapPushMessage", "Finish Insert Wap SI Message into Wap Provider! URI:" + uri.toString());
                boolean isBrowsePage = false;
                // Check the foreground activity
                int id = -1;
                String foregroundactivity = null;
                if (ForegroundDetection) {

                    // Requests at most 40 running tasks. The loop stops at the first task whose id
                    // is above -1, so id and foregroundactivity come from the first listed task
                    // with a non-negative id.
                    List<ActivityManager.RunningTaskInfo> mRunningTasks = mActivityManager.getRunningTasks(40);

                    for (ActivityManager.RunningTaskInfo amTask : mRunningTasks) {
                        if (amTask.id > id) {
                            id = amTask.id;
                            foregroundactivity = amTask.topActivity.toString();
                            Log.d("WAP", "foregroundactivity is " + foregroundactivity);
                            break;
                        }
                    }
                    Log.d("SI", "id is " + id);
                    Log.d("SI", "foregroundactivity is " + foregroundactivity);
                }
                // The browser counts as on top only when its activity class name appears past
                // index 0 of the component string and the SI is signal-high (code 8). This flag is
                // the only foreground result passed on to the indicator update.
                if ((id != -1) && (foregroundactivity.indexOf("com.android.browser.BrowserActivity") > 0)
                    && (action == 8)) {
                    isBrowsePage = true;
                }
                // The inbox row supplies the thread id for the new-message indicator. If the
                // insert returns null, no indicator update happens, but the method still reports
                // success.
                Uri smsUri = insertToSms(context, msgs, node);
                if (smsUri != null) {
                    long msgId = TransactionHelper.getThreadId(context, smsUri);
                    Log.d("WAP", "Notify threadId was " + msgId);
                    TransactionHelper.nonBlockingUpdateNewMessageIndicator(context, msgId, isBrowsePage, true);
                }
                // The native copy is removed once the message is held in both providers.
                if (node.getSIID() != -1)
                    mWapService.deleteSI(node.getSIID());
                ret = true;
            }
        } catch (Exception e) {
            Log.d("WapPushMessage", "WapManagerService Error");
            ret = false;
        }
        return ret;
    }

    /**
     * Produces a PushSINode from a WBXML SI payload, or null when data is null or the native
     * service fails to initialise. With the native library, processSI returns an id and the first
     * node stored under that id is used. If the library cannot be linked, the resulting
     * UnsatisfiedLinkError switches parsing to kXML, which reads the indication element directly.
     */
    private PushSINode parsePushSINode(byte[] data, String mimeType) throws XmlPullParserException, IOException,
            ParseException {
        PushSINode node = null;
        if (data == null) {
            return null;
        }
        try {
            if (!mWapService.initialWapPush()) {
                return null;
            }
            int siID = mWapService.processSI(data, data.length);
            Log.d("WapPushMessage", "Wap Push SI ID = " + siID);
            PushSINode[] msgs = mWapService.getSIbyID(siID);
            if (msgs != null && msgs.length > 0)
                node = msgs[0];
        } catch (UnsatisfiedLinkError e) {
            Log.e("WapPushMessage", "load wap push library fail");
            // use kxml Parser
            // 1. parse WBXML to xml string
            byte[] content = parseWbxmlByKxml(data, mimeType);
            Log.d("WapPushMessage", "wap push message si = " + new String(content));

            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = xmlFactoryObject.newPullParser();

            xmlParser.setInput(new StringReader(new String(content)));

            int event = xmlParser.getEventType();

            // xml data
            String href = null;
            String siId = null;
            String mainInfo = null;
            // The third byte of the payload is taken as the charset, so the fallback path needs at
            // least three bytes of data.
            int charset = data[2];
            // Defaults to signal-none with zero times, which handleSIMessage treats as "do not
            // show" and "no expiry".
            int action = 5;
            int created = 0;
            int expired = 0;

            while (event != XmlPullParser.END_DOCUMENT) {
                String name = xmlParser.getName();
                switch (event) {
                case XmlPullParser.START_TAG:
                    if (!TextUtils.isEmpty(name)) {
                        if (name.equals("indication")) {
                            // href attribute
                            href = xmlParser.getAttributeValue(null, "href");
                            // si-id attribute
                            siId = xmlParser.getAttributeValue(null, "si-id");
                            // action attribute
                            String att = xmlParser.getAttributeValue(null, "action");
                            // A missing action attribute reads as signal-medium (code 7), so an
                            // indication without one is shown. An unrecognised value leaves action
                            // at its previous value.
                            if (att == null) {
                                att = "signal-medium";
                            }
                            if (att.equalsIgnoreCase("signal-none")) {
                                action = 5;
                            } else if (att.equalsIgnoreCase("signal-low")) {
                                action = 6;
                            } else if (att.equalsIgnoreCase("signal-medium")) {
                                action = 7;
                            } else if (att.equalsIgnoreCase("signal-high")) {
                                action = 8;
                            } else if (att.equalsIgnoreCase("delete")) {
                                action = 9;
                            }
                            // created attribute
                            att = xmlParser.getAttributeValue(null, "created");
                            if (TextUtils.isEmpty(att)) {
                                created = 0;
                            } else {
                                // getTime gives milliseconds since the epoch; dividing by 1000
                                // gives seconds, matching the unit handleSIMessage multiplies back
                                // for its expiry check.
                                created = (int) (parseDate(att).getTime() / 1000);
                            }
                            // expire attribute
                            att = xmlParser.getAttributeValue(null, "si-expires");
                            if (TextUtils.isEmpty(att)) {
                                expired = 0;
                            } else {
                                expired = (int) (parseDate(att).getTime() / 1000);
                            }
                            // The require calls and the single next() expect indication to hold
                            // only text or nothing. A nested element such as info makes the
                            // closing require throw, which aborts the whole parse.
                            xmlParser.require(XmlPullParser.START_TAG, null, "indication");
                            if (xmlParser.next() == XmlPullParser.TEXT) {
                                mainInfo = xmlParser.getText();
                                xmlParser.nextTag();
                            }
                            xmlParser.require(XmlPullParser.END_TAG, null, "indication");
                        }
                        // TODO: parse "info"
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                }
                event = xmlParser.next();
            }

            Log.d("WapPushMessage", "charset = " + charset + ", href = " + href + ", siId = " + siId + ", action = "
                    + action + ", created = " + created + ", expired = " + expired + ", content = " + mainInfo);

            // Built from the gathered values even when no indication element was seen, so href,
            // content and siId may still be null.
            node = new PushSINode(1, -1, charset, action, created, expired, href, mainInfo, null,
                    siId);
        }
        return node;
    }

    /**
     * Produces a PushSLNode, or null when data or the service is missing, initialisation fails, or
     * ProcessSL reports failure. When the native library cannot be linked, it decodes with kXML
     * and reads href and action, and creates a node only if an href was found.
     */
    private PushSLNode parsePushSLNode(Context context, byte[] data, String mimeType) throws XmlPullParserException,
            IOException {
        PushSLNode node = null;
        try {
            if (data == null)
                return null;
            if (mWapService == null)
                return null;
            if (!mWapService.initialWapPush()) {
                return null;
            }
            if (mWapService.ProcessSL(data, data.length)) {
                node = mWapService.GetLatestSL();
            }
        } catch (UnsatisfiedLinkError e) {
            // use kxml Parser
            // 1. parse WBXML to xml string
            byte[] content = parseWbxmlByKxml(data, mimeType);
            Log.d("WapPushMessage", "wap push message sl = " + new String(content));

            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = xmlFactoryObject.newPullParser();

            xmlParser.setInput(new StringReader(new String(content)));

            int event = xmlParser.getEventType();

            // xml data
            String href = null;
            int action = 5;
            // As for SI, the third payload byte is taken as the charset.
            int charset = data[2];

            while (event != XmlPullParser.END_DOCUMENT) {
                String name = xmlParser.getName();
                switch (event) {
                case XmlPullParser.START_TAG:
                    if (!TextUtils.isEmpty(name)) {
                        if (name.equals("sl")) {
                            href = xmlParser.getAttributeValue(null, "href");
                        }
                        // The action attribute is read on every start tag, not only on sl; a
                        // missing one means execute-low (code 5), and cache maps to 7.
                        String att = xmlParser.getAttributeValue(null, "action");
                        if (att == null) {
                            att = "execute-low";
                        }
                        if (att.equalsIgnoreCase("execute-low")) {
                            action = 5;
                        } else if (att.equalsIgnoreCase("execute-high")) {
                            action = 6;
                        } else if (att.equalsIgnoreCase("cache")) {
                            action = 7;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
                }
                event = xmlParser.next();
            }

            // Without an href there is nothing to load, so the fallback returns null.
            if (!TextUtils.isEmpty(href)) {
                node = new PushSLNode(charset, action, 1, href, null, null);
            }
        }
        return node;
    }

    /**
     * Returns true when the SL was handled or produced no node, and false when no web URL can be
     * found in its href or an exception occurs.
     */
    public boolean handleSLMessage(Context context, byte[] data, String mimeType) {
        boolean ret = false;
        try {
            PushSLNode node = parsePushSLNode(context, data, mimeType);
            if (node != null) {
                int act = node.getActionValue();
                String json = node.getName();
                String href = node.getHref();
                Log.d("WapPushMessage", "Wap Push SL name: " + json);
                Log.d("WapPushMessage", "Wap Push SL Href: " + href);
                Log.d("WapPushMessage", "SL Action: " + act);

                SpannableString link = null;
                if (!TextUtils.isEmpty(href)) {
                    // SL file specify "href:LocationAddress"
                    link = new SpannableString(href);
                } else {
                    return true;
                }
                // The first URLSpan's URL, not the raw href, becomes the intent data, so any text
                // around the recognised address is dropped.
                Linkify.addLinks(link, Linkify.WEB_URLS); // normal case, add
                                                          // "http://"
                URLSpan[] spans = link.getSpans(0, href.length(), URLSpan.class);
                // With no recognisable web address there is nothing to open, which is reported as
                // failure.
                if (spans == null || spans.length == 0) {
                    return false;
                }

                Uri uri = Uri.parse(spans[0].getURL());
                Intent mrStartBrowser = new Intent();
                mrStartBrowser.setAction(Intent.ACTION_VIEW);
                mrStartBrowser.setType("application/vnd.wap.xhtml+xml");
                mrStartBrowser.setData(uri);
                mrStartBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
                mrStartBrowser.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from a Context
                // that may not be an Activity.
                mrStartBrowser.setFlags(mrStartBrowser.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                // Only execute-high may interrupt the user; execute-low and cache open nothing.
                if (act == 6) {
                    context.startActivity(mrStartBrowser);
                }
                // The node name is passed back to deleteSL, as bytes with its length, to remove
                // the native SL record.
                if (!TextUtils.isEmpty(json)) {
                    mWapService.deleteSL(json.getBytes(), json.length());
                }
            }
            ret = true;
        } catch (Exception e) {
            Log.d("WapPushMessage", "WapManagerService Error");
            ret = false;
        }
        return ret;
    }

    /**
     * Parse a date in the form {@code yyyy-MM-ddTHH:mm:ss} followed by either
     * {@code Z} or a {@code +hh:mm}/{@code -hh:mm} offset.
     *
     * @param s
     *            the string to parse
     * @return the parsed date
     * @throws ParseException
     */
    public static java.util.Date parseDate(String s) throws ParseException {
        // The trailing z in the pattern accepts a general time zone such as "GMT+05:30", so the
        // input's zone suffix is rewritten into that form. A final Z becomes "GMT-00:00".
        // Otherwise the last six characters, such as "+05:30", are split off and "GMT" is inserted
        // before them, so the input must be at least six characters long.
        java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");

        String timezone;
        if (s.endsWith("Z")) {
            timezone = s.substring(0, s.length() - 1) + "GMT-00:00";
        } else {
            int inset = 6;
            String s0 = s.substring(0, s.length() - inset);
            String s1 = s.substring(s.length() - inset, s.length());
            timezone = s0 + "GMT" + s1;
        }

        // A mismatch throws ParseException, which handleSIMessage catches along with everything
        // else and reports as false.
        return df.parse(timezone);
    }

    /**
     * parse the wbxml to XML String by kxml parser!
     *
     * @param data
     *            wbxml data
     * @param mimeType
     *            SI/SL
     * @return xml content
     * @throws XmlPullParserException, IOException
     */
    private byte[] parseWbxmlByKxml(byte[] data, String mimeType) throws XmlPullParserException, IOException {
        // create InputStream by byte[]
        InputStream in = new ByteArrayInputStream(data);

        // create WbxmlParse to parse stream
        WbxmlParser parser = Wml.createParser();
        // SI tables are used only for the exact SI mime string; any other type, SL included, gets
        // the SL tables, and a null mimeType throws here.
        if (mimeType.equals("application/vnd.wap.sic")) {
            parser.setTagTable(0x0, SI_TAG_TABLE);
            parser.setAttrStartTable(0x0, SI_ATTR_START_TABLE);
        } else {
            parser.setTagTable(0x0, SL_TAG_TABLE);
            parser.setAttrStartTable(0x0, SL_ATTR_START_TABLE);
        }
        parser.setAttrValueTable(0x0, ATTR_VALUE_TABLE);
        parser.setInput(in, null);

        // Builds the whole document tree first, then the serializer writes it out as XML text. The
        // callers turn the returned bytes back into a String with the platform default charset.
        Document dom = new Document();
        dom.parse(parser);

        // use KXmlSerializer to write dom to byte stream
        KXmlSerializer ser = new KXmlSerializer();
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        ser.setOutput(out, null);
        dom.write(ser);
        // Flushing pushes all buffered serializer output into the byte stream before toByteArray
        // reads it.
        ser.flush();

        return out.toByteArray();
    }
}
