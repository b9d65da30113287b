/*
 * Writes the owning sender's collected messages to a text file in the shared export directory,
 * named after the sender's title, with one line per message: timestamp, name, then body. It reads
 * the owner's messages, title and activity directly, so the list must be filled before run is
 * called. ConversationSender fills it from the cursor before handing this runnable to the progress
 * dialog.
 */
package com.android.mms.util;

import com.android.mms.ui.MessageUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

class ConversationFileWriter implements Runnable {

    final ConversationSender owner;

    ConversationFileWriter(ConversationSender sender) {
        owner = sender;
    }

    @Override
    public void run() {
        BufferedWriter output = null;
        try {
            // FileOutputStream opens without append, so an earlier export with the same title is
            // overwritten.
            File file = new File(ConversationSender.exportDir, owner.title + ".txt");
            output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            MmsLog.debug("ConversationSender", "asyncWriteSmsToFile(): file path: " + file);

            System.out.println("size=" + owner.messages.size());
            for(int i=0; i<owner.messages.size(); i ++) {
                ConversationMessage message = owner.messages.get(i);
                output.write(MessageUtils.formatTimeStamp(owner.mActivity, message.getDate()) + " - ");
                output.write(message.getName() + ": ");
                output.write(message.getBody());
                output.newLine();
            }
        } catch (IOException e) {
            MmsLog.error("ConversationSender", "asyncWriteSmsToFile(): IOException, fail to write file.", e);
        } finally {
            try {
                if(null != output)
                    output.close();
            } catch (IOException e) {
                MmsLog.error("ConversationSender", "asyncWriteSmsToFile(): IOException, fail to close file.", e);
            }
        }
    }

}
