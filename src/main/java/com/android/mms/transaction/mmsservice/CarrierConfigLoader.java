/*
 * Builds and caches, per subscription id, a Bundle of MMS and SMS carrier settings. On the first
 * request for an id, getCarrierConfig creates an empty Bundle, caches it and fills it.
 * loadMmsConfigXml reads the mms_config XML resource through a context that carries the
 * subscription's MCC and MNC, so resource selection can pick a carrier-qualified variant. When
 * PermissionUtils.hasSystemCarrierConfig() allows it, the platform SmsManager values are then
 * merged over the XML values. Later requests for the same id return the cached Bundle without
 * reloading, and the instance lock makes each id load once even with concurrent callers.
 */
package com.android.mms.transaction.mmsservice;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.android.mms.MmsConfig;
import com.android.mms.ui.MessageUtils;
import com.android.mms.util.MmsLog;
import com.android.mms.util.PermissionUtils;
import com.teltario.message.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class that loads carrier config values
 */
public class CarrierConfigLoader implements CarrierConfigSource {
    private Context mContext;
    /**
     * Entries are added only in getCarrierConfig under the instance lock and nothing here removes
     * them, so a loaded Bundle lives as long as this loader.
     */
    private SparseArray<Bundle> bundleCache = new SparseArray<Bundle>();

    public CarrierConfigLoader(Context context) {
        mContext = context;
    }

    /**
     * Copies the platform's carrier values into configs, replacing any key already present. With
     * multi-SIM enabled the SmsManager for the subscription is used; otherwise the default one is
     * used and the id is ignored. A null result adds nothing, and any exception is only logged, so
     * the XML-derived values stay as they were.
     */
    private static void putSystemCarrierValues(int subscription, Bundle configs) {
        try {
            SmsManager smsManager;
            if (MessageUtils.isMultiSimEnabled()) {
                smsManager = SmsManager.getSmsManagerForSubscriptionId(subscription);
            } else {
                smsManager = SmsManager.getDefault();
            }

            final Bundle systemValues = smsManager.getCarrierConfigValues();
            if (systemValues != null) {
                configs.putAll(systemValues);
            }
        } catch (Exception e) {
            MmsLog.w("DefaultCarrierConfigValuesLoader", "Calling system getCarrierConfigValues exception", e);
        }
    }

