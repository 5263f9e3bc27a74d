/*
 * Walks through the coin shop. The first test enters it from the main menu and checks that the
 * balance is drawn as digit images and that a press adds coins only after IabHelper's test hooks
 * record a payment for that SKU. The second test shows that a pack still owned when the shop is
 * set up gets consumed there without adding coins. It also shows that the Japanese resources and
 * the outbound link follow the language setting. Both tests take the activity through its
 * lifecycle to destroy with the controller.
 */
package jp.SyroNor.BeeBee8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.android.vending.billing.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BuycoinTest {
	@Before
	public void launch() throws Exception {
		App.launch();
	}

	@Test
	public void onlyAPaidPurchaseAddsItsCoins() throws Exception {
		// With zero coins the main menu shows btnBuyCoins; MenuTest shows it hidden while coins
		// remain.
		App.put(CoinSingleton.COINNUM, App.stored(0));
		Mainmenu menu = Robolectric.buildActivity(Mainmenu.class).setup().get();
		App.click(menu, R.id.btnBuyCoins);
		ActivityController<Buycoin> controller = Robolectric.buildActivity(Buycoin.class, App.started(menu, Buycoin.class)).setup();
		Buycoin shop = controller.get();
		assertEquals(Arrays.asList(R.drawable.coin_number0), App.images(shop, R.id.layoutCoinNum));
		assertEquals(shop.getString(R.string.strBuyCoinTitle_en), App.text(shop, R.id.textView1));
		assertEquals(shop.getString(R.string.strBuyCoinOtherGame_en), App.label(shop, R.id.btnOtherGame));
		assertEquals(View.GONE, shop.findViewById(R.id.imageOtherGame).getVisibility());
		assertEquals("Buy 50 Coins", App.label(shop, R.id.btnBuyType1));
		assertEquals("Buy 120 Coins", App.label(shop, R.id.btnBuyType2));
		assertEquals("TOP", App.label(shop, R.id.btnOption));
		// 泡のアニメーションが進む
		Thread.sleep(700);
		App.idle();
		// Comparing against the first frame only checks that the animation moved, not which frame
		// it reached.
		assertNotEquals(R.drawable.snot_bubble_01, App.image((ImageView) shop.findViewById(R.id.imageView5)));

		App.click(shop, R.id.btnBuyType1);
		// Without a recorded payment the press adds nothing.
		assertEquals(0, App.coins());

		String sku = shop.getString(R.string.IdBuyType1);
		// payForTest marks the SKU as paid, so the next press completes a purchase of 50 coins.
		IabHelper.payForTest(sku);
		App.click(shop, R.id.btnBuyType1);
		assertEquals(50, App.coins());
		// The purchase is consumed after the coins are added, so the SKU is no longer owned.
		assertFalse(IabHelper.isOwnedForTest(sku));
		// 50 is drawn as two digit images, most significant first: 5, then 0.
		assertEquals(Arrays.asList(R.drawable.coin_number5, R.drawable.coin_number0), App.images(shop, R.id.layoutCoinNum));
		controller.pause().stop().destroy();
	}

	@Test
	public void ownedPurchasesAreConsumedAtSetup() {
		// A stored language of "ja" switches the title, the other-game image and the link to their
		// _jp resources.
		App.put("language", "ja");
		String sku = "coin_pack_120";
		IabHelper.ownForTest(sku);
		ActivityController<Buycoin> controller = Robolectric.buildActivity(Buycoin.class).setup();
		Buycoin shop = controller.get();
		assertFalse(IabHelper.isOwnedForTest(sku));
		// The balance stays at the starting 5, so consuming the owned pack at setup adds no coins.
		assertEquals(5, App.coins());
		assertEquals(shop.getString(R.string.strBuyCoinTitle_jp), App.text(shop, R.id.textView1));
		assertEquals(R.drawable.play_other_games_jp, App.image((ImageView) shop.findViewById(R.id.imageOtherGame)));
		assertEquals(View.VISIBLE, shop.findViewById(R.id.imageOtherGame).getVisibility());

		App.click(shop, R.id.btnOtherGame);
		assertEquals(shop.getString(R.string.UrlTLGame_jp), App.viewed(shop));
		App.click(shop, R.id.btnOption);
		// btnOption closes the shop instead of starting another screen.
		assertTrue(shop.isFinishing());
		controller.pause().stop().destroy();
	}
}
