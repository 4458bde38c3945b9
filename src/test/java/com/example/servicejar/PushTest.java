/*
 * Drives CoreService's push notifications against the local portal. Each start of the service
 * shows the next app of a stored list in notification 28, reports the display to spiritstat and
 * schedules its next start with an alarm. At the end of the list it fetches a new one, and it
 * passes over installed apps. setUp sets the notify switch to "0", which the tests treat as on,
 * and creates the service once. startService then feeds it start commands, as the alarm or a tap
 * on the notification would.
 */
package com.example.servicejar;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import com.example.portal.PortalServer;
import com.example.servicejar.common.FileManager;
import com.example.servicejar.common.dao.greendao.PushAd;
import com.example.servicejar.push.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private PortalServer portal;
	private Application app;
	private NotificationManager notifications;

	/**
	 * Created in setUp but not started; each test sends its own starts.
	 */
	private ServiceController<CoreService> service;
	/**
	 * Increases with each start, so every command carries a new start id.
	 */
	private int starts;

	@Before
	public void setUp() throws Exception {
		// The push switch is set here, so the portal's switches stay away: they would show an ad too.
		portal = AppHost.start(AppHost.sampleDataWithout("portal.example/client/spirittop/filter"));
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
		app.getSharedPreferences(Config.SP_CONFIG, 0).edit().putString(Config.SWITCH_NOTIFY_APP, "0").commit();
		service = Robolectric.buildService(CoreService.class).create();
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	/**
	 * Polls until notification 28 shows this title, since the same id is reused for every app
	 * shown.
	 */
	private Notification awaitNotification(final String title) throws Exception {
		AppHost.waitFor("notification " + title, new Callable<Boolean>() {
			public Boolean call() {
				Notification n = shadowOf(notifications).getNotification(28);
				return n != null && title.equals(n.extras.getString(Notification.EXTRA_TITLE));
			}
		});
		return shadowOf(notifications).getNotification(28);
	}

	/** Hands the running service a start, as Android does for CoreControl, the alarm and the tap. */
	private void startService(Intent intent) {
		service.withIntent(intent).startCommand(0, ++starts);
	}

	/**
	 * Exactly one alarm must be pending; the returned intent is what its PendingIntent would send.
	 */
	private Intent scheduledStart() {
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class))
				.getScheduledAlarms();
		assertEquals(1, alarms.size());
		return shadowOf(alarms.get(0).operation).getSavedIntent();
	}

	@Test
	public void startOnAnEmptyStoreFetchesTheListStoresItAndNotifiesTheFirstApp() throws Exception {
		startService(new Intent(app, CoreService.class));
		Notification n = awaitNotification("Puzzle Garden");
		assertEquals("Grow a garden one puzzle at a time", n.extras.getString(Notification.EXTRA_TEXT));
		// FLAG_NO_CLEAR keeps the notification from being swiped away.
		assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);

		List<PushAd> stored = PushManager.getDaoMaster(app).newSession().getPushAdDao().loadAll();
		// The fetched list is stored in order: the first entry's download URL ends with id 801,
		// and the second is com.example.starchef.
		assertEquals(2, stored.size());
		assertEquals("com.example.starchef", stored.get(1).getPackageName());
		assertTrue(stored.get(0).getLoadUrl().endsWith("&flag=notify_app&id=801"));
		// Showing an app is reported as type 36 for that package.
		AppHost.awaitRequest(portal, "games.example/client/v2/spiritstat", "p=com.example.puzzlegarden", "type=36");
		// The icon is cached under the image cache path, named after the package's last part.
		final File icon = new File(FileManager.getImageCachePath(app) + "puzzlegarden.png");
		AppHost.waitFor("the icon", new Callable<Boolean>() {
			public Boolean call() {
				return icon.length() > 0;
			}
		});

		// The notification's own view: the app's name, its text and an icon.
		View view = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("Puzzle Garden", ((TextView) view.findViewById(MResource.getIdByName(app, "id", "tvTitle"))).getText());
		assertEquals("Grow a garden one puzzle at a time",
				((TextView) view.findViewById(MResource.getIdByName(app, "id", "tvContent"))).getText());
		assertNotNull(((ImageView) view.findViewById(MResource.getIdByName(app, "id", "image"))).getDrawable());

		// The next displays are scheduled as starts of the service.
		assertEquals(CoreService.class.getName(), scheduledStart().getComponent().getClassName());
	}

	@Test
	public void theScheduledDisplayMovesToTheNextAppNotInstalled() throws Exception {
		startService(new Intent(app, CoreService.class));
		awaitNotification("Puzzle Garden");
		Intent scheduled = scheduledStart();
		// Replaying the scheduled start moves on to the second app.
		startService(scheduled);
		awaitNotification("Star Chef");

		// At the end of the list a new one is fetched; an installed app is passed over.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.puzzlegarden";
		shadowOf(app.getPackageManager()).installPackage(installed);
		// Cleared so that the earlier reports cannot satisfy the awaits below.
		portal.requests.clear();
		// The list is now used up, so the service fetches recommend again. Puzzle Garden is
		// installed by then and is passed over, so Star Chef is the one reported.
		startService(scheduled);
		AppHost.awaitRequest(portal, "push.example/client/spiritnotify/recommend");
		AppHost.awaitRequest(portal, "games.example/client/v2/spiritstat", "p=com.example.starchef", "type=36");
	}

	@Test
	public void anInstalledLastAppIsNotNotified() throws Exception {
		startService(new Intent(app, CoreService.class));
		awaitNotification("Puzzle Garden");
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.starchef";
		shadowOf(app.getPackageManager()).installPackage(installed);
		// The next app is installed, so the displayed notification is left as it was.
		startService(scheduledStart());
		assertEquals("Puzzle Garden", shadowOf(notifications).getNotification(28).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void tapCancelsTheNotificationAndQueuesTheDownload() throws Exception {
		startService(new Intent(app, CoreService.class));
		Notification n = awaitNotification("Puzzle Garden");
		// Replaying the tap's intent must cancel notification 28 and queue the app's download with
		// the push flag.
		startService(shadowOf(n.contentIntent).getSavedIntent());
		assertNull(shadowOf(notifications).getNotification(28));
		AppHost.waitFor("the download record", new Callable<Boolean>() {
			public Boolean call() {
				return GoogleDownloader.getDownLoadMap(app).containsKey("com.example.puzzlegarden");
			}
		});
		GoogleDownloader.DownLoadInfo info = GoogleDownloader.getDownLoadMap(app).get("com.example.puzzlegarden");
		assertEquals(ServerApi.PushAdApi.FLAG, info.flag);
		DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(DownloadManager.class))
				.getRequest(info.id);
		assertTrue(shadowOf(request).getUri().toString().endsWith("&flag=notify_app&id=801"));
	}

	@Test
	public void switchOffCancelsTheNotification() throws Exception {
		startService(new Intent(app, CoreService.class));
		awaitNotification("Puzzle Garden");
		// "1" turns the push switch off, and the next start then cancels the notification.
		app.getSharedPreferences(Config.SP_CONFIG, 0).edit().putString(Config.SWITCH_NOTIFY_APP, "1").commit();
		startService(scheduledStart());
		assertNull(shadowOf(notifications).getNotification(28));
	}
}
