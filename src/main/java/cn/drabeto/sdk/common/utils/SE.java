/*
 * Encrypts and decrypts bytes with AES, using one shared pair of Cipher objects built from a fixed
 * key string, and wraps them in Base64 string helpers. getInstance creates the single instance on
 * first use, and init prepares both ciphers at that point. encrypt and decrypt are synchronized
 * because every call reuses those Cipher objects.
 */
package cn.drabeto.sdk.common.utils;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SE {
	private static final String key = "YOUR_AES_KEY_16B";
	// 加密
	private Cipher encrypt;
	// 解密
	private Cipher decrypt;
	private SecretKeySpec skeySpec;

	private SE() {
		init();
	}

	private static class SEHolder {
		private static SE instance = new SE();
	}

	public static SE getInstance() {
		return SEHolder.instance;
	}

	private void init() {
		try {
			// The key string's ASCII bytes are used directly as the AES key, so the string must be
			// 16, 24 or 32 bytes long.
			byte[] raw = SE.key.getBytes("ASCII");
			skeySpec = new SecretKeySpec(raw, "AES");
			encrypt = Cipher.getInstance("AES");
			encrypt.init(Cipher.ENCRYPT_MODE, skeySpec);
			decrypt = Cipher.getInstance("AES");
			decrypt.init(Cipher.DECRYPT_MODE, skeySpec);
		} catch (Exception e) {
			// On failure the error is only logged, and the ciphers are left null.
			Log.d("init() - ", e.getLocalizedMessage());
		}
	}

	public synchronized byte[] encrypt(byte[] src) {
		byte[] result = null;
		// Null or empty input returns null without calling the cipher.
		if (src != null && src.length > 0) {
			try {
				result = encrypt.doFinal(src);
			} catch (Exception e) {
				Log.d("SE.encrypt(...)", e.getLocalizedMessage());
			}
		}
		return result;
	}

	public synchronized byte[] decrypt(byte[] src, int startIndex, int len) {
		byte[] result = null;
		if (src != null && len > 0) {
			try {
				result = decrypt.doFinal(src, startIndex, len);
			} catch (Exception e) {
				Log.d("SE.decrypt(...)", e.getLocalizedMessage());
			}
		}
		return result;
	}

	public static String DO_ENCRYPT_BASE64(String src) {
		if (src == null) {
			return "";
		}
	
		String encryptBase64String;
		try {
			 byte[] encryptData = SE.getInstance().encrypt(src.getBytes("utf-8"));
	         // Base64.DEFAULT inserts line breaks into long output.
	         encryptBase64String = Base64.encodeToString(encryptData, Base64.DEFAULT);
			} catch (Exception e) {
				encryptBase64String = "";
				e.printStackTrace();
			}
         return encryptBase64String;
	}
	
	public static String DO_DECRYPT_BASE64(String src) {
		if (src == null) {
			return "";
		}
	
		String decryptString;
		try {
			 byte[] decryptData = Base64.decode(src, Base64.DEFAULT);
			 // Any failure, including a null result from decrypt, ends in the catch and returns
			 // "".
			 decryptData = SE.getInstance().decrypt(decryptData, 0, decryptData.length);
			decryptString = new String(decryptData, "utf-8");
	        } catch (Exception e) {
	           decryptString="";
	        	e.printStackTrace();
	        } 
         return decryptString;
		
	}
}
