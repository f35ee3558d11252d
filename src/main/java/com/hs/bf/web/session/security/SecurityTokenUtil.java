/*
 * Obscures strings by XOR-ing their bytes with a repeating key and Base64-encoding the result, and
 * reverses this in decrypt. Because XOR undoes itself, decrypt(encrypt(s, k), k) returns s when
 * both sides use the same key and default charset. The String wrappers use the class key and turn
 * a null result into an empty string.
 */
package com.hs.bf.web.session.security;

import com.hs.frmwk.web.encoding.Base64SE;

public class SecurityTokenUtil {

    final static String key = "SECURITY_TOKEN_KEY_PLACEHOLDER";

    public static String encrypt(String string, String key) {
        String result = null;

        if (null != string) {
            byte[] value = string.getBytes();
            byte[] retValue = string.getBytes();
            byte[] keyBytes = key.getBytes();

            int kLen = keyBytes.length;
            int vLen = value.length;

            for (int v = 0, k = 0; v < vLen; v++) {
                // The key repeats: with a 5-byte value and a 3-byte key, value bytes 0 to 4 use
                // key bytes 0, 1, 2, 0, 1.
                retValue[v] = (byte) (value[v] ^ keyBytes[k]);
                k = k + 1 < kLen ? k + 1 : 0;
            }

            result = Base64SE.encode(retValue);
        }

        return result;
    }

    public static String decrypt(String string, String key) {
        String result = null;

        if (null != string) {
            // Both arrays hold the decoded bytes; retValue is overwritten in place with the XOR
            // result.
            byte[] value = Base64SE.decode(string);
            byte[] retValue = Base64SE.decode(string);
            byte[] keyBytes = key.getBytes();

            int kLen = keyBytes.length;
            int vLen = value.length;

            for (int v = 0, k = 0; v < vLen; v++) {
                retValue[v] = (byte) (value[v] ^ keyBytes[k]);
                k = (k + 1) < kLen ? k + 1 : 0;
            }

            // Builds the text with the platform default charset, matching the getBytes() call in
            // encrypt.
            result = new String(retValue);
        }

        return result;
    }

    public static String encryptString(String string) {
        // A null input gives "" instead of null.
        String result = encrypt(string, key);

        return null != result ? result : "";
    }

    public static String decryptString(String string) {
        String result = decrypt(string, key);

        return null != result ? result : "";
    }
}
