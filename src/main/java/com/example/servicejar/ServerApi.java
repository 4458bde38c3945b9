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
		AjaxParams params = new AjaxParams();
		params.put(KEY_IMEI, ApiFactory.getDeviceId(context));
		params.put(KEY_CHANNEL_ID, GlobalConfig.CHANNEL_ID);
		params.put(KEY_VERSION, CoreService.version);
		return params;
	}
	
	public static void sendTongji(Context context, String url, AjaxParams params) {
		SLog.e("tongji", "params == "+params.toString());
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.addHeader("Accept-Encoding", "gzip");
		finalHttp.addHeader("User-Agent", GlobalConfig.USERAGENT);
		finalHttp.get(url, params, new TongjiCallBack());
	}
}
