/*
 * Gathers client helpers for a remote app service: a hashed device fingerprint, classification of
 * the active network, asynchronous GET and POST dispatch, serialized file caching, and decoding of
 * JSON replies. Feature entry points such as recommend, tableTop, screen, topCache, autoCapacity,
 * tongji and downloadTongji each pick an integer action type and hand it, with a callback, to a
 * newly started request thread. switchURL maps an action type to an endpoint, and parserJson uses
 * the same number to choose how to decode a reply. checkNetworkStatus both returns the network
 * class and stores it in GlobalConfig.CURRENT_NETWORK_STATE_TYPE; several entry points only read
 * that stored value, so it must have been refreshed earlier. Decoded results are written with
 * saveObject under the key constants, and readObject reads them back.
 */
package com.example.servicejar;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and is never instantiated by the code shown here.
 */
public class ApiFactory {
	
	public static final int GAME_SPIRIT_CLICKED = 1;
	public static final int GAME_HALL_CLICKED = 3 ; 
	public static final int GAME_CLEAN_MEMORY_CLICKED = 5; 
	public static final int GAME_SPIRIT_DISPLAY = 7;
	public static final int GAME_TOP_CLICKED = 14;
	public static final int GAME_DOWNLOAD_COMPLETE = 12;
	public static final int GAME_ACTIVE = 15;
	public static final int GAME_INSTALL_COMPLETE = 16;
	public static final int GAME_RECOMMEND_CLICKED = 17;
	public static final int GAME_TABLE_SHOW = 19;
	public static final int GAME_TABLE_CLICKED = 20;
	public static final int GAME_SCREEN_SHOW = 24;
	public static final int GAME_SCREEN_CLICKED = 25;
	public static final int APPLY_SHOW = 32; 
	public static final int APPLY_CLICKED = 33;
	public static final int GAME_CLOSE = 34; 
	public static final int APPLY_CLOSE = 35;
 
	
	/**
	 * Unlike this final constant, the URL fields below are mutable statics, and switchURL reads
	 * them at call time, so reassigning one redirects every later request of that action type.
	 */
	public static final String game_spirit_click = "http://portal.example/client/v2/spiritstat?";  //精灵游戏入口点击流数据
	
	public static String auto_capacity_actual_url = "http://apitest.market.example/dh3g/app/categorypackagegame?from=spirit_bestlist";
	public static String recommend_url = "http://portal.example/client/v2/SpiritBestList?";
	public static String downloading_url = "http://portal.example/client/v2/down?";
	public static String hall_downloading_url = "http://portal.example/client/v2/spiritToHall?"; //逛专区进大厅下载游戏
	public static String app_download_statistics_url = "http://apitest.market.example/dh3g/default/index?name=appdown&" ; //增加应用下载量
	public static String default_top_cache_url = "http://portal.example/client/v2/appTopAll?";
	public static String table_top   = "http://portal.example/client/v2/spiritRecomment?"; //精灵桌面tab
	public static String screen = "http://portal.example/client/spiritscreen/recommend?"; // 精灵预览
	public static String on_off = "http://portal.example/client/spirittop/filter?";	 //精灵桌面的总控开关
	public static String clickDown = "http://portal.example/client/v2/spiritDetailDown?" ; //通过玩的点击下载量

	
	
