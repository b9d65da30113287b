/*
 * Stand-in for the Android vCard library (com.android.vcard): a small vCard 2.1 / 3.0 reader.
 * It unfolds lines, decodes quoted-printable values in their CHARSET (UTF-8 by default), splits
 * "GROUP.NAME;PARAMS:VALUE" and the structured values at unescaped ';', and gives each
 * BEGIN:VCARD .. END:VCARD block to its interpreters as one VCardEntry.
 */
package com.android.vcard;

import com.android.vcard.exception.VCardException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class VCardParser_V21 {
    private final List<VCardEntryConstructor> mInterpreters = new ArrayList<VCardEntryConstructor>();

    public void addInterpreter(VCardEntryConstructor interpreter) {
        mInterpreters.add(interpreter);
    }

    public void parse(InputStream is) throws IOException, VCardException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = is.read(buf)) > 0; ) bytes.write(buf, 0, n);
        // Latin-1 keeps every byte as one char, so the charset of each value can be applied later.
        String[] lines = bytes.toString("ISO-8859-1").split("\r\n|\r|\n");
        List<String> logical = new ArrayList<String>();
        for (String line : lines) {
            int last = logical.size() - 1;
            if (last >= 0 && (line.startsWith(" ") || line.startsWith("\t"))) {
                logical.set(last, logical.get(last) + line.substring(1));
            } else if (last >= 0 && logical.get(last).endsWith("=")
                    && logical.get(last).toUpperCase(Locale.US).contains("QUOTED-PRINTABLE")) {
                logical.set(last, logical.get(last).substring(0, logical.get(last).length() - 1) + line);
            } else if (line.length() > 0) {
                logical.add(line);
            }
        }
        for (VCardEntryConstructor interpreter : mInterpreters) interpreter.onStart();
        VCardEntry entry = null;
        int depth = 0;
        for (String line : logical) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String[] head = line.substring(0, colon).split(";");
            String name = head[0].substring(head[0].indexOf('.') + 1).toUpperCase(Locale.US);
            String value = line.substring(colon + 1);
            if (name.equals("BEGIN") && value.trim().equalsIgnoreCase("VCARD")) {
                if (depth++ == 0) entry = new VCardEntry();
            } else if (name.equals("END") && value.trim().equalsIgnoreCase("VCARD")) {
                if (depth == 0) throw new VCardException("END:VCARD without BEGIN:VCARD");
                if (--depth == 0) {
                    for (VCardEntryConstructor interpreter : mInterpreters) interpreter.onEntry(entry);
                }
            } else if (depth == 1) {
                Set<String> types = new HashSet<String>();
                String charset = "UTF-8";
                boolean qp = false;
                for (int i = 1; i < head.length; i++) {
                    String p = head[i].toUpperCase(Locale.US);
                    if (p.startsWith("CHARSET=")) charset = head[i].substring(8);
                    else if (p.equals("QUOTED-PRINTABLE") || p.equals("ENCODING=QUOTED-PRINTABLE")) qp = true;
                    else for (String t : p.substring(p.indexOf('=') + 1).split(",")) types.add(t);
                }
                entry.addProperty(name, types, split(decode(value, qp, charset)));
            }
        }
        if (depth != 0) throw new VCardException("vCard without END:VCARD");
        for (VCardEntryConstructor interpreter : mInterpreters) interpreter.onEnd();
    }

    private static String decode(String value, boolean qp, String charset) {
        byte[] raw = value.getBytes(StandardCharsets.ISO_8859_1);
        if (qp) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < raw.length; i++) {
                if (raw[i] == '=' && i + 2 < raw.length) {
                    out.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
                    i += 2;
                } else {
                    out.write(raw[i]);
                }
            }
            raw = out.toByteArray();
        }
        return new String(raw, Charset.isSupported(charset) ? Charset.forName(charset) : StandardCharsets.UTF_8);
    }

    /** Splits at ';' that no backslash escapes and undoes the escapes. */
    private static List<String> split(String value) {
        List<String> parts = new ArrayList<String>();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char n = value.charAt(++i);
                b.append(n == 'n' || n == 'N' ? '\n' : n);
            } else if (c == ';') {
                parts.add(b.toString());
                b.setLength(0);
            } else {
                b.append(c);
            }
        }
        parts.add(b.toString());
        return parts;
    }
}
