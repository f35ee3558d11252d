/*
 * Decodes RFC 2047 encoded words of the form "=?charset?Q|B?text?=" found in mail header text, and
 * maps MIME charset names to Java charset names. getDecodedText splits the input on newlines and
 * passes each line to getDecodedString. getDecodedString copies plain text, decodes each encoded
 * word with a quoted-printable or MIME Base64 decoder, and builds the String with the charset from
 * getMimeCharSet2JavaCharSet. For example, "Re: =?UTF-8?B?SGk=?=" becomes "Re: Hi".
 */
package com.hs.frmwk.util.mime;

import java.util.Base64;
import java.util.StringTokenizer;

/**
 * <p>RFC822에 정의된 Mail 전송시 사용하는 방식의 문자열을 변경하는 Util</p>
 */
public class MIMEStringConvert {

    /**
     * Matches ignore case. Any name containing "ks_c_5601", such as "ks_c_5601-1987", maps to
     * EUC_KR. A null or unlisted name falls back to the platform default from file.encoding.
     */
    public static String getMimeCharSet2JavaCharSet(String szMimeCharSet) {

        if (szMimeCharSet == null) {
            return System.getProperty("file.encoding");
        }

        if (szMimeCharSet.equalsIgnoreCase("EUC-KR")) {
            return "EUC_KR";
        } else if (szMimeCharSet.equalsIgnoreCase("ISO-8859-1")) {
            return "ISO8859_1";
        } else if (szMimeCharSet.toLowerCase().indexOf("ks_c_5601") > -1) {
            return "EUC_KR";
        } else if (szMimeCharSet.equalsIgnoreCase("ISO-2022-KR")) {
            return "ISO2022KR";
        } else if (szMimeCharSet.equalsIgnoreCase("ISO-2022-JP")) {
            return "ISO2022JP";
        } else if (szMimeCharSet.equalsIgnoreCase("Shift_JIS")) {
            return "SJIS";
        } else if (szMimeCharSet.equalsIgnoreCase("UTF-8")) {
            return "UTF8";
        }
        return System.getProperty("file.encoding");
    }

    public static String getDecodedText(String szEncodedText) throws Exception {
        String szDecodedText = "";
        // The tokenizer drops the newline delimiters and empty lines, so decoded lines are joined
        // with no separator.
        java.util.StringTokenizer st = new java.util.StringTokenizer(szEncodedText, "\n");

        while (st.hasMoreTokens()) {
            szDecodedText = szDecodedText + getDecodedString((String) st.nextToken());
        }

        // The result here is never null. This catches a blank result, for example input "\n\n",
        // and returns the original text instead.
        if (szDecodedText == null || szDecodedText.trim().length() == 0) {
            szDecodedText = szEncodedText;
        }
        return szDecodedText;
    }

    public static String getDecodedString(String szEncodedText) throws Exception {

        int i = szEncodedText.indexOf("=?");
        if (i == -1)
            return szEncodedText;
        // Text before the first "=?" is copied unchanged.
        StringBuffer sb = new StringBuffer(szEncodedText.substring(0, i));

        int lastj = 0;
        int j = szEncodedText.indexOf("?=", i + 2);

        for (; i != -1 && j != -1; i = szEncodedText.indexOf("=?", j + 2), j = szEncodedText.indexOf("?=", i + 2)) {
            int tmp = szEncodedText.indexOf("?", i + 2);
            // Move past the charset and encoding fields before looking for the closing "?=".
            // Otherwise a Q payload that starts with "=", as in "?Q?=EA", would be taken as the
            // end of the word.
            tmp = szEncodedText.indexOf("?", tmp + 1);
            if (tmp == -1) {
                break;
            } else {
                j = szEncodedText.indexOf("?=", tmp + 1);
                if (j == -1) {
                    break;
                }

                // Text between two encoded words is kept only if it is not all whitespace, which
                // RFC 2047 says to ignore. lastj is 0 only for the first word, whose prefix was
                // already added above.
                if (lastj != 0) {
                    String interStr = szEncodedText.substring(lastj, i);
                    if (interStr.trim().length() != 0)
                        sb.append(interStr);
                }

                String szSubject = szEncodedText.substring(i, j + 2);
                StringTokenizer st = new StringTokenizer(szSubject, "?");

                // A well-formed word splits into five tokens: "=", charset, encoding, payload,
                // "=". Any other count, or an encoding letter other than Q or B, appends nothing
                // for this word, but lastj still moves past it.
                if (st.countTokens() == 5) {
                    Object o = null;
                    st.nextToken();
                    String szCharset = st.nextToken();
                    String szTmp = st.nextToken();
                    if ("Q".equalsIgnoreCase(szTmp)) {
                        o = new QPDecoder();
                    } else if ("B".equalsIgnoreCase(szTmp)) {
                        o = Base64.getMimeDecoder();
                    }

                    if (o != null) {
                        try {
                            String token = st.nextToken();
                            // In Q encoding "_" stands for a space, so it is rewritten as "=20"
                            // before quoted-printable decoding.
                            byte[] b = o instanceof QPDecoder ? ((QPDecoder)o).decodeBuffer(token.replace("_", "=20")) : ((Base64.Decoder)o).decode(token);
                            sb.append(new String(b, getMimeCharSet2JavaCharSet(szCharset)));
                        } catch (Exception e) {
                            // On bad data or an unknown charset, scanning stops; the text from
                            // lastj onward is then appended undecoded.
                            break;
                        }
                    }
                }
            }
            lastj = j + 2;
        }

        // Appends the text after the last processed word, for example " there" in
        // "=?UTF-8?B?SGk=?= there".
        sb.append(szEncodedText.substring(lastj));
        return sb.toString();
    }
}
