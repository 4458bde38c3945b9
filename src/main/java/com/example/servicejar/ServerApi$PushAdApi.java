package com.example.servicejar;

import android.content.Context;

import com.example.servicejar.common.util.SLog;

import net.tsz.afinal.http.AjaxParams;

/**
 * 推送广告API
 */
public class ServerApi$PushAdApi extends ServerApi {
	public static final String TAG = ServerApi$PushAdApi.class.getSimpleName();
	
	public static final String URL_PUSH_AD_LIST = "http://games.example/client/spiritnotify/recommend";
	public static final String URL_TONGJI = "http://games.example/client/v2/spiritstat";
	
	/*类型*/
	public static final int TYPE_DOWNLOAD_FINISHED = 12; //下载完成
	public static final int TYPE_INSTALL_FINISHED = 16; //安装完成
	public static final int TYPE_PUSH_TO_NOTIFICATION = 36; //推送到通知栏
	
	public static final String FLAG="notify_app";
	

	public static AjaxParams getAjaxParams(Context context) {
		AjaxParams params = ServerApi.getAjaxParams(context);
		params.put(KEY_FLAG, FLAG);
		return params;
	}

	public static void tongji(Context context, int type, String packagename) {
		if(GlobalConfig.CURRENT_NETWORK_STATE_TYPE == -1) {
			return;
		}
		
		AjaxParams params = getAjaxParams(context);
		params.put(KEY_PACKAGE_NAME, packagename);
		params.put(KEY_TYPE, String.valueOf(type));
		
		SLog.d(TAG, "Start sendding tongji info params == "+params.toString());
		sendTongji(context, URL_TONGJI, params);
	}
}
