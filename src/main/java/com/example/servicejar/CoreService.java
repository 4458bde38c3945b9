package com.example.servicejar;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.servicejar.common.util.AppUtils;
import com.example.servicejar.push.PushManager;
import com.example.servicejar.screenad.ScreenAdView;
import com.example.servicejar.shortcut.ShortcutManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The promotion service: asks the portal for its switches and lists, floats the spirit over a
 * classified app in front, shows the screen ad over games, installs the desktop shortcuts and
 * drives the push-ad notifications.
 */
public class CoreService extends Service {
	public static final String version = "1.0";
	// 前台应用检查间隔
	private static final int CHECK_INTERVAL = 3000;
	// 推送通知间隔
	private static final long PUSH_AD_INTERVAL = 4 * AlarmManager.INTERVAL_HOUR;

	Context context;
	// 0 游戏, 1 应用, -1 未分类
	int type = -1;
	String currentPackageName;
	String currentCategoryKey;
	String currentCategoryId;
	boolean screenAdShowing = false;
	boolean tableShow = false;
	Handler refreshHandler;
	WindowManager windowManager;
	WindowManager.LayoutParams tableLayoutParams;
	ImageView floatingView;
	LinearLayout tableLayout;
	int floatingMoveDistance;
	int[] floatingMovePosition = new int[2];
	int screenWidth;
	private int screenHeight;
	Map autoMap;
	private TextView tableChip;
	private TableInfo tableInfo;
	private ScreenInfo screenInfo;
	private ScreenAdView screenAdView;
	private BroadcastReceiver receiver;

