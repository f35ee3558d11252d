package com.hs.frmwk.web.encoding;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;

/**
 * 페이지에서 CryptoJS 의 <code>CryptoJS.AES.encrypt(text, passphrase)</code> 로 암호화한 값을 푼다.
 * 값은 OpenSSL 형식 ("Salted__" + 8 바이트 salt + 암호문) 의 Base64 이고, 키와 IV 는 passphrase 와
 * salt 에서 EVP_BytesToKey (MD5) 로 만든 AES-256-CBC 의 것이다. passphrase 는 요청의 세션 id 이다.
 */
public class CryptoJs {

	private static final byte[] SALTED = "Salted__".getBytes(StandardCharsets.US_ASCII);

	public static String decrypt(HttpServletRequest request, String encrypted) throws Exception {
		byte[] data = Base64SE.decode(encrypted);
		if (data.length < 16 || !Arrays.equals(SALTED, Arrays.copyOf(data, 8))) {
			throw new IllegalArgumentException("Not an OpenSSL salted value");
		}
		byte[] salt = Arrays.copyOfRange(data, 8, 16);
		byte[] password = request.getSession().getId().getBytes(StandardCharsets.UTF_8);

		// EVP_BytesToKey: D_i = MD5(D_(i-1) || password || salt), key = 32 bytes, iv = 16 bytes
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] keyAndIv = new byte[48];
		byte[] block = new byte[0];
		for (int filled = 0; filled < keyAndIv.length; filled += block.length) {
			md5.update(block);
			md5.update(password);
			md5.update(salt);
			block = md5.digest();
			System.arraycopy(block, 0, keyAndIv, filled, Math.min(block.length, keyAndIv.length - filled));
		}

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyAndIv, 0, 32, "AES"), new IvParameterSpec(keyAndIv, 32, 16));
		return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
	}
}
