/*
 * Parses vCard 2.1 bytes into VCardEntry objects. The parser feeds an entry constructor, which
 * hands each finished entry to a VcardEntryCollector whose list is returned.
 */
package com.android.mms.data;

import android.accounts.Account;

import com.android.vcard.VCardEntry;
import com.android.vcard.VCardEntryConstructor;
import com.android.vcard.VCardParser_V21;
import com.android.vcard.exception.VCardException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class VcardContactParser {
	private VCardParser_V21 parser;
    private VCardEntryConstructor entryInterpreter;
	VcardEntryCollector collector;
	final WorkingMessage draftController;

    public VcardContactParser(WorkingMessage this$0, Account account) {
		super();
		draftController = this$0;
        parser = new VCardParser_V21();
        collector = new VcardEntryCollector(this$0);
        // vCard type flags (0xC0000000)
        entryInterpreter = new VCardEntryConstructor(-1073741824, account);
        entryInterpreter.addEntryHandler(collector);
        parser.addInterpreter(entryInterpreter);
    }
	
    /**
     * Parse errors are printed and swallowed, so the result holds whatever entries were finished
     * before the failure, possibly none. The collector is never reset, so a second call returns
     * the entries of both calls in one list.
     */
    public ArrayList<VCardEntry> parseContacts(byte[] source){
        ByteArrayInputStream inStream = new ByteArrayInputStream(source);
		
        // parse the input stream
        try {
            parser.parse(inStream);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (VCardException e) {
			e.printStackTrace();
        }
        
        // get result entries
        return collector.getEntries();
    }
}
