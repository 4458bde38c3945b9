package com.example.servicejar;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.brivanex.common.CommonGameActivity;
import com.example.portal.PortalServer;
import com.example.servicejar.screenad.ScreenAdView;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: runs the app under Robolectric against the portal stand-in (the sample
 * data in stubs/portal, or the folder -Dportal.data names) and prints what it did. It asserts
 * nothing; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PortalServer portal = AppHost.start();
		System.out.println("== portal stand-in answers from " + AppHost.SAMPLE_DATA.getAbsolutePath());
		System.out.println("== launcher starts MainActivity; the service asks the portal");
		CoreService service = AppHost.startService();
		System.out.println("== the game comes to the front");
		AppHost.bringToFront(app.getPackageName());
		AppHost.pass(Config.getScreenAdDelayTime(app));
		Thread.sleep(1000);
		AppHost.pass(0);
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
		for (View view : wm.getViews()) {
			if (view instanceof ScreenAdView && view.getVisibility() == View.VISIBLE) {
				System.out.println("== the player taps the screen ad");
				((ScreenAdView) view).mIvAd.performClick();
			}
		}
		System.out.println("== the player taps the spirit");
		AppHost.pass(0);
		service.floatingView.performClick();
		Thread.sleep(1000);
		AppHost.pass(0);

		System.out.println("\n== windows added");
		for (View view : wm.getViews()) {
			System.out.println("  " + view.getClass().getSimpleName() + (view.getVisibility() == View.VISIBLE ? " shown" : " hidden"));
		}
		System.out.println("== notifications posted");
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications()) {
			System.out.println("  " + n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
		}
		System.out.println("== broadcasts (shortcuts and the service's own)");
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			String name = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
			System.out.println("  " + intent.getAction() + (name == null ? "" : " " + name));
		}
		System.out.println("== downloads queued");
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(DownloadManager.class));
		for (long id = 1; id <= downloads.getRequestCount(); id++) {
			DownloadManager.Request request = downloads.getRequest(id);
			System.out.println("  " + shadowOf(request).getTitle() + " <- " + shadowOf(request).getUri()
					+ " -> " + shadowOf(request).getDestination());
		}
		System.out.println("== activities started");
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
			System.out.println("  " + intent);
		}
		System.out.println("== requests the portal got");
		for (String request : portal.requests) {
			System.out.println("  " + request);
		}

		System.out.println("\n== the game starts; Unity's scripts call the activity");
		CommonGameActivity game = Robolectric.buildActivity(CommonGameActivity.class).setup().get();
		game.InitFlurry("sample-flurry-key");
		game.LogEvent("level_start");
		game.LogEvent_CH("1250", "hero_2", "map_3");
		game.InitBill("sample-public-key");
		game.TryBuy("gem_pack");
		System.out.println("== messages UnitySendMessage received");
		for (String message : UnityPlayer.messages) {
			System.out.println("  " + message);
		}
		portal.stop();
	}
}
