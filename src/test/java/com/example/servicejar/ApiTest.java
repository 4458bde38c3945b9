package com.example.servicejar;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** The rules the portal's answers go through. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void categoriesOfGamesCarryTheirIdAndAppsTheirCategory() {
		Map map = (Map) ApiFactory.parserJson("{\"data\":[{\"p\":\"g.one\",\"c\":\"1\",\"c2\":\"9\"},"
				+ "{\"p\":\"g.two\",\"c\":\"2\",\"c2\":\"\"},{\"p\":\"a.three\",\"c\":\"3\",\"c2\":\"5\"}]}", app, 1);
		assertEquals("1x9", map.get("g.one"));
		assertEquals("2x0", map.get("g.two"));
		assertEquals("3", map.get("a.three"));
		assertEquals(map, ApiFactory.readObject(ApiFactory.AUTO_KEY, app));
	}

	@Test
	public void md5CoversEveryByteOfText() {
		assertEquals("A7BAC2239FCDCB3A067903D8077C4A07", ApiFactory.getMD5Str("中文"));
	}

	@Test
	public void screenAdsOfAnEmptyCategoryAreNone() {
		HashMap map = (HashMap) ApiFactory.parserJson("{\"category\":{\"1\":[{\"id\":\"1\",\"pic\":\"p\","
				+ "\"package_name\":\"x\",\"name\":\"n\"}],\"3\":[]}}", app, 8);
		assertEquals(1, ((List) map.get("1")).size());
		assertTrue(map.containsKey("3"));
		assertNull(map.get("3"));
	}

	@Test
	public void switchesAreOffUntilThePortalSendsAnotherValueThanOne() throws Exception {
		assertFalse(Config.isFloatIconAdEnable(app));
		Config.parseAndSaveConfig(app, "{\"float_icon\":\"0\",\"game_top\":\"1\",\"game_screen_delay\":3,"
				+ "\"soft\":{\"category\":[{\"id\":\"4\",\"status\":\"1\"}]}}");
		assertTrue(Config.isFloatIconAdEnable(app));
		assertFalse(Config.isGameTopEnable(app));
		assertFalse(Config.isSoftTopEnable(app));
		assertEquals(3000, Config.getScreenAdDelayTime(app));
		assertFalse(Config.SoftCategory.isEnableOfType(app, "4"));
		assertTrue(Config.SoftCategory.isEnableOfType(app, "5"));

		// An answer without the delay keeps the one saved.
		Config.parseAndSaveConfig(app, "{\"game_top\":\"0\",\"soft\":{\"category\":[]}}");
		assertEquals(3000, Config.getScreenAdDelayTime(app));
	}
}
