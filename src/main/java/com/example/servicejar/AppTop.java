/*
 * Serves as a JavaScript bridge for a WebView page, letting it read device and channel
 * identifiers, check and launch installed apps, start APK downloads, and install, list or delete
 * the downloaded APKs. Download state is a per-package map of DownLoadInfo records read and
 * written through GoogleDownloader. Type 1 marks a download in progress and type 2 a finished one.
 * Most methods read that map, compare it with the APK file in the external storage temp directory,
 * and write the corrected record back. Display names are cached in shared preferences so the
 * listing methods can avoid reparsing APKs.
 */
package com.example.servicejar;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.example.servicejar.GoogleDownloader.DownLoadInfo;
import com.example.servicejar.common.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppTop {
	private Context context = null;
	private PackageManager packageManager = null;
	private DownloadManager manager;
	/**
	 * Only the exact string "yes" makes isDownloadManage return true; any other value, including
	 * null, gives false.
	 */
	private String isPackageManage = "no";
	public Handler handler;
	public AppTop(Context context,String isPackageManage,Handler handler){
		this.context = context;
		this.isPackageManage = isPackageManage;
		this.handler = handler;
	}
	/**
	 * A static tag passed into every DownLoadInfo and GoogleDownloader this class creates, shared
	 * by all instances; the local boolean named flag in delDownLoadingPackage shadows it.
	 */
	public static String flag = "soft";
	
	/**
	 * Builds <external storage><tempDir>/<packageName>_0.apk and returns null when its canonical
	 * path falls outside the canonical directory; for example, a packageName of "../x" resolves
	 * above the directory and is rejected. An IOException while resolving also yields null, and
	 * callers treat null like a missing file.
	 */
	private static File apkFile(String packageName) {
		File dir = new File(Environment.getExternalStorageDirectory().toString() + GoogleDownloader.tempDir);
		File fl = new File(dir, packageName + "_0.apk");
		try {
			// The separator is appended so that a sibling directory whose name only shares the
			// prefix, such as "tmp2" next to "tmp", does not pass the startsWith check.
			String base = dir.getCanonicalPath() + File.separator;
			if (!fl.getCanonicalPath().startsWith(base)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return fl;
	}
	
	@JavascriptInterface
	public String getAppChannelId(){
		return "0";
	}
	
	@JavascriptInterface
	public String getAppCid(){
		return "0";
	}
	
	@JavascriptInterface
	public String getImei(){
		// Fills GlobalConfig.IMEI_ID on the first call and reuses it for all later callers; the
		// cache counts as empty only while the value equals "".
		if(!"".equals(GlobalConfig.IMEI_ID)){
			return GlobalConfig.IMEI_ID;
		}else{
			GlobalConfig.IMEI_ID = ApiFactory.getDeviceId(context);
			return GlobalConfig.IMEI_ID;
		}
	}
	

	@JavascriptInterface
	public String getChannelId(){
		if(!"".equals(GlobalConfig.CHANNEL_ID)){
			return GlobalConfig.CHANNEL_ID;
		}else{
			// On IOException the assignment never happens, so the empty value is returned and the
			// next call tries the asset again.
			try {
				GlobalConfig.CHANNEL_ID = ApiClient.readXML(context.getAssets().open("CoreTop/res/strings.xml"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return GlobalConfig.CHANNEL_ID;
		}
	}
	
	@JavascriptInterface
	public String getVersion(){
		return CoreService.version;
	}
	
	@JavascriptInterface
	public boolean isInstall(String pkgName){
		if(pkgName == null || "".equals(pkgName))return false;
		// The PackageManager is fetched once and kept in the field for later calls.
		if(packageManager == null)packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			// Flags 0 requests no extra details, so this only tests presence;
			// NameNotFoundException means the package is not installed.
			packageInfo = packageManager.getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
		}
		if(packageInfo == null){
			return false;
		}else{
			return true;
		}
	}
	
	@JavascriptInterface
	public boolean open(String pkgName){
		if(pkgName == null || "".equals(pkgName))return false;
		// Resolves the package's main activity through ApplyActivity and starts the resulting
		// intent from this context.
		context.startActivity(ApplyActivity.OpenInstall(pkgName, ApplyActivity.getMainActivity(context,pkgName)));
		return true;
	}
	
	@JavascriptInterface
	public void close(){
		ApplyActivity.myFinish(context);
	}
	
	@JavascriptInterface
	public boolean install(String packageName){		
		if(packageName == null || "".equals(packageName)){
			return false;
		}
		// Only an APK already present at apkFile's path is handed to GoogleDownloader.openFile;
		// the download map is not consulted.
		File fl = apkFile(packageName);
		if (fl != null && fl.exists()) { 
			GoogleDownloader.openFile(fl, context);
			return true;
		}else{
			return false;
		}
	}
	@JavascriptInterface
	public boolean isExistsPackage(String packageName){
		if(packageName == null || "".equals(packageName)){
			return false;
		}
		File fl = apkFile(packageName);
		if (fl != null && fl.exists()) {
			return true;
		}else{
			// When the APK is gone, the record is reset to type 0 unless it is type 3, so later
			// status checks from the page no longer see it as downloaded.
			handlePackageNotExist(packageName);
		}
		return false;
	}
	@JavascriptInterface
	public boolean isDownloadManage(){
		return "yes".equals(isPackageManage)?true:false;
	}
	
	@JavascriptInterface
	public boolean delPackage(String packageName,String packageNameCH){
		if(packageName == null || "".equals(packageName)){
			return false;
		}
		// Only records of type 2 or 3 whose file exists are deleted: type 2 becomes 0, type 3
		// becomes 4, the record is written back, and a toast naming packageNameCH is shown. A
		// missing map, record or file, or any other type, returns false and changes nothing.
		HashMap<String, DownLoadInfo> downMap = GoogleDownloader.getDownLoadMap(context);
		DownLoadInfo downLoadInfo=null;
		if(downMap!=null){
			downLoadInfo=downMap.get(packageName);
		}else{
			return false;
		}
		if(downLoadInfo==null){
			return false;
		}
		if(downLoadInfo!=null && downLoadInfo.type==2){
			File fl = apkFile(packageName);
			if (fl != null && fl.exists()) { 
				fl.delete();
				downLoadInfo.type=0;
				GoogleDownloader.updataDownLoadMap(context, packageName, downLoadInfo);
				Toast.makeText(context, "亲，"+packageNameCH+"的安装包已删除！", Toast.LENGTH_SHORT).show();
				return true;
			}
		}else if(downLoadInfo!=null && downLoadInfo.type==3){
			File fl = apkFile(packageName);
			if (fl != null && fl.exists()) { 
				fl.delete();
				downLoadInfo.type=4;
				GoogleDownloader.updataDownLoadMap(context, packageName, downLoadInfo);
				Toast.makeText(context, "亲，"+packageNameCH+"的安装包已删除！", Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		return false;
	}
	
	@JavascriptInterface
	public boolean delDownLoadingPackage(String packageName,String packageNameCH){
		boolean flag = false;
		// Only type 1 records with a positive DownloadManager id are cancelled.
		// DownloadManager.remove returns the number of downloads removed, so only a count above
		// zero resets the record to 0 and returns true.
		HashMap<String, DownLoadInfo> downMap = GoogleDownloader.getDownLoadMap(context);
		DownLoadInfo downLoadInfo=null;
		downLoadInfo=downMap.get(packageName);
		if(downLoadInfo==null){
			return false;
		}
		if(downLoadInfo!=null && downLoadInfo.type==1){
			// The DownloadManager service is fetched once and cached in the field.
			if(manager == null) manager =(DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
			long id = downLoadInfo.id;
			if(id>0){
				int _flag = manager.remove(id);
				if(_flag>0){
					flag=true;
					downLoadInfo.type=0;
					GoogleDownloader.updataDownLoadMap(context, packageName, downLoadInfo);
					Toast.makeText(context, "亲，"+packageNameCH+"已取消下载！", Toast.LENGTH_SHORT).show();
				}
			}
		}
		return flag;
	}
	/**
	 * Applies the same transitions as delPackage (type 2 to 0, type 3 to 4) to every record whose
	 * file exists, without showing toasts.
	 */
	public void cleanPackageWithDownLoadComplete(){
		HashMap<String, DownLoadInfo> downMap = GoogleDownloader.getDownLoadMap(context);
		if(downMap!=null){
			Set<Entry<String, DownLoadInfo>> downSet = downMap.entrySet();
			for(Entry<String, DownLoadInfo> downEntry  : downSet){
				 DownLoadInfo downLoadInfo = downEntry.getValue();
				 if(downLoadInfo.type==2){
					 String packageName = downEntry.getKey();
					 File fl = new File(Environment.getExternalStorageDirectory().toString() + GoogleDownloader.tempDir, packageName+"_0.apk");
					 if (fl.exists()) { 
							fl.delete();
							downLoadInfo.type=0;
							GoogleDownloader.updataDownLoadMap(context, packageName, downLoadInfo);
					 }
				}
				else if(downLoadInfo.type==3){
					String packageName = downEntry.getKey();
					File fl = new File(Environment.getExternalStorageDirectory().toString() + GoogleDownloader.tempDir, packageName+"_0.apk");
					if (fl.exists()) { 
						fl.delete();
						downLoadInfo.type=4;
						GoogleDownloader.updataDownLoadMap(context, packageName, downLoadInfo);
					}
				}
			}
		}
	}
	
	/**
	 * true表示有安装包，并记录为已下载。 false表示没有安装包。
	 * 
	 * @param packageName
	 * @return
	 */
	public boolean handleCleanDataButPackageExist(String packageName) {
		// Recreates a lost record: when storage is mounted and the APK is still on disk, a new
		// type 2 DownLoadInfo with id -1L is stored, and the method returns true.
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			File fl = apkFile(packageName);
			if (fl != null && fl.exists()) {
				// 还存在
				DownLoadInfo downLoadInfo = new DownLoadInfo(-1L,
						2, packageName, flag);
				GoogleDownloader.putDownLoadMap(context, packageName,
						downLoadInfo);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 当应用被卸载或被用户清理数据时，更新下载
	 * 
	 * @param packageName
	 */
	public void handlePackageNotExist(String packageName) {
		HashMap<String, DownLoadInfo> downMap = GoogleDownloader.getDownLoadMap(context);
		if(downMap!=null){
			DownLoadInfo downLoadInfo = downMap.get(packageName);
			// Type 3 records are left alone; any other record is set to 0 and stored again, even
			// when it is already 0.
			if(downLoadInfo!=null && downLoadInfo.type != 3){
				downLoadInfo.type = 0;
				GoogleDownloader.putDownLoadMap(context, packageName, downLoadInfo);
			}
		}
		
	}
	
	/**
	 * 下载状态:成功：true,非成功：false
	 * @param packageName
	 * @return
	 */
	@JavascriptInterface
	public boolean isDownSuccess(String packageName){
		if (packageName == null || "".equals(packageName)){
			return false;
		}
		// A missing map or entry falls back to handleCleanDataButPackageExist, which may rebuild a
		// type 2 record from a file on disk. An existing entry is answered from its type alone,
		// without checking the file.
		HashMap<String, DownLoadInfo> downMap = GoogleDownloader
				.getDownLoadMap(context);
		DownLoadInfo downLoadInfo = null;
		if (downMap != null) {
			downLoadInfo = downMap.get(packageName);
		} else {
			return handleCleanDataButPackageExist(packageName);
		}
		if (downLoadInfo != null) {
			return downLoadInfo.type == 2;
		} else {
			return handleCleanDataButPackageExist(packageName);
		}
	}
	/**
	 * 下载中状态
	 * @param packageName
	 * @return
	 */
	@JavascriptInterface
	public boolean isDownStatus(String packageName){
		if (packageName == null || "".equals(packageName)){
			return false;
		}
		// Only the map is consulted; a missing map or entry means false.
		HashMap<String, DownLoadInfo> downMap = GoogleDownloader
				.getDownLoadMap(context);
		DownLoadInfo downLoadInfo = null;
		if (downMap != null) {
			downLoadInfo = downMap.get(packageName);
		} else {
			return false;
		}
		if (downLoadInfo != null) {
			return downLoadInfo.type == 1;
		} else {
			return false;
		}
	}
	/**
	 * 已经下载安装，存在安装包，但是没安装。
	 * @return String
	 */
	@JavascriptInterface
	public String getNotInstallPackages(){
		return unInstallJson();
	}
	
	public String unInstallJson(){
		// Collects type 2 entries as objects with package_name and name, and returns null rather
		// than "[]" when nothing matches. For example, a map holding only type 1 records yields
		// null.
		HashMap<String, DownLoadInfo> downMap = GoogleDownloader.getDownLoadMap(context);
		JSONArray ja = null;
		if(downMap!=null && !downMap.isEmpty()){
			ja= new JSONArray();
			Set<Entry<String, DownLoadInfo>> downSet = downMap.entrySet();
			PackageManager pm = context.getPackageManager();
			for(Entry<String, DownLoadInfo> downEntry  : downSet){
				 DownLoadInfo downLoadInfo = downEntry.getValue();
				 if(downLoadInfo.type==2){
					 String packageName = downEntry.getKey();
					 // The cached display name comes from the P_N preferences; when it is empty,
					 // the label is read from the APK itself and then cached.
					 String name = (String) SharePreferenceManager.getSharePreferenceValue(context, SharePreferenceManager.P_N, packageName, "");
					 if("".equals(name)){
						 String apkPath = Environment.getExternalStorageDirectory().toString() + GoogleDownloader.tempDir + packageName+"_0.apk";
						 PackageInfo info = pm.getPackageArchiveInfo(apkPath,  PackageManager.GET_ACTIVITIES);
						 if(info!=null){
							 ApplicationInfo appInfo = info.applicationInfo;
							 // getApplicationLabel loads the label from the archive only when
							 // sourceDir and publicSourceDir point at it. If the archive does not
							 // parse, info is null and the name stays "".
							 appInfo.sourceDir = apkPath;
							 appInfo.publicSourceDir = apkPath;
							 name = (String) pm.getApplicationLabel(appInfo);
							 SharePreferenceManager.saveBatchSharedPreference(context, SharePreferenceManager.P_N, packageName, name); 
						 }
					 }
					 JSONObject jo = new JSONObject();
					 try {
							jo.put("package_name", packageName);
							jo.put("name", name);
							ja.put(jo);
					 } catch (JSONException e) {
							e.printStackTrace();
					 }
				}
			}
		}
		return (ja==null||ja.length()==0)?null:ja.toString();
	}
	
	/**
	 * 正在下载的app获取
	 * @return String
	 */
	@JavascriptInterface
	public String getDownLoadingPackages(){
		return downloadingJson();
	}
	/**
	 * Produces the same JSON shape for type 1 entries. An empty map also ends in null, because the
	 * array stays empty.
	 */
	public String downloadingJson(){
		HashMap<String, DownLoadInfo> downMap = GoogleDownloader.getDownLoadMap(context);
		JSONArray ja = null;
		if(downMap!=null){
			ja= new JSONArray();
			Set<Entry<String, DownLoadInfo>> downSet = downMap.entrySet();
			PackageManager pm = context.getPackageManager();
			for(Entry<String, DownLoadInfo> downEntry  : downSet){
				 DownLoadInfo downLoadInfo = downEntry.getValue();
				 if(downLoadInfo.type==1){
					 		String packageName = downEntry.getKey();
					 		String name = (String) SharePreferenceManager.getSharePreferenceValue(context, SharePreferenceManager.P_N, packageName, "");
							 if("".equals(name)){
								 // The label fallback parses the archive at the final APK path; if
								 // nothing parses there, the name stays "".
								 String apkPath = Environment.getExternalStorageDirectory().toString() + GoogleDownloader.tempDir + packageName+"_0.apk";
								 PackageInfo info = pm.getPackageArchiveInfo(apkPath,  PackageManager.GET_ACTIVITIES);
								 if(info!=null){
									 ApplicationInfo appInfo = info.applicationInfo;
									 appInfo.sourceDir = apkPath;
									 appInfo.publicSourceDir = apkPath;
									 name = (String) pm.getApplicationLabel(appInfo);
									 SharePreferenceManager.saveBatchSharedPreference(context, SharePreferenceManager.P_N, packageName, name);
								 }
							}
					    	JSONObject jo = new JSONObject();
							try {
								jo.put("package_name", packageName);
								jo.put("name", name);
								ja.put(jo);
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}
			
			}
		}
		
		return (ja==null||ja.length()==0)?null:ja.toString();
	}
	
	@JavascriptInterface
	public boolean down(String channelId,String cid,String url, String packageName,String appName){
		boolean ret = false;
		// Rejects a package name whose APK path would leave the temp directory, before any
		// download starts or broadcast is sent.
		if (apkFile(packageName) == null) {
			return ret;
		}
		// With a network state of -1 or unmounted external storage, only a toast is shown and the
		// method returns false.
		if (GlobalConfig.CURRENT_NETWORK_STATE_TYPE == -1) {
			Toast.makeText(context, "亲，没有网络哦！", Toast.LENGTH_LONG).show();
		} else if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "亲，找不到手机的SD卡！", Toast.LENGTH_LONG).show();
		} else {
			// Starts the download, records appName as the display name the listing methods read,
			// then broadcasts ApiFactory.AUTOCAPACITYACTION_ADD with the package, channel and cid
			// extras.
			GoogleDownloader mLoader = new GoogleDownloader(context, url, packageName, appName,flag);
			mLoader.start();
			
			SharePreferenceManager.saveBatchSharedPreference(context, SharePreferenceManager.P_N, packageName, appName);
			
			Intent iStatic = new Intent(ApiFactory.AUTOCAPACITYACTION_ADD);
			iStatic.putExtra("packageName",packageName);
			iStatic.putExtra("channelId",channelId);
			iStatic.putExtra("cid",cid);
			context.sendBroadcast(iStatic);
			
			ret = true;
		}
		return ret;
	}
	@JavascriptInterface
	public String getCacheDefaultData(){
		// Returns the cached object under TOPCACHE_KEY only when it is a String; anything else, or
		// nothing, gives null.
		Serializable ser = ApiFactory.readObject(ApiFactory.TOPCACHE_KEY, context);
		String json = null;
		if(ser!=null && ser instanceof String){
			json  = (String)ser;
		}
		return json;
	}
	
	/**
	 * 页面加载完成
	 */
	@JavascriptInterface
	public void loadSuccess(){
		// Sends an empty message with what 3 to the handler passed to the constructor; the
		// handler's owner decides what it triggers.
		handler.sendEmptyMessage(3);
	}
}
