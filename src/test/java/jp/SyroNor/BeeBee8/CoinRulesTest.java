/*
 * Checks CoinSingleton's reward and cost rules directly against the setting store. Amounts come
 * from string resources, and every test starts from the 5 coins that App.launch seeds.
 */
package jp.SyroNor.BeeBee8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoinRulesTest {
	private final CoinSingleton coin = CoinSingleton.getInstance();
	private SharedPreferences setting;

	@Before
	public void launch() throws Exception {
		App.launch();
		setting = App.setting();
	}

	private String amount(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void dailyBonusOnlyWhenDueThenADayLater() throws Exception {
		String daily = amount(R.string.Daily);
		// Right after launch the daily time is not yet due, so no bonus is paid and the call
		// returns false.
		assertFalse(coin.addDaily(setting, daily));
		assertEquals(5, App.coins());

		// A stored time 1 ms in the past makes the bonus due. Once it has been paid, it is not due
		// again the same day: 5 + 3 = 8.
		App.put(CoinSingleton.DAILYTIME, App.stored(System.currentTimeMillis() - 1));
		assertTrue(coin.addDaily(setting, daily));
		assertEquals(5 + 3, App.coins());
		assertFalse(coin.addDaily(setting, daily));
		assertEquals(5 + 3, App.coins());
	}

	@Test
	public void socialLoginOnceAndTweetRewardOnceADay() throws Exception {
		assertTrue(coin.addSocialLogin(setting, amount(R.string.SocialLogin)));
		// The login bonus is paid only once; the second call returns false.
		assertFalse(coin.addSocialLogin(setting, amount(R.string.SocialLogin)));
		assertEquals(5 + 5, App.coins());

		// ログインはツイートの報酬を「今」から出すので、時計がその時刻を過ぎてから頼む
		App.clockPastNow();
		assertTrue(coin.addSocial(setting, amount(R.string.Social)));
		// A second tweet reward on the same day is refused, which leaves 5 + 5 + 2 = 12.
		assertFalse(coin.addSocial(setting, amount(R.string.Social)));
		assertEquals(5 + 5 + 2, App.coins());
	}

	@Test
	public void gamesCostACoinButNeverGoBelowZero() throws Exception {
		App.put(CoinSingleton.COINNUM, App.stored(1));
		coin.PlayGame(setting, amount(R.string.PlayGame));
		assertEquals(0, App.coins());
		// At 0 nothing is charged, so the count stays at 0 instead of going to -1.
		coin.PlayGame(setting, amount(R.string.PlayGame));
		assertEquals(0, App.coins());
	}

	@Test
	public void boughtCoinsAreAdded() {
		coin.addBuyCoin1(setting, amount(R.string.NumBuyType1));
		assertEquals(5 + 50, App.coins());
		// 5 + 50 + 120 = 175.
		coin.addBuyCoin2(setting, amount(R.string.NumBuyType2));
		assertEquals(5 + 50 + 120, App.coins());
	}
}