    /**
     * Reads the XML element by element into configs. The element's first attribute must be called
     * name, and its value picks the key, matched ignoring case. The element's text is the value,
     * converted by tag type (bool, int, long or string). Unknown tags and names are skipped, and
     * text stays null unless the token right after the start tag is TEXT.
     */
    private void loadMmsConfigXml(int subId, Bundle configs) {
        // Reading through the subscription context lets an MCC/MNC-qualified XML variant be chosen
        // when one exists.
        final Context subContext = createSubscriptionContext(mContext, subId);
        XmlResourceParser parser = subContext.getResources().getXml(R.xml.mms_config);
        // Set only when a uaProfUrl string element is read; it drives the missing-setting check
        // after parsing.
        String lastSubId = null;
        try {
            MmsConfig.beginDocument(parser, "mms_config");
            // The loop ends when the parser lands on a token with no name, such as the end of the
            // document. Any parse, number or I/O exception ends it early, but values already put
            // in configs stay.
            while (true) {
                MmsConfig.nextElement(parser);
                String tag = parser.getName();
                if (tag == null) {
                    break;
                }
                // Only attribute index 0 is inspected, so a name attribute that is not first is
                // never seen.
                String name = parser.getAttributeName(0);
                String value = parser.getAttributeValue(0);
                String text = null;
                if (parser.next() == XmlPullParser.TEXT) {
                    text = parser.getText();
                }

                MmsLog.v("DefaultCarrierConfigValuesLoader", "tag: " + tag + " value: " + value +
                        " - " + text);

                if ("name".equalsIgnoreCase(name)) {
                    // Booleans are true only when the text equals "true" ignoring case; any other
                    // text, or no text, stores false rather than leaving the key unset.
                    if ("bool".equals(tag)) {
                        // bool config tags go here
                        if ("enabledMMS".equalsIgnoreCase(value)) {
                            configs.putBoolean("enabledMMS",
                                    "true".equalsIgnoreCase(text));
                        } else if ("enabledTransID".equalsIgnoreCase(value)) {
                            configs.putBoolean("enabledTransID",
                                    "true".equalsIgnoreCase(text));
                        } else if ("enabledNotifyWapMMSC".equalsIgnoreCase(value)) {
                            configs.putBoolean("enabledNotifyWapMMSC",
                                    "true".equalsIgnoreCase(text));
                        } else if ("aliasEnabled".equalsIgnoreCase(value)) {
                            configs.putBoolean("aliasEnabled",
                                    "true".equalsIgnoreCase(text));
                        } else if ("allowAttachAudio".equalsIgnoreCase(value)) {
                            configs.putBoolean("allowAttachAudio",
                                    "true".equalsIgnoreCase(text));
                        } else if ("enableMultipartSMS".equalsIgnoreCase(value)) {
                            configs.putBoolean("enableMultipartSMS",
                                    "true".equalsIgnoreCase(text));
                        } else if ("enableSMSToMmsTextThreshold".equalsIgnoreCase(value)) {
                            configs.putBoolean("enableSMSToMmsTextThreshold",
                                    "true".equalsIgnoreCase(text));
                        } else if ("enableSlideDuration".equalsIgnoreCase(value)) {
                            configs.putBoolean("enableSlideDuration",
                                    "true".equalsIgnoreCase(text));
                        } else if ("enableMMSReadReports".equalsIgnoreCase(value)) {
                            configs.putBoolean("enableMMSReadReports",
                                    "true".equalsIgnoreCase(text));
                        } else if ("enableSMSDeliveryReports".equalsIgnoreCase(value)) {
                            configs.putBoolean("enableSMSDeliveryReports",
                                    "true".equalsIgnoreCase(text));
                        } else if ("enableMMSDeliveryReports".equalsIgnoreCase(value)) {
                            configs.putBoolean("enableMMSDeliveryReports",
                                    "true".equalsIgnoreCase(text));
                        } else if ("enableMMSPriorityLevel".equalsIgnoreCase(value)) {
                            configs.putBoolean("enableMMSPriorityLevel",
                                    "true".equalsIgnoreCase(text));
                        } else if ("enableSMSCSetting".equalsIgnoreCase(value)) {
                            configs.putBoolean("enableSMSCSetting",
                                    "true".equalsIgnoreCase(text));
                        } else if ("enableGroupMms".equalsIgnoreCase(value)) {
                            configs.putBoolean("enableGroupMms",
                                    "true".equalsIgnoreCase(text));
                        } else if ("enableVoiceAgentFunction".equalsIgnoreCase(value)) {
                            configs.putBoolean("enableVoiceAgentFunction",
                                    "true".equalsIgnoreCase(text));
                        } else if ("supportHttpCharsetHeader".equalsIgnoreCase(value)) {
                            configs.putBoolean("supportHttpCharsetHeader",
                                    "true".equalsIgnoreCase(text));
                        }
                    } else if ("int".equals(tag)) {
                        // int config tags go here
                        if ("maxMessageSize".equalsIgnoreCase(value)) {
                            // Integer.parseInt throws NumberFormatException on missing (null) or
                            // non-numeric text. It is caught below, so one bad int element stops
                            // parsing of every element after it.
                            configs.putInt("maxMessageSize",
                                    Integer.parseInt(text));
                        } else if ("maxImageHeight".equalsIgnoreCase(value)) {
                            configs.putInt("maxImageHeight",
                                    Integer.parseInt(text));
                        } else if ("maxImageWidth".equalsIgnoreCase(value)) {
                            configs.putInt("maxImageWidth",
                                    Integer.parseInt(text));
                        } else if ("defaultSMSMessagesPerThread".equalsIgnoreCase(value)) {
                            configs.putInt("defaultSMSMessagesPerThread",
                                    Integer.parseInt(text));
                        } else if ("defaultMMSMessagesPerThread".equalsIgnoreCase(value)) {
                            configs.putInt("defaultMMSMessagesPerThread",
                                    Integer.parseInt(text));
                        } else if ("minMessageCountPerThread".equalsIgnoreCase(value)) {
                            configs.putInt("minMessageCountPerThread",
                                    Integer.parseInt(text));
                        } else if ("maxMessageCountPerThread".equalsIgnoreCase(value)) {
                            configs.putInt("maxMessageCountPerThread",
                                    Integer.parseInt(text));
                        } else if ("recipientLimit".equalsIgnoreCase(value)) {
                            // A negative limit means unlimited: text "-1" is stored as
                            // Integer.MAX_VALUE (2147483647), while "0" is stored as 0.
                            int limit = Integer.parseInt(text);
                            if (limit < 0) {
                                limit = Integer.MAX_VALUE;
                            }
                            configs.putInt("recipientLimit", limit);
                        } else if ("httpSocketTimeout".equalsIgnoreCase(value)) {
                            configs.putInt("httpSocketTimeout",
                                    Integer.parseInt(text));
                        } else if ("minimumSlideElementDuration".equalsIgnoreCase(value)) {
                            configs.putInt("minimumSlideElementDuration",
                                    Integer.parseInt(text));
                        } else if ("maxSizeScaleForPendingMmsAllowed".equalsIgnoreCase(value)) {
                            configs.putInt("maxSizeScaleForPendingMmsAllowed",
                                    Integer.parseInt(text));
                        } else if ("aliasMinChars".equalsIgnoreCase(value)) {
                            configs.putInt("aliasMinChars",
                                    Integer.parseInt(text));
                        } else if ("aliasMaxChars".equalsIgnoreCase(value)) {
                            configs.putInt("aliasMaxChars",
                                    Integer.parseInt(text));
                        } else if ("smsToMmsTextThreshold".equalsIgnoreCase(value)) {
                            configs.putInt("smsToMmsTextThreshold",
                                    Integer.parseInt(text));
                        } else if ("maxMessageTextSize".equalsIgnoreCase(value)) {
                            configs.putInt("maxMessageTextSize",
                                    Integer.parseInt(text));
                        } else if ("maxSubjectLength".equalsIgnoreCase(value)) {
                            configs.putInt("maxSubjectLength",
                                    Integer.parseInt(text));
                        } else if ("maxVcardRecipientsNumber".equalsIgnoreCase(value)) {
                            configs.putInt("maxVcardRecipientsNumber",
                                    Integer.parseInt(text));
                        } else if ("smsToMmsTextLengthThreshold".equalsIgnoreCase(value)) {
                            configs.putInt("smsToMmsTextLengthThreshold",
                                    Integer.parseInt(text));
                        }
                    } else if ("long".equals(tag)) {
                        // long config tags go here
                        if ("maxSendMmsExpiryTime".equalsIgnoreCase(value)) {
                            configs.putLong("maxSendMmsExpiryTime",
                                    Long.parseLong(text));
                        }
                    } else if ("string".equals(tag)) {
                        // string config tags go here
                        if ("userAgent".equalsIgnoreCase(value)) {
                            // String values are stored even when null, that is, when the element
                            // has no text.
                            configs.putString(SmsManager.MMS_CONFIG_USER_AGENT, text);
                        } else if ("uaProfTagName".equalsIgnoreCase(value)) {
                            configs.putString(SmsManager.MMS_CONFIG_UA_PROF_TAG_NAME,
                                    text);
                        } else if ("uaProfUrl".equalsIgnoreCase(value)) {
                            lastSubId = text;
                            configs.putString(SmsManager.MMS_CONFIG_UA_PROF_URL, text);
                        } else if ("httpParams".equalsIgnoreCase(value)) {
                            configs.putString(SmsManager.MMS_CONFIG_HTTP_PARAMS, text);
                        } else if ("httpParamsLine1Key".equalsIgnoreCase(value)) {
                            configs.putString("httpParamsLine1Key", text);
                        } else if ("emailGatewayNumber".equalsIgnoreCase(value)) {
                            configs.putString("emailGatewayNumber", text);
                        } else if ("naiSuffix".equalsIgnoreCase(value)) {
                            configs.putString(SmsManager.MMS_CONFIG_NAI_SUFFIX, text);
                        }
                    }
                }
            }
        } catch (final XmlPullParserException e) {
            MmsLog.e("DefaultCarrierConfigValuesLoader", "loadMmsSettings caught ", e);
        } catch (final NumberFormatException e) {
            MmsLog.e("DefaultCarrierConfigValuesLoader", "loadMmsSettings caught ", e);
        } catch (final IOException e) {
            MmsLog.e("DefaultCarrierConfigValuesLoader", "loadMmsSettings caught ", e);
        } finally {
            // The finally block closes the parser on every path, including an early exit on an
            // exception.
            parser.close();
        }

        String missingSetting = null;
        // Only logs; nothing is added to configs, so the UA profile URL key is absent unless the
        // system values supply it.
        if (MmsConfig.isMmsEnabled() &&
                lastSubId == null) {
            missingSetting = SmsManager.MMS_CONFIG_UA_PROF_URL;
        }

        if (missingSetting != null) {
            MmsLog.e("DefaultCarrierConfigValuesLoader", String.format(
                    "MmsConfig.loadMmsSettings mms_config.xml missing %s setting",
                    missingSetting));
        }
    }

