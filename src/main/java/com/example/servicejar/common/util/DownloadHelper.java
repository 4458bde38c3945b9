/*
 * Wraps the Android DownloadManager. It enqueues APK downloads into the directory FileManager
 * uses, turns the manager's cursor rows into DownloadedFile records, and removes records. Each
 * query opens a cursor over the manager's rows and closes it after the loop.
 */
package com.example.servicejar.common.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.example.servicejar.common.FileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * App下载系统封装
 * 
 */
public class DownloadHelper {


	/**
	 * 清除DownloadManager 的下载记录
	 * 
	 * @param downloadId
	 */
	public static final void clearDownloadLog(Context context, long downloadId) {
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Log.e("DownloadHelper", "remove id == .............");
		DownloadManager.Query q = new DownloadManager.Query();
		// A downloadId of zero or less leaves the query unfiltered, so every record it returns is
		// removed. DownloadManager.remove also deletes the downloaded file.
		if (downloadId > 0) {
			q.setFilterById(downloadId);
		}
		Cursor c = manager.query(q);
		if (c != null) {
			while (c.moveToNext()) {
				long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
				manager.remove(id);
			}
			c.close();
		}
	}

	/**
	 * 查找某次下载的记录
	 * 
	 * @param uri
	 * @return
	 */
	public static final DownloadedFile getDownloadFileBy(Context context, String uri) {
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query q = new DownloadManager.Query();
		Cursor c = manager.query(q);
		if (c != null) {
			DownloadedFile file = null;
			// The first row whose source URI equals uri exactly is returned. No match, or a null
			// uri, gives null.
			while (c.moveToNext()) {
				String u = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));

				if (!TextUtils.isEmpty(u) && u.equals(uri)) {
					file = DownloadedFile.newInstance(c);
					break;
				}
			}
			c.close();
			return file;
		}

		return null;
	}

	/**
	 * 获取DownloadManager 中下载的apk文件
	 * 
	 * @return
	 */
	public static final List getDownloadedApks(Context context) {
		List apkFiles = new ArrayList();
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = manager.query(new DownloadManager.Query());
		if (c != null) {
			// Every returned row is converted whatever its status, so the list can include running
			// and failed downloads.
			while (c.moveToNext()) {
				DownloadedFile file = DownloadedFile.newInstance(c);
				apkFiles.add(file);
			}
			c.close();
		}
		return apkFiles;
	}
	
	

	/**
	 * 启动下载进程
	 * 
	 * @param url
	 * @param title
	 * @return 完成请求后，系统的唯一下载ID <br>
	 *         (-2,数据异常)
	 */
	public static long requestDownloadFile(Context context, String url, String fileName, String title) {

		// Every failure, whether storage is missing or the request cannot be made, returns -2
		// instead of a download ID.
		if (!FileManager.isSdcardAvalible()) {
			Log.w("DownloadHelper", "Sdcard is unmounted or not writable");
			return -2;
		}
		
		String path = null;
		try {
			path = FileManager.getApksDownloadPath();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return -2;
		}
		
		File currentDownloadFile = new File(path ,fileName);
		// 如果文件已存在，删除后重新下载
		if (currentDownloadFile.exists()) {
			currentDownloadFile.delete();
		}
		Uri resource = Uri.parse(url);

		DownloadManager manager = null;
		try {
			manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(resource);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
			request.setAllowedOverRoaming(false);
			
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);
			
			// FileManager's relative path resolves under the external storage root, so the file
			// ends up in the directory getApksDownloadPath returns.
			request.setDestinationInExternalPublicDir(FileManager.DIR_DOWNLOAD_APK_PATH, fileName);
			request.setTitle(title);
			return manager.enqueue(request);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "请打开应用列表中下载及下载管理器程序，以确保正常下载！", Toast.LENGTH_SHORT).show();
			return -2;
		}
	}
}
