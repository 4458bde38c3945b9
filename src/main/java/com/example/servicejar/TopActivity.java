/*
 * Hosts a full-screen portrait WebView page for a game list, exposing a GameTop object to its
 * JavaScript as "appTop", together with a Handler bound to this activity. Helper methods keep
 * GoogleDownloader's shared download map in step with APK files under external storage. They
 * downgrade or clear states when files are missing or deleted, re-register APKs found after the
 * data was cleared, and build JSON lists of the downloading and downloaded packages for the page.
 * Leaving the screen, whether by Back or by any pause, reports a GAME_CLOSE event, finishes the
 * activity and may broadcast SHOW_FLOATING.
 */
package com.example.servicejar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.example.servicejar.GoogleDownloader.DownLoadInfo;

@SuppressLint("SetJavaScriptEnabled")
public class TopActivity extends Activity {
	private WebView webView;
	ProgressBar progressBar;
	private Context context = null;
	/**
	 * Static, so it is shared by every instance, and it is stored as the source tag in entries
	 * created by handleCleanDataButPackageExist.
	 */
	public static String flag = "game";
	private String appCid="";
	private String appChannelId="";
	/**
	 * The "isPackageManage" extra, defaulted to "no" in onCreate so that GameTop never receives
	 * null.
	 */
	private String isPackageManage="no";
	/**
	 * Counts resumes so that only returns after the first trigger a page refresh.
	 */
	private int resumeCount = 0;

	/**
	 * Handed to GameTop in onCreate, which gives the JavaScript bridge a Handler tied to this
	 * activity.
	 */
	public Handler handler = new TopHandler(this);


