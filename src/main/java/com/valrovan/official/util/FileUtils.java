/*
 * makeDirs creates a path's parent directory and returns false when there is no parent or mkdirs
 * fails.
 */
package com.valrovan.official.util;

import java.io.File;

/**
 * 文件工具.
 */
public class FileUtils {

	/** 创建文件所在的目录. */
	public static boolean makeDirs(String filePath) {
		File folder = new File(filePath).getParentFile();
		return folder != null && (folder.exists() || folder.mkdirs());
	}
}
