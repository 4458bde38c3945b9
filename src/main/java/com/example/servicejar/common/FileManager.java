/*
 * Resolves and creates the app's storage directories and inspects the APK download directory. Each
 * external-storage getter goes through getSdcardPath, which throws FileNotFoundException unless
 * storage is mounted and writable, and then through ensureDirExists, so the returned path ends
 * with a separator and the directory has been created if missing. getApk and hasApkDownloaded scan
 * what getAllDownloadedApks lists, matching each archive by the package name parsed from it.
 */
package com.example.servicejar.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.example.servicejar.common.util.AppUtils;
import com.example.servicejar.common.util.SLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileManager {

	// 存放所有资源的大目录
	public static final String DIR_MAIN = "baoruan_download/SingleSpirit";
	public static final String DIR_APKS = "apks"; // 存放下载的APK
	public static final String DIR_DOWNLOAD = "download"; // 存放下载的APK
	public static final String DIR_SPIRIT_DB = "db"; 
	/**
	 * Relative path with '/' separators. DownloadHelper passes it to
	 * setDestinationInExternalPublicDir, which resolves it under the same external storage root,
	 * so enqueued downloads land where getApksDownloadPath points.
	 */
	public static final String DIR_DOWNLOAD_APK_PATH = DIR_MAIN + File.separator + DIR_DOWNLOAD + File.separator + DIR_APKS + File.separator;

	// 配置信息
	public static final String FILE_CONFIG = "config.properties";

	// 获得sdcard路径
	private static String getSdcardPath() throws FileNotFoundException {
		// Callers get an exception, never null, when storage is missing, read-only or unmounted.
		// The root ends with a separator so relative paths can be appended directly.
		if (!isSdcardAvalible()) {
			throw new FileNotFoundException("无效Sd卡");
		}

		String state = Environment.getExternalStorageState();

		String path = null;
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
		}

		if (TextUtils.isEmpty(path)) {
			throw new FileNotFoundException("无效Sd卡");
		}

		return path;
	}

	/**
	 * 获得自定义配置文件，不存在时创建
	 * 
	 * @return
	 */
	public static File getConfigFile(Context context) {
		File dir = context.getFilesDir();
		File config = new File(dir, FILE_CONFIG);
		// If creation fails the exception is only printed and the File is still returned, so
		// callers cannot assume it exists.
		if (!config.exists()) {
			try {
				config.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return config;
	}

	/**
	 * 返回apk下载目录下的所有文件<br>
	 * 注：当遍历的apk文件特别多且大时，可异步处理
	 * 
	 * @return
	 */
	public static List getAllDownloadedApks() {
		List apks = new ArrayList();
		try {
			String apkFileDir = getApksDownloadPath();
			File dir = new File(apkFileDir);
			// Every entry is taken, not only .apk files. Unavailable storage or an empty directory
			// gives an empty list, never null.
			String[] files = dir.list();
			if (files != null && files.length > 0) {
				for (String n : files) {
					apks.add(new File(apkFileDir ,n));
				}
				return apks;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return apks;
	}
	
	public static File getApk(Context ctx ,String pkgName){
		List apks = getAllDownloadedApks();
		if (apks != null && apks.size() > 0){
			// Each file is parsed by AppUtils.getApkPackageInfo and the first whose package name
			// equals pkgName is returned. pkgName must not be null because equals is called on it.
			for (File f : (List<File>) apks){
				PackageInfo pkg = AppUtils.getApkPackageInfo(ctx, f.getAbsolutePath());
				if (pkg != null){
					if (pkgName.equals(pkg.packageName)){
						return f;
					}
				}
			}
		}
		return null;
		
	}
	

	// 放置下载的apk的存在目录
	public static String getApksDownloadPath() throws FileNotFoundException {
		// Example: with a storage root of /sdcard/ this yields
		// /sdcard/baoruan_download/SingleSpirit/download/apks/.
		String path = getSdcardPath() + DIR_DOWNLOAD_APK_PATH;
		ensureDirExists(path);
		return path;
	}
	
	/**
     * 根据名称查询文件
     *
     * @param rootPath 目录
     * @param mName    文件名称
     * @return
     */

    public static File getFileByName(Context context,String rootPath, String mName) {
        File mFile = null;
        File root = new File(rootPath);
        // Only direct children are compared, by exact name. A missing, empty or unlistable root,
        // or no match, gives null.
        if (root.exists()) {
            File[] files = root.listFiles();
            if (files==null||files.length<=0){
            	return mFile;
            }
            for(File f : files){
            		if(mName.equals(f.getName())){
            			return f;
            		}
            }
        }
		return mFile;
    }
	
	public static boolean hasApkDownloaded(Context ctx ,String pkgName){
		List apks = getAllDownloadedApks();
		if (apks != null && apks.size() > 0){
			// Same scan as getApk, but it only answers whether a match exists, logging each parsed
			// package against the wanted one.
			for (File f : (List<File>) apks){
				PackageInfo pkg = AppUtils.getApkPackageInfo(ctx, f.getAbsolutePath());
				if (pkg != null){
					SLog.e("mytest", "apk package == " + pkg.packageName + "   source packagename == " + pkgName);
					if (pkgName.equals(pkg.packageName)){
						return true;
					}
				}
			}
		}
		return false;
		
	}
	
	


	/**
	 * 图片缓存目录，优先使用外部sd卡
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getImageCachePath(Context ctx) {
		String path = null;
		try {
			// Without usable external storage the images directory falls back to the internal
			// cache directory.
			path = getMainPathInSd() + "images" + File.separator;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			path = ctx.getCacheDir() + File.separator + "images" + File.separator;
		}

		ensureDirExists(path);

		return path;
	}

	/**
	 * 获得内部存储路径
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getMainPathInternal(Context ctx) {
		File dir = ctx.getFilesDir();
		String path = dir.getAbsolutePath() + File.separator;
		return path;
	}

	/**
	 * 获得Sd卡存储路径
	 * 
	 * @return
	 */
	public static String getMainPathInSd() throws FileNotFoundException {
		String path = getSdcardPath() + DIR_MAIN + File.separator;
		ensureDirExists(path);

		return path;
	}

	/**
	 * Sd卡是否已挂载且可写
	 */
	public static boolean isSdcardAvalible() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().canWrite();
		}
		return false;
	}

	/**
	 * 确保目录存在，如不存在创建并分配路径
	 * 
	 * @param path 文件完整路径
	 */
	private static void ensureDirExists(String path) {
		if (TextUtils.isEmpty(path)) {
			throw new RuntimeException("FileManager:  invalid file path");
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * 截取路径名，无法截取时返回null
	 */
	public static String parseNameOf(String filePath) {
		String name = null;
		if (!TextUtils.isEmpty(filePath)) {
			// Example: dir/app.apk gives index 3 and returns app.apk. A path with no slash, or
			// whose only slash is at index 0 such as /app.apk, returns null, and a trailing slash
			// yields an empty string.
			int index = filePath.lastIndexOf("/");
			if (index > 0) {
				name = filePath.substring(index + 1);
			}
		}
		return name;
	}


	public static String getSpiritDbPath() throws FileNotFoundException {
		String path =getMainPathInSd()+DIR_SPIRIT_DB +File.separator;
		ensureDirExists(path);
		return path;
	}
}
