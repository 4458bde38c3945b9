package com.example.servicejar;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.portal.PortalServer;
import com.example.servicejar.screenad.ScreenAdView;
import com.example.servicejar.shortcut.ShortcutHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {
	private static final String GAME = "com.brivanex.crevicehero";
	private PortalServer portal;
	private Application app;
	private CoreService service;

	@Before
	public void setUp() throws Exception {
		portal = AppHost.start();
		app = RuntimeEnvironment.getApplication();
		service = AppHost.startService();
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	private List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
		return wm.getViews();
	}

	private Set<String> shortcutsBroadcast() {
		Set<String> names = new HashSet<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
				Intent target = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
				names.add(intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME) + ":"
						+ target.getStringExtra(ShortcutHelper.EXTRA_PACKAGE_NAME));
			}
		}
		return names;
	}

	private void touch(int action, long downTime, long eventTime, float x, float y) {
		service.floatingView.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, action, x, y, 0));
	}

	@Test
	public void startFetchesTheSwitchesAndListsAndSavesThem() throws Exception {
		assertEquals("crevicehero", GlobalConfig.CHANNEL_ID);
		assertEquals(ApiFactory.getDeviceId(app), GlobalConfig.IMEI_ID);
		AppHost.awaitRequest(portal, "spirittop/filter?", "channelId=crevicehero", "version=" + CoreService.version);
		AppHost.awaitRequest(portal, "POST http://apitest.market.example/dh3g/app/categorypackagegame");
		assertEquals("1x101", ((Map) ApiFactory.readObject(ApiFactory.AUTO_KEY, app)).get(GAME));
		assertEquals("3", ((Map) ApiFactory.readObject(ApiFactory.AUTO_KEY, app)).get("com.example.reader"));
		assertEquals("Rune Quest", ((TableInfo) ((List) ApiFactory.readObject(ApiFactory.TABLE_KEY, app)).get(0)).name);
		assertEquals(2000, Config.getScreenAdDelayTime(app));
		assertTrue(((String) ApiFactory.readObject(ApiFactory.TOPCACHE_KEY, app)).contains("Dragon Race"));
		assertTrue(windows().contains(service.tableLayout));
		assertEquals(View.GONE, service.tableLayout.getVisibility());
	}

	@Test
	public void shortcutsAreBroadcastOnlyOnceTheSwitchIsOn() throws Exception {
		// The portal turned the switch on: one shortcut for each app, each opening MainActivity.
		assertEquals(new HashSet<String>(Arrays.asList("乐玩游戏:com.baoruan.lewan", "3D桌面:com.baoruan.launcher2",
				"秀壁纸:com.baoruan.picturestore")), shortcutsBroadcast());

		app.getSharedPreferences(Config.SP_CONFIG, 0).edit().putString(Config.SWITCH_SHORTCUT, "1").commit();
		shadowOf(app).clearBroadcastIntents();
		app.sendBroadcast(new Intent(ApiFactory.ON_OFF_UPDATE));
		AppHost.pass(0);
		assertTrue(shortcutsBroadcast().isEmpty());
	}

	@Test
	public void spiritShowsOverAClassifiedPackageWhoseSwitchesAreOn() throws Exception {
		AppHost.bringToFront(GAME);
		assertEquals(View.VISIBLE, service.tableLayout.getVisibility());
		assertEquals(0, service.type);
		assertEquals("1", service.currentCategoryKey);
		assertEquals("101", service.currentCategoryId);
		AppHost.awaitRequest(portal, "spiritstat?", "p=" + GAME, "type=" + ApiFactory.GAME_SPIRIT_DISPLAY);

		AppHost.bringToFront("com.example.unknown");
		assertEquals(View.GONE, service.tableLayout.getVisibility());

		AppHost.bringToFront("com.example.reader");
		assertEquals(View.VISIBLE, service.tableLayout.getVisibility());
		assertEquals(1, service.type);

		// Category 4 is switched off by the portal.
		AppHost.bringToFront("com.example.camera");
		assertEquals(View.GONE, service.tableLayout.getVisibility());

		app.getSharedPreferences(Config.SP_CONFIG, 0).edit().putString(Config.SWITCH_GAME_TOP, "1").commit();
		AppHost.bringToFront(GAME);
		assertEquals(View.GONE, service.tableLayout.getVisibility());
	}

	@Test
	public void tapOpensTheGameTopPageAndHidesTheSpiritUntilItCloses() throws Exception {
		AppHost.bringToFront(GAME);
		shadowOf(app).clearNextStartedActivities();
		assertTrue(service.floatingView.performClick());

		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(TopActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("1", page.getStringExtra("c"));
		assertEquals("101", page.getStringExtra("c2"));
		assertEquals("yes", page.getStringExtra("isPackageManage"));
		assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
		assertEquals(View.GONE, service.tableLayout.getVisibility());
		AppHost.awaitRequest(portal, "spiritstat?", "type=" + ApiFactory.GAME_TOP_CLICKED);

		app.sendBroadcast(new Intent(ApiFactory.SHOW_FLOATING));
		AppHost.pass(0);
		assertEquals(View.VISIBLE, service.tableLayout.getVisibility());
	}

	@Test
	public void tapOverAnAppOpensTheAppTopPage() throws Exception {
		AppHost.bringToFront("com.example.reader");
		service.floatingView.performClick();
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(ApplyActivity.class.getName(), page.getComponent().getClassName());
		assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		AppHost.awaitRequest(portal, "spiritstat?", "p=com.example.reader", "type=" + ApiFactory.APPLY_CLICKED);
	}

	@Test
	public void dragMovesTheWindowAndAFlingGlidesItToAnEdge() throws Exception {
		AppHost.bringToFront(GAME);
		// The chip's icon arrives on another thread and widens the window: drag once it is there.
		final TextView chip = (TextView) service.tableLayout.getChildAt(1);
		AppHost.waitFor("the chip's icon", new Callable<Boolean>() {
			public Boolean call() {
				return chip.getCompoundDrawables()[0] != null;
			}
		});
		shadowOf(app).clearNextStartedActivities();
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, 100, 100);
		touch(MotionEvent.ACTION_MOVE, t, t + 50, 300, 400);
		assertEquals(300 - service.floatingView.getWidth(), service.tableLayoutParams.x);
		assertEquals(400 - service.floatingView.getHeight(), service.tableLayoutParams.y);

		touch(MotionEvent.ACTION_UP, t, t + 60, 320, 420);
		AppHost.pass(5000);
		int maxX = service.screenWidth - service.tableLayout.getWidth();
		int maxY = service.windowManager.getDefaultDisplay().getHeight() - service.tableLayout.getHeight();
		assertTrue("at an edge: " + service.tableLayoutParams.x + "," + service.tableLayoutParams.y,
				service.tableLayoutParams.x == maxX || service.tableLayoutParams.y == maxY);
		assertTrue(service.tableLayoutParams.x > 300 - service.floatingView.getWidth());
		assertTrue(service.tableLayoutParams.y > 400 - service.floatingView.getHeight());
		// A drag is no tap: it opens no page and the spirit stays.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(View.VISIBLE, service.tableLayout.getVisibility());
		// A press that does not move is a tap, and leaves the window where it is.
		int x = service.tableLayoutParams.x;
		touch(MotionEvent.ACTION_DOWN, t + 6000, t + 6000, 10, 10);
		touch(MotionEvent.ACTION_UP, t + 6000, t + 6050, 11, 11);
		AppHost.pass(0);
		assertEquals(x, service.tableLayoutParams.x);
		assertEquals(TopActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void longPressHidesTheSpirit() throws Exception {
		AppHost.bringToFront(GAME);
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, 100, 100);
		touch(MotionEvent.ACTION_MOVE, t, t + 1300, 101, 101);
		assertEquals(View.GONE, service.tableLayout.getVisibility());
		assertFalse(service.tableShow);
	}

	@Test
	public void chipShowsTheFirstAppNotInstalledAndOpensItsDetailPage() throws Exception {
		AppHost.bringToFront(GAME);
		TextView chip = (TextView) service.tableLayout.getChildAt(1);
		assertEquals("Rune Quest", chip.getText().toString());
		AppHost.awaitRequest(portal, "p=com.example.runequest", "type=" + ApiFactory.GAME_TABLE_SHOW);

		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.runequest";
		shadowOf(app.getPackageManager()).installPackage(installed);
		app.sendBroadcast(new Intent(ApiFactory.TABLE_DATA_UPDATE));
		AppHost.pass(0);
		assertEquals("Sky Mail", chip.getText().toString());

		shadowOf(app).clearNextStartedActivities();
		chip.performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(TableActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("502", detail.getStringExtra("id"));
		assertEquals("com.example.skymail", detail.getStringExtra("pagename"));
		assertEquals(AppDetail.flag, detail.getStringExtra("flag"));
		assertEquals(View.GONE, service.tableLayout.getVisibility());
		AppHost.awaitRequest(portal, "p=com.example.skymail", "type=" + ApiFactory.GAME_TABLE_CLICKED);

		// An icon address that answers no image gives no icon and is not left downloading.
		String notAnImage = "http://portal.example/client/v2/spiritRecomment";
		assertNull(LoaderImpl.getInstance().getBitmapFromUrl(notAnImage, app));
		assertFalse(LoaderImpl.getInstance().isDownLoading(notAnImage));
	}

	@Test
	public void screenAdShowsOverAGameAndItsTapQueuesTheDownload() throws Exception {
		AppHost.bringToFront(GAME);
		AppHost.pass(2000);
		AppHost.waitFor("the screen ad", new Callable<Boolean>() {
			public Boolean call() {
				for (View view : windows()) {
					if (view instanceof ScreenAdView && view.getVisibility() == View.VISIBLE) {
						return true;
					}
				}
				return false;
			}
		});
		AppHost.awaitRequest(portal, "p=com.example.dragonrace", "type=" + ApiFactory.GAME_SCREEN_SHOW);

		ScreenAdView ad = null;
		for (View view : windows()) {
			if (view instanceof ScreenAdView) {
				ad = (ScreenAdView) view;
			}
		}
		ad.mIvAd.performClick();
		AppHost.awaitRequest(portal, "p=com.example.dragonrace", "type=" + ApiFactory.GAME_SCREEN_CLICKED);
		AppHost.waitFor("the ad's download record", new Callable<Boolean>() {
			public Boolean call() {
				return GoogleDownloader.getDownLoadMap(app).containsKey("com.example.dragonrace");
			}
		});
		DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(DownloadManager.class))
				.getRequest(GoogleDownloader.getDownLoadMap(app).get("com.example.dragonrace").id);
		assertTrue(shadowOf(request).getUri().toString().endsWith("&id=601"));
	}

	@Test
	public void aGameOfACategoryWithoutScreenAdsGetsAnyOther() throws Exception {
		app.sendBroadcast(new Intent(ApiFactory.AUTOCAPACITYACTION_ADD).putExtra("packageName", "com.example.racer")
				.putExtra("channelId", "2").putExtra("cid", "7"));
		AppHost.bringToFront("com.example.racer");
		AppHost.pass(2000);
		AppHost.awaitRequest(portal, "p=com.example.dragonrace", "type=" + ApiFactory.GAME_SCREEN_SHOW);
	}

	@Test
	public void noScreenAdOverAnApp() throws Exception {
		AppHost.bringToFront("com.example.reader");
		AppHost.pass(5000);
		for (View view : windows()) {
			assertFalse(view instanceof ScreenAdView);
		}
	}

	@Test
	public void aDownloadFromTheTopPageClassifiesItsPackage() throws Exception {
		Intent add = new Intent(ApiFactory.AUTOCAPACITYACTION_ADD);
		add.putExtra("packageName", "com.example.racer").putExtra("channelId", "2").putExtra("cid", "7");
		app.sendBroadcast(add);
		add = new Intent(ApiFactory.AUTOCAPACITYACTION_ADD);
		add.putExtra("packageName", "com.example.notes").putExtra("channelId", "5").putExtra("cid", "0");
		app.sendBroadcast(add);
		AppHost.pass(0);
		Map saved = (Map) ApiFactory.readObject(ApiFactory.AUTO_KEY, app);
		assertEquals("2x7", saved.get("com.example.racer"));
		assertEquals("5", saved.get("com.example.notes"));

		AppHost.bringToFront("com.example.racer");
		assertEquals(0, service.type);
		assertEquals("7", service.currentCategoryId);
	}
}
