/*
 * Runs a Twitter OAuth sign-in inside a WebView and stores the resulting access token. onCreate
 * builds the WebView and a twitter4j client with the app's consumer key and secret, then starts
 * PreTask, which fetches a request token in the background and loads its authorisation page. When
 * the WebView starts loading a URL that begins with mCallback, the client reads the oauth_verifier
 * query parameter and passes it to PostTask. PostTask exchanges the verifier for an access token
 * on the same mTwitter instance, so PreTask must have run first. It saves the token and secret in
 * the "setting" preferences and finishes the activity.
 */
package jp.SyroNor.BeeBee8;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Locale;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class Twitterlogin extends Activity {
	public static final String TOKEN = "TwitterToken";
	public static final String TOKEN_SECRET = "TwitterTokenSecret";
	private WebView mWebView;
	private String mCallback;
	private static final String OAUTH_VERIFIER = "oauth_verifier";
	private Twitter mTwitter;

	/**
	 * Called when the activity is first created.
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("Whatscoin", "onCreate");

		super.onCreate(savedInstanceState);

		/*** 音量調整コントロールをメディア用に切り替え ***/
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Nothing in this class sets RESULT_OK, so callers always get RESULT_CANCELED; success
		// shows only in the saved preferences.
		setResult(Activity.RESULT_CANCELED);

		// ここで activityのタイトルの変更をする
		setTitle("");
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		mWebView = new WebView(this);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false);

		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setWebViewClient(mWebViewClient);
		setContentView(mWebView);

		CookieManager cookieManager = CookieManager.getInstance();
		// The cookie store is shared app-wide, and turning cookies off keeps the sign-in page from
		// saving cookies in it.
		cookieManager.setAcceptCookie(false);
		// Only page loads whose URL starts with this prefix are treated as the OAuth return in
		// onPageStarted.
		mCallback = "http://callback.example.com";
		mTwitter = new TwitterFactory().getInstance();
		mTwitter.setOAuthConsumer(getString(R.string.StrTwitterKey),
		getString(R.string.StrTwitterSecret));
		// Clearing any access token makes the client start the flow from a new request token.
		mTwitter.setOAuthAccessToken(null);

		PreTask preTask = new PreTask();
		preTask.execute();
	}

	@Override
	public void onDestroy() {
		Log.d("Whatscoin", "onDestroy");

		super.onDestroy();

		// Swaps in a dummy layout and drops the references, so the destroyed activity holds no
		// WebView or Twitter client. A request still running then finds them gone.
		setContentView(R.layout.dummy);

		mWebView = null;
		mCallback = null;
		mTwitter = null;
	}

	/**
	 * Fetches a request token off the UI thread and loads its authorisation URL. A null URL (from
	 * an exception or a missing token) or a destroyed screen closes the activity.
	 */
	public class PreTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = null;
			RequestToken requestToken;
			try {
				// onDestroy may have nulled mTwitter while this runs; then url stays null and
				// onPostExecute finishes the activity.
				requestToken = (mTwitter != null) ? mTwitter.getOAuthRequestToken() : null;
				if (requestToken != null) {
					url = requestToken.getAuthorizationURL();
				}
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return url;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			// mWebView is null once onDestroy has run, so a late result just calls finish.
			if (result != null && mWebView != null) {
				mWebView.loadUrl(result);
			} else {
				finish();
			}
		}
	}

	/**
	 * Exchanges the verifier for an access token. It finishes the activity whether or not a token
	 * came back.
	 */
	public class PostTask extends AsyncTask<String, Void, AccessToken> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected AccessToken doInBackground(String... params) {
			AccessToken at = null;
			try {
				// params[0] is the verifier read from the callback URL; a TwitterException leaves
				// at null, so nothing is saved.
				if (params != null && mTwitter != null) {
					at = mTwitter.getOAuthAccessToken(params[0]);
				}
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return at;
		}

		@Override
		protected void onPostExecute(AccessToken result) {
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			if (result != null) {
				SharedPreferences cPrefSetting = getSharedPreferences(
						"setting", MODE_PRIVATE);
				SharedPreferences.Editor myInfoEdit = cPrefSetting.edit();
				myInfoEdit.putString(TOKEN, result.getToken());
				myInfoEdit.putString(TOKEN_SECRET, result.getTokenSecret());
				// commit writes synchronously, so the token is stored before the activity
				// finishes.
				myInfoEdit.commit();

				CoinSingleton inst = CoinSingleton.getInstance();
				// The toast appears only when addSocialLogin returns true; its text fills
				// StrGetAlertBase with a language-specific string and the value getSocialLogin
				// reads back.
				if (inst.addSocialLogin(cPrefSetting, getString(R.string.SocialLogin))) {
					String strTemp = cPrefSetting.getString("language", null);
                    String strRes = null;
					// Locale.JAPAN.getLanguage() is "ja"; any other stored language picks the
					// English text.
					if (strTemp.compareTo(Locale.JAPAN.getLanguage())==0) {
						strTemp = getString(R.string.StrGetAlertTwitterReis_jp);
					} else {
						strTemp = getString(R.string.StrGetAlertTwitterReis_en);
					}
					strRes = String.format(getString(R.string.StrGetAlertBase), strTemp, inst.getSocialLogin(cPrefSetting, getString(R.string.SocialLogin)));
					Toast toast = Toast.makeText(Twitterlogin.this, strRes, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

			}
			finish();
		}
	}

	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Window progress runs from 0 to 10000 and WebView progress from 0 to 100, so 50
			// becomes 5000.
			setProgress(newProgress * 100);
		}
	};

	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// For example, a redirect to the callback prefix with
			// "?oauth_token=T&oauth_verifier=V" yields "V". mCallback is null after onDestroy, so
			// no exchange starts then.
			if (url != null && mCallback != null && url.startsWith(mCallback)) {
				String oauthVerifier = Uri.parse(url).getQueryParameter(
						OAUTH_VERIFIER);
				PostTask postTask = new PostTask();
				postTask.execute(oauthVerifier);
				// The placeholder page replaces whatever the callback address would show while
				// PostTask runs.
				view.loadDataWithBaseURL("about:blank", "loading...",
						"text/html", "UTF-8", null);
			} else {
				super.shouldOverrideUrlLoading(view, url);
			}
		}
	};

}
