package com.brivanex.common;

import com.android.vending.billing.Purchase;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CommonGameActivityTest {
	private ActivityController<CommonGameActivity> controller;
	private CommonGameActivity game;

	@Before
	public void setUp() {
		UnityPlayer.messages.clear();
		controller = Robolectric.buildActivity(CommonGameActivity.class).setup();
		game = controller.get();
	}

	private static List<String> flurry() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			calls.add(item.msg);
		}
		return calls;
	}

	@Test
	public void flurryEventsAreLoggedOnlyOnceItsSessionHasStarted() {
		game.LogEvent("too_early");
		assertTrue(flurry().isEmpty());

		game.InitFlurry("key");
		game.LogEvent("level_start");
		game.LogEvent_CH("1250", "hero_2", "map_3");
		assertEquals("onStartSession key", flurry().get(0));
		assertEquals("logEvent level_start", flurry().get(1));
		assertTrue(flurry().get(2).startsWith("logEvent result {"));
		assertTrue(flurry().get(2).contains("distance=1250"));
		assertTrue(flurry().get(2).contains("hero_id=hero_2"));
		assertTrue(flurry().get(2).contains("map_id=map_3"));

		// The session ends when the game stops, and a restart begins it again with the same key.
		controller.pause().stop();
		assertEquals("onEndSession", flurry().get(3));
		controller.restart();
		assertEquals("onStartSession key", flurry().get(4));
	}

	@Test
	public void billingSetUpWithNothingOwnedTellsTheGameItSucceeded() {
		game.InitBill("public-key");
		assertEquals(Arrays.asList("AndroidHub.BillUtilSuccess(Inventory refresh successful.)"), UnityPlayer.messages);
	}

	@Test
	public void ownedItemsAreReportedToTheGame() {
		game.InitBill("public-key");
		UnityPlayer.messages.clear();
		game.mHelper.inventory.addPurchase(new Purchase("gem_pack"));
		game.mHelper.inventory.addPurchase(new Purchase("no_ads"));
		game.mHelper.queryInventoryAsync(game.mGotInventoryListener);
		assertEquals(Arrays.asList("AndroidHub.CheckPurchaseDone(gem_pack:no_ads:)"), UnityPlayer.messages);
	}

	@Test
	public void anUnpaidPurchaseIsAnErrorForTheGame() {
		game.InitBill("public-key");
		UnityPlayer.messages.clear();
		game.TryBuy("gem_pack");
		assertEquals(1, UnityPlayer.messages.size());
		assertTrue(UnityPlayer.messages.get(0).startsWith("AndroidHub.BillUtilPurchaseError("));
	}

	@Test
	public void destroyReleasesBillingOnce() {
		game.InitBill("public-key");
		controller.pause().stop().destroy();
		assertNull(game.mHelper);
		assertTrue(game.didReleased);
	}
}
