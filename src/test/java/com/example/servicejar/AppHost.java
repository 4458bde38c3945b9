package com.example.servicejar;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.example.portal.PortalServer;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host around the app for the tests and the start: the portal stand-in on a data folder, an
 * SD card, and the app's statics as a fresh process has them.
 */
public final class AppHost {
	public static final File SAMPLE_DATA = new File(System.getProperty("portal.data", "stubs/portal"));

	private AppHost() {
	}

	public static PortalServer start() throws IOException {
		return start(SAMPLE_DATA);
	}

	public static PortalServer start(File data) throws IOException {
		device();
		PortalServer portal = new PortalServer(data);
		portal.start();
		return portal;
	}

	/** A copy of the sample data without the given files, so the portal answers 404 for them. */
	public static File sampleDataWithout(String... paths) throws IOException {
		final Path copy = Files.createTempDirectory("portal");
		final Path from = SAMPLE_DATA.toPath();
		Files.walkFileTree(from, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Path to = copy.resolve(from.relativize(file).toString());
				Files.createDirectories(to.getParent());
				Files.copy(file, to);
				return FileVisitResult.CONTINUE;
			}
		});
		for (String path : paths) {
			Files.delete(copy.resolve(path));
		}
		return copy.toFile();
	}

	/** An SD card, Wi-Fi, download ids from 1 and fresh statics. */
	public static void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		// A device's download provider numbers its rows from 1.
		ReflectionHelpers.setStaticField(ShadowDownloadManager.class, "queueCounter", 0L);
		GlobalConfig.CHANNEL_ID = "";
		GlobalConfig.IMEI_ID = "";
		GlobalConfig.CURRENT_NETWORK_STATE_TYPE = -1;
		ReflectionHelpers.setStaticField(com.example.servicejar.push.PushManager.class, "instance", null);
		ReflectionHelpers.setStaticField(com.example.servicejar.push.PushManager.class, "daoMaster", null);
		ReflectionHelpers.setStaticField(LoaderImpl.class, "instance", null);
		UnityPlayer.messages.clear();
		// A device decodes no bitmap from data that is no image.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
	}

	/**
	 * Launches MainActivity, as the launcher does, runs the service it starts and waits for the
	 * portal's answers to be saved.
	 */
	public static CoreService startService() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent started = shadowOf(app).getNextStartedService();
		CoreService service = Robolectric.buildService(CoreService.class, started).create().startCommand(0, 1).get();
		waitFor("the portal's answers", new Callable<Boolean>() {
			public Boolean call() {
				return Config.isFloatIconAdEnable(app) && ApiFactory.readObject(ApiFactory.AUTO_KEY, app) != null
						&& ApiFactory.readObject(ApiFactory.TABLE_KEY, app) != null
						&& ApiFactory.readObject(ApiFactory.SCREEN_KEY, app) != null
						&& ApiFactory.readObject(ApiFactory.TOPCACHE_KEY, app) != null;
			}
		});
		return service;
	}

	/** Puts the package's activity in front, as Android reports it, and lets the service see it. */
	public static void bringToFront(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		pass(3000);
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.call();) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits until the portal has had a request whose URI holds every part. */
	public static void awaitRequest(final PortalServer portal, final String... parts) throws Exception {
		waitFor(Arrays.toString(parts) + " in " + portal.requests, new Callable<Boolean>() {
			public Boolean call() {
				synchronized (portal.requests) {
					for (String request : portal.requests) {
						boolean all = true;
						for (String part : parts) {
							all &= request.contains(part);
						}
						if (all) {
							return true;
						}
					}
				}
				return false;
			}
		});
	}

	/** Lets the main looper's clock run on, as the device's time would. */
	public static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
