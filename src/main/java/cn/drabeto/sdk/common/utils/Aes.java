/*
 * Encrypts and decrypts byte arrays with AES using one fixed key. A static initializer builds one
 * encrypting and one decrypting Cipher, and the two static methods reuse them.
 */
package cn.drabeto.sdk.common.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Aes {
    public static String DECRYPT = "de";
    public static String ENCRYPT = "en";
    private static String key = "YOUR_AES_KEY_16B";
    /**
     * Cipher objects are not thread-safe, so both methods that share them are synchronized.
     */
    private static Cipher encrypt, decrypt;
    
    
    static{
	    
		try {
			byte[] raw = key.getBytes("ASCII");
	        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
	        Cipher cipher = Cipher.getInstance("AES");
	        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
	        encrypt = cipher;
	        cipher = Cipher.getInstance("AES");
	        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
	        decrypt = cipher;
		} catch (Exception e) {
			// If setup fails, both ciphers stay null and every later call returns null.
			e.printStackTrace();
		}
     
        
    }
   
    public static synchronized byte[] Decrypt(byte[] text){
        try {
            return decrypt.doFinal(text);
        } catch(Exception e) {
        	return null;
        }
    }
 
    public static synchronized byte[] Encrypt(byte[] text) {
        try {
        	return encrypt.doFinal(text);
        } catch(Exception e) {
            return null;
        }
    }
 
}
