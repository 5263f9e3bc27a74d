/*
 * Runs the Twitter login and tweet screens against a local TwitterService that starts once for the
 * class and that configureTwitter4j points twitter4j at. Logging in waits for the request-token
 * task, follows the authorisation page's redirect as a browser would, and hands the callback to
 * the screen's WebViewClient. Tests check the stored tokens, the one-time login bonus and logout
 * from Option. They also check the tweet editor's preview and count, the once-a-day tweet reward,
 * and the toasts for refused or unreachable posts. service is static and one test stops it, so
 * that test starts it again on the same port.
 */
package jp.SyroNor.BeeBee8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import twitterservice.TwitterService;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
	private static TwitterService service;
	private static int port;

	@BeforeClass
	public static void startService() throws Exception {
		// Port 0 lets the service pick a free port; the chosen port is read back from baseUrl so
		// the service can be started again on it.
		service = new TwitterService(0);
		port = new URL(service.baseUrl()).getPort();
		service.configureTwitter4j();
	}

	@AfterClass
	public static void stopService() {
		service.stop();
	}

	@Before
	public void launch() throws Exception {
		App.launch();
	}

	/** AsyncTask の裏の仕事を待ってから、結果をメインスレッドで受ける */
	private static void waitForTasks() throws Exception {
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this empty task completes only
		// after every task queued before it. Idling then delivers their results on the main
		// thread.
		FutureTask<Void> done = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		// get throws TimeoutException if the queue is still stuck after 20 seconds.
		done.get(20, TimeUnit.SECONDS);
		App.idle();
	}

	/** from の Twitter ボタンからログインする */
	private static Twitterlogin login(Activity from) throws Exception {
		App.click(from, R.id.btnTwitter);
		Twitterlogin login = App.next(from, Twitterlogin.class);
		// The authorisation page URL is loaded only after the background request-token task has
		// finished.
		waitForTasks();
		authorise(login);
		return login;
	}

	/** ブラウザの役: 認可ページを開き、コールバックを画面に渡す */
	private static void authorise(Twitterlogin login) throws Exception {
		WebView web = (WebView) App.root(login);
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the 302's Location header, which holds the callback URL,
		// can be handed to the screen.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		// The screen picks up the callback through onPageStarted. The task it starts must finish
		// before the screen closes.
		shadowOf(web).getWebViewClient().onPageStarted(web, page.getHeaderField("Location"), null);
		waitForTasks();
		assertTrue(login.isFinishing());
	}

	private static Rankingview ranking(String point) {
		Intent intent = new Intent().putExtra("mode", "true").putExtra("point", point);
		return Robolectric.buildActivity(Rankingview.class, intent).setup().get();
	}

	private static void tweet(Rankingview view, String typed) throws Exception {
		App.click(view, R.id.btnTwitter);
		// idleFor moves the looper clock 200 ms ahead and runs what falls due, so the tweet panel
		// is open before input.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		EditText input = (EditText) view.findViewById(R.id.TweetImput);
		input.append(typed);
		// IME_ACTION_DONE sends the tweet.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitForTasks();
	}

	@Test
	public void loginStoresTokensRewardsOnceAndOptionLogsOut() throws Exception {
		Option option = Robolectric.buildActivity(Option.class).setup().get();
		login(option);
		assertTrue(App.setting().getString("TwitterToken", "").length() > 0);
		assertTrue(App.setting().getString("TwitterTokenSecret", "").length() > 0);
		// 5 seeded plus the 5-coin login bonus.
		assertEquals("Twitter login bonus coins\n+5", ShadowToast.getTextOfLatestToast());
		assertEquals(5 + 5, App.coins());

		App.click(option, R.id.btnTwitter);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(option.getString(R.string.StrTwitterLogout_en), shadowOf(dialog).getTitle().toString());
		// Confirming the logout clears both tokens to empty strings.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals("", App.setting().getString("TwitterToken", null));
		assertEquals("", App.setting().getString("TwitterTokenSecret", null));

		ShadowToast.reset();
		login(option);
		assertTrue(App.setting().getString("TwitterToken", "").length() > 0);
		// A second login stores tokens again but pays no second bonus.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(5 + 5, App.coins());
	}

	@Test
	public void tweetsTheTypedTextWithTheScoreAndIsRewardedOnceADay() throws Exception {
		Rankingview view = ranking("300");
		login(view);
		// Login records its time as now, so waiting one clock tick makes the tweet reward due.
		App.clockPastNow();
		App.click(view, R.id.btnTwitter);
		assertEquals(View.VISIBLE, view.findViewById(R.id.TwitterEidt).getVisibility());
		// The suffix is StrTweetAddKeyword formatted with an empty string, the player name and the
		// score.
		String suffix = String.format(view.getString(R.string.StrTweetAddKeyword_en), "", "Player", 300);
		assertEquals(suffix, App.text(view, R.id.TweetText));
		EditText input = (EditText) view.findViewById(R.id.TweetImput);
		input.append("Hi");
		assertEquals("Hi" + suffix, App.text(view, R.id.TweetText));
		// Remaining count: 140 minus the 2 typed characters minus the suffix length.
		assertEquals(String.valueOf(140 - 2 - suffix.length()), App.text(view, R.id.TweetNum));
		// 途中の数文字を消すと、消した文字がプレビューから消える
		input.append(" all");
		// "Hi all" with indexes 1 to 3 removed, that is "i ", becomes "Hall".
		input.getText().delete(1, 3);
		assertEquals("Hall" + suffix, App.text(view, R.id.TweetText));
		// 閉じるボタンと戻るキーで閉じる
		App.click(view, R.id.btnTweetClose);
		assertEquals(View.GONE, view.findViewById(R.id.TwitterEidt).getVisibility());
		App.click(view, R.id.btnTwitter);
		// Back closes the tweet menu and does not leave the screen.
		view.onBackPressed();
		assertEquals(View.GONE, view.findViewById(R.id.TwitterMenu).getVisibility());
		assertFalse(view.isFinishing());

		int coins = App.coins();
		tweet(view, "Hello");
		// statuses records each text the service received; the last one is this tweet.
		assertEquals("Hello" + suffix, service.statuses().get(service.statuses().size() - 1));
		assertEquals("Tweet bonus coins\n+2", ShadowToast.getTextOfLatestToast());
		assertEquals(coins + 2, App.coins());
		assertEquals(View.GONE, view.findViewById(R.id.TwitterEidt).getVisibility());

		ShadowToast.reset();
		tweet(view, "Again");
		assertEquals("Again" + suffix, service.statuses().get(service.statuses().size() - 1));
		// A second tweet on the same day is posted but pays nothing.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(coins + 2, App.coins());
	}

	@Test
	public void typingStopsWhenTheTweetIsFull() throws Exception {
		Rankingview view = ranking("300");
		login(view);
		App.click(view, R.id.btnTwitter);
		EditText input = (EditText) view.findViewById(R.id.TweetImput);
		// More characters are offered than fit. Input stops once the typed text plus the suffix
		// reach 140, so the count shows 0 and the posted status is exactly 140 long.
		for (int i = 0; i < 140; i++) {
			input.append("a");
		}
		assertEquals("0", App.text(view, R.id.TweetNum));
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitForTasks();
		assertEquals(140, service.statuses().get(service.statuses().size() - 1).length());
	}

	@Test
	public void leavingTheLoginWhileItLoadsNeitherCrashesNorStopsIt() throws Exception {
		Option option = Robolectric.buildActivity(Option.class).setup().get();
		App.click(option, R.id.btnTwitter);
		Intent intent = App.started(option, Twitterlogin.class);
		// 戻るキーで閉じた後に答えが来ても、何も起きない
		Robolectric.buildActivity(Twitterlogin.class, intent).setup().pause().stop().destroy();
		waitForTasks();
		// ホームで離れた間に答えが来て、戻るとそのページから続けられる
		ActivityController<Twitterlogin> controller = Robolectric.buildActivity(Twitterlogin.class, intent).setup().pause().stop();
		waitForTasks();
		// restart, start and resume bring the stopped screen back; its WebView holds the
		// authorisation page that loaded while it was stopped.
		authorise(controller.restart().start().resume().get());
		assertTrue(App.setting().getString("TwitterToken", "").length() > 0);
	}

	@Test
	public void refusedAndUnreachableTweetsShowTheirStatus() throws Exception {
		// The service refuses these tokens with 401, and that status shows in the toast.
		App.put("TwitterToken", "not-issued");
		App.put("TwitterTokenSecret", "not-issued");
		Rankingview view = ranking("100");
		App.click(view, R.id.btnTwitter);
		EditText input = (EditText) view.findViewById(R.id.TweetImput);
		input.append("Hello");
		// 送信は UI スレッドの外: 裏のスレッドが塞がっている間、画面は答えを待たずに戻る
		CountDownLatch busy = new CountDownLatch(1);
		// Blocking the serial executor holds back the send task, so the check below proves the UI
		// returned before any answer came.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		ShadowToast.reset();
		try {
			input.onEditorAction(EditorInfo.IME_ACTION_DONE);
			App.idle();
			assertNull(ShadowToast.getTextOfLatestToast());
		} finally {
			// countDown in finally frees the executor even if the assertion fails, so later tasks
			// can still run.
			busy.countDown();
		}
		waitForTasks();
		// The refusal toast is StrTweetErr2 followed by the HTTP status in parentheses.
		assertEquals(view.getString(R.string.StrTweetErr2_en) + "(401)", ShadowToast.getTextOfLatestToast());

		service.stop();
		try {
			input.onEditorAction(EditorInfo.IME_ACTION_DONE);
			waitForTasks();
			// With the service stopped there is no HTTP status, so the code is -1 and the toast
			// uses StrTweetErr1.
			assertEquals(view.getString(R.string.StrTweetErr1_en) + "(-1)", ShadowToast.getTextOfLatestToast());

			// リクエストトークンが取れなければログイン画面は閉じる
			view.onBackPressed();
			// An empty token sends the Twitter button to the login screen again.
			App.put("TwitterToken", "");
			App.click(view, R.id.btnTwitter);
			Twitterlogin login = App.next(view, Twitterlogin.class);
			waitForTasks();
			assertTrue(login.isFinishing());
		} finally {
			// The service is started on the saved port even if an assertion fails, because
			// twitter4j is still set up for that port and later tests share the static service.
			service = new TwitterService(port);
		}
	}
}
