/*
 * Computes lowercase hexadecimal MD5 digests of strings (hashed as UTF-8 bytes) and of whole files
 * (read through a read-only memory map). Both overloads share one static MessageDigest and
 * serialize access to it with a static lock. Each call feeds its input, takes the digest and
 * formats it with bufferToHex. On any exception the stack trace is printed and null is returned.
 */
package com.valrovan.library.util;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 * Md5加密
 */
public class Md5Util {
	/**
	 * Non-fair lock that keeps the shared digest from being updated by two threads at once.
	 */
	private static ReentrantLock reentrantLock = new ReentrantLock(false);
	private static MessageDigest md5 = null;
	
	static{
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	/**
	 * MD5加密
	 */
	public static String getMd5(String str) {
		if (str == null) {
			return null;
		}
		
		String res = null;
		
		try {
			// An interrupted wait throws before the lock is held, so the finally block checks
			// isHeldByCurrentThread before unlocking.
			reentrantLock.lockInterruptibly();
			md5.update(str.getBytes("UTF-8"));
			// digest() also resets the shared digest, so the next call starts from an empty state.
			return bufferToHex(md5.digest());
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
		return res;
	}

	/**
	 * 文件md5
	 */
	public static String getMd5(File file){
		String res = null;
		FileInputStream fileInputStream = null;
		try {
			reentrantLock.lockInterruptibly();
			fileInputStream = new FileInputStream(file);
			FileChannel channel = fileInputStream.getChannel();
			// Maps the whole file from offset 0 for its current length, then hands the buffer
			// straight to the digest.
			MappedByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
			md5.update(byteBuffer);
			fileInputStream.close();
			return bufferToHex(md5.digest());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reentrantLock.isHeldByCurrentThread()) {
					reentrantLock.unlock();
				}
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	private static String bufferToHex(byte bytes[]) {
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// The 0xFF mask turns a signed byte into 0..255 and one-digit values get a leading
			// zero: byte -1 gives "ff", byte 10 gives "a" and is padded to "0a", so 16 MD5 bytes
			// give 32 characters.
			if (Integer.toHexString(0xFF & bytes[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & bytes[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & bytes[i]));
		}
		return md5StrBuff.toString().toLowerCase();
	}
}