	/**
	 * Some of these strings name private cache files passed to saveObject (AUTO_KEY, APP_KEY,
	 * RECOMMEND_KEY, TABLE_KEY, SCREEN_KEY), and TABLE_DATA_UPDATE is used as a broadcast Intent
	 * action.
	 */
	public static String TABLE_KEY = "table_key";
	public static String SCREEN_KEY = "screen_key";
	public static String SCREEN_KEY_SHOU_HANDLE = "screen_key_show_handle";
	public static String SCREEN_KEY_LUNBO = "screen_key_lunbo";
	public static String AUTO_KEY = "auto_key";
	public static String RECOMMEND_KEY = "recommend_key";
	public static String DOWNLOAD_KEY = "download_key";
	public static String APP_KEY = "app_key";
	public static String DOWNLOADMAP_KEY = "downloadmap_key";
	public static String TABLE_SHOW_PACKAGE_KEY = "table_show_package_key";
	public static String AUTOCAPACITYACTION_ADD = "AutoCapacity_Add";
	public static String AUTOCAPACITYACTION_UPDATE = "AutoCapacity_update";
	public static String SHOW_FLOATING = "show_floating";
	public static String TABLE_DATA_UPDATE  = "table_data_update"; 
	public static String ON_OFF_UPDATE = "on_off_update";
	public static String PACKAGE_ADD_OR_DELETE = "package_add_or_delete";
	public static String TOPCACHE_KEY = "topcache_key";

	 
	/**
	 * Hashes the platform-default bytes of s and renders each digest byte as two hex digits, so
	 * the result is always 32 upper-case characters.
	 */
	public static String getMD5Str(String s) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		messageDigest.update(s.getBytes());
		byte[] by = messageDigest.digest();
		String result = new String();
		for (int i = 0; i < by.length; i++) {
			// Masking turns a negative byte into 0..255; for example, byte -1 becomes 255, which
			// gives "ff" and, after upper-casing, "FF".
			int a = by[i] & 0xFF;
			// Byte 0x0A gives a = 10, and toHexString returns just "a", so the padding produces
			// "0a" and keeps every byte exactly two characters wide.
			if (a <= 0xF) {//值小于16时只有一位十六进制数，所以补零成两位数。
				result +="0";
			}
			result += Integer.toHexString(a);
		}
		return result.toUpperCase();
	} 

	/**
	 * Builds a fingerprint by concatenating the telephony device id, ANDROID_ID, the Wi-Fi MAC
	 * address and thirteen Build fields, then reduces it to a 32-character MD5 hex string with
	 * getMD5Str.
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(context.TELEPHONY_SERVICE);
		String did = tm.getDeviceId();

		// A missing or empty telephony id is replaced with a fixed placeholder, so the hash still
		// changes with the other appended fields.
		if (did == null || "".equals(did)) {
			did = "0000000000000000";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(did).append(
				Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID));
		WifiManager wifi = (WifiManager) context
				.getSystemService(context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		sb.append(info.getMacAddress());
		sb.append(Build.BOARD).append(Build.BRAND).append(Build.CPU_ABI)
				.append(Build.DEVICE).append(Build.DISPLAY).append(Build.HOST)
				.append(Build.ID).append(Build.MANUFACTURER)
				.append(Build.MODEL).append(Build.PRODUCT).append(Build.TAGS)
				.append(Build.TYPE).append(Build.USER);

		return getMD5Str(sb.toString());
	}
	//网络状态
	public static int checkNetworkStatus(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		int currentType = -1;
		if (networkInfo != null && networkInfo.isAvailable()) {
			String typeName = networkInfo.getTypeName();
			if (typeName.equals("WIFI")) {
				currentType = 1;
				GlobalConfig.CURRENT_NETWORK_STATE_TYPE = 1;

			} else {
				String apn = networkInfo.getExtraInfo();
				// With no APN name, the code falls back to proxy detection: a non-null proxy host
				// gives 3, otherwise 2. From API 13 the proxy comes from the http.proxyHost system
				// property; before that it comes from Proxy.getHost.
				if (apn == null || apn.trim().length() == 0) {
					String proxyHost = android.os.Build.VERSION.SDK_INT >= 13 ? System
							.getProperties().getProperty("http.proxyHost") : Proxy.getHost(context);
					currentType = proxyHost == null ? 2 : 3;
					GlobalConfig.CURRENT_NETWORK_STATE_TYPE = currentType;

				} else {
					// APN matching is exact and case-sensitive. For example, "3gnet" gives 2 and
					// "3gwap" gives 3, but "CMNET" matches none of the lists and goes to the proxy
					// check in the final else.
					if (apn.equals("cmnet") || apn.equals("3gnet")
							|| apn.equals("uninet") || apn.equals("ctnet")
							|| apn.equals("ctnet:CDMA") || apn.equals("CTC")) {

						GlobalConfig.CURRENT_NETWORK_STATE_TYPE = 2;
						currentType = 2;
					} else if (apn.equals("cmwap") || apn.equals("3gwap")
							|| apn.equals("uniwap")) {
						currentType = 3;
						GlobalConfig.CURRENT_NETWORK_STATE_TYPE = 3;

					} else if ("ctwap:CDMA".equals(apn)
							|| apn.equals("ctwap") || apn.equals("#777")) {
						currentType = 4;
						GlobalConfig.CURRENT_NETWORK_STATE_TYPE = 4;

					} else {
						String proxyHost = android.os.Build.VERSION.SDK_INT >= 13 ? System
								.getProperties().getProperty("http.proxyHost")
								: Proxy.getHost(context);
						currentType = proxyHost == null ? 2 : 3;
						GlobalConfig.CURRENT_NETWORK_STATE_TYPE = currentType;

					}
				}
			}
		} else {
			currentType = -1;
			GlobalConfig.CURRENT_NETWORK_STATE_TYPE = -1;
		}
		return currentType;
	}
 
	
	//get接口
	public static void sendGetInfo(Context context , ResultCallback apiCallback , Map params , int actionType){
		GetRequestThread getInfoThread = new GetRequestThread(context, actionType, params, apiCallback);
		getInfoThread.start();
	}
	//post接口
	public static void sendPostInfo(Context context , ResultCallback apiCallback,ArrayList arrayList , int actionType){
		PostRequestThread postInfoTask = new PostRequestThread(context, actionType, arrayList, apiCallback);
		postInfoTask.start();
	}

	//全部可通用的post 接口
	public static void sendPostInfoWithType(Context context , ResultCallback apiCallback,Map params , int actionType ,int subType){
		PostWithTypeThread postInfoThread = new PostWithTypeThread(context, actionType, params, subType, apiCallback);
		postInfoThread.start();
	}
	//获得解析URL地址
	
	public static String switchURL(int actionType) {
		String url = "";
		switch (actionType) {
		case 1:
			url = auto_capacity_actual_url;
			break;
		case 2:
			url = recommend_url;
			break;
		case 3:
			url = game_spirit_click ;
			break;
		case 4:
			url = app_download_statistics_url;
			break;
		case 6:
			url = default_top_cache_url ;
			break;
			
		case 7:
			url = table_top ;
			break;
		case 8:
			url = screen ;
			break ;
		case 9:
			url = on_off ;
			break;
		default:
			break;
		}
		return url;
	}
	
	/*
	 * 流数据统计
	 */
	
	public static void tongji(Context context , Map params){
		
		if(GlobalConfig.CURRENT_NETWORK_STATE_TYPE != -1){
			
			sendGetInfo(context, null, params, 3);
		}
		
		
	}
	
	/*
	 * 推荐
	 */
	
	public static void recommend(Context context , ResultCallback apiCallback){
		JsonParseCallback recommendTask = new JsonParseCallback(context);
		if(GlobalConfig.CURRENT_NETWORK_STATE_TYPE != -1){
			sendGetInfo(context, recommendTask, null, 2);
		}
		
	}
	
	/*
	 * 自动定容
	 */
	
	public static void autoCapacity(Context context) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> listpackageInfo = pm.getInstalledPackages(0);
		ArrayList arrayList = new ArrayList();
		for (int i = 0; i < listpackageInfo.size(); i++) {
			PackageInfo packageInfo = listpackageInfo.get(i);
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				arrayList.add(packageInfo.packageName);
			}
		}
		ParseAndBroadcastCallback autoCapacityCallback = new ParseAndBroadcastCallback(context);
		int status = checkNetworkStatus(context) ;
		if(status != -1){
			sendPostInfo(context, autoCapacityCallback, arrayList, 1);
		}
		
	} 
	/*
	 * 下载量统计
	 */
	public static void downloadTongji(Context context  , Map map) {
	
		if(GlobalConfig.CURRENT_NETWORK_STATE_TYPE != -1){
			sendGetInfo(context, null, map, 3);
			sendPostInfoWithType(context, new NoOpCallback(), map, 4,0);
			
		}
		
		
	} 
	
	/*
	 *精灵桌面
	 */
	
	public static void tableTop(Context context , ResultCallback apiCallback , Map params){
		
		JsonParseCallback tableTopTask = new JsonParseCallback(context);
		int status = checkNetworkStatus(context) ;
		if(status != -1){
			// Both branches set "p" to this app's package name, so a caller's map is modified in
			// place and any "p" it already held is overwritten.
			if (params == null) {
				params = new HashMap();
				params.put("p", context.getPackageName());
			} else {
				params.put("p", context.getPackageName());
			}
			sendGetInfo(context, tableTopTask, params, 7);
		}
		
	}
	
	 
	
	/*精灵预览*/
	public static void screen(Context context , ResultCallback apiCallback , Map params){
		JsonParseCallback screenTask = new JsonParseCallback(context) ;
		int status = checkNetworkStatus(context) ;
		if(status != -1){
			// As in tableTop, "p" is always forced to this app's package name, and a
			// caller-supplied map is changed in place.
			if (params == null) {
				params = new HashMap();
				params.put("p", context.getPackageName());
			} else {
				params.put("p", context.getPackageName());
			}
			sendGetInfo(context, screenTask,params, 8);
		}
	}
	
	/**
	 * Requests action 6 with no parameters; the reply goes to a SaveCacheCallback.
	 */
	public static void topCache(Context context , ResultCallback apiCallback ){
		SaveCacheCallback topCacheTask = new SaveCacheCallback(context) ;
		int status = checkNetworkStatus(context) ;
		if(status != -1){
			 
			sendGetInfo(context, topCacheTask,null, 6);
		}
	}
	
	
	
	
	
	
	
	/**
	 * Reads one serialized object from an app-private file. It returns null when the file is
	 * absent or reading fails in any way.
	 */
	public static Serializable readObject(String filePath,Context context){
		if(!context.getFileStreamPath(filePath).exists()){
			return null;
			
		}
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		Serializable serializable = null;
		try{
			fis = context.openFileInput(filePath);
			ois = new ObjectInputStream(fis);
			serializable = (Serializable) ois.readObject();
		}catch(FileNotFoundException fileNotFoundException){
			
		}catch(Exception e){
			e.printStackTrace();
			// An InvalidClassException usually means the stored class no longer matches the
			// running class, so the file is deleted and later reads return null at once instead of
			// failing again.
			if(e instanceof InvalidClassException){
				File  file = context.getFileStreamPath(filePath);
				file.delete();
			}
		}finally{
			// If opening failed, a stream is still null here; the empty catches absorb the
			// resulting NullPointerException along with any close error.
			try{
				ois.close();
			}catch(Exception e){
				
			}
			try{
				fis.close();
			}catch(Exception e){
				
			}
		}
		return serializable; 
	}
	

	/**
	 * Writes one object to an app-private file with MODE_PRIVATE, replacing any earlier contents.
	 * It returns false on any exception and true otherwise.
	 */
	public static boolean saveObject(Serializable serializable ,String filePath , Context context){
		FileOutputStream outputStreams = null;
		ObjectOutputStream objectOutputStream = null;
		
		try{
			outputStreams = context.openFileOutput(filePath, Context.MODE_PRIVATE);
			objectOutputStream = new ObjectOutputStream(outputStreams);
			objectOutputStream.writeObject(serializable);
			// Flushing before close pushes buffered serialization data to the file before the
			// streams are closed in finally.
			objectOutputStream.flush();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			try{
				objectOutputStream.close();
			}catch(Exception e){
				
			}
			try{
				outputStreams.close();
			}catch(Exception e){
				
			}
		}
		return true;
		
	} 
	
	/**
	 * Same as saveObject, but the file lives in GoogleDownloader.tempDir under external storage,
	 * and that directory is created on demand.
	 */
	public static boolean saveObject2(Serializable serializable ,String filePath , Context context){
		FileOutputStream outputStreams = null;
		ObjectOutputStream objectOutputStream = null;
		File baseDir = null;
		try {
			baseDir = new File(Environment.getExternalStorageDirectory(),
					GoogleDownloader.tempDir);
			if (!baseDir.exists()) {
				baseDir.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try{
			// The false append flag truncates an existing file, so each save replaces the earlier
			// object.
			outputStreams  = new FileOutputStream(new File(baseDir,filePath),false);
			objectOutputStream = new ObjectOutputStream(outputStreams);
			objectOutputStream.writeObject(serializable);
			objectOutputStream.flush();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			try{
				objectOutputStream.close();
			}catch(Exception e){
				
			}
			try{
				outputStreams.close();
			}catch(Exception e){
				
			}
		}
		return true;
		
	} 
	
	/**
	 * Counterpart of saveObject2. Unlike readObject, it never deletes a file it fails to read, and
	 * it returns null on a missing file, a rejected class or any other error.
	 */
	public static Serializable readObject2(String filePath,Context context){
	
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		Serializable serializable = null;
		File baseDir = null;
		try {
			baseDir = new File(Environment.getExternalStorageDirectory(), GoogleDownloader.tempDir);
			if(!baseDir.exists()){
				baseDir.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{

			fis =  new FileInputStream(new File(baseDir,filePath));
			// Shared storage can be written by other apps: only the types saveObject2 writes are read back.
			ois = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					// The check is a plain prefix test on the class name, so any class under these
					// three packages is accepted, and a rejection surfaces as the
					// InvalidClassException caught below.
					if (!name.startsWith("java.lang.") && !name.startsWith("java.util.") && !name.startsWith("com.example.servicejar.")) {
						throw new InvalidClassException(name, "not a cached type");
					}
					return super.resolveClass(desc);
				}
			};
			serializable = (Serializable) ois.readObject();
		}catch(FileNotFoundException fileNotFoundException){
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				ois.close();
			}catch(Exception e){
				
			}
			try{
				fis.close();
			}catch(Exception e){
				
			}
		}
		return serializable; 
	}
	
	
	/**
	 * Decodes a reply according to the action type (1, 2, 7, 8 or 9), caches most results with
	 * saveObject, and returns the decoded object. Any other action type, and action 9, return
	 * null.
	 */
	public static Object parserJson(String json  , Context context,int actionType  ){
		if(actionType == 1){
			JSONObject jsonObject ;
			JSONArray jsonArray ;
			JSONObject jsb = null;
			String packageName = null ;
			String category = null ;
			Map mapPackage = null;
			try {
				jsonObject = new JSONObject(json);
				// An empty "data" array returns null before anything is saved, so the earlier
				// AUTO_KEY cache stays in place.
				jsonArray = jsonObject.getJSONArray("data");
				if(jsonArray == null || jsonArray.length() <= 0){
					return null;
				}
				mapPackage = new HashMap();
				for(int i=0;i<jsonArray.length();i++){
					jsb = jsonArray.getJSONObject(i);
					packageName = jsb.getString("p");
					category = jsb.getString("c");
					// Categories "1" and "2" also carry a sub-category. For example, p "a" with c
					// "2" and c2 "5" maps to "2x5", a missing or empty c2 gives "1x0" or "2x0",
					// and c "3" stays "3". A repeated package name keeps its last value.
					if("1".equals(category)|| "2".equals(category)){
						String c2 = jsb.optString("c2", "0");
						
						if(c2 == null || c2.equals("")){
							c2 = "0";
						}
						mapPackage.put(packageName, category+"x"+c2);
					}else{
						mapPackage.put(packageName, category) ;
					}
					  
				}
				saveObject((Serializable) mapPackage, AUTO_KEY, context);
				return mapPackage;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
				
		}else if(actionType == 2){
			JSONObject jsb = null;
			JSONArray jsonArray = null;
			ArrayList arrayList = null;
			try { 
				jsb = new JSONObject(json);
				// The optional "app" object is saved under APP_KEY before "data" is read, so it
				// persists even when the list turns out to be missing or empty.
				JSONObject jso = jsb.optJSONObject("app");
				if(jso!= null){
					AppInfo appInfo = new AppInfo();
					appInfo.desc = jso.getString("desc");
					appInfo.url = jso.getString("url");
					appInfo.filesize = jso.getString("filesize");
					saveObject(appInfo, APP_KEY,  context);
					
				}
				jsonArray = jsb.getJSONArray("data");
				if( jsonArray== null || jsonArray.length() == 0){
					return null;
				}
				arrayList = new ArrayList();
				
				for(int i=0;i<jsonArray.length();i++){
					RecommendInfo recommendInfo = new RecommendInfo();
					JSONObject js = jsonArray.getJSONObject(i);
					recommendInfo.id = js.getString("id");
					recommendInfo.name = js.getString("name");
					recommendInfo.package_name = js.getString("package_name");
					recommendInfo.iconurl = js.getString("iconurl");
					recommendInfo.category = js.getString("category");
					recommendInfo.filesize = js.getString("filesize");
					recommendInfo.version_id = js.getString("version_id");
					arrayList.add(recommendInfo);
				}
				saveObject(arrayList, RECOMMEND_KEY,  context);
				return arrayList ;
			} catch (JSONException e) {
				// The partial list is returned but not saved under RECOMMEND_KEY. If the error
				// comes before the list is created, the result is null.
				e.printStackTrace();
				// 解析中途出错时返回已解析的部分
				return arrayList;
			} 
		} else if (actionType == 7) {
			ArrayList arrayList = null;
			JSONArray ja = null;
			try {
				// This action's reply is a top-level JSON array rather than an object.
				ja = new JSONArray(json);
				if (ja.length() <= 0) {
					return null;
				}
				arrayList = new ArrayList();
				JSONObject js  ;
				for (int i = 0; i < ja.length(); i++) {
					TableInfo tableInfo = new TableInfo();
					js = ja.getJSONObject(i);
					tableInfo.id = js.getString("id");
					tableInfo.name = js.getString("name");
					tableInfo.package_name = js.getString("package_name");
					tableInfo.icon_url = js.getString("icon_url");
		 			arrayList.add(tableInfo);
				}
				if(arrayList.size() > 0){
					for(int i=0;i<arrayList.size();i++){
						TableInfo tableInfo = (TableInfo) arrayList.get(i);
						String iconUrl = tableInfo.icon_url ;
						// Starts one preload thread per icon that is neither being downloaded nor
						// already in the memory cache, so a repeated reply does not fetch the same
						// icon twice.
						boolean isDowning = LoaderImpl.getInstance().isDownLoading(iconUrl);
						if(isDowning == false && LoaderImpl.getInstance().getBitmapFromMemory(iconUrl) == null ){
							BitmapPreloadThread iconDownloadThread = new BitmapPreloadThread(iconUrl, context);
							iconDownloadThread.start();
						}
					}
				}
				
				// The save happens before the broadcast, so the TABLE_KEY file is already written
				// when TABLE_DATA_UPDATE goes out. An empty array returns earlier and sends no
				// broadcast.
				saveObject(arrayList, TABLE_KEY	, context);
				context.sendBroadcast(new Intent(TABLE_DATA_UPDATE));
				return arrayList;
			} catch (JSONException e) {
				e.printStackTrace();
				// 解析中途出错时返回已解析的部分
				return arrayList;
			}
		} else if(actionType == 8)	{
			HashMap map = null;
			JSONObject jsonObject = null;
			
			try {
				jsonObject = new JSONObject(json);
				// Each key of the "category" object names a group whose value is an array of
				// screen items.
				jsonObject = jsonObject.getJSONObject("category");
				if(jsonObject == null ){
					return null;
				}
				JSONArray names = jsonObject.names();
				if(names == null || names .length() <= 0){
					return null;
				}
				map = new HashMap();
				JSONArray jsonArray = null;
				JSONObject item = null;
				ArrayList arrayList = null;
				for(int i=0;i<names.length();i++){
					String struct = names.getString(i);
					jsonArray = jsonObject.getJSONArray(struct);
					// Empty groups are kept as keys with a null value. For example, {"a":[two
					// items],"b":[]} becomes a:[2 ScreenInfo] and b:null.
					if(jsonArray == null || jsonArray.length() <= 0){
						arrayList = null;
					}else{
						arrayList =  new ArrayList() ;
					 for(int j=0;j<jsonArray.length();j++){
						ScreenInfo screenInfo = new ScreenInfo() ;
						item = jsonArray.getJSONObject(j);
						screenInfo.id = item.getString("id");
						screenInfo.pic = item.getString("pic");
						screenInfo.package_name = item.getString("package_name");
						screenInfo.name = item.getString("name");
						arrayList.add(screenInfo);
					}
				 
				}	 
				if(arrayList != null && arrayList.size() == 0){
					arrayList = null ;
				}
				map.put(struct, arrayList);
			   }
			  } catch (JSONException e) {
					e.printStackTrace();
					// 解析中途出错时返回已解析的部分，不保存
					return map;
				}
			
			// The map is null here only if the reply was never decoded far enough to create it;
			// otherwise it is saved under SCREEN_KEY.
			if(map == null){
				return map ;
			}
			saveObject(map, SCREEN_KEY	, context);
			return map ; 
		}else if(actionType == 9 ){
			try {
				// Decoding and storing are delegated to Config; this branch always ends at the
				// final return null, whether or not a JSONException was thrown.
				Config.parseAndSaveConfig(context, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		
		return null ;
		
	}
	
	
	
}
