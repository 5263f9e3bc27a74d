/*
 * Covers the option, coin help, info and rules screens, and how UIButton draws itself. The option
 * screen shows the stored name, volume, language and top score, and saves edits when it closes;
 * the game menu then reads those saved values. The name field limits input by byte width, with
 * wide characters counting as two bytes. The last test draws a UIButton on a Canvas and checks its
 * pressed-state background, two sample pixels and the placement of its white text.
 */
package jp.SyroNor.BeeBee8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas.TextHistoryEvent;

import jp.selsaza.ui.UIButton;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Before
	public void launch() throws Exception {
		App.launch();
	}

	@Test
	public void optionsShowAndSaveTheSettingsThatTheGameMenuThenUses() {
		App.ranking().edit().putString("rank0", "Bob\n1200").commit();
		Mainmenu main = Robolectric.buildActivity(Mainmenu.class).setup().get();
		App.click(main, R.id.btnOption);
		ActivityController<Option> controller = Robolectric.buildActivity(Option.class, App.started(main, Option.class)).setup();
		Option option = controller.get();
		assertEquals("Version:1.0", App.text(option, R.id.version));
		// The top score in rank0, 1200, is shown with a pt suffix.
		assertEquals("1200pt", App.text(option, R.id.textScore));
		EditText name = (EditText) option.findViewById(R.id.editName);
		SeekBar volume = (SeekBar) option.findViewById(R.id.seekVolume);
		RadioGroup language = (RadioGroup) option.findViewById(R.id.radioLanguage);
		assertEquals("Player", name.getText().toString());
		assertEquals(100, volume.getProgress());
		assertEquals(R.id.English, language.getCheckedRadioButtonId());

		View help = option.findViewById(R.id.relativeLayout1);
		App.click(option, R.id.btnInfo);
		// btnInfo toggles the help panel: the first click shows it and the second hides it.
		assertEquals(View.VISIBLE, help.getVisibility());
		App.click(option, R.id.btnInfo);
		assertEquals(View.GONE, help.getVisibility());
		App.click(option, R.id.btnBuyCoin);
		assertEquals("OPTION", App.started(option, Buycoin.class).getStringExtra("mode"));

		name.setText("Alice");
		volume.setProgress(40);
		language.check(R.id.Japanese);
		// Closing with btnOption and running the lifecycle to destroy leaves the edits in the
		// setting store, which the game menu below reads.
		App.click(option, R.id.btnOption);
		assertTrue(option.isFinishing());
		controller.pause().stop().destroy();

		Gamemenu menu = Robolectric.buildActivity(Gamemenu.class).setup().get();
		// The rule label switching to _jp shows that the language choice was saved.
		assertEquals(menu.getString(R.string.StrRule_jp), App.label(menu, R.id.btnRule));
		App.click(menu, R.id.btnPlay);
		Intent game = App.started(menu, Gameview.class);
		assertEquals("Alice", game.getStringExtra("user_name"));
		assertEquals(40, game.getIntExtra("sound_volume", -1));
		assertEquals("ja", game.getStringExtra("language"));
	}

	@Test
	public void theNameTakesSixteenBytesWithWideCharactersCountingTwo() {
		Option option = Robolectric.buildActivity(Option.class).setup().get();
		// An empty ranking shows 0pt.
		assertEquals("0pt", App.text(option, R.id.textScore));
		EditText name = (EditText) option.findViewById(R.id.editName);
		name.setText("ABCDEFGHIJKLMNO");
		name.append("P");
		name.append("Q");
		// 15 letters plus P make 16 bytes, so Q is refused.
		assertEquals("ABCDEFGHIJKLMNOP", name.getText().toString());
		name.setText("あいうえおかき");
		name.append("x");
		// Seven wide characters take 14 bytes, which leaves room for one narrow x (15 bytes).
		assertEquals("あいうえおかきx", name.getText().toString());
		name.setText("あいうえおかきく");
		name.append("x");
		// Eight wide characters already take 16 bytes, so x is refused.
		assertEquals("あいうえおかきく", name.getText().toString());
	}

	@Test
	public void coinHelpShowsItsImageAndOpensTheShop() {
		Mainmenu main = Robolectric.buildActivity(Mainmenu.class).setup().get();
		App.click(main, R.id.btnCoin);
		Whatscoin help = App.next(main, Whatscoin.class);
		assertEquals(R.drawable.menucoinhelp_en, App.background(help.findViewById(R.id.imageView1)));
		assertEquals(help.getString(R.string.StrBuyCoin_en), App.label(help, R.id.btnBuyCoin));
		App.click(help, R.id.btnBuyCoin);
		assertEquals("COIN", App.started(help, Buycoin.class).getStringExtra("mode"));
		App.click(help, R.id.btnOption);
		assertTrue(help.isFinishing());
	}

	@Test
	public void infoShowsItsImageAndOpensTheSite() {
		App.put("language", "ja");
		Mainmenu main = Robolectric.buildActivity(Mainmenu.class).setup().get();
		App.click(main, R.id.btnSyroNor);
		Whatstouchlive info = App.next(main, Whatstouchlive.class);
		assertEquals(R.drawable.syronor_jp, App.background(info.findViewById(R.id.imageView1)));
		assertEquals(info.getString(R.string.StrGoSite_jp), App.label(info, R.id.btnHpJump));
		App.click(info, R.id.btnHpJump);
		assertEquals(info.getString(R.string.UrlSyroNor_jp), App.viewed(info));
		App.click(info, R.id.btnOption);
		assertTrue(info.isFinishing());
	}

	@Test
	public void rulesShowTheHelpImageAndTitle() {
		Gamemenu menu = Robolectric.buildActivity(Gamemenu.class).setup().get();
		App.click(menu, R.id.btnRule);
		Ruleview rules = App.next(menu, Ruleview.class);
		assertEquals(R.drawable.gamehelp_en, App.background(rules.findViewById(R.id.gamehelp_en)));
		assertEquals(rules.getString(R.string.StrRuleTitle_en), App.text(rules, R.id.textView1));
		App.click(rules, R.id.btnOption);
		assertTrue(rules.isFinishing());
	}

	@Test
	public void aButtonLaysItsIconOverItsImageDarkensWhenPressedAndCentresItsText() {
		Option option = Robolectric.buildActivity(Option.class).setup().get();
		UIButton button = (UIButton) option.findViewById(R.id.btnTwitter);
		StateListDrawable states = (StateListDrawable) button.getBackground();
		// The first state is pressed and the second is the default image.
		assertArrayEquals(new int[] { android.R.attr.state_pressed }, states.getStateSet(0));
		Bitmap pressed = ((BitmapDrawable) states.getStateDrawable(0)).getBitmap();
		Bitmap normal = ((BitmapDrawable) states.getStateDrawable(1)).getBitmap();
		int w = normal.getWidth();
		int h = normal.getHeight();
		// (int) truncates: 300 * 0.333 = 99.9 becomes 99.
		assertEquals((int) (300 * 0.333f), w);
		// The sample points one eighth and one half of the way across hold different fixed
		// colours, which checks that the layered images were combined into one bitmap.
		assertEquals(0xFF1976D2, normal.getPixel(w / 8, h / 2));
		assertEquals(0xFF0D47A1, normal.getPixel(w / 2, h / 2));
		// The pressed bitmap is drawn through a colour filter, as Robolectric's description of it
		// records.
		assertTrue(shadowOf(pressed).getDescription().endsWith("with PorterDuffColorFilter"));

		// mainText は textColor (白) で、1行でも2行でも左右の中央に描かれる
		Canvas canvas = new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		button.draw(canvas);
		button.mainText = "Log\nout";
		// Drawing twice, with one line and then two, records three text events in order: Twitter,
		// Log, out.
		button.draw(canvas);
		String[] lines = { "Twitter", "Log", "out" };
		for (int i = 0; i < lines.length; i++) {
			TextHistoryEvent event = shadowOf(canvas).getDrawnTextEvent(i);
			assertEquals(lines[i], event.text);
			assertEquals(Color.WHITE, event.paint.getColor());
			// 40 * 0.333 + 0.5 = 13.82, checked within 0.01.
			assertEquals(40 * 0.333f + 0.5f, event.paint.getTextSize(), 0.01f);
			// Centred means that x plus half the measured width lands on w / 2.
			assertEquals(w / 2f, event.x + event.paint.measureText(lines[i]) / 2, 0.01f);
		}
		// The second line is drawn below the first.
		assertTrue(shadowOf(canvas).getDrawnTextEvent(2).y > shadowOf(canvas).getDrawnTextEvent(1).y);
	}
}
