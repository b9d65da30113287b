/*
 * Reaches telephony, SMS provider, system property and MMS parser methods by reflection instead of
 * direct calls. Most wrappers choose the subscription-id parameter type with
 * MmsApp.isAndroidLollipop(): long when it is true, int otherwise. Long results are narrowed to
 * int. Every method catches any exception and logs it. It then returns a fallback (-1 for ids and
 * phone indices, CALL_STATE_IDLE, false, null or the caller's default), so callers must check for
 * these values instead of expecting an exception.
 */
package com.android.mms;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.mms.util.MmsLog;
import com.google.android.mms.pdu.PduParser;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Reflection Util for non-public API
 *
 */
public class ReflectionUtils {

    private static String TAG = "ReflectionUtils";

    /**
     * Tries hasIccCard(int) first. If looking up or calling it fails for any reason, it retries
     * hasIccCard(long) with the same id, and returns false if both fail.
     */
    public static boolean hasIccCard2(Context context, int subId) {
        boolean flag = false;

	Class c;
        TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                c = Class.forName(telMan.getClass().getName());
            } catch (ClassNotFoundException ex) {
                MmsLog.warn(TAG, "Class Not Found : " + telMan.getClass().getName());
                // Without the runtime class there is nothing to call, so the result is reported as
                // no card.
                return flag;
            }

        

        try {

            // getMethod searches public methods including inherited ones, unlike the
            // getDeclaredMethod lookups elsewhere in this class.
            Method getflag = c.getMethod("hasIccCard", new Class[] { int.class });
            // The Boolean result is unboxed, so a null return throws here and falls through to the
            // long attempt.
            flag = ((boolean) ((Boolean) getflag.invoke(telMan, new Object[]
                    { Integer.valueOf(subId) })));
        } catch (Exception e) {
            MmsLog.warn(TAG, "hasIccCard(int) does not exist");

            try {
                // Reached after any failure of the int attempt, including an exception thrown by
                // the invoked method itself; Long.valueOf sign-extends the id, so 1 becomes 1L.
                Method getflag = c.getMethod("hasIccCard", new Class[] { long.class });
                flag = ((boolean) ((Boolean) getflag.invoke(telMan, new Object[]
                        { Long.valueOf(subId) })));
            } catch (Exception e1) {
                MmsLog.warn(TAG, "hasIccCard(long) does not exist");
            }
        }

