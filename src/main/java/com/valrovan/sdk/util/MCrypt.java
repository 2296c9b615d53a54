/*
 * Encrypts and decrypts strings with AES in CBC mode without cipher padding, so plaintext is
 * padded with spaces before encryption. Each encryption draws a fresh IV string from
 * StringUtils.getCharAndNum(16) and returns that IV text followed by the ciphertext in lowercase
 * hex. Decryption splits the first 16 characters back off as the IV. Both methods are synchronized
 * because the IV, key and cipher live in shared static fields, and failures are rethrown as
 * HttpAccessException with code -301.
 */
package com.valrovan.sdk.util;

import com.valrovan.sdk.common.Constant;
import com.valrovan.official.util.StringUtils;
import com.valrovan.sdk.exception.HttpAccessException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MCrypt {
	private static final String HEX = "0123456789ABCDEF";
	private static final String secretKey="YOUR_AES_KEY_16B";
	private static IvParameterSpec ivspec;
	private static SecretKeySpec keyspec;
	private static Cipher cipher;
	
	public static synchronized String encrypt(String text) throws HttpAccessException{
		try {
			if (text == null || text.length() == 0) 
		    	throw new HttpAccessException(-301, Constant.Message.MCRYPT_NULL_ERROR);
			
		    String iv = StringUtils.getCharAndNum(16);
		    ivspec = new IvParameterSpec(iv.getBytes());
		    keyspec = new SecretKeySpec(secretKey.getBytes(), "AES");
		    cipher = Cipher.getInstance("AES/CBC/NoPadding");
		    cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
		    // NoPadding requires a 16-byte multiple, which padString provides: 5 bytes become 16
		    // and 20 become 32.
		    byte[] encrypted = cipher.doFinal(padString(text).getBytes());
		    return iv + bytesToHex(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
			throw new HttpAccessException(-301, Constant.Message.MCRYPT_ENCRYPT_ERROR, e);
		}
	}
	 
	public static synchronized String decrypt(String code) throws HttpAccessException { 
		if(code==null || code.length()==0) 
			throw new HttpAccessException(-301, Constant.Message.MCRYPT_NULL_ERROR); 
		
		String iv = "";
		try {
			iv = code.substring(0,16);
			code = code.substring(16);
		    ivspec = new IvParameterSpec(iv.getBytes());
		    keyspec = new SecretKeySpec(secretKey.getBytes(), "AES");
		    cipher = Cipher.getInstance("AES/CBC/NoPadding");
		    cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
		    byte[] decrypted = cipher.doFinal(hexToBytes(code)); 
		    // The text still carries the trailing spaces that padString added before encryption.
		    return new String(decrypted);
		} catch (Exception e) {
			e.printStackTrace();
			throw new HttpAccessException(-301, Constant.Message.MCRYPT_DECRYPT_ERROR, iv + code, e);
		}
	}
					    
	private static String bytesToHex(byte[] data){
		if (data==null) {
			return null;
		} else {
			int len = data.length;
			String str = "";
			for (int i=0; i<len; i++) {
				// Values below 16 get a leading zero so each byte is exactly two hex digits: 0x0a
				// gives "0a", 0xab gives "ab".
				if ((data[i]&0xFF)<16) {
					str = str + "0" + java.lang.Integer.toHexString(data[i]&0xFF);
				} else {
					str = str+java.lang.Integer.toHexString(data[i]&0xFF);
				}
			}
			return str;
		}
	}
	 
	private static byte[] hexToBytes(String str){
		if (str==null) {
			return null;
		} else if (str.length() < 2) {
			return null;
		} else {
			// Reads two characters per byte, so with an odd length the last character is ignored;
			// "abc" yields the single byte 0xab.
			int len = str.length() / 2;
			byte[] buffer = new byte[len];
			for (int i=0; i<len; i++) {
				buffer[i] = (byte) Integer.parseInt(str.substring(i*2, i*2+2),16);
			}
			return buffer;
		}
	}
	
	private static String padString(String source) {
	    char paddingChar = ' ';
	    int size = 16;
	    // Counts bytes in the default charset, not chars, and padLength is always between 1 and
	    // 16, so a length already at a multiple of 16 gets a full 16 spaces more.
	    int x = source.getBytes().length % size;
	    int padLength = size - x;

	    for (int i = 0; i < padLength; i++)
	    {
	        source += paddingChar;
	    }

	    return source;
	}
}
