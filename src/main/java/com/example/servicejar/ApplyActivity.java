/*
 * Full-screen, portrait activity that shows a bundled HTML page in a WebView and keeps the shared
 * download map from GoogleDownloader in step with the APK files on external storage. onCreate
 * builds the layout and configures the WebView. It appends device, channel and version ids to the
 * user agent and registers an AppTop bridge, named appTop, that receives this activity's handler.
 * The helper methods read and rewrite DownLoadInfo entries keyed by package name, using type codes
 * 0 to 4. They check the files <package>_0.apk and <package>_0.apk.brtemp under tempDir. Leaving
 * the screen by Back or by pause finishes it through myFinish and sends a close report.
 */
package com.example.servicejar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.example.servicejar.GoogleDownloader.DownLoadInfo;

public class ApplyActivity extends Activity {

	private WebView webView;
	private Context context = null;
	/**
	 * Holds the isPackageManage intent extra, or "no" when it is absent; it is passed unchanged to
	 * the AppTop bridge.
	 */
	private String isPackageManage = "no";
	/**
	 * Given to the AppTop bridge in onCreate, so code on the bridge side can post messages back to
	 * this activity.
	 */
	public Handler handler = new ApplyActivityHandler(this);
	/**
	 * Static tag stored in each DownLoadInfo this class creates and sent with the install-complete
	 * report; every instance shares it.
	 */
	public static String flag = "soft";
	/**
	 * Counts onResume calls. The first one comes right after onCreate, while the page is still
	 * loading, so only later ones ask the page to refresh.
	 */
	private int resumeCount = 0;
	ProgressBar progressBar;

	/**
	 * The context must be an Activity or the cast throws. After finishing, SHOW_FLOATING is
	 * broadcast only when Config.isSoftTopEnable is true.
	 */
	public static void myFinish(Context context) {
		((Activity) context).finish();
		if (Config.isSoftTopEnable(context)) {
			context.sendBroadcast(new Intent(ApiFactory.SHOW_FLOATING));
		}
	}

