/*
 * Drives the main menu and the game menu. It checks which title, labels and buy button they show
 * for each language and coin count, and the daily bonus. It also checks the high score from rank0
 * drawn as digit images and the Intent, with its extras, that each button starts. Every test runs
 * after App.launch, so 5 coins, English and an empty ranking are the defaults unless a test writes
 * a key first.
 */
package jp.SyroNor.BeeBee8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Before
	public void launch() throws Exception {
		App.launch();
	}

	@Test
	public void mainMenuShowsCoinsAndOpensEachScreen() {
		Mainmenu menu = Robolectric.buildActivity(Mainmenu.class).setup().get();
		assertEquals(R.drawable.gametitle_en, App.image((ImageView) menu.findViewById(R.id.imgTitle)));
		assertEquals(menu.getString(R.string.StrStoreRetrieval_en), App.label(menu, R.id.btnShop));
		// While coins remain, the buy button stays hidden.
		assertEquals(View.GONE, menu.findViewById(R.id.btnBuyCoins).getVisibility());
		// No toast right after launch, because the daily time is not yet due.
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		// Each click starts one screen, and started takes that Intent off the queue, so the checks
		// must follow the click order.
		App.click(menu, R.id.btnSyroNor);
		App.started(menu, Whatstouchlive.class);
		App.click(menu, R.id.btnCoin);
		App.started(menu, Whatscoin.class);
		App.click(menu, R.id.btnShop);
		// btnShop and btnGetGame open URLs through ACTION_VIEW rather than activities.
		assertEquals(menu.getString(R.string.UrlStoreTriveval_en), App.viewed(menu));
		App.click(menu, R.id.btnGetGame);
		assertEquals(menu.getString(R.string.UrlTLGame_en), App.viewed(menu));
		App.click(menu, R.id.btnOption);
		App.started(menu, Option.class);
		App.click(menu, R.id.btnPlay);
		App.started(menu, Gamemenu.class);
	}

	@Test
	public void mainMenuAddsTheDailyBonusOnceADay() throws Exception {
		// A stored daily time of 0 is long past, so the menu pays the bonus during setup.
		App.put(CoinSingleton.DAILYTIME, App.stored(0));
		Mainmenu menu = Robolectric.buildActivity(Mainmenu.class).setup().get();
		assertEquals("Daily bonus coins\n+3", ShadowToast.getTextOfLatestToast());
		// 5 + 3 = 8, drawn as one digit after the coin label image.
		assertEquals(Arrays.asList(R.drawable.menucoinstr, R.drawable.menucoinstr_number8),
				App.images(menu, R.id.layoutCoinNum));

		// 次の日までは増えない
		ShadowToast.reset();
		Robolectric.buildActivity(Gamemenu.class).setup();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(8, App.coins());
	}

	@Test
	public void japaneseMenuAndBuyButtonAtNoCoins() throws Exception {
		App.put("language", "ja");
		// At 0 coins both menus show btnBuyCoins.
		App.put(CoinSingleton.COINNUM, App.stored(0));
		Mainmenu menu = Robolectric.buildActivity(Mainmenu.class).setup().get();
		assertEquals(R.drawable.gametitle_jp, App.image((ImageView) menu.findViewById(R.id.imgTitle)));
		assertEquals(menu.getString(R.string.StrStoreRetrieval_jp), App.label(menu, R.id.btnShop));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btnBuyCoins).getVisibility());
		App.click(menu, R.id.btnGetGame);
		assertEquals(menu.getString(R.string.UrlTLGame_jp), App.viewed(menu));
		App.click(menu, R.id.btnBuyCoins);
		// The mode extra tells the shop which screen opened it: "TOP" from the main menu and
		// "MENU" from the game menu.
		assertEquals("TOP", App.started(menu, Buycoin.class).getStringExtra("mode"));

		Gamemenu game = Robolectric.buildActivity(Gamemenu.class).setup().get();
		assertEquals(menu.getString(R.string.StrRule_jp), App.label(game, R.id.btnRule));
		assertEquals(View.VISIBLE, game.findViewById(R.id.btnBuyCoins).getVisibility());
		App.click(game, R.id.btnBuyCoins);
		assertEquals("MENU", App.started(game, Buycoin.class).getStringExtra("mode"));
	}

	@Test
	public void gameMenuShowsHighScoreAndOpensEachScreen() {
		App.ranking().edit().putString("rank0", "Bob\n1200").commit();
		// RangingAdd is "2" here and reads "0" once the game menu is open.
		App.put("RangingAdd", "2");
		Mainmenu main = Robolectric.buildActivity(Mainmenu.class).setup().get();
		App.click(main, R.id.btnPlay);
		Gamemenu menu = App.next(main, Gamemenu.class);
		assertEquals("0", App.setting().getString("RangingAdd", null));
		assertEquals(R.drawable.gametitle_en, App.image((ImageView) menu.findViewById(R.id.imgTitle)));
		assertEquals(menu.getString(R.string.StrRule_en), App.label(menu, R.id.btnRule));
		assertEquals(Arrays.asList(R.drawable.menucoinstr, R.drawable.menucoinstr_number5),
				App.images(menu, R.id.layoutCoinNum));
		// 1200 is drawn as the label image, two x images and then the digits 1, 2, 0, 0.
		assertEquals(Arrays.asList(R.drawable.hi_score, R.drawable.hi_score_numberx, R.drawable.hi_score_numberx,
				R.drawable.hi_score_number1, R.drawable.hi_score_number2, R.drawable.hi_score_number0,
				R.drawable.hi_score_number0), App.images(menu, R.id.layoutScore));
		assertEquals(View.GONE, menu.findViewById(R.id.btnBuyCoins).getVisibility());

		App.click(menu, R.id.btnRule);
		App.started(menu, Ruleview.class);
		App.click(menu, R.id.btnRanking);
		Intent ranking = App.started(menu, Rankingview.class);
		assertEquals("false", ranking.getStringExtra("mode"));
		// List mode: mode "false" with point "-1" means there is no new score to insert.
		assertEquals("-1", ranking.getStringExtra("point"));
		App.click(menu, R.id.btnGetGame);
		assertEquals(menu.getString(R.string.UrlTLGame_en), App.viewed(menu));
		App.click(menu, R.id.btnPlay);
		Intent game = App.started(menu, Gameview.class);
		assertEquals("Player", game.getStringExtra("user_name"));
		assertEquals(100, game.getIntExtra("sound_volume", -1));
		assertEquals("en", game.getStringExtra("language"));
		// high_score is the score in rank0, parsed to an int.
		assertEquals(1200, game.getIntExtra("high_score", -1));
		App.click(menu, R.id.btnOption);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void gameMenuShowsZeroForAnEmptyRanking() {
		Gamemenu menu = Robolectric.buildActivity(Gamemenu.class).setup().get();
		// An empty ranking, where every entry is -1, shows 0 after the same two x images, and the
		// game is given high_score 0.
		assertEquals(Arrays.asList(R.drawable.hi_score, R.drawable.hi_score_numberx, R.drawable.hi_score_numberx,
				R.drawable.hi_score_number0), App.images(menu, R.id.layoutScore));
		App.click(menu, R.id.btnPlay);
		assertEquals(0, App.started(menu, Gameview.class).getIntExtra("high_score", -1));
	}
}
