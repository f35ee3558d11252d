package com.hs.frmwk.web.encoding;

import com.hs.bf.web.beans.HWSessionInfo;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpSession;

/**
 * 기타 문자열에서 사용할 크립. 키는 사용자가 지정한다.
 */
public class Cipher03 {

  /**
   * 기타 문자열을 암호화 해서 돌려준다.
   * 
   * @param session HWSessionInfo 를 가져와 Key 값 셋팅.
   * @param source 암호화 할 기타 문자열.
   */
  public static String encrypt(HttpSession session, String source) throws Exception {
    HWSessionInfo sessionInfo = (HWSessionInfo) session.getAttribute("hwSessionInfo");
    String key =  null;
    String returnStr = null;
    if (sessionInfo != null) {
      key = sessionInfo.get("KEY");
      if (key!=null && 1<key.length()) {
        returnStr = encrypt(source, key);
      }
    }
    return returnStr;
  }

  /**
   * 기타 문자열을 암호화 해서 돌려준다.
   * 
   * @param source 암호화 할 기타 문자열.
   * @param key 키!!
   */
  public static String encrypt(String source, String key) throws Exception {
    if (key.length() > 16)
      key = key.substring(0, 16);
    SecretKeySpec specKey = new SecretKeySpec(key.getBytes(), "Blowfish");
    Cipher cipherinstance = Cipher.getInstance("Blowfish");
    cipherinstance.init(Cipher.ENCRYPT_MODE, specKey);
    byte[] cryptedbytes = cipherinstance.doFinal(source.getBytes());
    return Base64SE.encode(cryptedbytes);
  }

  /**
   * 암호화 된 기타 문자열을 복호화 해서 돌려준다.
   * 
   * @param source 입력된 암호문
   * @param key 키!!
   */
  public static String decrypt(String source, String key) throws Exception {
    if (key.length() > 16)
      key = key.substring(0, 16);
    SecretKeySpec specKey = new SecretKeySpec(key.getBytes(), "Blowfish");
    Cipher cipherinstance = Cipher.getInstance("Blowfish");
    cipherinstance.init(Cipher.DECRYPT_MODE, specKey);
    byte[] decryptedbytes = cipherinstance.doFinal(Base64SE.decode(source));
    return new String(decryptedbytes);
  }
}
