/*
 * Computes lowercase hex MD5 digests of strings, byte arrays and files with one shared
 * MessageDigest created in the static block. A ReentrantLock serializes every use of that digest.
 * Each method returns null instead of throwing when the input is null or hashing fails. checkMd5
 * compares a file's digest to an expected value, ignoring case.
 */
package com.valrovan.sdk.util;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.locks.ReentrantLock;

public class Md5Util {

	private static ReentrantLock reentrantLock = new ReentrantLock(false);
	private static MessageDigest md5;
	
	static {
		md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 小写
	 * 
	 * @param text
	 * @return
	 */
	public static String getMd5(String text) {
		String md5Str = null;
		if (text == null) {
			return md5Str;
		}
		
		try {
			// An interrupted thread stops waiting here and the exception is caught, so the finally
			// block unlocks only if this thread actually holds the lock.
			reentrantLock.lockInterruptibly();
			md5.update(text.getBytes("UTF-8")); 
			// digest() also resets the MessageDigest, so the next call starts from an empty state.
			md5Str = bufferToHex(md5.digest()); 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reentrantLock.isHeldByCurrentThread()) {
					reentrantLock.unlock();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return md5Str;
    }

	/**
	 * 小写
	 * 
	 * @param source
	 * @return
	 */
	public static String getMd5(byte[] source) {
		String md5Str = null;
		if (source == null) {
			return md5Str;
		}
		try {
			reentrantLock.lockInterruptibly();
			md5.update(source); 
			md5Str = bufferToHex(md5.digest()); 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reentrantLock.isHeldByCurrentThread()) {
					reentrantLock.unlock();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return md5Str;
    }
	
	/**
	 * 小写
	 * 
	 * @param file
	 * @return
	 */
	public static String getMd5(File file) {
		String md5Str = null;
		try {
			reentrantLock.lockInterruptibly();
			
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			try {
				// Reads in 10 MiB chunks so a large file is hashed without loading it whole.
				byte[] buffer = new byte[10 * 1024 * 1024];
				int len = 0;
				while ((len = raf.read(buffer)) != -1) {
					md5.update(buffer, 0, len); 
				}
				md5Str = bufferToHex(md5.digest()); 
			} finally {
				// Resets even when a read fails midway, so partial file data is not carried into a
				// later hash.
				md5.reset();
				raf.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reentrantLock.isHeldByCurrentThread()) {
					reentrantLock.unlock();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return md5Str;
	}
	
	public static boolean checkMd5(File file, String md5) {
		if (md5 == null) return false;
		// A null expected value gives false; a file that cannot be hashed yields null, which
		// equalsIgnoreCase also treats as false.
		return md5.equalsIgnoreCase(getMd5(file));
	}
	
	private static String bufferToHex(byte bytes[]) {
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
        	// Pads single-digit values with a zero, so byte 0x05 becomes "05" and the 16-byte
        	// digest always gives 32 characters.
        	if (Integer.toHexString(0xFF & bytes[i]).length() == 1)
            	md5StrBuff.append("0").append(Integer.toHexString(0xFF & bytes[i])); 
            else 
            	md5StrBuff.append(Integer.toHexString(0xFF & bytes[i])); 
        }
		return md5StrBuff.toString().toLowerCase();
	}

	
}
