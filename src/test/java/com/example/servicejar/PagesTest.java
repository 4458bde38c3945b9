/*
 * Checks that each page activity loads its page from the bundled CoreTop assets into a WebView,
 * registers the matching JavaScript bridge and hides its progress bar once loaded. A separate test
 * reads the scripts from the source tree and checks each call they make against the bridge classes
 * by name and argument count. The activity tests find the WebView by walking the window's view
 * tree, because they do not reach it through a field.
 */
package com.example.servicejar;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	/**
	 * A path relative to the working directory, so the script test must run from the module
	 * folder.
	 */
	private static final File ASSETS = new File("src/main/assets/CoreTop");
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppHost.device();
	}

	private static WebView webView(Activity activity) {
		return findWebView(activity.getWindow().getDecorView());
	}

	/**
	 * Searches depth first in child order and returns the first WebView found, or null. Only
	 * ViewGroups are searched below.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView found = findWebView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void gameTopOpensWithTheGamesValuesAndClosesThroughTheGameTopSwitch() throws Exception {
		// The extras c, c2 and isPackageManage become the bridge's channel id "1", cid "101" and
		// isDownloadManage true.
		Intent intent = new Intent(app, TopActivity.class).putExtra("c", "1").putExtra("c2", "101")
				.putExtra("isPackageManage", "yes");
		TopActivity page = Robolectric.buildActivity(TopActivity.class, intent).setup().get();
		ShadowWebView web = shadowOf(webView(page));
		assertEquals("file:///android_asset/CoreTop/gameTop/index.html", web.getLastLoadedUrl());
		// The game page registers a GameTop under the same name, appTop, that the soft page uses
		// for AppTop.
		GameTop bridge = (GameTop) web.getJavascriptInterface("appTop");
		assertEquals("1", bridge.getAppChannelId());
		assertEquals("101", bridge.getAppCid());
		assertTrue(bridge.isDownloadManage());

		assertEquals(View.VISIBLE, page.progressBar.getVisibility());
		// The page tells the bridge it has loaded; the progress bar is checked only after
		// AppHost.pass(0).
		bridge.loadSuccess();
		AppHost.pass(0);
		assertEquals(View.GONE, page.progressBar.getVisibility());

		// With the game-top switch on, closing shows the spirit again; with it off, it does not.
		app.getSharedPreferences(Config.SP_CONFIG, 0).edit().putString(Config.SWITCH_GAME_TOP, "1")
				.putString(Config.SWITCH_SOFT_TOP, "0").commit();
		// With the game-top switch "1", closing finishes the page and sends no broadcast.
		bridge.close();
		assertTrue(page.isFinishing());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		app.getSharedPreferences(Config.SP_CONFIG, 0).edit().putString(Config.SWITCH_GAME_TOP, "0").commit();
		TopActivity second = Robolectric.buildActivity(TopActivity.class, intent).setup().get();
		((GameTop) shadowOf(webView(second)).getJavascriptInterface("appTop")).close();
		// Index 0 is safe because the first close sent no broadcast; this one is SHOW_FLOATING.
		assertEquals(ApiFactory.SHOW_FLOATING, shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void appTopOpensWithItsBridgeAndHidesTheProgressBarWhenLoaded() {
		ApplyActivity page = Robolectric.buildActivity(ApplyActivity.class).setup().get();
		ShadowWebView web = shadowOf(webView(page));
		// Built without extras, so the soft page's bridge reports channel "0" and no download
		// manage.
		assertEquals("file:///android_asset/CoreTop/softTop/index.html", web.getLastLoadedUrl());
		AppTop bridge = (AppTop) web.getJavascriptInterface("appTop");
		assertFalse(bridge instanceof GameTop);
		assertEquals("0", bridge.getAppChannelId());
		assertFalse(bridge.isDownloadManage());
		bridge.loadSuccess();
		AppHost.pass(0);
		assertEquals(View.GONE, page.progressBar.getVisibility());
	}

	@Test
	public void detailPageOpensWithItsBridgeAndHidesTheProgressBarWhenFinished() {
		Intent intent = new Intent(app, TableActivity.class).putExtra("id", "502").putExtra("flag", "detail");
		TableActivity page = Robolectric.buildActivity(TableActivity.class, intent).setup().get();
		WebView view = webView(page);
		ShadowWebView web = shadowOf(view);
		assertEquals("file:///android_asset/CoreTop/detail/index.html", web.getLastLoadedUrl());
		assertEquals("502", ((AppDetail) web.getJavascriptInterface("appDetail")).getId());
		assertEquals(View.VISIBLE, page.progressBar.getVisibility());
		// The detail page hides its bar from its WebViewClient's onPageFinished, not through a
		// bridge call.
		web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
		assertEquals(View.GONE, page.progressBar.getVisibility());
	}

	@Test
	public void thePagesAreInTheAssetsTheActivitiesOpen() throws Exception {
		for (String page : new String[] { "gameTop/index.html", "softTop/index.html", "detail/index.html" }) {
			// open throws if the asset is missing, which fails the test as well.
			assertNotNull(page, app.getAssets().open("CoreTop/" + page));
		}
		assertNotNull(app.getAssets().open("CoreTop/top.js"));
	}

	@Test
	public void scriptsCallOnlyBridgeMethodsThatExistWithTheirArguments() throws Exception {
		String top = new String(Files.readAllBytes(new File(ASSETS, "top.js").toPath()), "UTF-8");
		String detail = new String(Files.readAllBytes(new File(ASSETS, "detail/index.html").toPath()), "UTF-8");
		// top.js serves both top pages, so its calls must exist on AppTop and on GameTop alike.
		assertCallsMatch(top, "appTop", AppTop.class);
		assertCallsMatch(top, "appTop", GameTop.class);
		assertCallsMatch(detail, "appDetail", AppDetail.class);
		assertTrue(top.contains("function callbackRefresh()"));
		assertTrue(detail.contains("function callbackRefresh()"));
		for (String page : new String[] { "gameTop/index.html", "softTop/index.html" }) {
			String html = new String(Files.readAllBytes(new File(ASSETS, page).toPath()), "UTF-8");
			// Both top pages load the shared script through this relative src.
			assertTrue(page, html.contains("src=\"../top.js\""));
		}
	}

	/** Each call bridge.name(args) names a @JavascriptInterface method of that many parameters. */
	private static void assertCallsMatch(String script, String bridge, Class<?> type) {
		List<String> calls = new ArrayList<String>();
		// Visits each occurrence of "bridge." and takes the method name up to the next '('.
		for (int at = script.indexOf(bridge + "."); at >= 0; at = script.indexOf(bridge + ".", at + 1)) {
			int open = script.indexOf('(', at);
			String name = script.substring(at + bridge.length() + 1, open);
			int depth = 0;
			int args = 0;
			boolean any = false;
			// Counts commas at nesting depth 0 until the call's own ')' takes depth to -1. For
			// appTop.down(a, f(b, c)) that is one comma, and with any set it gives 2 arguments;
			// for appTop.close() any stays false, giving 0.
			for (int i = open + 1; depth >= 0; i++) {
				char c = script.charAt(i);
				if (c == '(') {
					depth++;
				} else if (c == ')') {
					depth--;
				} else if (c == ',' && depth == 0) {
					args++;
				} else if (!Character.isWhitespace(c) && depth == 0) {
					any = true;
				}
			}
			int count = any ? args + 1 : 0;
			boolean found = false;
			// getMethods includes inherited public methods; any overload with the same name, count
			// and annotation is enough.
			for (Method method : type.getMethods()) {
				found |= method.getName().equals(name) && method.getParameterTypes().length == count
						&& method.isAnnotationPresent(JavascriptInterface.class);
			}
			assertTrue(type.getSimpleName() + " has no bridge method " + name + " of " + count + " arguments", found);
			calls.add(name);
		}
		// Fails if the script never names the bridge, so a renamed bridge variable cannot pass
		// without checking anything.
		assertFalse(calls.isEmpty());
	}
}
