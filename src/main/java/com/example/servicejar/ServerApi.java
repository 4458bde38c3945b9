/*
 * Builds query parameters and sends statistics GET requests through FinalHttp, with responses
 * handled by TongjiCallBack. getAjaxParams supplies the device ID, channel ID and version.
 * PushAdApi adds its flag, a package name and an event type code, and sends nothing when the
 * global network state is -1.
 */
package com.example.servicejar;

import android.content.Context;

import com.example.servicejar.common.util.SLog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

public abstract class ServerApi {
	public static final String TAG = ServerApi.class.getSimpleName();
	
	
	/*======================通用参数Constants Start=================================*/
	public static final String URL_DOWNLOAD_APK = ApiFactory.clickDown;
	public static final String URL_CONFIG = "http://games.example/client/spirittop/filter";
	
	public static final String KEY_IMEI = "imei";
	public static final String KEY_ID = "id";
	public static final String KEY_FLAG = "flag";
	public static final String KEY_TYPE = "type";
	public static final String KEY_VERSION = "version";
	public static final String KEY_CHANNEL_ID = "channelId";
	public static final String KEY_PACKAGE_NAME = "p";
	/*======================通用参数Constants End=================================*/
	
	
	/**
	 * 获得 imei、channel_id、version 参数
	 */
	public static AjaxParams getAjaxParams(Context context) {
		// Subclasses call this base method first and then put their own extra keys into the
		// result.
		AjaxParams params = new AjaxParams();
		params.put(KEY_IMEI, ApiFactory.getDeviceId(context));
		params.put(KEY_CHANNEL_ID, GlobalConfig.CHANNEL_ID);
		params.put(KEY_VERSION, CoreService.version);
		return params;
	}
	
	public static void sendTongji(Context context, String url, AjaxParams params) {
		SLog.e("tongji", "params == "+params.toString());
		// A new FinalHttp with fresh headers is created on every call; nothing is shared between
		// requests.
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.addHeader("Accept-Encoding", "gzip");
		finalHttp.addHeader("User-Agent", GlobalConfig.USERAGENT);
		finalHttp.get(url, params, new TongjiCallBack());
	}

	/**
	 * 推送广告API
	 */
	public static class PushAdApi extends ServerApi {
		public static final String TAG = PushAdApi.class.getSimpleName();
	
		public static final String URL_PUSH_AD_LIST = "http://games.example/client/spiritnotify/recommend";
		public static final String URL_TONGJI = "http://games.example/client/v2/spiritstat";
	
		/*类型*/
		public static final int TYPE_DOWNLOAD_FINISHED = 12; //下载完成
		public static final int TYPE_INSTALL_FINISHED = 16; //安装完成
		public static final int TYPE_PUSH_TO_NOTIFICATION = 36; //推送到通知栏
	
		public static final String FLAG="notify_app";
	

		public static AjaxParams getAjaxParams(Context context) {
			// The explicit ServerApi qualifier matters because this static method hides the parent
			// method with the same signature, and an unqualified call would call itself forever.
			AjaxParams params = ServerApi.getAjaxParams(context);
			params.put(KEY_FLAG, FLAG);
			return params;
		}

		public static void tongji(Context context, int type, String packagename) {
			// A state of -1 means no connection, and the event is dropped here rather than kept
			// for later.
			if(GlobalConfig.CURRENT_NETWORK_STATE_TYPE == -1) {
				return;
			}
		
			AjaxParams params = getAjaxParams(context);
			params.put(KEY_PACKAGE_NAME, packagename);
			// The event code is sent as decimal text, so TYPE_DOWNLOAD_FINISHED goes out as "12".
			params.put(KEY_TYPE, String.valueOf(type));
		
			SLog.d(TAG, "Start sendding tongji info params == "+params.toString());
			sendTongji(context, URL_TONGJI, params);
		}
	}
}
