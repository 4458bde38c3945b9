package com.example.servicejar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.example.servicejar.common.FileManager;
import com.example.servicejar.common.util.DownloadHelper;

import net.tsz.afinal.http.AjaxParams;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Queues an app's apk with the system DownloadManager as package + "_0.apk.brtemp" in tempDir,
 * and keeps the download records (package → DownLoadInfo) under ApiFactory.DOWNLOADMAP_KEY.
 */
public class GoogleDownloader extends Thread {
	/** The apk folder under external storage, FileManager's DIR_DOWNLOAD_APK_PATH. */
	public static String tempDir = "/" + FileManager.DIR_DOWNLOAD_APK_PATH;

	/**
	 * type: 0 none, 1 downloading, 2 downloaded, 3 installed, 4 installed and file deleted.
	 */
	public static class DownLoadInfo implements Serializable {
		public long id;
		public int type;
		public String packageName;
		public String flag;

		public DownLoadInfo(long id, int type, String packageName, String flag) {
			this.id = id;
			this.type = type;
			this.packageName = packageName;
			this.flag = flag;
		}
	}

	private Context context;
	private String url;
	private String packageName;
	private String name;
	private String flag;

	/**
	 * url is the apk's URL, or the portal's id of the app.
	 */
	public GoogleDownloader(Context context, String url, String packageName, String name, String flag) {
		this.context = context;
		this.url = url;
		this.packageName = packageName;
		this.name = name;
		this.flag = flag;
	}

	@Override
	public void run() {
		String downloadUrl = url;
		if (TextUtils.isDigitsOnly(url)) {
			AjaxParams params = ServerApi.getAjaxParams(context);
			params.put(ServerApi.KEY_FLAG, flag);
			downloadUrl = ServerApi.URL_DOWNLOAD_APK + params.getParamString() + "&id=" + url;
		}
		long id = DownloadHelper.requestDownloadFile(context, downloadUrl, packageName + "_0.apk.brtemp", name);
		if (id > 0) {
			putDownLoadMap(context, packageName, new DownLoadInfo(id, 1, packageName, flag));
		}
	}

	/**
	 * Never null: no records give an empty map.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized HashMap<String, DownLoadInfo> getDownLoadMap(Context context) {
		Serializable map = ApiFactory.readObject(ApiFactory.DOWNLOADMAP_KEY, context);
		return map instanceof HashMap ? (HashMap<String, DownLoadInfo>) map : new HashMap<String, DownLoadInfo>();
	}

	public static synchronized void putDownLoadMap(Context context, String packageName, DownLoadInfo info) {
		HashMap<String, DownLoadInfo> map = getDownLoadMap(context);
		map.put(packageName, info);
		ApiFactory.saveObject(map, ApiFactory.DOWNLOADMAP_KEY, context);
	}

	public static void updataDownLoadMap(Context context, String packageName, DownLoadInfo info) {
		putDownLoadMap(context, packageName, info);
	}

	/**
	 * 启动安装
	 */
	public static void openFile(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