        return flag;
    }

    /**
     * Always uses the int-parameter factory, whatever the platform level. Any failure gives null,
     * so callers must check before sending.
     */
    public static SmsManager getSmsManagerForSubscriptionId(int subId) {
        MmsLog.debug(TAG, "SmsManager_getSmsManagerForSubscriptionId");

        SmsManager smsManager = null;
        try {
            Class<?> args[] = new Class[] {
                    int.class
                        };

            Method method = Class.forName("android.telephony.SmsManager").getDeclaredMethod("getSmsManagerForSubscriptionId",
                    args);
            // The receiver is null because the factory is static; subId is boxed to Integer and
            // unboxed by invoke to match int.
            smsManager = (SmsManager) method.invoke(null, subId);
        } catch (Exception e) {
            MmsLog.error(TAG, "SmsManager_getSmsManagerForSubscriptionId, \n", e);
        }
        return smsManager;
    }

    /**
     * Returns -1 when the lookup or the call fails.
     */
    public static int getPhoneId(int subId) {
        MmsLog.debug(TAG, "SubscriptionManager_getPhoneId");

        int phoneId = -1;
        try {
            Class<?> args[] = MmsApp.isAndroidLollipop() ? (new Class[] {
                    long.class
                        })
                            : (new Class[] {
                                int.class
                            });

            Method method = Class.forName("android.telephony.SubscriptionManager").getDeclaredMethod("getPhoneId", args);
            // subId is passed as an Integer even when the parameter is long; Method.invoke unboxes
            // and widens it, so both forms match. The result is cast through Integer, so any other
            // return type lands in the catch and yields -1.
            phoneId = (int) method.invoke(null, subId);
        } catch (Exception e) {
            MmsLog.error(TAG, "SubscriptionManager_getPhoneId, \n", e);
        }
        return phoneId;
    }

    /**
     * Takes the first element of the array that getSubId(slot) returns. For example, a result of
     * {3L} on Lollipop becomes 3. A null or empty array throws inside the try and gives -1.
     */
    public static int getSubId(int slotId) {
        int subId = -1;
        try {
            Class<?> args[] = new Class[] {
                    int.class
                        };

            Method method = Class.forName("android.telephony.SubscriptionManager").getDeclaredMethod("getSubId", args);

            Object result = method.invoke(null, slotId);
            if (MmsApp.isAndroidLollipop()) {
                subId = (int) ((long[]) result)[0];
            } else {
                subId = ((int[]) result)[0];
            }
        } catch (Exception e) {
            MmsLog.error(TAG, "SubscriptionManager_getSubId, \n", e);
        }
        return subId;
    }

    /**
     * Defaults to CALL_STATE_IDLE, so a failed lookup reports that no call is in progress.
     */
    public static int getCallState(TelephonyManager telMan, int subId) {
        MmsLog.debug(TAG, "TelephonyManager_getCallState");

        int callState = TelephonyManager.CALL_STATE_IDLE;
        try {
            Class<?> args[] = MmsApp.isAndroidLollipop() ? (new Class[] {
                    long.class
                        })
                            : (new Class[] {
                                int.class
                            });

            // getDeclaredMethod looks only at the runtime class itself, not at its superclasses,
            // so a method the runtime class inherits instead of declaring is not found and the
            // result stays idle.
            Method method = Class.forName(telMan.getClass().getName()).getDeclaredMethod("getCallState", args);
            callState = (Integer) method.invoke(telMan, subId);
        } catch (Exception e) {
            MmsLog.error(TAG, "TelephonyManager_getCallState, \n", e);
        }
        return callState;
    }

    /**
     * Always looks up the long-parameter form, whatever the platform level. Failures are only
     * logged, so the caller cannot tell whether the default changed.
     */
    public static void setDefaultSmsSubId(long subId) {
        MmsLog.debug(TAG, "SubscriptionManager_setDefaultSmsSubId subId= " + subId);

        try {
            Class<?> args[] = new Class[] {
                    long.class
                        };

            Method method = Class.forName("android.telephony.SubscriptionManager").getDeclaredMethod("setDefaultSmsSubId", args);
            // The long argument is boxed as Long and passed to the static method with a null
            // receiver.
            method.invoke(null, subId);
        } catch (Exception e) {
            MmsLog.error(TAG, "SubscriptionManager_setDefaultSmsSubId, \n", e);
        }
    }

    /**
     * Returns -1 when the method is missing or its result has a different type than expected.
     */
    public static int getDefaultDataSubId() {
        MmsLog.debug(TAG, "SubscriptionManager_getDefaultDataSubId");

        int dataSubId = -1;
        try {
            Class<?> args[] = new Class[] {};

            Method method = Class.forName("android.telephony.SubscriptionManager").getDeclaredMethod("getDefaultDataSubId", args);

            Object result = method.invoke(null);
            if (MmsApp.isAndroidLollipop()) {
                // On Lollipop the result must be a Long and is narrowed to int, so 2L becomes 2;
                // otherwise it must be an Integer. A mismatch throws ClassCastException into the
                // catch.
                dataSubId = (int) (long) (Long) result;
            } else {
                dataSubId = (int) (Integer) result;
            }
        } catch (Exception e) {
            MmsLog.error(TAG, "SubscriptionManager_getDefaultDataSubId, \n", e);
        }
        return dataSubId;
    }

    /**
     * Same lookup and unboxing as getDefaultDataSubId, for the default SMS subscription.
     */
    public static int getDefaultSmsSubId() {
        MmsLog.debug(TAG, "SubscriptionManager_getDefaultSmsSubId");

        int smsSubId = -1;
        try {
            Class<?> args[] = new Class[] {};

            Method method = Class.forName("android.telephony.SubscriptionManager").getDeclaredMethod("getDefaultSmsSubId", args);

            Object result = method.invoke(null);
            if (MmsApp.isAndroidLollipop()) {
                smsSubId = (int) (long) (Long) result;
            } else {
                smsSubId = (int) (Integer) result;
            }
        } catch (Exception e) {
            MmsLog.error(TAG, "SubscriptionManager_getDefaultSmsSubId, \n", e);
        }
        return smsSubId;
    }

    /**
     * Same lookup and unboxing as getDefaultDataSubId, for the overall default subscription.
     */
    public static int getDefaultSubId() {
        MmsLog.debug(TAG, "SubscriptionManager_getDefaultSubId");

        int defaultSubId = -1;
        try {
            Class<?> args[] = new Class[] {};

            Method method = Class.forName("android.telephony.SubscriptionManager").getDeclaredMethod("getDefaultSubId", args);

            Object result = method.invoke(null);
            if (MmsApp.isAndroidLollipop()) {
                defaultSubId = (int) (long) (Long) result;
            } else {
                defaultSubId = (int) (Integer) result;
            }
        } catch (Exception e) {
            MmsLog.error(TAG, "SubscriptionManager_getDefaultSubId, \n", e);
        }
        return defaultSubId;
    }

    /**
     * Both branches unbox an Integer, so the phone index is read as int on every platform level;
     * -1 on failure.
     */
    public static int getDefaultSmsPhoneId() {
        MmsLog.debug(TAG, "SubscriptionManager_getDefaultSmsPhoneId");

        int phoneId = -1;
        try {
            Class<?> args[] = new Class[] {};

            Method method = Class.forName("android.telephony.SubscriptionManager").getDeclaredMethod("getDefaultSmsPhoneId",
                    args);

            Object result = method.invoke(null);
            if (MmsApp.isAndroidLollipop()) {
                phoneId = (int) (Integer) result;
            } else {
                phoneId = (int) (Integer) result;
            }
        } catch (Exception e) {
            MmsLog.error(TAG, "SubscriptionManager_getDefaultSubId, \n", e);
        }
        return phoneId;
    }

    /**
     * Uses getMethod, so a public getSubId that the message's class inherits is found too. The
     * result is unboxed as Long on Lollipop and as Integer otherwise, and is -1 on failure.
     */
    public static int getSubId(SmsMessage smsMessage) {
        MmsLog.debug(TAG, "SmsMessage_getSubId");

        int subId = -1;
        try {
            Class<?> args[] = new Class[] {};

            Method method = Class.forName(smsMessage.getClass().getName()).getMethod("getSubId", args);

            Object result = method.invoke(smsMessage);
            if (MmsApp.isAndroidLollipop()) {
                subId = (int) (long) (Long) result;
            } else {
                subId = (int) (Integer) result;
            }
        } catch (Exception e) {
            MmsLog.error(TAG, "SmsMessage_getSubId, \n", e);
        }
        return subId;
    }

    /**
     * The first parameter type follows the platform check, while subId is always passed as an
     * Integer and widened by invoke when the parameter is long. date is a boxed Long and is passed
     * through as is.
     */
    public static Uri addMessageToUri(int subId, ContentResolver resolver, Uri uri, String address, String body, String subject,
            Long date, boolean read, boolean deliveryReport, long threadId) {
        try {
            Class<?> args[] = MmsApp.isAndroidLollipop() ? (new Class[] {
                    long.class,
                    ContentResolver.class,
                    Uri.class,
                    String.class,
                    String.class,
                    String.class,
                    Long.class,
                    boolean.class,
                    boolean.class,
                    long.class
                        })
                            : (new Class[] {
                                int.class,
                                ContentResolver.class,
                                Uri.class,
                                String.class,
                                String.class,
                                String.class,
                                Long.class,
                                boolean.class,
                                boolean.class,
                                long.class
                            });

            // Telephony$Sms is the binary name of the nested Sms class, which Class.forName
            // requires instead of the dotted source form.
            Method method = Class.forName("android.provider.Telephony$Sms").getDeclaredMethod("addMessageToUri", args);
            // Returns whatever Uri the provider method gives back; any reflection failure gives
            // null instead.
            return (Uri) method.invoke(null, subId, resolver, uri, address, body, subject, date, read, deliveryReport, threadId);
        } catch (Exception e) {
            MmsLog.error(TAG, "android_provider_Telephony_Sms_addMessageToUri, \n", e);
        }
        return null;
    }

    /**
     * Same int/long parameter switch as addMessageToUri, aimed at the nested Sms$Sent class; null
     * on any failure.
     */
    public static Uri addSentMessage(int subId, ContentResolver contentResolver, String address, String body, String subject,
            Long date) {
        try {
            Class<?> args[] = MmsApp.isAndroidLollipop() ? (new Class[] {
                    long.class,
                    ContentResolver.class,
                    String.class,
                    String.class,
                    String.class,
                    Long.class
                        })
                            : (new Class[] {
                                int.class,
                                ContentResolver.class,
                                String.class,
                                String.class,
                                String.class,
                                Long.class
                            });

            Method method = Class.forName("android.provider.Telephony$Sms$Sent").getDeclaredMethod("addMessage", args);
            return (Uri) method.invoke(null, subId, contentResolver, address, body, subject, date);
        } catch (Exception e) {
            MmsLog.error(TAG, "android_provider_Telephony_Sms_Sent_addMessage, \n", e);
        }
        return null;
    }

    /**
     * Same pattern as addSentMessage for the nested Sms$Inbox class, with read passed through as a
     * boolean; null on any failure.
     */
    public static Uri addInboxMessage(int subId, ContentResolver contentResolver, String address, String body, String subject,
            Long date, boolean read) {
        try {
            Class<?> args[] = MmsApp.isAndroidLollipop() ? (new Class[] {
                    long.class,
                    ContentResolver.class,
                    String.class,
                    String.class,
                    String.class,
                    Long.class,
                    boolean.class
                        })
                            : (new Class[] {
                                int.class,
                                ContentResolver.class,
                                String.class,
                                String.class,
                                String.class,
                                Long.class,
                                boolean.class
                            });

            Method method = Class.forName("android.provider.Telephony$Sms$Inbox").getDeclaredMethod("addMessage", args);
            return (Uri) method.invoke(null, subId, contentResolver, address, body, subject, date, read);
        } catch (Exception e) {
            MmsLog.error(TAG, "android_provider_Telephony_Sms_Inbox_addMessage, \n", e);
        }
        return null;
    }

    /**
     * Builds the parser through its public byte[] constructor; a missing or inaccessible
     * constructor, or an exception it throws, yields null.
     */
    public static PduParser newPduParser(byte[] data) {
        MmsLog.debug(TAG, "PduParser_constructor");

        PduParser pduParser = null;
        try {
            Class<?>[] args = new Class[] { byte[].class };
            Class<?> _class = Class.forName("com.google.android.mms.pdu.PduParser");
            // data is a byte[], not an Object[], so newInstance wraps it as the single constructor
            // argument instead of spreading it.
            pduParser = (PduParser) _class.getConstructor(args).newInstance(data);
        } catch (Exception e) {
            MmsLog.error(TAG, "PduParser_constructor, \n", e);
        }
        return pduParser;
    }

    /**
     * Looks up the int or long form by platform level on the runtime class only, and returns null
     * on any reflection failure.
     */
    public static String getSubscriberId(TelephonyManager telMan, int subId) {
        MmsLog.debug(TAG, "TelephonyManager_getSubscriberId");
        try {
            Class<?> args[] = MmsApp.isAndroidLollipop() ? (new Class[] {
                    long.class
                        })
                            : (new Class[] {
                                int.class
                            });

            Method method = Class.forName(telMan.getClass().getName()).getDeclaredMethod("getSubscriberId", args);
            return (String) method.invoke(telMan, subId);
        } catch (Exception e) {
            MmsLog.error(TAG, "TelephonyManager_getSubscriberId, \n", e);
        }
        return null;
    }

    /**
     * Reads a platform property through the static get(key, default). When the class or method is
     * unavailable, the caller's default is returned unchanged.
     */
    public static String getSystemProperty(String systemProperty, String defaultValue) {
        String value = defaultValue;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Object obj = null; // get is static; the constructor is private on current platforms
            Method get = c.getMethod("get", new Class[] { String.class, String.class });
            String result = (String) get.invoke(obj, new Object[] { systemProperty, defaultValue });
            value = result;

        } catch (Exception e) {
            // Only the exception's text is logged, at warn level, and value still holds the
            // default.
            MmsLog.warn(TAG, "" + e);
        }
        return value;
    }

    /**
     * Looks the method up on the SmsManager's runtime class. The cast checks only that the result
     * is an ArrayList; the element type is not checked at run time. Any failure gives null.
     */
    public static ArrayList<SmsMessage> getAllMessagesFromIcc(SmsManager smsManager) {
        MmsLog.debug(TAG, "SmsManager_getAllMessagesFromIcc");

        ArrayList<SmsMessage> smsMessages = null;
        try {
            Method method = Class.forName(smsManager.getClass().getName()).getDeclaredMethod("getAllMessagesFromIcc");
            Object result = method.invoke(smsManager);
            smsMessages = (ArrayList<SmsMessage>) result;
        } catch (Exception e) {
            MmsLog.error(TAG, "SmsManager_getAllMessagesFromIcc, \n", e);
        }
        return smsMessages;
    }
}
