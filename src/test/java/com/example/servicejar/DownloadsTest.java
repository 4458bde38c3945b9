/*
 * Checks the download flow of the top page, the detail page and the launcher shortcuts under
 * Robolectric, against a local portal server that setUp starts and tearDown stops. Each test reads
 * the request a page queued in the shadowed DownloadManager and the per-package record that
 * GoogleDownloader.getDownLoadMap returns. complete() imitates the download manager finishing a
 * file, and the asserts follow the record's type through the flow. The type is 1 while queued, 2
 * after a successful download, 3 once the package is added, 4 when an installed package's file is
 * deleted, and 0 after a cancel or a clean-up.
 */
package com.example.servicejar;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.example.portal.PortalServer;
import com.example.servicejar.GoogleDownloader.DownLoadInfo;
import com.example.servicejar.shortcut.ShortcutHelper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	/**
	 * Fresh for each test; AppHost.awaitRequest checks the requests it has received, such as the
	 * spiritstat reports.
	 */
	private PortalServer portal;
	private Application app;
	private File dir;

	@Before
	public void setUp() throws Exception {
		portal = AppHost.start();
		app = RuntimeEnvironment.getApplication();
		ApiFactory.checkNetworkStatus(app);
		// Folder under external storage where the tests expect every download to land, named
		// <package>_0.apk, with a .brtemp suffix until the download completes.
		dir = new File(Environment.getExternalStorageDirectory(), GoogleDownloader.tempDir);
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	private ShadowDownloadManager downloads() {
		// Robolectric's shadow keeps each enqueued request, so the tests can read back the URL,
		// title and destination by id.
		return shadowOf((DownloadManager) app.getSystemService(DownloadManager.class));
	}

	/**
	 * Polls until the package has a record of exactly this type, then reads the map again so the
	 * caller gets the record's current state.
	 */
	private DownLoadInfo awaitRecord(final String packageName, final int type) throws Exception {
		AppHost.waitFor(packageName + " record of type " + type, new Callable<Boolean>() {
			public Boolean call() {
				DownLoadInfo info = GoogleDownloader.getDownLoadMap(app).get(packageName);
				return info != null && info.type == type;
			}
		});
		return GoogleDownloader.getDownLoadMap(app).get(packageName);
	}

	/** The download manager has written the file under its .brtemp name and reports the download done. */
	private void complete(long id, String name, int status) throws Exception {
		// The folder may not exist yet; createNewFile is asserted true, so the .brtemp must not
		// already be there.
		dir.mkdirs();
		assertTrue(new File(dir, name + ".brtemp").createNewFile());
		// Sets the status first, because the completion handling reads it; the failure test passes
		// STATUS_FAILED here.
		shadowOf(downloads().getRequest(id)).setStatus(status);
		// Sends the same broadcast the system sends when a download ends, carrying the request id
		// the receiver looks up.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		AppHost.pass(0);
	}

	/**
	 * The next started activity must be an ACTION_VIEW of the apk's file URI with the
	 * package-archive type, that is, the install prompt; getNextStartedActivity also consumes it.
	 */
	private void assertInstallerStartedFor(File apk) {
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(apk), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test
	public void topPageDownloadIsQueuedRecordedCompletedAndInstalled() throws Exception {
		AppTop appTop = new AppTop(app, "yes", new Handler());
		// Arguments are channel "1", cid "101", the apk URL, the package and the title; true means
		// the download was queued.
		assertTrue(appTop.down("1", "101", "http://portal.example/apk/runequest.apk", "com.example.runequest", "Rune Quest"));
		DownLoadInfo info = awaitRecord("com.example.runequest", 1);
		DownloadManager.Request request = downloads().getRequest(info.id);
		assertEquals("http://portal.example/apk/runequest.apk", shadowOf(request).getUri().toString());
		assertEquals("Rune Quest", shadowOf(request).getTitle());
		// Destination is dir plus the package with "_0.apk.brtemp", e.g. com.example.runequest
		// gives com.example.runequest_0.apk.brtemp.
		assertEquals(Uri.fromFile(new File(dir, "com.example.runequest_0.apk.brtemp")), shadowOf(request).getDestination());
		// Downloads started from the top page carry the flag "soft"; it reappears as flag=soft in
		// the completion report.
		assertEquals("soft", info.flag);
		assertTrue(appTop.isDownStatus("com.example.runequest"));
		// Only packages still downloading appear here, each as package_name and name.
		assertEquals("[{\"package_name\":\"com.example.runequest\",\"name\":\"Rune Quest\"}]", appTop.getDownLoadingPackages());

		// A successful completion must rename the .brtemp to .apk, move the record to 2, start the
		// installer and report GAME_DOWNLOAD_COMPLETE.
		complete(info.id, "com.example.runequest_0.apk", DownloadManager.STATUS_SUCCESSFUL);
		File apk = new File(dir, "com.example.runequest_0.apk");
		assertTrue(apk.exists());
		assertFalse(new File(dir, "com.example.runequest_0.apk.brtemp").exists());
		assertEquals(2, GoogleDownloader.getDownLoadMap(app).get("com.example.runequest").type);
		assertTrue(appTop.isDownSuccess("com.example.runequest"));
		assertTrue(appTop.isExistsPackage("com.example.runequest"));
		// The downloaded but not yet installed package is the only entry.
		assertEquals(1, new JSONArray(appTop.getNotInstallPackages()).length());
		assertInstallerStartedFor(apk);
		AppHost.awaitRequest(portal, "spiritstat?", "p=com.example.runequest", "flag=soft",
				"type=" + ApiFactory.GAME_DOWNLOAD_COMPLETE);

		// Robolectric does not match the manifest's data scheme when it broadcasts: hand the
		// system's broadcast to the receiver the manifest declares for it.
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.runequest"));
		shadowOf(app).getReceiversForIntent(added).get(0).onReceive(app, added);
		// The package-added receiver moves the record from 2 to 3 and reports
		// GAME_INSTALL_COMPLETE.
		assertEquals(3, GoogleDownloader.getDownLoadMap(app).get("com.example.runequest").type);
		AppHost.awaitRequest(portal, "spiritstat?", "p=com.example.runequest", "type=" + ApiFactory.GAME_INSTALL_COMPLETE);
		// Installed: deleting the package file leaves "installed and file deleted".
		assertTrue(appTop.delPackage("com.example.runequest", "Rune Quest"));
		assertEquals(4, GoogleDownloader.getDownLoadMap(app).get("com.example.runequest").type);
	}

	@Test
	public void detailPageDownloadsByIdThroughThePortal() throws Exception {
		// The "502" given here is the app id the detail page sends to the portal.
		AppDetail detail = new AppDetail(app, "502");
		assertTrue(detail.down("502", "com.example.skymail", "Sky Mail"));
		DownLoadInfo info = awaitRecord("com.example.skymail", 1);
		String url = shadowOf(downloads().getRequest(info.id)).getUri().toString();
		// The detail page does not get an apk URL: it downloads through the portal's click URL,
		// which starts with clickDown and the device id and ends with the flag and the id.
		assertTrue(url, url.startsWith(ApiFactory.clickDown + "imei=" + ApiFactory.getDeviceId(app)));
		assertTrue(url, url.endsWith("&flag=detail&id=502"));

		// Cancelled while it runs: the record goes back to none.
		assertTrue(detail.delDownLoadingPackage("com.example.skymail", "Sky Mail"));
		// Cancelling sets the record to 0 and removes the request from the download manager, so
		// none is left queued.
		assertEquals(0, GoogleDownloader.getDownLoadMap(app).get("com.example.skymail").type);
		assertEquals(0, downloads().getRequestCount());
	}

	@Test
	public void shortcutDownloadsTheLauncherAppAndCompletionRenamesIt() throws Exception {
		Intent shortcut = new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class)
				.putExtra(ShortcutHelper.EXTRA_PACKAGE_NAME, "com.baoruan.lewan");
		// The shortcut's activity queues the download and finishes at once, showing no page.
		assertTrue(Robolectric.buildActivity(MainActivity.class, shortcut).setup().get().isFinishing());
		assertEquals(1, downloads().getRequestCount());
		// Relies on the shadow numbering the first request 1.
		DownloadManager.Request request = downloads().getRequest(1);
		// The launcher app is fetched from URI_LEWAN_APK plus a fixed suffix.
		assertEquals(MainActivity.URI_LEWAN_APK + "lewan_m_baoruanstore2", shadowOf(request).getUri().toString());
		assertEquals(MainActivity.NAME_LEWAN_APK, shadowOf(request).getTitle());
		// The shortcut opens no service.
		assertNull(shadowOf(app).getNextStartedService());

		// NAME_LEWAN_APK already ends in .brtemp, which complete() appends, so the suffix is
		// stripped first. On success the file must be renamed to LEWAN_APK_NAME.
		complete(1, MainActivity.NAME_LEWAN_APK.replace(".brtemp", ""), DownloadManager.STATUS_SUCCESSFUL);
		File apk = new File(dir, MainActivity.LEWAN_APK_NAME);
		assertTrue(apk.exists());
		assertInstallerStartedFor(apk);

	}

	@Test
	public void pictureStoreShortcutDownloadsItsForwardIdWithoutAChannel() throws Exception {
		Intent shortcut = new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class)
				.putExtra(ShortcutHelper.EXTRA_PACKAGE_NAME, "com.baoruan.picturestore");
		Robolectric.buildActivity(MainActivity.class, shortcut).setup();
		// This shortcut downloads the forward URL with i=107 and no channel parameter.
		assertEquals("http://forward.example/forward?i=107", shadowOf(downloads().getRequest(1)).getUri().toString());
	}

	@Test
	public void aFailedDownloadIsNeitherRenamedNorInstalled() throws Exception {
		new AppTop(app, "no", new Handler()).down("1", "1", "http://portal.example/apk/x.apk", "x.failed", "X");
		DownLoadInfo info = awaitRecord("x.failed", 1);
		// A failed status leaves the .brtemp in place, keeps the record at 1 and opens no
		// installer.
		complete(info.id, "x.failed_0.apk", DownloadManager.STATUS_FAILED);
		assertTrue(new File(dir, "x.failed_0.apk.brtemp").exists());
		assertEquals(1, GoogleDownloader.getDownLoadMap(app).get("x.failed").type);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void recordsFollowTheirFilesWhenAPageComesBack() throws Exception {
		dir.mkdirs();
		// The second argument is the type the asserts read back. These four records have no file,
		// or a .brtemp only in d.kept's case.
		GoogleDownloader.putDownLoadMap(app, "a.gone", new DownLoadInfo(5, 1, "a.gone", "soft"));
		GoogleDownloader.putDownLoadMap(app, "b.gone", new DownLoadInfo(-1, 2, "b.gone", "soft"));
		GoogleDownloader.putDownLoadMap(app, "c.gone", new DownLoadInfo(-1, 3, "c.gone", "soft"));
		GoogleDownloader.putDownLoadMap(app, "d.kept", new DownLoadInfo(6, 1, "d.kept", "soft"));
		assertTrue(new File(dir, "d.kept_0.apk.brtemp").createNewFile());

		// Opening ApplyActivity checks the records against the files. A queued record without a
		// .brtemp and a downloaded record without an apk both go to 0. An installed record without
		// a file goes to 4, and d.kept keeps 1 because its .brtemp exists.
		Robolectric.buildActivity(ApplyActivity.class).setup();
		assertEquals(0, GoogleDownloader.getDownLoadMap(app).get("a.gone").type);
		assertEquals(0, GoogleDownloader.getDownLoadMap(app).get("b.gone").type);
		assertEquals(4, GoogleDownloader.getDownLoadMap(app).get("c.gone").type);
		assertEquals(1, GoogleDownloader.getDownLoadMap(app).get("d.kept").type);
	}

	@Test
	public void cleaningDeletesDownloadedFiles() throws Exception {
		dir.mkdirs();
		GoogleDownloader.putDownLoadMap(app, "e.done", new DownLoadInfo(-1, 2, "e.done", "game"));
		GoogleDownloader.putDownLoadMap(app, "f.inst", new DownLoadInfo(-1, 3, "f.inst", "game"));
		assertTrue(new File(dir, "e.done_0.apk").createNewFile());
		assertTrue(new File(dir, "f.inst_0.apk").createNewFile());

		TopActivity page = Robolectric.buildActivity(TopActivity.class).setup().get();
		// Cleaning deletes the downloaded apk and sets that record to 0; the installed record goes
		// to 4.
		page.cleanPackageWithDownLoadComplete();
		assertFalse(new File(dir, "e.done_0.apk").exists());
		assertEquals(0, GoogleDownloader.getDownLoadMap(app).get("e.done").type);
		assertEquals(4, GoogleDownloader.getDownLoadMap(app).get("f.inst").type);
	}

	@Test
	public void anApkLeftAfterTheRecordsWereClearedCountsAsDownloaded() throws Exception {
		dir.mkdirs();
		assertTrue(new File(dir, "g.left_0.apk").createNewFile());
		AppDetail detail = new AppDetail(app, "1");
		// With no record, an existing <package>_0.apk counts as downloaded, and isDownSuccess
		// writes a type 2 record for it; a package with neither gives false.
		assertTrue(detail.isDownSuccess("g.left"));
		assertEquals(2, GoogleDownloader.getDownLoadMap(app).get("g.left").type);
		assertFalse(detail.isDownSuccess("h.none"));
		// delPackage deletes the apk and resets the record to 0.
		assertTrue(detail.delPackage("g.left"));
		assertFalse(new File(dir, "g.left_0.apk").exists());
		assertEquals(0, GoogleDownloader.getDownLoadMap(app).get("g.left").type);
	}

	@Test
	public void noDownloadWithoutAnSdCard() throws Exception {
		// With the card removed, neither page queues anything and both down calls return false.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(new AppTop(app, "no", new Handler()).down("1", "1", "http://portal.example/apk/x.apk", "x.y", "X"));
		assertFalse(new AppDetail(app, "7").down("7", "x.y", "X"));
		assertEquals(0, downloads().getRequestCount());
	}
}