	/**
	 * Sends one statistics event, with the numeric type under "type" and p under "p", both as
	 * strings.
	 */
	public static void tongji(int type, String p, Context context) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", String.valueOf(type));
		map.put("p", p);
		ApiFactory.tongji(context, map);
	}

	/**
	 * Demotes entries whose file has disappeared. Type 1 without its .brtemp file and type 2
	 * without its .apk go back to 0, and type 3 without its .apk becomes 4. onResume runs this
	 * each time, so the states match the files after the user comes back.
	 */
	public void downloadCancelUpdateMap() {
		HashMap<String, DownLoadInfo> downloadMap = GoogleDownloader.getDownLoadMap(context);
		if (downloadMap != null) {
			Iterator<Entry<String, DownLoadInfo>> it_downloadMap = downloadMap.entrySet().iterator();
			while (it_downloadMap.hasNext()) {
				Entry<String, DownLoadInfo> entry = it_downloadMap.next();
				DownLoadInfo downLoadInfo = entry.getValue();
				// Type 1 is checked against the partial file <package>_0.apk.brtemp, and types 2
				// and 3 against the finished <package>_0.apk.
				if (downLoadInfo.type == 1) {
					String key = entry.getKey();
					File file_bk = new File(Environment.getExternalStorageDirectory().toString()
							+ GoogleDownloader.tempDir, key + "_0.apk.brtemp");
					if (!file_bk.exists()) {
						downLoadInfo.type = 0;
						GoogleDownloader.updataDownLoadMap(context, key, downLoadInfo);
					}
				} else if (downLoadInfo.type == 2) {
					String key = entry.getKey();
					File file_bk = new File(Environment.getExternalStorageDirectory().toString()
							+ GoogleDownloader.tempDir, key + "_0.apk");
					if (!file_bk.exists()) {
						downLoadInfo.type = 0;
						GoogleDownloader.updataDownLoadMap(context, key, downLoadInfo);
					}
				}
				else if (downLoadInfo.type == 3) {
					String key = entry.getKey();
					File file_bk = new File(Environment.getExternalStorageDirectory().toString()
							+ GoogleDownloader.tempDir, key + "_0.apk");
					if (!file_bk.exists()) {
						downLoadInfo.type = 4;
						GoogleDownloader.updataDownLoadMap(context, key, downLoadInfo);
					}
				}
			}
		}
	}

	/**
	 * Deletes the finished APK for entries of type 2 and 3 and moves them to 0 and 4. These are
	 * the same end states downloadCancelUpdateMap gives when the file is already gone. Other
	 * types, and entries with no file, are left alone.
	 */
	public void cleanPackageWithDownLoadComplete() {
		HashMap<String, DownLoadInfo> downloadMap = GoogleDownloader.getDownLoadMap(context);
		if (downloadMap != null) {
			Iterator<Entry<String, DownLoadInfo>> it_downloadMap = downloadMap.entrySet().iterator();
			while (it_downloadMap.hasNext()) {
				Entry<String, DownLoadInfo> entry = it_downloadMap.next();
				DownLoadInfo downLoadInfo = entry.getValue();
				if (downLoadInfo.type == 2) {
					String key = entry.getKey();
					File file = new File(Environment.getExternalStorageDirectory().toString()
							+ GoogleDownloader.tempDir, key + "_0.apk");
					if (file.exists()) {
						file.delete();
						downLoadInfo.type = 0;
						GoogleDownloader.updataDownLoadMap(context, key, downLoadInfo);
					}
				} else if (downLoadInfo.type == 3) {
					String key = entry.getKey();
					File file = new File(Environment.getExternalStorageDirectory().toString()
							+ GoogleDownloader.tempDir, key + "_0.apk");
					if (file.exists()) {
						file.delete();
						downLoadInfo.type = 4;
						GoogleDownloader.updataDownLoadMap(context, key, downLoadInfo);
					}
				}
			}
		}
	}

	/**
	 * Returns a JSON array of {package_name, name} for every type 1 entry. It returns null, not an
	 * empty array, when the map is null or has no such entry, so callers must treat null as empty.
	 */
	public String downloadingJson() {
		HashMap<String, DownLoadInfo> downloadMap = GoogleDownloader.getDownLoadMap(context);
		JSONArray jsonArray = null;
		if (downloadMap != null) {
			jsonArray = new JSONArray();
			PackageManager pm = context.getPackageManager();
			Iterator<Entry<String, DownLoadInfo>> it_downloadMap = downloadMap.entrySet().iterator();
			while (it_downloadMap.hasNext()) {
				Entry<String, DownLoadInfo> entry = it_downloadMap.next();
				DownLoadInfo downLoadInfo = entry.getValue();
				if (downLoadInfo.type == 1) {
					String key = entry.getKey();
					// Names are cached by package in the P_N preferences. On a miss, the label is
					// read from the archive at <package>_0.apk and cached. If that archive cannot
					// be parsed, the name stays "" and nothing is cached, so the lookup repeats on
					// the next call.
					String app_name = (String) SharePreferenceManager.getSharePreferenceValue(context,
							SharePreferenceManager.P_N, key, "");
					if ("".equals(app_name)) {
						String sourceDir = Environment.getExternalStorageDirectory().toString()
								+ GoogleDownloader.tempDir + key + "_0.apk";
						PackageInfo pi = pm.getPackageArchiveInfo(sourceDir, PackageManager.GET_ACTIVITIES);
						if (pi != null) {
							ApplicationInfo info = pi.applicationInfo;
							// getApplicationLabel loads resources from these paths, so both must
							// point at the archive for an uninstalled APK to yield its label.
							info.sourceDir = sourceDir;
							info.publicSourceDir = sourceDir;
							app_name = (String) pm.getApplicationLabel(info);
							SharePreferenceManager.saveBatchSharedPreference(context, SharePreferenceManager.P_N, key,
									app_name);
						}
					}
					JSONObject obj = new JSONObject();
					try {
						obj.put("package_name", key);
						obj.put("name", app_name);
						jsonArray.put(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (jsonArray != null && jsonArray.length() != 0) {
			return jsonArray.toString();
		} else {
			return null;
		}
	}

	/**
	 * Same steps as downloadingJson, but for type 2 entries, whose <package>_0.apk is on disk; it
	 * returns null when there are none.
	 */
	public String unInstallJson() {
		HashMap<String, DownLoadInfo> downloadMap = GoogleDownloader.getDownLoadMap(context);
		JSONArray jsonArray = null;
		if (downloadMap != null) {
			jsonArray = new JSONArray();
			PackageManager pm = context.getPackageManager();
			Iterator<Entry<String, DownLoadInfo>> it_downloadMap = downloadMap.entrySet().iterator();
			while (it_downloadMap.hasNext()) {
				Entry<String, DownLoadInfo> entry = it_downloadMap.next();
				DownLoadInfo downLoadInfo = entry.getValue();
				if (downLoadInfo.type == 2) {
					String key = entry.getKey();
					String app_name = (String) SharePreferenceManager.getSharePreferenceValue(context,
							SharePreferenceManager.P_N, key, "");
					if ("".equals(app_name)) {
						String sourceDir = Environment.getExternalStorageDirectory().toString()
								+ GoogleDownloader.tempDir + key + "_0.apk";
						PackageInfo pi = pm.getPackageArchiveInfo(sourceDir, PackageManager.GET_ACTIVITIES);
						if (pi != null) {
							ApplicationInfo info = pi.applicationInfo;
							info.sourceDir = sourceDir;
							info.publicSourceDir = sourceDir;
							app_name = (String) pm.getApplicationLabel(info);
							SharePreferenceManager.saveBatchSharedPreference(context, SharePreferenceManager.P_N, key,
									app_name);
						}
					}
					JSONObject obj = new JSONObject();
					try {
						obj.put("package_name", key);
						obj.put("name", app_name);
						jsonArray.put(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (jsonArray != null && jsonArray.length() != 0) {
			return jsonArray.toString();
		} else {
			return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
		context = this;

		// A missing extra falls back to "no", so the bridge never receives null.
		isPackageManage = getIntent().getStringExtra("isPackageManage");
		if (isPackageManage == null) {
			isPackageManage = "no";
		}

		ApiFactory.checkNetworkStatus(context);

		RelativeLayout rl = new RelativeLayout(this);
		rl.setBackgroundColor(Color.WHITE);
		webView = new WebView(this);
		RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		relLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		webView.setVerticalScrollBarEnabled(false);
		rl.addView(webView, relLayoutParams);

		// The spinner is added after the WebView, so it draws centred on top of the page.
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		RelativeLayout.LayoutParams relLayoutProgressParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		relLayoutProgressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl.addView(progressBar, relLayoutProgressParams);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		setContentView(rl, params);

		/* webview设置 */
		webView.setBackgroundColor(Color.TRANSPARENT); // 设置webview 透明

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);// JavaScript enabled
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); //提高渲染的优先级 
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); //默认缓存模式

		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true); 
		// DOM storage, database and app cache all share one webcache folder under the app's
		// private files directory.
		String appCachePath = getFilesDir().getAbsolutePath() + "/webcache";
		webSettings.setDatabasePath(appCachePath);
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAppCacheEnabled(true);

		
		// getPhoneSDKInt gives 0 when the SDK string cannot be parsed, and then plugins, file
		// access and hardware acceleration all stay off.
		if (getPhoneSDKInt() >= 14) {
			webSettings.setPluginState(PluginState.ON);
			webSettings.setAllowFileAccess(true);
		}

		if (getPhoneSDKInt() >= 14) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		// Builds "|<imei>|<channel>|<version>" from GlobalConfig and appends it to the default
		// user agent, so every request the page makes carries these ids.
		StringBuffer sb = new StringBuffer();
		sb.append("|");
		sb.append(GlobalConfig.IMEI_ID);
		sb.append("|");
		sb.append(GlobalConfig.CHANNEL_ID);
		sb.append("|");
		sb.append(GlobalConfig.VERSION_ID);

		String ua = webView.getSettings().getUserAgentString();
		Loger.i("ua", ua + sb.toString());
		webSettings.setUserAgentString(ua + sb.toString());

		webView.setWebViewClient(new ApplyWebViewClient(this));

		// The bridge is registered under the JavaScript name appTop before loadUrl, so the page's
		// first scripts can already call it.
		webView.addJavascriptInterface(new AppTop(context, isPackageManage, handler), "appTop");
		
		// The page is loaded from the APK's assets, not fetched from the network.
		webView.loadUrl("file:///android_asset/CoreTop/softTop/index.html");

	}


	/**
	 * Parses the legacy string Build.VERSION.SDK and returns 0 when it is not a number, which
	 * onCreate treats as below API 14.
	 */
	public int getPhoneSDKInt() {
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Loger.i("ly3", "3");
		// Back closes the screen through myFinish. Every other key goes to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			myFinish(context);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any way of leaving the screen reports event 35 and then finishes, so this activity is
		// never left behind in the back stack. A screen already finishing went through myFinish.
		tongji(ApiFactory.APPLY_CLOSE, context.getPackageName(), context);
		if (!isFinishing()) {
			myFinish(context);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Brings the download map back in line with storage before the page is asked to refresh
		// below.
		downloadCancelUpdateMap();

		resumeCount++;
		// For example, creation gives a count of 1 and no refresh; coming back to the screen gives
		// 2 and calls the page's callbackRefresh().
		if (resumeCount >= 2) {
			if (webView != null) {
				webView.loadUrl("javascript:callbackRefresh()");
			}
		}
	}
	

	/**
	 * Returns null when either name is null or empty. FLAG_ACTIVITY_NEW_TASK lets the intent be
	 * started from a non-Activity context, such as a service.
	 */
	public static Intent OpenInstall(String pkg, String cls) {
		if (pkg == null || pkg.equals("") || cls == null || cls.equals("")) {
			return null;
		}

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName(pkg, cls);
		return intent;
	}

	/**
	 * Returns the class name of the first launcher activity that resolves in pkg. It returns ""
	 * when the package has none or is not installed, and the pair can then go to OpenInstall.
	 */
	public static String getMainActivity(Context mContext, String pkg) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setPackage(pkg);
		PackageManager pm = mContext.getPackageManager();

		List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
		if (apps != null && apps.size() > 0) {
			ResolveInfo ai = apps.iterator().next();
			if (ai != null) {
				return ai.activityInfo.name;
			} else {
				return "";
			}
		}
		return "";
	}


	/**
	 * Only a type 2 entry counts as a fresh install. It is replaced by a new type 3 entry tagged
	 * with flag, and one GAME_INSTALL_COMPLETE event is sent. Other types and unknown packages are
	 * ignored, so a repeated call does not report twice.
	 */
	public void handleInstallSuccess(String packageName) {
		HashMap<String, DownLoadInfo> downloadMap = GoogleDownloader.getDownLoadMap(context);
		if (downloadMap != null) {
			DownLoadInfo downLoadInfo = downloadMap.get(packageName);
			if (downLoadInfo != null && downLoadInfo.type == 2) {
				GoogleDownloader.putDownLoadMap(context, packageName, new DownLoadInfo(-1, 3, packageName,
						ApplyActivity.flag));
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", String.valueOf(ApiFactory.GAME_INSTALL_COMPLETE));
				map.put("p", packageName);
				map.put("flag", ApplyActivity.flag);
				ApiFactory.tongji(context, map);
			}
		}
	}

	public void handlePackageNotExist(String packageName) {
		HashMap<String, DownLoadInfo> downloadMap = GoogleDownloader.getDownLoadMap(context);
		if (downloadMap != null) {
			DownLoadInfo downLoadInfo = downloadMap.get(packageName);
			// Any type other than 3 goes back to 0, so an installed entry keeps its state;
			// packages missing from the map are ignored.
			if (downLoadInfo != null && downLoadInfo.type != 3) {
				downLoadInfo.type = 0;
				GoogleDownloader.putDownLoadMap(context, packageName, downLoadInfo);
			}
		}
	}

	/**
	 * Recreates a type 2 entry while <package>_0.apk is still on storage. It returns false when
	 * external storage is not mounted or the file is absent.
	 */
	public boolean handleCleanDataButPackageExist(String packageName) {
		boolean result = false;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return result;
		}
		File file = new File(Environment.getExternalStorageDirectory().toString() + GoogleDownloader.tempDir, packageName
				+ "_0.apk");
		if (file.exists()) {
			GoogleDownloader.putDownLoadMap(context, packageName, new DownLoadInfo(-1, 2, packageName,
					ApplyActivity.flag));
			result = true;
		}
		return result;
	}
}