    /**
     * The XML is loaded first and the system values second, so for any key present in both, the
     * system value wins.
     */
    private void loadAllConfigValues(int subId, Bundle configs) {
        loadMmsConfigXml(subId, configs);
        if (PermissionUtils.hasSystemCarrierConfig()) {
            // Merge in the system's carrier values when available.
            putSystemCarrierValues(subId, configs);
        }
    }

    /**
     * Returns the given context unchanged unless multi-SIM is enabled and the subscription has a
     * non-zero MCC or MNC. In that case a configuration context is created with only those two
     * fields set, so resource lookups through it honour MCC/MNC qualifiers.
     */
    private static Context createSubscriptionContext(Context context, int subId) {
        if (MessageUtils.isMultiSimEnabled()) {
            final int[] ids = getMccMnc(context, subId);
            final int mcc = ids[0];
            final int mnc = ids[1];
            if (mcc != 0 || mnc != 0) {
                final Configuration config = new Configuration();
                config.mcc = mcc;
                config.mnc = mnc;
                context = context.createConfigurationContext(config);
            }
        }
        return context;
    }

    /**
     * Returns {mcc, mnc}, defaulting to {0, 0}. With multi-SIM, the values come from the active
     * SubscriptionInfo for subId and stay 0 when there is none. Otherwise the SIM operator string
     * is split after its third character: "123456" gives 123 and 456, and "12345" gives 123 and
     * 45.
     */
    private static int[] getMccMnc(Context context, int subId) {
        final int[] ids = new int[] { 0, 0 };
        if (MessageUtils.isMultiSimEnabled()) {
            SubscriptionInfo subInfo =
                    SubscriptionManager.from(context).getActiveSubscriptionInfo(subId);
            if (subInfo != null) {
                ids[0] = subInfo.getMcc();
                ids[1] = subInfo.getMnc();
            }
        } else {
            TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String mccMnc = tm.getSimOperator();
            try {
                ids[0] = Integer.parseInt(mccMnc.substring(0, 3));
                ids[1] = Integer.parseInt(mccMnc.substring(3));
            } catch (Exception e) {
                MmsLog.w("DefaultCarrierConfigValuesLoader", "Invalid mcc/mnc from system " + mccMnc + ": " + e);
                // Both are reset because the MCC may already be set when only the MNC fails: "123"
                // parses 123, then the empty remainder throws, and the result is {0, 0}.
                ids[0] = 0;
                ids[1] = 0;
            }
        }
        return ids;
    }

    /**
     * Returns the cached Bundle for subId, loading it on first use. The lookup and the load run in
     * one synchronized block, so no caller sees a half-filled Bundle. A load that fails partway
     * leaves the partial Bundle cached. Every caller gets the same instance for an id, so one
     * caller's changes are seen by the others.
     */
    @Override
    public Bundle getCarrierConfig(int subId) {
        Bundle bundle;
        boolean updated = false;

        synchronized (this) {
            bundle = bundleCache.get(subId);
            if (bundle == null) {
                bundle = new Bundle();
                bundleCache.put(subId, bundle);
                loadAllConfigValues(subId, bundle);
                updated = true;
            }
        }
        if (updated) {
            MmsLog.i("DefaultCarrierConfigValuesLoader", "Carrier configs loaded: " + bundle);
        }

        return bundle;
    }
}
