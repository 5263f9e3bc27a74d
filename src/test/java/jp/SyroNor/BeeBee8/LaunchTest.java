/*
 * Runs the real start sequence with its timers: the logo screen, then the ad screen, then the main
 * menu. It checks the values written to the setting and ranking stores on first launch. A second
 * test shows that launch fills in only keys that are missing and takes the default language from
 * the device locale.
 */
package jp.SyroNor.BeeBee8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void logoThenAdThenMainMenuWithSeededSettings() throws Exception {
		Logoview logo = Robolectric.buildActivity(Logoview.class).setup().get();
		assertEquals(R.drawable.logo, App.background(App.root(logo)));
		// Each screen moves on when its timer fires. 2500 ms of real sleep lets the timer post
		// before the looper is idled.
		Thread.sleep(2500);
		App.idle();
		assertTrue(logo.isFinishing());
		Cmview cm = App.next(logo, Cmview.class);
		assertEquals(R.drawable.cm_en_local, App.background(App.root(cm)));
		Thread.sleep(2500);
		App.idle();
		assertTrue(cm.isFinishing());
		Mainmenu menu = App.next(cm, Mainmenu.class);

		SharedPreferences setting = App.setting();
		assertEquals("Player", setting.getString("Name", null));
		assertEquals("100", setting.getString("Volume", null));
		assertEquals("en", setting.getString("language", null));
		assertEquals("0", setting.getString("RangingAdd", null));
		assertEquals("", setting.getString("TwitterToken", null));
		assertEquals("", setting.getString("TwitterTokenSecret", null));
		// CoinNum starts out as exactly the StartCoin resource string, which the menu then shows
		// as 5.
		assertEquals(menu.getString(R.string.StartCoin), setting.getString("CoinNum", null));
		// All 50 ranks start as the same entry with the score -1.
		for (int i = 0; i < 50; i++) {
			assertEquals("Plyaer\n-1", App.ranking().getString("rank" + i, null));
		}
		// コインの枚数 (5枚) は数字の画像で出る
		assertEquals(Arrays.asList(R.drawable.menucoinstr, R.drawable.menucoinstr_number5),
				App.images(menu, R.id.layoutCoinNum));
	}

	@Test
	public void seedsOnlyWhatIsMissingAndTakesJapaneseFromTheDevice() throws Exception {
		// The device locale is set before launch, so the language default comes out as "ja".
		RuntimeEnvironment.setQualifiers("ja");
		// A Name that is already stored is kept; only missing keys are seeded.
		App.put("Name", "Hanako");
		App.launch();
		assertEquals("Hanako", App.setting().getString("Name", null));
		assertEquals("ja", App.setting().getString("language", null));
	}
}
