package com.hs.frmwk.web.encoding;

import java.security.InvalidParameterException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 패스워드를 여러번 복호화할 수 있도록 하는 암호화 방법.
 */
public class Cipher01 {

  private static final String DELIMETER = ".";
  private static final byte[] key = ("<SECRET_KEY>").getBytes();
  private static SecretKeySpec specKey;
  private static Cipher cipherinstance;
  static {
    specKey = null;
    cipherinstance = null;
    try {
      specKey = new SecretKeySpec(key, "Blowfish");
      cipherinstance = Cipher.getInstance("Blowfish");
    } catch (Exception e) {
      System.err.println(e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Encrypt with Blowfish
   */
  public static synchronized String encrypt0(String source) throws Exception {
    cipherinstance.init(Cipher.ENCRYPT_MODE, specKey);
    byte[] cryptedbytes = cipherinstance.doFinal(source.getBytes());
    return Base64SE.encode(cryptedbytes);
  }

  /**
   * Decrypt with Blowfish
   */
  public static synchronized String decrypt0(String source) throws Exception {
    cipherinstance.init(Cipher.DECRYPT_MODE, specKey);
    byte[] decryptedbytes = cipherinstance.doFinal(Base64SE.decode(source));
    return new String(decryptedbytes);
  }

  /**
   * 임의의 key를 이용하여 암호화 한다. Encrypt with Blowfish
   */
  private static String encrypt0(byte key[], String source) throws Exception {
    SecretKeySpec sk = new SecretKeySpec(key, "Blowfish");
    Cipher cp = Cipher.getInstance("Blowfish");
    cp.init(Cipher.ENCRYPT_MODE, sk);
    byte[] cryptedbytes = cp.doFinal(source.getBytes());
    return Base64SE.encode(cryptedbytes);
  }

  /**
   * 임의의 key를 이용하여 복호화 한다. Decrypt with Blowfish
   */
  private static String decrypt0(byte key[], String source) throws Exception {
    SecretKeySpec sk = new SecretKeySpec(key, "Blowfish");
    Cipher cp = Cipher.getInstance("Blowfish");
    cp.init(Cipher.DECRYPT_MODE, sk);
    byte[] decryptedbytes = cp.doFinal(Base64SE.decode(source));
    return new String(decryptedbytes);
  }

  /**
   * 입력 Source를 암호화 하여 반환한다.
   * 
   * @param source 입력 String
   * @return 암호화된 데이터
   * @throws InvalidParameterException
   */
  public static String encrypt(String source) throws InvalidParameterException {
    try {
      return encrypt2(encrypt0(source));
    } catch (Exception e) {
      throw new InvalidParameterException();
    }
  }

  /**
   * 현재 시각을 key로 하여 한번 더 암호화한다.
   * 
   * @param source 입력 String
   * @return encrypt0의 결과값을 다시 한번 encrypt0에 넣는다. 이때 key를 별도로 추출한다.
   * @throws InvalidParameterException
   */
  public static String encrypt2(String source) throws InvalidParameterException {
    try {
      StringBuffer sb = new StringBuffer(40);
      String timestamp = String.valueOf(System.currentTimeMillis());
      sb.append(timestamp).append(DELIMETER);
      sb.append(encrypt0(timestamp.getBytes(), source));
      return Base64SE.encode(sb.toString().getBytes());
    } catch (Exception e) {
      throw new InvalidParameterException();
    }
  }

  /**
   * encrypt2의 time 값의 유효성을 차이값이 오차 시간인 약 14시간 이내인지 판단한다.
   * 
   * @param timestamp 판단할 시간.
   * @return 오차시간 이내면 true, 이외면 false
   */
  private static boolean isValidRange(long timestamp) {
    return Math.abs(System.currentTimeMillis() - timestamp) < 1800000 * 28;
  }

  /**
   * encrypt로 암호화한 데이터를 다시 복호화한다.
   * 
   * @param source
   */
  public static String decrypt(String source) throws InvalidParameterException {
    return decrypt(source, true);
  }

  /**
   * encrypt로 암호화한 데이터를 다시 복호화한다.
   * 
   * @param source 복호화할 문자열
   * @param checkValidTimeRange 입력된 source값의 시간 유효성을 검사한다.
   * @return String 디코드된 값.
   */
  public static String decrypt(String source, boolean checkValidTimeRange) throws InvalidParameterException {
    try {
      String decodedStr = new String(Base64SE.decode(source));
      int position = decodedStr.indexOf(DELIMETER);
      String timestamp = decodedStr.substring(0, position);
      if (checkValidTimeRange && !isValidRange(Long.parseLong(timestamp))) {
        throw new InvalidParameterException("Invalid timestamp");
      }
      String data = decodedStr.substring(position + 1);
      return decrypt0(decrypt0(timestamp.getBytes(), data));
    } catch (Exception e) {
      throw new InvalidParameterException();
    }
  }

  /**
   * for testing console.
   * 
   * @param args
   */
  public static void main(String[] args) throws Exception {
    try {
      if (args.length < 3) {
        System.out.println("Usage: " + args[0]
            + " [OPTIONS]\n\n"
            + "Options:\n"
            + "\t--help Print this help.\n"
            + "\t--pass Password to encrypt.");
        System.exit(1);
      }

      String outString = "";
      if ("--pass".equalsIgnoreCase(args[1])) {
        outString = encrypt0(args[2]);
      } else {
        System.out.println("Usage: " + args[0]
            + " [OPTIONS]\n\n"
            + "Options:\n"
            + "\t--help Print this help.\n"
            + "\t--pass Password to encrypt.");
        System.exit(1);
      }

      System.out.println("Encrypting password: " + args[2] + "\n" + "Encrypted password: " + outString);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
