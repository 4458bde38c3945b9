/*
 * Shows a full-screen portrait WebView that loads a bundled detail page over a centred progress
 * spinner, and exposes an AppDetail object to its JavaScript as "appDetail". On each resume it
 * re-checks the shared download map from GoogleDownloader against the files on external storage
 * and downgrades entries whose file has gone. From the second resume onward it also asks the page
 * to refresh through a JavaScript call.
 */
package com.example.servicejar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import com.example.servicejar.GoogleDownloader.DownLoadInfo;

public class TableActivity extends Activity {
	/**
	 * Created in onCreate; onResume checks it for null before calling into the page.
	 */
	private WebView webView ;
	ProgressBar progressBar;
	private Context context = null;
	/**
	 * Overwritten in onCreate by the "flag" intent extra, so it becomes null when the extra is
	 * absent.
	 */
	public String flag="detail";
	/**
	 * Taken from the "id" intent extra and passed to AppDetail so the page knows which item to
	 * show.
	 */
	private String id;
	/**
	 * Counts onResume calls. The first one follows onCreate, so a value of 2 or more means the
	 * user came back to this screen.
	 */
	private int resumeCount=0;


	/**
	 * Finds the launcher activity of a package by querying for MAIN/LAUNCHER intents limited to
	 * that package. It returns the first match's class name, or "" when nothing matches.
	 */
	public static String getMainActivity(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(packageName);
		List<ResolveInfo> list = context
				.getPackageManager().queryIntentActivities(intent, 0);
		if (list != null && list.size() > 0) {
			ResolveInfo info = list.iterator().next();
			if (info != null) {
				return info.activityInfo.name;
			}
		}
		return "";
	}




	/**
	 * Downloads are tracked by state code: 1 is checked against the partial file, 2 and 3 against
	 * the finished APK. When the file is missing, state 1 or 2 falls back to 0 and state 3 moves
	 * to 4, and each change is written back through updataDownLoadMap.
	 */
	public void downloadCancelUpdateMap() {
		HashMap<String, DownLoadInfo> map = GoogleDownloader.getDownLoadMap(context);
		if (map != null ) {
			Set<Entry<String, DownLoadInfo>> set = map.entrySet();
			for (Map.Entry<String, DownLoadInfo> entry : set) {
				DownLoadInfo info = entry.getValue();
				if (info.type == 1) {
					String pn = entry.getKey();
					File dir = new File(Environment
							.getExternalStorageDirectory().toString()
							+ GoogleDownloader.tempDir);
					// For package "com.a.b" this looks for "com.a.b_0.apk.brtemp" in the temp
					// directory under external storage.
					File file = new File(dir, pn + "_0.apk.brtemp");
					if (!file.exists()) {
						info.type = 0;
						GoogleDownloader.updataDownLoadMap(context, pn, info);
					}
				} else if (info.type == 2) {
					String pn = entry.getKey();
					File dir = new File(Environment
							.getExternalStorageDirectory().toString()
							+ GoogleDownloader.tempDir);
					File file = new File(dir, pn + "_0.apk");
					if (!file.exists()) {
						info.type = 0;
						GoogleDownloader.updataDownLoadMap(context, pn, info);
					}
				} else if (info.type == 3) {
					String pn = entry.getKey();
					File dir = new File(Environment
							.getExternalStorageDirectory().toString()
							+ GoogleDownloader.tempDir);
					File file = new File(dir, pn + "_0.apk");
					if (!file.exists()) {
						info.type = 4;
						GoogleDownloader.updataDownLoadMap(context, pn, info);
					}
				}
			}
		}
	}

	//获取手机SDK版本 号
	public int getPhoneSDKInt() {
		// Build.VERSION.SDK is a string, so it is parsed here. For example, "14" gives 14, and an
		// unparsable value leaves 0, which fails both API-14 checks in onCreate.
		int os_ver=0;
		try {
			os_ver = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();

		}
		return os_ver;
	}


	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView further down, or the
		// framework rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context = this;
		
		this.getIntent().getStringExtra("pagename");
		id = this.getIntent().getStringExtra("id");
		flag = this.getIntent().getStringExtra("flag");
		RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.WHITE);
		webView = new WebView(this);
		// Both the WebView and the spinner are centred in one RelativeLayout, so the spinner is
		// drawn over the page.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		webView.setVerticalScrollBarEnabled(false);
		layout.addView(webView, lp);

		int style = android.R.attr.progressBarStyleLarge;
		progressBar = new ProgressBar(this, null, style);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(progressBar, lp2);

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
		setContentView(layout, lp1);

		webView.setBackgroundColor(Color.TRANSPARENT);

		WebSettings setting=webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setRenderPriority(RenderPriority.HIGH);
		// DOM storage, database storage and the app cache all use the same webcache directory
		// inside the app's private files dir.
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		setting.setDomStorageEnabled(true);

		setting.setDatabaseEnabled(true);

		String cacheDirPath = getFilesDir().getAbsolutePath()+"/webcache";
		setting.setDatabasePath(cacheDirPath);

		setting.setAppCachePath(cacheDirPath);
		setting.setAppCacheEnabled(true);
		// Plugins and file access are switched on only when the parsed SDK level is at least 14,
		// so a parse failure (0) leaves them at their defaults.
		if(getPhoneSDKInt()>=14){//系统版本为 API 14 及以上
			setting.setPluginState(PluginState.ON);
			setting.setAllowFileAccess(true);
		}
		if(getPhoneSDKInt()>=14){//系统版本为 API 14 及以上时开启硬件加速
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		// Builds the suffix "|<IMEI_ID>|<CHANNEL_ID>|<VERSION_ID>" from GlobalConfig, which is
		// appended to the WebView's default user agent so the loaded pages can read these values.
		StringBuffer sb = new StringBuffer();
		sb.append("|").append(GlobalConfig.IMEI_ID)
				.append("|").append(GlobalConfig.CHANNEL_ID)
				.append("|").append(GlobalConfig.VERSION_ID);

		String userAgent = webView.getSettings().getUserAgentString();
		setting.setUserAgentString(userAgent + sb.toString());
		webView.setWebViewClient(new TableWebViewClient(TableActivity.this));
		// The page reaches this object as window.appDetail, and it receives the item id read from
		// the intent.
		webView.addJavascriptInterface(new AppDetail(context,id), "appDetail");
		// The page is loaded only after the client, the user agent and the JavaScript interface
		// are set, so its first requests already use them.
		webView.loadUrl("file:///android_asset/CoreTop/detail/index.html");
	}




	@Override
	protected void onResume() {
		super.onResume();
		// The download map is refreshed before the page is asked to refresh, so the page reads
		// states that match the files on disk.
		downloadCancelUpdateMap();
		resumeCount++;
		// Trace: onCreate followed by the first onResume gives 1, so nothing happens; coming back
		// later gives 2, and callbackRefresh() runs in the page.
		if (resumeCount >= 2) {
			if (webView != null) {
				webView.loadUrl("javascript:callbackRefresh()");
			}
		}
	}

}
