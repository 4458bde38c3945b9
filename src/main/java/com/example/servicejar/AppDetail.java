/*
 * Exposes download, delete, install and launch actions for APK packages to a WebView page,
 * together with status queries and device details. Each package's progress is kept in a map owned
 * by GoogleDownloader and keyed by package name. Action methods read an entry, act on the APK file
 * under the external-storage temp directory, then write the new state back. Several query methods
 * also correct that state when the file on disk no longer matches it.
 */
package com.example.servicejar;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

// DownLoadInfo.type: 0 not downloaded, 1 downloading, 2 downloaded, 3 installed, 4 installed and package file deleted
public class AppDetail {
	/**
	 * Created on first use in delDownLoadingPackage and reused after that.
	 */
	private DownloadManager manager;
	private Context context = null;
	private PackageManager packageManager = null;
	private String id = "";
	/**
	 * Static, so every instance shares it; it tags new downloads, rebuilt map entries and
	 * statistics events with their source.
	 */
	public static String flag = "detail";
	public AppDetail(Context context,String id){
		this.context=context;
		this.id = id;
	}
	/**
	 * Cancels only an entry in state 1. The entry goes back to state 0 and is saved only when the
	 * system DownloadManager reports that at least one download was removed. A missing entry, any
	 * other state, or a failed removal returns false and leaves the map unchanged.
	 */
	@JavascriptInterface
	public boolean delDownLoadingPackage(String packageName,String noticeContent){
		//删除系统下载队列中正在下载的下载项
		boolean iscancle = false;
		HashMap<String, GoogleDownloader.DownLoadInfo> downloadmap = GoogleDownloader.getDownLoadMap(context);
		GoogleDownloader.DownLoadInfo info = downloadmap.get(packageName);
		if(info==null){
			return iscancle;
		}else if(info.type==1){
			if(manager==null)manager = (DownloadManager)context.getSystemService(
					Context.DOWNLOAD_SERVICE);
			// Entries rebuilt by this class carry id -1, so the positive-id check keeps them from
			// reaching the DownloadManager.
			if(info.id>0 && manager.remove(info.id)>0){
				info.type = 0;
				GoogleDownloader.updataDownLoadMap(context,packageName,info);
				String content = "\ufffd\u05e3\ufffd"+
						noticeContent+
						"\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\u0623\ufffd";
				Toast.makeText(context, content,Toast.LENGTH_SHORT).show();
				iscancle = true;
			}
		}
		return iscancle;
	}
	/**
	 * Deleting the APK moves state 2 to 0, since nothing is left to install, and state 3 to 4,
	 * since the app stays installed. Any other state, or a file that is missing or outside the
	 * temp directory, returns false.
	 */
	@JavascriptInterface
	public boolean delPackage(String packageName){
		boolean isdel = false;
		HashMap<String, GoogleDownloader.DownLoadInfo> downloadmap = GoogleDownloader.getDownLoadMap(context);
		GoogleDownloader.DownLoadInfo info = downloadmap.get(packageName);
		if(info==null)return isdel;
		if(info.type == 2){
			File file = packageFile(packageName+"_0.apk"); 
			if (file != null && file.exists()) { 
				file.delete();
				info.type = 0;
				GoogleDownloader.updataDownLoadMap(context,packageName,info);
				return true;
			}
		}else if(info.type == 3){
			File file = packageFile(packageName+"_0.apk"); 
			if (file != null && file.exists()) { 
				file.delete();
				info.type = 4;
				GoogleDownloader.updataDownLoadMap(context,packageName,info);
				return true;
			}
		}
		return isdel;
	}
	/**
	 * Returns true once the downloader thread has started, not when the download finishes. A
	 * network status of -1 or unmounted external storage stops it early with a long toast.
	 */
	@JavascriptInterface
	public boolean down(String downId,String packageName,String noticeContent){
		boolean isDown = false;
		int netState = ApiFactory.checkNetworkStatus(context);
		if(netState==-1){
			Toast.makeText(context, "\ufffd\u05e3\ufffd\u00fb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0176\ufffd\ufffd", Toast.LENGTH_LONG).show();
			return isDown;
		}
		String sdCardExist = Environment.getExternalStorageState();   
		if (!sdCardExist.equals(Environment.MEDIA_MOUNTED)){
			Toast.makeText(context, "\ufffd\u05e3\ufffd\ufffd\u04b2\ufffd\ufffd\ufffd\ufffd\u05bb\ufffd\ufffdSD\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
			return isDown;
		}
		GoogleDownloader downloader = new GoogleDownloader(context,
				downId, packageName, noticeContent,flag);
		downloader.start();
		isDown=true;
		// Stores the package name and notice text in shared preferences after the download has
		// started.
		SharePreferenceManager.saveBatchSharedPreference(context,
				SharePreferenceManager.P_N, packageName,noticeContent);
		return isDown;
	}
	
	/**
	 * Returns true when the APK exists and has been handed to GoogleDownloader.openFile. It does
	 * not wait for the install to finish.
	 */
	@JavascriptInterface
	public boolean install(String packageName){
        boolean isInstall = false;
        if(packageName == null || "".equals(packageName)){
        	return isInstall;
        }
        File file = packageFile(packageName+"_0.apk");  
        if (file != null && file.exists()) { 
        	GoogleDownloader.openFile(file,context);
        	isInstall = true;
        }
        return isInstall;
	}
	
	/**
	 * Looks up the package's main activity and starts it, returning true once startActivity
	 * returns. It does not check first whether the package is installed.
	 */
	@JavascriptInterface
	public boolean open(String packageName){
        boolean isOpen = false;
        if(packageName == null || "".equals(packageName)){
        	return isOpen;
        }
        String acitvityname = TableActivity.getMainActivity(context,packageName);
		context.startActivity(TopActivity.OpenInstall(packageName,acitvityname));
		isOpen=true;
        return isOpen;
	}
	
	@JavascriptInterface
	public String getId(){
		return id;
	}
	
	/**
	 * Only a state-2 entry counts as a completed install. It is replaced by a new entry in state 3
	 * with id -1, and an install-complete statistics event is sent with the package name and flag.
	 */
	public void handleInstallSuccess(String installPackageName){
		HashMap<String, GoogleDownloader.DownLoadInfo> downloadMap = GoogleDownloader.getDownLoadMap(context);
		if(downloadMap!=null){
			GoogleDownloader.DownLoadInfo info = downloadMap.get(installPackageName);
			if(info!=null && info.type == 2){
				GoogleDownloader.putDownLoadMap(context,
						installPackageName, new GoogleDownloader.DownLoadInfo(-1,
								3,installPackageName,flag));
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", String.valueOf(ApiFactory.GAME_INSTALL_COMPLETE));
				map.put("p", installPackageName);
				map.put("flag", flag);
				ApiFactory.tongji(context,map);
			}
		}
	}
	
	/**
	 * Brings every entry in line with the files on disk. An entry in state 1 with no ".brtemp"
	 * partial file falls to 0, state 2 with no APK falls to 0, and state 3 with no APK moves to 4.
	 */
	public void downloadCancelUpdateMap() {
		HashMap<String, GoogleDownloader.DownLoadInfo> downloadMap = GoogleDownloader.getDownLoadMap(context);
		String key = null;
		GoogleDownloader.DownLoadInfo info;
		if (downloadMap != null) {
			for (Map.Entry<String, GoogleDownloader.DownLoadInfo> entry : downloadMap.entrySet()) {
				info = entry.getValue();
				if (info.type == 1) {
					key = entry.getKey();
					File file = new File(Environment.getExternalStorageDirectory().toString()+GoogleDownloader.tempDir, 
			        		key+"_0.apk"+".brtemp");  
			        if (!file.exists()) { 
			        	info.type = 0;
			        	GoogleDownloader.updataDownLoadMap(context,key,info);
			        }
				}else if(info.type == 2){
					key = entry.getKey();
					File file = new File(Environment.getExternalStorageDirectory().toString()+GoogleDownloader.tempDir, 
			        		key+"_0.apk");  
			        if (!file.exists()) { 
			        	info.type = 0;
			        	GoogleDownloader.updataDownLoadMap(context,key,info);
			        }
				}else if(info.type == 3){
					key = entry.getKey();
					File file = new File(Environment.getExternalStorageDirectory().toString()+GoogleDownloader.tempDir, 
			        		key+"_0.apk");  
			        if (!file.exists()) { 
			        	info.type = 4;
			        	GoogleDownloader.updataDownLoadMap(context,key,info);
			        }
				}
			}
		}
	}
	
	/**
	 * Covers a package whose APK is on disk but has no map entry, for example after the app's data
	 * was cleared. It recreates the entry in state 2 with id -1 and returns true.
	 */
	public boolean handleCleanDataButPackageExist(String packageName){
		boolean isExist = false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = packageFile(packageName+"_0.apk");
			if(file != null && file.exists()){
				GoogleDownloader.putDownLoadMap(context,
						packageName, new GoogleDownloader.DownLoadInfo(-1,
								2,packageName,flag));
				isExist = true;
			}
		}
		return isExist;
	}
	
