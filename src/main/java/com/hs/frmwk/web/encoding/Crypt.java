/*
 * XORs each byte of a string, in the platform default charset, with the key's bytes, reusing the
 * key from its start when it runs out, then Base64-encodes the result. XORDecrypt undoes this
 * because XOR with the same key bytes restores the input, and encrypt and decrypt pass the shared
 * defaultKey.
 */
package com.hs.frmwk.web.encoding;

public class Crypt {

    private static String defaultKey = "";

    public static String XOREncrypt(String string, String key) {

        byte[] value = string.getBytes();
        byte[] retValue = string.getBytes();
        byte[] keyBytes = key.getBytes();
        int kLen = keyBytes.length;
        int vLen = value.length;

        for (int i = 0, keyIndex = 0; i < vLen; i++) {
            retValue[i] = (byte) (value[i] ^ keyBytes[keyIndex]);
            // Wraps the key position, so a 3-byte key is used at positions 0,1,2,0,1,2 and so on
            // along the value.
            keyIndex = ++keyIndex < kLen ? keyIndex : 0;
        }
        return Base64.encode(retValue);
    }

    public static String XORDecrypt(String string, String key) {
        byte[] value = Base64.decode(string);
        byte[] retValue = Base64.decode(string);
        byte[] keyBytes = key.getBytes();
        int kLen = keyBytes.length;
        int vLen = value.length;

        for (int i = 0, keyIndex = 0; i < vLen; i++) {
            retValue[i] = (byte) (value[i] ^ keyBytes[keyIndex]);
            keyIndex = ++keyIndex < kLen ? keyIndex : 0;
        }
        return new String(retValue);
    }

    public static String encrypt(String string) {

        return XOREncrypt(string, defaultKey);
    }

    public static String decrypt(String string) {

        return XORDecrypt(string, defaultKey);
    }
}
