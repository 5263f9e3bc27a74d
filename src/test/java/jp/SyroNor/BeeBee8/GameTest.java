/*
 * Plays the game screen without a GL thread. The test calls onSurfaceCreated and onDrawFrame
 * itself with a GL10 proxy whose handler returns null for every call, and it taps the first child
 * of layoutGame to play. A finished game is then followed into the ranking screen. Other tests
 * open Rankingview directly with mode and point extras. They check where a score lands among the
 * 50 saved ranks, the first-place coin reward, the retry path and the list-only mode. The exit
 * dialog and the dummy game's random score are also covered.
 */
package jp.SyroNor.BeeBee8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	// GLスレッドの役: 描画はホストの仕事なので、GL の呼び出しは受けるだけ
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> null);

	@Before
	public void launch() throws Exception {
		App.launch();
	}

	private Gameview startGame() {
		Gamemenu menu = Robolectric.buildActivity(Gamemenu.class).setup().get();
		App.click(menu, R.id.btnPlay);
		Gameview game = App.next(menu, Gameview.class);
		game.onSurfaceCreated(gl, null);
		return game;
	}

	private static void tap(View view) {
		// A down and an up at (10, 10), 10 ms apart, make up a tap for the view's touch handling.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private static Rankingview ranking(String mode, String point) {
		Intent intent = new Intent().putExtra("mode", mode).putExtra("point", point);
		return Robolectric.buildActivity(Rankingview.class, intent).setup().get();
	}

	private static TextView cell(Rankingview view, int row, int column) {
		LinearLayout list = (LinearLayout) view.findViewById(R.id.layoutRanking);
		return (TextView) ((ViewGroup) list.getChildAt(row)).getChildAt(column);
	}

	@Test
	public void aGameFromTheMenuEndsInTheRanking() {
		Gameview game = startGame();
		View bee = ((FrameLayout) game.findViewById(R.id.layoutGame)).getChildAt(0);
		game.onDrawFrame(gl);
		App.idle();
		// After the first frame one coin is gone: 5 seeded minus 1.
		assertEquals(4, App.coins());
		for (int i = 0; i < 3; i++) {
			tap(bee);
		}
		// Frame 0 was already drawn above, so this loop brings the total to 900 frames, enough for
		// the game to end and finish the screen.
		for (int frame = 1; frame < 900; frame++) {
			game.onDrawFrame(gl);
		}
		App.idle();
		assertEquals(4, App.coins());
		assertTrue(game.isFinishing());

		Rankingview ranking = App.next(game, Rankingview.class);
		assertEquals("true", ranking.getIntent().getStringExtra("mode"));
		// Each rank is stored as the name, a newline and the score. rank1 still holds the seeded
		// empty entry.
		assertEquals("Player\n300", App.ranking().getString("rank0", null));
		assertEquals("Plyaer\n-1", App.ranking().getString("rank1", null));
		assertEquals(Color.YELLOW, cell(ranking, 0, 2).getCurrentTextColor());
		assertEquals("300", cell(ranking, 0, 3).getText().toString());
		// 新しい1位にはランキングのコイン
		assertEquals("New first place! You got 10 coins!", ShadowToast.getTextOfLatestToast());
		// The 4 coins left after playing, plus the 10-coin first-place reward.
		assertEquals(4 + 10, App.coins());
	}

	@Test
	public void exitAsksFirstAndCancelResumes() {
		Gameview game = startGame();
		// The back key asks before leaving. The negative button dismisses the dialog and the game
		// keeps running.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.StrGameExitAlert_en),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.idle();
		assertFalse(game.isFinishing());

		App.click(game, R.id.btnExitGame);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertTrue(game.isFinishing());
		// Confirming the exit finishes the screen without opening the ranking.
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void aScoreIsInsertedOnceInItsPlaceAndTheLastDrops() {
		for (int i = 0; i < 50; i++) {
			// Rank i scores (50 - i) * 100, so rank0 is 5000 and rank49 is 100, in descending
			// order.
			App.ranking().edit().putString("rank" + i, "P" + i + "\n" + (50 - i) * 100).commit();
		}
		// 3050 falls between rank19 (3100) and rank20 (3000), so it goes in at index 20. Every
		// entry below moves down one place, and the old rank49 (100) falls off the end.
		Rankingview view = ranking("true", "3050");
		assertEquals("P19\n3100", App.ranking().getString("rank19", null));
		assertEquals("Player\n3050", App.ranking().getString("rank20", null));
		assertEquals("P20\n3000", App.ranking().getString("rank21", null));
		assertEquals("P48\n200", App.ranking().getString("rank49", null));
		assertEquals(Color.YELLOW, cell(view, 20, 2).getCurrentTextColor());
		// A place other than first pays no ranking coins, so the balance stays at the seeded 5.
		assertEquals(5, App.coins());

		// 同じゲームの画面をもう一度開いても二度は入らない
		ranking("true", "3050");
		assertEquals("P20\n3000", App.ranking().getString("rank21", null));

		// 新しい行の5行上までスクロールする
		view.onWindowFocusChanged(true);
		ScrollView scroll = (ScrollView) view.findViewById(R.id.scrollView1);
		// 20 - 5 = 15, so the scroll offset equals the top of row 15.
		assertEquals(((LinearLayout) view.findViewById(R.id.layoutRanking)).getChildAt(15).getTop(), scroll.getScrollY());
	}

	@Test
	public void aFirstPlaceWithoutPointsEarnsNothing() {
		ranking("true", "0");
		assertEquals("Player\n0", App.ranking().getString("rank0", null));
		// A score of 0 still takes rank0 from the -1 seed, but it earns no toast and no coins.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(5, App.coins());
	}

	@Test
	public void retryStartsANewGameAndTheListModeHidesIt() throws Exception {
		// Volume is stored as text, and the retry Intent carries it as an int, so "40" must come
		// back as 40.
		App.put("Volume", "40");
		Rankingview view = ranking("true", "100");
		assertEquals(View.VISIBLE, view.findViewById(R.id.btnRetry).getVisibility());
		App.click(view, R.id.btnRetry);
		Intent retry = App.started(view, Gameview.class);
		assertEquals("Player", retry.getStringExtra("user_name"));
		assertEquals(40, retry.getIntExtra("sound_volume", -1));
		assertEquals(100, retry.getIntExtra("high_score", -1));
		// After a retry, RangingAdd reads "0". Opening the list mode below leaves it at "0" too.
		assertEquals("0", App.setting().getString("RangingAdd", null));
		assertTrue(view.isFinishing());

		Rankingview list = ranking("false", "-1");
		assertEquals("0", App.setting().getString("RangingAdd", null));
		assertEquals(View.GONE, list.findViewById(R.id.btnTwitter).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.btnRetry).getVisibility());
		App.click(list, R.id.btnGetGame);
		assertEquals(list.getString(R.string.UrlTLGame_en), App.viewed(list));
		App.click(list, R.id.btnOption);
		assertTrue(list.isFinishing());

		App.put(CoinSingleton.COINNUM, App.stored(0));
		App.put("RangingAdd", "0");
		// With 0 coins the retry button is hidden, even in result mode.
		assertEquals(View.GONE, ranking("true", "100").findViewById(R.id.btnRetry).getVisibility());
	}

	@Test
	public void theDummyGameOpensTheRankingWithARandomScore() throws Exception {
		Gameviewdummy dummy = Robolectric.buildActivity(Gameviewdummy.class).setup().get();
		// Gameviewdummy starts the ranking on a delay; the 500 ms sleep lets that fire before the
		// looper is idled.
		Thread.sleep(500);
		App.idle();
		Intent intent = App.started(dummy, Rankingview.class);
		assertEquals("true", intent.getStringExtra("mode"));
		int point = Integer.parseInt(intent.getStringExtra("point"));
		// The random score is a multiple of 100 from 0 up to 99900.
		assertTrue(point >= 0 && point < 100000 && point % 100 == 0);
		assertTrue(dummy.isFinishing());
	}
}