	//构造启动指定应用 Activity 的 Intent，参数为空时返回 null
	public static Intent OpenInstall(String pkg, String activityName) {
		// Either name missing or empty gives null, so callers must check for it before calling
		// startActivity.
		if(pkg==null||pkg.equals("")||activityName==null||activityName.equals("")){
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// NEW_TASK is needed because the intent may be started from a Context that is not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName(pkg, activityName);
		return intent;
	}

	/**
	 * Returns the class name of the first launcher activity found for the package, or "" when
	 * there is none. Paired with OpenInstall, this lets an installed game be opened.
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
	//关闭activity
	public static void myFinish(Context c) {
		((Activity) c).finish();
		// The floating broadcast is sent only when Config.isGameTopEnable returns true for this
		// context. The cast above requires c to be an Activity.
		if(Config.isGameTopEnable(c)){
			c.sendBroadcast(new Intent(ApiFactory.SHOW_FLOATING));
		}

	}

	public static void tongji(int type, String p, Context c) {
		// For example, tongji(ApiFactory.GAME_CLOSE, "com.a.b", c) sends {type: "<GAME_CLOSE
		// value>", p: "com.a.b"} to ApiFactory.tongji.
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		params.put("p", p);
		ApiFactory.tongji(c, params);
	}

	//删除已存在的安装包，并更新下载状态
	public void cleanPackageWithDownLoadComplete() {
		// This is the reverse of downloadCancelUpdateMap: here the state changes when the APK
		// still exists and is removed. State 2 goes to 0 and state 3 goes to 4.
		HashMap<String, DownLoadInfo> map = GoogleDownloader
				.getDownLoadMap(context);
		if (map != null) {
			Set<Entry<String, DownLoadInfo>> set = map.entrySet();
			for (Map.Entry<String, DownLoadInfo> entry : set) {
				DownLoadInfo info = entry.getValue();
				if (info.type == 2) {
					String pn = entry.getKey();
					File file = new File(new File(Environment
							.getExternalStorageDirectory().toString()
							+ GoogleDownloader.tempDir), pn + "_0.apk");
					if (file.exists()) {
						// The state is updated whatever delete() returns.
						file.delete();
						info.type = 0;
						GoogleDownloader.updataDownLoadMap(context, pn, info);
					}
				} else if (info.type == 3) {
					String pn = entry.getKey();
					File file = new File(new File(Environment
							.getExternalStorageDirectory().toString()
							+ GoogleDownloader.tempDir), pn + "_0.apk");
					if (file.exists()) {
						file.delete();
						info.type = 4;
						GoogleDownloader.updataDownLoadMap(context, pn, info);
					}
				}
			}
		}
	}
	//包已被删除时，更新下载状态
	public void downloadCancelUpdateMap() {
		HashMap<String, DownLoadInfo> map = GoogleDownloader
				.getDownLoadMap(context);
		if (map != null) {
			Set<Entry<String, DownLoadInfo>> set = map.entrySet();
			for (Map.Entry<String, DownLoadInfo> entry : set) {
				DownLoadInfo info = entry.getValue();
				if (info.type == 1) {
					String pn = entry.getKey();
					File dir = new File(Environment
							.getExternalStorageDirectory().toString()
							+ GoogleDownloader.tempDir);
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
	//状态为 2 的应用列表
	public String unInstallJson() {
		// Returns null rather than "[]" when the map is null or has no state-2 entries. For
		// example, one entry "com.a.b" in state 2, labelled "Foo", gives
		// [{"package_name":"com.a.b","name":"Foo"}].
		String jsonStr = null;
		JSONArray jArray = null;
		HashMap<String, DownLoadInfo> map = GoogleDownloader
				.getDownLoadMap(context);
		if (map != null) {
			jArray = new JSONArray();
			PackageManager pm = context.getPackageManager();
			Set<Entry<String, DownLoadInfo>> set = map.entrySet();
			for (Map.Entry<String, DownLoadInfo> entry : set) {
				DownLoadInfo info = entry.getValue();
				JSONObject jObj = null;
				if (info.type == 2) {
					String pn = entry.getKey();
					// Display names are cached in the P_N preference file keyed by package name,
					// so the APK is parsed only on the first request.
					String name = (String) SharePreferenceManager
							.getSharePreferenceValue(
									context,
									SharePreferenceManager.P_N,
									pn,
									"");
					// Reaching here means there was no cached name, so the label is read from the
					// downloaded APK archive. If that archive cannot be parsed, name stays "" and
					// the entry is still listed.
					if ("".equals(name)) {
						String filePath = Environment
								.getExternalStorageDirectory().toString()
								+ GoogleDownloader.tempDir
								+ pn
								+ "_0.apk";
						PackageInfo packageInfo = pm
								.getPackageArchiveInfo(filePath,
										PackageManager.GET_ACTIVITIES);
						if (packageInfo != null) {
							ApplicationInfo appInfo = packageInfo.applicationInfo;
							// 设置安装包路径，才能读取未安装 apk 的资源
							appInfo.sourceDir = filePath;
							// Without these paths, getApplicationLabel cannot load the label
							// resource from an APK that is not installed.
							appInfo.publicSourceDir = filePath;
							String appName = (String) pm
									.getApplicationLabel(appInfo);// 得到应用名
							name = appName;
							SharePreferenceManager
									.saveBatchSharedPreference(
											context,
											SharePreferenceManager.P_N,
											pn, appName);
						}
					}
					jObj = new JSONObject();

					try {
						jObj.put("package_name", pn);
						jObj.put("name", name);
						jArray.put(jObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (jArray != null && jArray.length() != 0) {
			jsonStr = jArray.toString();
		}
		return jsonStr;
	}
	//下载列表检测
	public String downloadingJson() {
		// Same shape as unInstallJson, but for state-1 entries: it returns a JSON array of
		// package_name and name pairs, or null when there are none.
		String jsonStr = null;
		JSONArray jArray = null;
		HashMap<String, DownLoadInfo> map = GoogleDownloader
				.getDownLoadMap(context);
		if (map != null) {
			jArray = new JSONArray();
			PackageManager pm = context.getPackageManager();
			Set<Entry<String, DownLoadInfo>> set = map.entrySet();
			for (Map.Entry<String, DownLoadInfo> entry : set) {
				DownLoadInfo info = entry.getValue();
				JSONObject jObj = null;
				if (info.type == 1) {
					String pn = entry.getKey();
					String name = (String) SharePreferenceManager
							.getSharePreferenceValue(
									context,
									SharePreferenceManager.P_N,
									pn,
									"");
					// The name is looked up from the same "_0.apk" path as finished downloads and
					// cached in P_N on success.
					if ("".equals(name)) {
						String filePath = Environment
								.getExternalStorageDirectory().toString()
								+ GoogleDownloader.tempDir
								+ pn
								+ "_0.apk";
						PackageInfo packageInfo = pm
								.getPackageArchiveInfo(filePath,
										PackageManager.GET_ACTIVITIES);
						if (packageInfo != null) {
							ApplicationInfo appInfo = packageInfo.applicationInfo;
							// 设置安装包路径，才能读取未安装 apk 的资源
							appInfo.sourceDir = filePath;
							appInfo.publicSourceDir = filePath;
							String appName = (String) pm
									.getApplicationLabel(appInfo);// 得到应用名
							name = appName;
							SharePreferenceManager
									.saveBatchSharedPreference(
											context,
											SharePreferenceManager.P_N,
											pn, appName);
						}
					}
					jObj = new JSONObject();

					try {
						jObj.put("package_name", pn);
						jObj.put("name", name);
						jArray.put(jObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
		if (jArray != null && jArray.length() != 0) {
			jsonStr = jArray.toString();
		}
		return jsonStr;
	}

	//获取手机SDK版本 号
	public int getPhoneSDKInt() {
		int os_ver=0;
		try {
			os_ver = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();

		}
		return os_ver;
	}

	//数据被清除但安装包仍存在时，重新登记到下载列表
	public boolean handleCleanDataButPackageExist(String pn) {
		// Returns true only when external storage is mounted and "<pn>_0.apk" exists in the temp
		// directory. In that case the package is re-registered in state 2 with id -1 and the
		// current flag as its source tag.
		boolean canClean = false;
		String sdcardState = Environment.getExternalStorageState();

		if(sdcardState.equals(Environment.MEDIA_MOUNTED)){
			File dir = new File(Environment.getExternalStorageDirectory()
					.toString() + GoogleDownloader.tempDir);
			File file = new File(dir, pn + "_0.apk");
			if (file.exists()) {
				DownLoadInfo info = new DownLoadInfo(-1L,
						2, pn, flag);
				GoogleDownloader.putDownLoadMap(context, pn, info);
				canClean = true;

			}
		}
		return canClean;

	}


	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// As in any Activity, the no-title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context = this;
		// The "c2" and "c" extras are passed unchanged to GameTop and become null when absent.
		appCid=this.getIntent().getStringExtra("c2");
		appChannelId=this.getIntent().getStringExtra("c");
		isPackageManage=this.getIntent().getStringExtra("isPackageManage");
		if(isPackageManage==null){
			isPackageManage="no";
		}

		// The network check runs before the page is built, so anything it shows or records comes
		// before the first load.
		ApiFactory.checkNetworkStatus(context);
		
		RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.WHITE);
		webView = new WebView(this);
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
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		setting.setDomStorageEnabled(true);

		setting.setDatabaseEnabled(true);

		String cacheDirPath = getFilesDir().getAbsolutePath()+"/webcache";
		setting.setDatabasePath(cacheDirPath);

		setting.setAppCachePath(cacheDirPath);
		setting.setAppCacheEnabled(true);
		// An SDK value that cannot be parsed reads as 0, so plugins, file access and hardware
		// acceleration are then left off.
		if(getPhoneSDKInt()>=14){//系统版本为 API 14 及以上
			setting.setPluginState(PluginState.ON);
			setting.setAllowFileAccess(true);
		}
		if(getPhoneSDKInt()>=14){//系统版本为 API 14 及以上时开启硬件加速
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		
		
		// The user agent gains the suffix "|<IMEI_ID>|<CHANNEL_ID>|<VERSION_ID>", which identifies
		// the device, channel and version to every page load.
		StringBuffer sb = new StringBuffer();
		sb.append("|").append(GlobalConfig.IMEI_ID)
						.append("|").append(GlobalConfig.CHANNEL_ID)
						.append("|").append(GlobalConfig.VERSION_ID);
			
		String userAgent = webView.getSettings().getUserAgentString();
		userAgent = userAgent+sb.toString();
		setting.setUserAgentString(userAgent);
		webView.setWebViewClient(new TopWebViewClient(TopActivity.this));
		// The page calls into GameTop through window.appTop, which carries the intent values and
		// this activity's Handler.
		webView.addJavascriptInterface(new GameTop(context,appCid,appChannelId,isPackageManage,handler), "appTop");
		// Loaded last, so the WebViewClient, user agent and JavaScript bridge are all in place
		// before the page runs.
		webView.loadUrl("file:///android_asset/CoreTop/gameTop/index.html");
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Loger.i("ly3", "3");
		// Back is handled on key-down and consumed, so the activity closes through myFinish,
		// including the optional floating broadcast, instead of the default back handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			myFinish(context);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		// Every pause reports event 34 with this package name, then finishes, so the screen does
		// not stay in the background. A screen already finishing went through myFinish.
		super.onPause();
		tongji(ApiFactory.GAME_CLOSE,context.getPackageName(),context);
		if(!isFinishing()){
			myFinish(context);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The download states are corrected before any refresh, so the JSON helpers the page may
		// call then see the current files.
		downloadCancelUpdateMap();
		resumeCount++;
		// The first resume comes straight after onCreate and is skipped, so the page is refreshed
		// only when the user comes back.
		if (resumeCount >= 2) {
			if (webView != null) {
				webView.loadUrl("javascript:callbackRefresh()");
			}
		}
	}
}