	/**
	 * Any state other than 3 is reset to 0, including 1 and 4. For example, a state-2 entry whose
	 * APK was removed becomes 0.
	 */
	public void handlePackageNotExist(String packageName){
		HashMap<String, GoogleDownloader.DownLoadInfo> downloadMap = GoogleDownloader.getDownLoadMap(context);
		if(downloadMap!=null){
			GoogleDownloader.DownLoadInfo info = downloadMap.get(packageName);
			if(info!=null && info.type != 3){
				info.type = 0;
				GoogleDownloader.putDownLoadMap(context,
						packageName, info);
			}
		}
	}
	
	/**
	 * The result is cached in packageManager. A NameNotFoundException leaves pkinfo null, so an
	 * unknown package returns false.
	 */
	@JavascriptInterface
	public boolean isInstall(String packageName){
		boolean isInstalled = false;
		if(packageName == null || "".equals(packageName)){
        	return isInstalled;
        }
		if(packageManager == null)
			packageManager = context.getPackageManager();
        PackageInfo pkinfo = null;
		try {
			pkinfo = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		if(pkinfo==null){
			isInstalled =  false;
		}else{
			isInstalled =  true;
		}
		return isInstalled;
	}
	
	/**
	 * The check has a side effect: a missing APK calls handlePackageNotExist, which may reset the
	 * stored state.
	 */
	@JavascriptInterface
	public boolean isExistsPackage(String packageName){
		boolean isexist = false;
		if(packageName == null || "".equals(packageName)){
        	return isexist;
        }
		File file = packageFile(packageName+"_0.apk");
		if(file != null && file.exists()){
			isexist = true;
		}else{
			handlePackageNotExist(packageName);
		}
		return isexist;
	}
	
	/**
	 * True only for state 1. A missing entry or map returns false.
	 */
	@JavascriptInterface
	public boolean isDownStatus(String packageName){
		boolean isDown = false;
		if(packageName == null || "".equals(packageName)){
        	return isDown;
        }
		HashMap<String, GoogleDownloader.DownLoadInfo> downloadMap = GoogleDownloader.getDownLoadMap(context);
		if(downloadMap!=null){
			GoogleDownloader.DownLoadInfo info = downloadMap.get(packageName);
			if(info!=null){
				isDown =  info.type==1;
			}
		}
		return isDown;
	}
	
	/**
	 * True for state 2. When there is no entry or no map, it falls back to
	 * handleCleanDataButPackageExist, which can create a state-2 entry if the APK is still on
	 * disk.
	 */
	@JavascriptInterface
	public boolean isDownSuccess(String packageName){
		if(packageName == null || "".equals(packageName)){
        	return false;
        }
		boolean isDown = false;
		HashMap<String, GoogleDownloader.DownLoadInfo> downloadMap = GoogleDownloader.getDownLoadMap(context);
		if(downloadMap!=null){
			GoogleDownloader.DownLoadInfo info = downloadMap.get(packageName);
			if(info!=null){
				isDown =  info.type==2;
			}else{
				isDown = handleCleanDataButPackageExist(packageName);
			}
		}else{
			isDown = handleCleanDataButPackageExist(packageName);
		}
		return isDown;
	}
	
	
	/**
	 * The device id is fetched from ApiFactory only while the shared GlobalConfig field is still
	 * empty, and is reused after that.
	 */
	@JavascriptInterface
	public String getImei(){
		if("".equals(GlobalConfig.IMEI_ID)){
			GlobalConfig.IMEI_ID = ApiFactory.getDeviceId(context);
		}
		return GlobalConfig.IMEI_ID;
	}
	
	
	/**
	 * The channel id is read once from a bundled asset and cached in GlobalConfig. If an
	 * IOException occurs, the cached value is left as it was, so the next call tries again.
	 */
	@JavascriptInterface
	public String getChannelId(){
		if("".equals(GlobalConfig.CHANNEL_ID)){
			try {
				InputStream entryInputStream = context.getAssets().open("CoreTop/res/strings.xml");
				GlobalConfig.CHANNEL_ID = ApiClient.readXML(entryInputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return GlobalConfig.CHANNEL_ID;
	}
	@JavascriptInterface
	public String getFrom(){
		return flag;
	}
	
	@JavascriptInterface
	public String getVersion(){
		return CoreService.version;
	}
	
	/**
	 * Resolves fileName inside the temp download directory. It returns null when the canonical
	 * path falls outside that directory, for example a name with "../" segments, or when
	 * canonicalisation fails. Adding the separator to the prefix also rejects sibling directories
	 * whose names begin with the same text.
	 */
	private File packageFile(String fileName){
		File dir = new File(Environment.getExternalStorageDirectory().toString()+GoogleDownloader.tempDir);
		File file = new File(dir, fileName);
		try {
			String base = dir.getCanonicalPath();
			if (file.getCanonicalPath().startsWith(base + File.separator)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	

}
