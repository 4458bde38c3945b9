package com.example.servicejar;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

/**
 * The game top page's bridge: AppTop with the game's category ("c") and id ("c2"), closed through
 * the game-top switch.
 */
public class GameTop extends AppTop {
	private Context context;
	private String appCid;
	private String appChannelId;

	public GameTop(Context context, String appCid, String appChannelId, String isPackageManage, Handler handler) {
		super(context, isPackageManage, handler);
		this.context = context;
		this.appCid = appCid;
		this.appChannelId = appChannelId;
	}

	@JavascriptInterface
	@Override
	public String getAppChannelId() {
		return appChannelId;
	}

	@JavascriptInterface
	@Override
	public String getAppCid() {
		return appCid;
	}

	@JavascriptInterface
	@Override
	public void close() {
		TopActivity.myFinish(context);
	}
}
