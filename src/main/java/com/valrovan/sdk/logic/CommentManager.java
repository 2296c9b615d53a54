/*
 * Reads a marker block at the very end of the installed APK file once, when the single instance is
 * built, and caches whether the block is well formed and the text inside it. The constructor
 * checks for the trailing tag and uses the length byte just before it to size the whole block. It
 * then reads the block and passes it to checkCommentFormat and readRealComment; isValid and
 * getCommentContent only return the cached result.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.official.util.AndroidUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CommentManager {
	private static final String TAG = "CommentManager";
	public static final String COMMENT_TAG = "@ln";
	private boolean mCommentValid = false;
	private String mRealComment = "";
	private static CommentManager sInstance;

	/**
	 * The context matters only on the first call; later calls return the same instance whatever
	 * they pass.
	 */
	public static CommentManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CommentManager(context);
		}
		return sInstance;
	}

	private CommentManager(Context context) {
		String apkPath = AndroidUtil.getSourceDir(context);
		if (apkPath != null) {
			RandomAccessFile raf = null;
			try {
				File apkFile = new File(AndroidUtil.getSourceDir(context));
				raf = new RandomAccessFile(apkFile, "r");
				byte[] tagBuf = new byte[COMMENT_TAG.length()];
				// A file shorter than the tag makes seek throw, which the catch below turns into
				// an invalid result.
				raf.seek(raf.length() - COMMENT_TAG.length());
				raf.readFully(tagBuf);
				String tag = new String(tagBuf);

				if (COMMENT_TAG.equals(tag)) {// 判断是否被渠道处理过的包
					raf.seek(raf.length() - COMMENT_TAG.length() - 1);
					int realCommentLen = raf.readByte();

					// Example: content "abc" gives 1+3+1+3+1+1+3 = 13 bytes: a zero byte, the tag,
					// "{", abc, "}", the length byte 3, then the tag again.
					int totalLen = 1;// 首字节0
					totalLen += COMMENT_TAG.length();// 开头标示
					totalLen += 1;// 开始标示符{
					totalLen += realCommentLen;// 内容长度
					totalLen += 1;// 结束标示符}
					totalLen += 1;// 1字节的内容长度
					totalLen += COMMENT_TAG.length();// 结尾标示

					byte[] comment = new byte[totalLen];
					raf.seek(raf.length() - comment.length);
					raf.readFully(comment);
					// In a ZIP file the two bytes before the archive comment hold its length,
					// little-endian, so this reads the low byte; checkCommentFormat needs it to
					// equal the block size, so the block must be the whole comment.
					raf.seek(raf.length() - comment.length - 2);// 注释总长度位于注释之前的两个字节
					int totalCommentLen = raf.readByte();

					if (checkCommentFormat(comment, totalCommentLen)) {// 检查注释格式
						mRealComment = readRealComment(comment, realCommentLen);
						mCommentValid = true;
					} else {
						mCommentValid = false;
					}
				} else {
					mCommentValid = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				mCommentValid = false;
			} finally {
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * 渠道包的注释是否有效
	 */
	public boolean isValid() {
		return mCommentValid;
	}

	/**
	 * 得到渠道包中的注释内容
	 */
	public String getCommentContent() {
		return mRealComment;
	}

	/**
	 * 检查注释格式是否正确
	 */
	private boolean checkCommentFormat(byte[] comment, int totalLen) {
		boolean check = true;
		check = check && comment.length == totalLen;// 检查注释总长度是否正确
		check = check && comment[0] == 0;// 首字节0
		check = check && comment[1] == '@';// 标示开头
		check = check && comment[2] == 'l';
		check = check && comment[3] == 'n';
		check = check && comment[4] == '{';
		// For the 13-byte example this is index 13-3-1-1 = 8, the byte between the content and the
		// length byte.
		check = check && comment[comment.length - COMMENT_TAG.length() - 1 - 1] == '}';// 内容以}分割
		return check;
	}

	/**
	 * 读取真正的注释内容
	 */
	private String readRealComment(byte[] comment, int realCommentLen) {
		int offset = 1;// 首字节0
		offset += COMMENT_TAG.length();// 标示
		offset += 1;// 开始标示符{
		byte[] realCommentBuf = new byte[realCommentLen];
		// Content starts at index 5 and is decoded with the platform default charset.
		System.arraycopy(comment, offset, realCommentBuf, 0, realCommentLen);
		return new String(realCommentBuf);
	}

}