	/**
	 * 定时启动服务以显示下一条推送
	 */
	public static void registerPushAd(Context context) {
		PendingIntent pi = PendingIntent.getService(context, 0, new Intent(context, CoreService.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + PUSH_AD_INTERVAL, PUSH_AD_INTERVAL, pi);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		try {
			GlobalConfig.CHANNEL_ID = ApiClient.readXML(getAssets().open("CoreTop/res/strings.xml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		GlobalConfig.IMEI_ID = ApiFactory.getDeviceId(this);
		ApiFactory.checkNetworkStatus(this);

		refreshHandler = new RefreshHandler(this);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		floatingMoveDistance = DataConvertUtil.dip2px(this, 5);
		addFloatingWindow();
		autoMap = (Map) ApiFactory.readObject(ApiFactory.AUTO_KEY, this);

		receiver = new CoreReceiver(this);
		IntentFilter filter = new IntentFilter(ApiFactory.ON_OFF_UPDATE);
		filter.addAction(ApiFactory.SHOW_FLOATING);
		filter.addAction(ApiFactory.TABLE_DATA_UPDATE);
		filter.addAction(ApiFactory.AUTOCAPACITYACTION_UPDATE);
		filter.addAction(ApiFactory.AUTOCAPACITYACTION_ADD);
		registerReceiver(receiver, filter);

		// 总控开关, 已装应用分类, 精灵桌面, 插屏, 顶部缓存
		Map params = new HashMap();
		params.put(ServerApi.KEY_IMEI, GlobalConfig.IMEI_ID);
		params.put(ServerApi.KEY_CHANNEL_ID, GlobalConfig.CHANNEL_ID);
		params.put(ServerApi.KEY_VERSION, version);
		params.put(ServerApi.KEY_PACKAGE_NAME, getPackageName());
		ApiFactory.sendGetInfo(this, new JsonParseCallback(this), params, 9);
		ApiFactory.autoCapacity(this);
		ApiFactory.tableTop(this, null, null);
		ApiFactory.screen(this, null, null);
		ApiFactory.topCache(this, null);

		installShortcuts();
		refreshHandler.sendEmptyMessage(2);
	}

	/**
	 * A tap on the push notification downloads its app; any other start shows the next push ad.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getIntExtra("noti_download_app", 0) == 2) {
			PushManager.cancelPushAdNoti(this);
			String packageName = intent.getStringExtra("package_name");
			new GoogleDownloader(this, intent.getStringExtra("download_url"), packageName, packageName,
					ServerApi.PushAdApi.FLAG).start();
		} else {
			PushManager.getInstance(this).displayAd();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		refreshHandler.removeCallbacksAndMessages(null);
		windowManager.removeView(tableLayout);
		if (screenAdView != null) {
			windowManager.removeView(screenAdView);
		}
		super.onDestroy();
	}

	private void addFloatingWindow() {
		tableLayout = new LinearLayout(this);
		tableLayout.setOrientation(LinearLayout.VERTICAL);
		tableLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		tableLayout.setVisibility(View.GONE);

		floatingView = new ImageView(this);
		floatingView.setImageResource(MResource.getIdByName(this, "drawable", "cs_spirit"));
		floatingView.setOnTouchListener(new FloatingTouchListener(this));
		floatingView.setOnClickListener(new ServiceButtonClickListener(this));
		tableLayout.addView(floatingView);

		tableChip = new TextView(this);
		tableChip.setTextColor(Color.WHITE);
		tableChip.setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
		tableChip.setPadding(8, 4, 8, 4);
		tableChip.setVisibility(View.GONE);
		tableChip.setOnClickListener(new HideTableClickListener(this));
		tableLayout.addView(tableChip);

		tableLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
		tableLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		tableLayoutParams.y = screenHeight / 3;
		windowManager.addView(tableLayout, tableLayoutParams);
	}

	void installShortcuts() {
		if (Config.isShortcutEnable(this)) {
			ShortcutManager.getInstance(this).installShortcuts();
		}
	}

	/**
	 * Message 2: a new package in front gets the spirit afresh.
	 */
	void checkForeground() {
		List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
				.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
			String top = tasks.get(0).topActivity.getPackageName();
			if (!top.equals(currentPackageName)) {
				currentPackageName = top;
				tableShow = false;
				updateFloating();
			}
		}
		refreshHandler.sendEmptyMessageDelayed(2, CHECK_INTERVAL);
	}

	/**
	 * Shows the spirit over a classified package whose switches are on, and hides it otherwise. A
	 * value "1xN" or "2xN" of the AUTO_KEY map is a game of category 1 or 2 and id N, any other
	 * value an app of that category.
	 */
	void updateFloating() {
		String value = autoMap == null || currentPackageName == null ? null : (String) autoMap.get(currentPackageName);
		boolean show = false;
		type = -1;
		if (value != null && (value.startsWith("1x") || value.startsWith("2x"))) {
			type = 0;
			currentCategoryKey = value.substring(0, 1);
			currentCategoryId = value.substring(2);
			show = Config.isGameTopEnable(this);
		} else if (value != null) {
			type = 1;
			currentCategoryKey = value;
			show = Config.isSoftTopEnable(this) && Config.SoftCategory.isEnableOfType(this, value);
		}
		if (!show || !Config.isFloatIconAdEnable(this)) {
			tableLayout.setVisibility(View.GONE);
			tableShow = false;
		} else if (!tableShow) {
			tableShow = true;
			tableLayout.setVisibility(View.VISIBLE);
			tongji(ApiFactory.GAME_SPIRIT_DISPLAY, currentPackageName);
			tableInfo = null;
			updateTable();
			if (type == 0 && Config.isScreenAdEnable(this)) {
				refreshHandler.removeMessages(4);
				refreshHandler.sendEmptyMessageDelayed(4, Config.getScreenAdDelayTime(this));
			}
		}
	}

	/**
	 * The chip shows the first app of the spirit table that is not installed, and reports it when
	 * it shows it first.
	 */
	void updateTable() {
		ArrayList list = (ArrayList) ApiFactory.readObject(ApiFactory.TABLE_KEY, this);
		TableInfo first = null;
		for (int i = 0; list != null && i < list.size() && first == null; i++) {
			TableInfo info = (TableInfo) list.get(i);
			if (!AppUtils.hasPackage(this, info.package_name)) {
				first = info;
			}
		}
		if (first == null) {
			tableChip.setVisibility(View.GONE);
		} else {
			if (tableShow && (tableInfo == null || !first.id.equals(tableInfo.id))) {
				tongji(ApiFactory.GAME_TABLE_SHOW, first.package_name);
			}
			tableChip.setText(first.name);
			Bitmap icon = LoaderImpl.getInstance().getBitmapFromMemory(first.icon_url);
			tableChip.setCompoundDrawablesWithIntrinsicBounds(
					icon == null ? null : new BitmapDrawable(getResources(), icon), null, null, null);
			tableChip.setVisibility(View.VISIBLE);
		}
		tableInfo = first;
	}

	void addAutoCapacity(String packageName, String channelId, String cid) {
		if (autoMap == null) {
			autoMap = new HashMap();
		}
		autoMap.put(packageName, "1".equals(channelId) || "2".equals(channelId) ? channelId + "x" + cid : channelId);
		ApiFactory.saveObject((Serializable) autoMap, ApiFactory.AUTO_KEY, this);
	}

	/**
	 * Messages 1 and 3: moves the window one step of floatingMovePosition, and asks for the next
	 * step until it meets a screen edge.
	 */
	void glide() {
		int maxX = screenWidth - tableLayout.getWidth();
		int maxY = screenHeight - tableLayout.getHeight();
		tableLayoutParams.x = Math.max(0, Math.min(maxX, tableLayoutParams.x + floatingMovePosition[0]));
		tableLayoutParams.y = Math.max(0, Math.min(maxY, tableLayoutParams.y + floatingMovePosition[1]));
		windowManager.updateViewLayout(tableLayout, tableLayoutParams);
		if (tableLayoutParams.x > 0 && tableLayoutParams.x < maxX && tableLayoutParams.y > 0
				&& tableLayoutParams.y < maxY) {
			refreshHandler.sendEmptyMessageDelayed(1, 20);
		}
	}

	/**
	 * 打开精灵页面时隐藏精灵, SHOW_FLOATING 时再显示
	 */
	void hideFloating() {
		tableLayout.setVisibility(View.GONE);
		tableShow = false;
	}

	void tongji(int type, String p) {
		TopActivity.tongji(type, p, this);
	}

	void onDownloadDetailClicked() {
		Intent intent = new Intent(this, TableActivity.class);
		intent.putExtra("id", tableInfo.id);
		intent.putExtra("pagename", tableInfo.package_name);
		intent.putExtra("flag", AppDetail.flag);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		tongji(ApiFactory.GAME_TABLE_CLICKED, tableInfo.package_name);
	}

	/**
	 * Message 4: the screen ad of the game's category, else of any category, loaded off the main
	 * thread.
	 */
	void loadScreenAd() {
		HashMap map = (HashMap) ApiFactory.readObject(ApiFactory.SCREEN_KEY, this);
		if (type != 0 || map == null) {
			return;
		}
		ArrayList list = (ArrayList) map.get(currentCategoryKey);
		for (Iterator it = map.values().iterator(); list == null && it.hasNext();) {
			list = (ArrayList) it.next();
		}
		if (list != null) {
			screenInfo = (ScreenInfo) list.get(0);
			new ScreenAdLoadThread(this, screenInfo.pic).start();
		}
	}

	/**
	 * Message 5: the picture has loaded.
	 */
	void showScreenAd(Bitmap bitmap) {
		if (screenAdView == null) {
			screenAdView = new ScreenAdView(this);
			screenAdView.setOnAdClickedListener(new ScreenAdClickListener(this));
		}
		screenAdView.setAdImageBitmap(bitmap);
		screenAdView.show();
		tongji(ApiFactory.GAME_SCREEN_SHOW, screenInfo.package_name);
	}

	void onScreenAdClicked() {
		tongji(ApiFactory.GAME_SCREEN_CLICKED, screenInfo.package_name);
		new AppDetail(this, screenInfo.id).down(screenInfo.id, screenInfo.package_name, screenInfo.name);
	}
}
