/*
 * Static file helpers: a recursive file count, two byte-size formats, and size lookups for a
 * directory tree or a single file.
 */
package com.example.servicejar.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtils {
	/**
	 * <br>
	 * 获取File目录中的递归File数量
	 * 
	 * @param src
	 * @return
	 */
	public static long fileCountIn(File src) {
		if (src == null || !src.exists()) {
			return 0;
		}
		long count = 0;
		File[] files = src.listFiles();
		// Each directory counts once among its parent's entries and is replaced by its own
		// recursive count, so only non-directory files remain. Example: a.txt plus sub/ holding b
		// and c gives 2 + 2 - 1 = 3.
		count = files.length;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				count = count + fileCountIn(files[i]);
				count--;
			}
		}
		return count;
	}

	/**
	 * 格式化单位
	 * 
	 * @param size
	 * @return
	 */
	public static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		// Binary units with two decimals, e.g. 1536/1024 = 1.50K.
		if (size < 1024) {
			fileSizeString = df.format((double) size) + "B";
		} else if (size < 1048576) {
			fileSizeString = df.format((double) size / 1024) + "K";
		} else if (size < 1073741824) {
			fileSizeString = df.format((double) size / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) size / 1073741824) + "G";
		}
		return fileSizeString;
	}
	
	// 以M为单位四舍五入，不足1M按1M计
	public static String formatSizeM(long size) {
		long sizeM;
		if (size < 1048576) {
			sizeM = 1;
		} else {
			// Adding half a megabyte before integer division rounds to the nearest megabyte, e.g.
			// 1572864 gives 2097152/1048576 = 2M.
			sizeM = (size + 524288) / 1048576;
		}
		return sizeM + "M";
	}


	public static long getFileSize(File f) {
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	public static long getFileSizes(File f) throws IOException {
		long size = 0;
		if (f.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(f);
			size = fis.available();
			fis.close();
		} else {
			f.createNewFile();
			System.out.println("文件不存在");
		}
		return size;
	}
}
