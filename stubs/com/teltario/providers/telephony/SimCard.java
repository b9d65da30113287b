/*
 * Stand-in for the SIM cards behind the phone's SMS service (the host's ISms binder "isms", which
 * Robolectric does not provide). It keeps each card's SMS records, by the subscription a call
 * names, so SmsManager's ICC calls work: copyMessageToIcc stores a record, getAllMessagesFromIcc
 * reads them (so does content://sms/icc of TelephonyProvider, through the default SmsManager),
 * deleteMessageFromIcc frees one. The tests register it as
 * "isms" (ShadowServiceManager.addBinderService("isms", ISms.class, new SimCard().service())).
 */
package com.teltario.providers.telephony;

import android.os.Binder;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.SmsRawData;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimCard {
    /** EF_SMS record size; byte 0 is the status (0 = free), then SMSC and PDU, padded with 0xFF. */
    private static final int RECORD_LENGTH = 176;
    /** The records of each subscription's card. */
    private final Map<Integer, List<byte[]>> mCards = new HashMap<Integer, List<byte[]>>();

    /** The SMS service answering the ICC calls; the other calls get empty answers. */
    public ISms service() {
        final Binder binder = new Binder();
        ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder":
                            return binder;
                        case "getAllMessagesFromIccEfForSubscriber":
                            return records(card((Integer) args[0]));
                        case "copyMessageToIccEfForSubscriber":
                            return copy(card((Integer) args[0]), (Integer) args[2], (byte[]) args[3], (byte[]) args[4]);
                        case "updateMessageOnIccEfForSubscriber":
                            return update(card((Integer) args[0]), (Integer) args[2], (Integer) args[3], (byte[]) args[4]);
                        default:
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
                    }
                });
        binder.attachInterface(sms, ISms.class.getName());
        return sms;
    }

    private synchronized List<byte[]> card(int subId) {
        return mCards.computeIfAbsent(subId, id -> new ArrayList<byte[]>());
    }

    private synchronized List<SmsRawData> records(List<byte[]> records) {
        List<SmsRawData> list = new ArrayList<SmsRawData>();
        for (byte[] record : records) {
            list.add(new SmsRawData(record.clone()));
        }
        return list;
    }

    private static byte[] record(int status, byte[] pdu, byte[] smsc) {
        byte[] record = new byte[RECORD_LENGTH];
        Arrays.fill(record, (byte) 0xFF);
        record[0] = (byte) (status & 0x07);
        if (smsc == null || smsc.length == 0) {
            smsc = new byte[] { 0 };
        }
        System.arraycopy(smsc, 0, record, 1, smsc.length);
        System.arraycopy(pdu, 0, record, 1 + smsc.length, pdu.length);
        return record;
    }

    /** Takes the first free record, else appends one. */
    private synchronized boolean copy(List<byte[]> records, int status, byte[] pdu, byte[] smsc) {
        byte[] record = record(status, pdu, smsc);
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i)[0] == 0) {
                records.set(i, record);
                return true;
            }
        }
        return records.add(record);
    }

    /** index is 1-based as on the card; status 0 (free) deletes the record. */
    private synchronized boolean update(List<byte[]> records, int index, int status, byte[] pdu) {
        if (index < 1 || index > records.size()) {
            return false;
        }
        records.set(index - 1, status == 0 ? new byte[RECORD_LENGTH] : record(status, pdu, null));
        return true;
    }
}
