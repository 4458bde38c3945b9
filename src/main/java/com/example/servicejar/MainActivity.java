/*
 * Acts as an invisible entry point. When the intent has a non-empty action and an
 * "extra_package_name" extra naming one of three target packages, it launches that app if it is
 * installed. Otherwise it opens an already downloaded APK or queues a download through
 * DownloadManager, and then it finishes. Any other start constructs CoreControl with the
 * application context and starts it. A download is skipped while one with the same title is
 * pending, running or paused. That title is the ".brtemp" file name, so isDownloadQueued and run
 * must agree on it.
 */
package com.example.servicejar;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.example.servicejar.common.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends Activity {
	public static final String URI_XIUNVLANG = "http://gallery.example/?from=sq";
	public static final String URI_BAORUAN_LAUNCHER_APK = "http://launcher-api.example/themes/download/index/c/";
	public static final String URI_LEWAN_APK = "http://games.example/getapk?fr=";
	public static final String URI_XIUBIZHI_APK="http://forward.example/forward?i=107";
	
	/**
	 * Each app has two names. The plain name is the file checked for before downloading, and the
	 * ".brtemp" name is both the download's file name and its DownloadManager title.
	 */
	public static final String LEWAN_APK_NAME = "lewan.apk";
	public static final String NAME_LEWAN_APK = "lewan.apk.brtemp";
	public static final String LAUNCHER_APK_NAME = "baoruan3d.apk";
	public static final String NAME_BAORUAN_LAUNCHER_APK = "baoruan3d.apk.brtemp";
	public static final String XIUBIZHI_APK_NAME = "showbz.apk"; 
	public static final String NAME_XIUBIZHI_APK = "showbz.apk.brtemp";

	/**
	 * These keys are looked up in the bundled strings asset to get the channel value appended to
	 * each download URL.
	 */
	public static final String LIVE_WALL_CHANNEL_KEY = "live_wallpaper_channel";
	public static final String LEWAN_CHANNEL_KEY = "lewan_channel";
	public static final String BAORUAN_LAUNCHER_CHANNEL_KEY = "baoruan_launcher_channel";
	public static final String XIUBIZHI_CHANNEL_KEY="showbizhi_channel";

	private void startDownload(String apkUrl, String apkName) {
		// A status of -1 is treated as no network: the user gets a toast and nothing is queued.
		if (ApiFactory.checkNetworkStatus(this) == -1) {
			Toast.makeText(this, "亲，没有网络哦！", Toast.LENGTH_LONG).show();
		} else if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "亲，找不到手机的SD卡！", Toast.LENGTH_LONG).show();
		} else {
			run(apkUrl, apkName);
		}
	}

	private boolean isDownloadQueued(String title) {
		DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		// OR-ing the status flags matches any of the three states, so completed or failed
		// downloads never block a new one.
		query.setFilterByStatus(DownloadManager.STATUS_PENDING
				| DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);
		Cursor cursor = manager.query(query);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor
						.getColumnIndex(DownloadManager.COLUMN_TITLE));

				// The cursor is closed before the early return because the loop exits here without
				// reaching the close below.
				if (!TextUtils.isEmpty(name) && name.equals(title)) {
					cursor.close();
					return true;
				}
			}
			cursor.close();
		}

		return false;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = new View(this);
		// A fully transparent plain view keeps the activity visually empty while it decides what
		// to do.
		v.setBackgroundColor(Color.parseColor("#00000000"));
		setContentView(v);

		// Only intents carrying an action take the package routing path below; an empty action
		// goes straight to CoreControl.
		if (!TextUtils.isEmpty(getIntent().getAction())) {
			String launcherAppPackageName = getIntent()
					.getStringExtra("extra_package_name");
			if (!TextUtils.isEmpty(launcherAppPackageName)
					&& launcherAppPackageName.equals("com.baoruan.lewan")) {
				// When a download with this title is already queued, nothing else happens in this
				// branch, not even launching an installed app, before finish.
				if (!isDownloadQueued(NAME_LEWAN_APK)) {
					if (AppUtils.hasPackage(MainActivity.this,
							"com.baoruan.lewan")) {
						Intent i = getPackageManager()
								.getLaunchIntentForPackage(
										"com.baoruan.lewan");
						startActivity(i);
					} else {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								GoogleDownloader.tempDir + LEWAN_APK_NAME);
						if (file.exists()) {
							GoogleDownloader.openFile(file, MainActivity.this);
						} else {
							// This default is kept only if opening the asset throws IOException.
							String realChannel = "lewan_m_baoruanstore2";
							try {
								InputStream is = getAssets().open(
										"CoreTop/res/strings.xml");
								realChannel = ApiClient.readXMLByKey(is,
										LEWAN_CHANNEL_KEY);
							} catch (IOException e) {
								e.printStackTrace();
							}
							startDownload(URI_LEWAN_APK + realChannel,
									NAME_LEWAN_APK);
						}

					}
				}

				// The branch finishes whatever happened, so the transparent activity never stays
				// on screen.
				finish();

				return;
			} else if (!TextUtils.isEmpty(launcherAppPackageName)
					&& launcherAppPackageName
							.equals("com.baoruan.launcher2")) {

				if (!isDownloadQueued(NAME_BAORUAN_LAUNCHER_APK)) {
					if (AppUtils.hasPackage(MainActivity.this,
							"com.baoruan.launcher2")) {
						Intent i = getPackageManager()
								.getLaunchIntentForPackage(
										"com.baoruan.launcher2");
						startActivity(i);

					} else {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								GoogleDownloader.tempDir
										+ LAUNCHER_APK_NAME);

						if (file.exists()) {
							GoogleDownloader.openFile(file, MainActivity.this);

						} else {
							String realChannel = "A11_gui_006";
							try {
								InputStream is = getAssets().open(
										"CoreTop/res/strings.xml");
								realChannel = ApiClient.readXMLByKey(is,
										BAORUAN_LAUNCHER_CHANNEL_KEY);
							} catch (IOException e) {
								e.printStackTrace();
							}
							startDownload(URI_BAORUAN_LAUNCHER_APK
									+ realChannel,
									NAME_BAORUAN_LAUNCHER_APK);
						}

					}

				}
				finish();

				return;
			}else if (!TextUtils.isEmpty(launcherAppPackageName)
					&& launcherAppPackageName
							.equals("com.baoruan.picturestore")) {

				if (!isDownloadQueued(NAME_XIUBIZHI_APK)) {
					if (AppUtils.hasPackage(MainActivity.this,
							"com.baoruan.picturestore")) {
						Intent i = getPackageManager()
								.getLaunchIntentForPackage(
										"com.baoruan.picturestore");
						startActivity(i);

					} else {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								GoogleDownloader.tempDir
										+ XIUBIZHI_APK_NAME);

						if (file.exists()) {
							GoogleDownloader.openFile(file, MainActivity.this);

						} else {
							// An empty default means a failed asset read leaves the base URL with
							// nothing appended.
							String realChannel = "";
							try {
								InputStream is = getAssets().open(
										"CoreTop/res/strings.xml");
								realChannel = ApiClient.readXMLByKey(is,
										XIUBIZHI_CHANNEL_KEY);
							} catch (IOException e) {
								e.printStackTrace();
							}
							startDownload(URI_XIUBIZHI_APK
									+ realChannel,
									NAME_XIUBIZHI_APK);
						}

					}

				}
				finish();

				return;
			}
		}

		// Reached when there is no action or the extra matches none of the three packages; the
		// activity is not finished on this path.
		CoreControl coreTop = new CoreControl(getApplicationContext());
		coreTop.start();

	}



	/**
	 * Synchronized on the activity, so two calls cannot interleave the delete and the enqueue.
	 */
	public synchronized void run(String apkUrl, String apkName) {
		String path = Environment.getExternalStorageDirectory().toString()
				+ GoogleDownloader.tempDir;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File file = new File(
				Environment.getExternalStorageDirectory().toString()
						+ GoogleDownloader.tempDir, apkName);

		// Removes any earlier file with the same name before the new download is queued into that
		// location.
		if (file.exists()) {
			file.delete();

		}

		Uri Download_Uri = Uri.parse(apkUrl);
		try {
			DownloadManager downloadmanage = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(
					Download_Uri);

			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
					| DownloadManager.Request.NETWORK_MOBILE);
			request.setAllowedOverRoaming(false);

			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);
			// The destination directory and file name match the path deleted above, and the title
			// set next is what isDownloadQueued matches against.
			request.setDestinationInExternalPublicDir(
					GoogleDownloader.tempDir, apkName);
			request.setTitle(apkName);
			downloadmanage.enqueue(request);

		} catch (Exception e) {
			// Any exception while building or queuing the request, not only an IOException,
			// produces a toast asking the user to enable the download manager.
			Toast.makeText(getApplicationContext(),
					"请打开应用列表中下载及下载管理器程序，以确保正常下载！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}
}
