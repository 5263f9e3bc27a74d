/*
 * Helpers shared by the Robolectric tests. launch runs the real start screen so the setting and
 * ranking stores get their first values, and setting and ranking read those same stores back. The
 * Activity helpers open screens from the Intent the previous screen started, click views and run
 * the main looper, so queued work is done before a test asserts. Because each started Intent is
 * taken off a queue, calls to next, started and viewed must follow the order in which screens
 * started things. stored and coins give tests the same encoded form that CoinSingleton writes and
 * reads for coin counts and times.
 */
package jp.SyroNor.BeeBee8;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.Base64;
import com.android.vending.billing.KeyHot;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import jp.selsaza.ui.UIButton;

/** テストの手伝い: アプリの画面を、ランチャーや端末と同じように Robolectric の上で順にたどる */
final class App {
	private App() { }

	/** 起動画面 Logoview で設定とランキングを初期化する (ロゴのタイマーは止める) */
	static void launch() throws Exception {
		Logoview logo = Robolectric.buildActivity(Logoview.class).create().get();
		// mTimer is private, so it is reached through reflection. Cancelling it keeps the logo
		// screen from moving on to later screens while a test runs.
		Field timer = Logoview.class.getDeclaredField("mTimer");
		timer.setAccessible(true);
		((Timer) timer.get(logo)).cancel();
	}

	static SharedPreferences setting() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0);
	}

	static SharedPreferences ranking() {
		// getSharedPreferences quietly opens an empty store under any other name, so this spelling
		// must stay exactly as written for the saved ranks to be found.
		return RuntimeEnvironment.getApplication().getSharedPreferences("rankinng", 0);
	}

	static void put(String key, String value) {
		// commit writes synchronously, so the value is in place before the next screen reads it.
		setting().edit().putString(key, value).commit();
	}

	/** CoinSingleton が保存するのと同じ形 (KeyHot の暗号を Base64 にしたもの) */
	static String stored(long value) throws Exception {
		// The number's decimal text is turned into US-ASCII bytes, encoded, passed through
		// KeyHot.encrypt with the key "" and encoded again, in the shape getCoinNum reads.
		return Base64.encode(KeyHot.encrypt("", Base64.encode(String.valueOf(value).getBytes("US-ASCII"))));
	}

	/** 時計が今の時刻を過ぎるまで待つ (CoinSingleton が「今」として保存した時刻を、次の判定が確かに過ぎるように) */
	static void clockPastNow() throws InterruptedException {
		long now = System.currentTimeMillis();
		while (System.currentTimeMillis() <= now) {
			Thread.sleep(1);
		}
	}

	static int coins() {
		return CoinSingleton.getInstance().getCoinNum(setting());
	}

	/** 前の画面が開いた次の画面を作って表示する (ランチャーの役) */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	static Intent started(Activity from, Class<?> cls) {
		// getNextStartedActivity removes the Intent from the shadow's queue, so each started
		// Intent can be checked only once. If nothing was started, intent is null and the next
		// line throws NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** ブラウザなどへ渡した ACTION_VIEW のURL */
	static String viewed(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** UIButton に描かれる文字 */
	static String label(Activity activity, int id) {
		return ((UIButton) activity.findViewById(id)).mainText;
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Click handlers often post work to the main looper. Idling runs that work before the
		// caller asserts.
		idle();
	}

	static void idle() {
		// Runs the tasks already queued on the paused main looper. Work that a real timer thread
		// posts later needs a sleep first, as the tests do.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** setContentView で置いたビュー */
	static View root(Activity activity) {
		// android.R.id.content is the frame that holds the content view, so child 0 is the view
		// that was passed to setContentView.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static int image(ImageView view) {
		// getCreatedFromResId gives the resource the drawable was loaded from, so tests can
		// compare images by their R.drawable id.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** 数字の画像を並べた LinearLayout の画像 (先頭から) */
	static List<Integer> images(Activity activity, int layoutId) {
		LinearLayout layout = (LinearLayout) activity.findViewById(layoutId);
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			// Every child must be an ImageView; any other view type throws ClassCastException.
			ids.add(image((ImageView) layout.getChildAt(i)));
		}
		return ids;
	}
}
