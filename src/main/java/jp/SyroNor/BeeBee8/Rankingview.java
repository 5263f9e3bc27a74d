/*
 * Shows the 50-row high-score table kept in the "rankinng" preferences. When opened after a game,
 * it inserts the new score once, highlights that row and scrolls to it, and offers a tweet editor
 * and a retry. onCreate reads the intent extras, and onStart rebuilds the layout and runs addList
 * under the RangingAdd guard, then makeList. onResume applies the language-specific strings and
 * grants the ranking bonus that addList flagged through addcoin. setTweetMode opens and closes the
 * tweet editor, MyFilter keeps the typed body plus the fixed suffix within TWEETMASNUM characters,
 * and tweetSend posts the text off the UI thread.
 */
package jp.SyroNor.BeeBee8;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import jp.selsaza.ui.UIButton;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class Rankingview extends Activity implements View.OnClickListener {

	/**
	 * Character limit used both by MyFilter's cap and by the remaining-count shown in
	 * updateTweetText.
	 */
	private static final int TWEETMASNUM = 140;
	/**
	 * Display density that multiplies every dp size below, so 24 dp at density 2.0 becomes
	 * (int)(48 + 0.5) = 48 px.
	 */
	private float scale = 1.f;

	/**
	 * Each value is stored as a button's tag, so onClick switches on the tag rather than on view
	 * ids.
	 */
	private enum btnTag {
		btnTweetClose,
		btnOption,
		btnGetGame,
		btnTwitter,
		btnRetry,
	}

	/**
	 * True when opened after a game. It is false when the "mode" extra is "false", which hides
	 * tweet and retry and skips insertion, highlighting and scrolling.
	 */
	private boolean flag = true;
	private int point = -1;
	/**
	 * Index of the newly inserted row, or -1 when the score did not enter the table. makeList uses
	 * it for the highlight and onWindowFocusChanged uses it as the scroll target.
	 */
	private int rankin = -1;
	/**
	 * Set while a tweet is in flight so that repeated Done presses send only once. It is cleared
	 * on failure or when the editor is opened again.
	 */
	private boolean tweetsend = false;
	/**
	 * Set by addList only when the new score takes first place with a value above zero, and
	 * consumed in onResume.
	 */
	private boolean addcoin = false;
	private boolean tweetmode = false;
	private String str_url_othergame;
	private String name;

    private EditText TweetImput;
    private InputFilter[] filters = {new MyFilter()};
    private String tweetadd;
    private String tweetText;
	/**
	 * Preferences key holding a per-game state. "0" means the score is not yet inserted (btnRetry
	 * writes it), "1" means onStart inserted it, and "2" means onResume granted the ranking bonus.
	 */
	public static final String RangingAdd = "RangingAdd";
 	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("Rankingview", "onCreate");
        super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
        // ゲーム画面からきたかリストからきたかの判断
        Intent intent = this.getIntent();
		String mode  = (String)intent.getSerializableExtra("mode");
		// Both extras are required: "point" must parse as an int, and "mode" must be non-null for
		// the compareTo below.
		point  = Integer.parseInt((String)intent.getSerializableExtra("point"));
		if(mode.compareTo("false") == 0){
			flag = false;
		}
		// 作り直された画面でも、新しい行を強調する
		if(savedInstanceState != null){
			// Restores the highlight after recreation, because addList does not run again once
			// RangingAdd is past "0".
			rankin = savedInstanceState.getInt("rankin", -1);
		}
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("rankin", rankin);
    }
    @Override
    public void onStart(){
    	Log.d("Rankingview", "onStart");
    	super.onStart();
    	////    lay-out の設定を行う 	  ////////////////////////////////////////////////////////
		this.setContentView(R.layout.rankingview);
		{	// リソースの取得
			Resources resource = getBaseContext().getResources();
		    
	    	scale = resource.getDisplayMetrics().density;
		}

		{
			UIButton button = (UIButton) findViewById(R.id.btnTweetClose);
			// The button is newly inflated on each onStart, so the density is applied to its
			// inflated scale only once per inflation.
			button.scale *= scale;
			button.setOnClickListener(this);			// タッチイベントを取る
			button.setTag(btnTag.btnTweetClose);				// キーを設定しておく
		}
		{
			UIButton button = (UIButton) findViewById(R.id.btnOption);
			button.scale *= scale;
			button.setOnClickListener(this);			// タッチイベントを取る
			button.setTag(btnTag.btnOption);				// キーを設定しておく
		}
		{	// 他ゲームへのリンクボタン
			UIButton button = (UIButton) findViewById(R.id.btnGetGame);
			button.scale *= scale;
			button.setOnClickListener(this);			// タッチイベントを取る
			button.setTag(btnTag.btnGetGame);				// キーを設定しておく
		}

		{
			UIButton button = (UIButton) findViewById(R.id.btnTwitter);
			button.scale *= scale;
			button.setOnClickListener(this);			// タッチイベントを取る
			button.setTag(btnTag.btnTwitter);				// キーを設定しておく
		}
		{
			UIButton button = (UIButton) findViewById(R.id.btnRetry);
			button.scale *= scale;
			button.setOnClickListener(this);			// タッチイベントを取る
			button.setTag(btnTag.btnRetry);				// キーを設定しておく
		}

		// Opened from the list: there is no game result to tweet or retry from.
		if(flag == false){
			{
				UIButton button = (UIButton) findViewById(R.id.btnTwitter);
				button.setVisibility(View.GONE);
			}
			{
				UIButton button = (UIButton) findViewById(R.id.btnRetry);
				button.setVisibility(View.GONE);
			}					
		}
		if(flag == true){
			SharedPreferences sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
			String TextData = sharedPreferences.getString(RangingAdd, null);
			// RangingAdd must already hold a number. Checking for "0" and then writing "1" keeps
			// the score from being inserted twice when onStart runs again after tweeting, logging
			// in or leaving the app.
			if(Integer.parseInt(TextData) == 0){
				{	// ランキング処理アクティビティがまだ動いていない時にランキング処理を行う
					addList(point);
				}
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(RangingAdd,"1");
				editor.commit();
			}
		}

		// Runs after addList so that the new row is already stored and rankin points at it.
		makeList(flag);
    }

    @Override
    public void onResume() {
        Log.d("Rankingview", "onResume");
        super.onResume();
        String str_getalret;
        String str_tweetadd;
		{
			UIButton button = (UIButton) findViewById(R.id.btnGetGame);
    		SharedPreferences sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
			String language = sharedPreferences.getString("language", null);

			// The language must be stored, because a null value would fail here. Any value other
			// than Japan's language code selects the English resources.
			if( language.compareTo( Locale.JAPAN.getLanguage()) == 0 ){
				button.setImage( this, R.drawable.othergame_jp, 0);
			}else{
				button.setImage( this, R.drawable.othergame_en, 0);
			}

			if( language.compareTo( Locale.JAPAN.getLanguage()) == 0 ){
				str_url_othergame = this.getString(R.string.UrlTLGame_jp);
				str_getalret = this.getString(R.string.strGetAlertRecord_jp);
				str_tweetadd = this.getString(R.string.StrTweetAddKeyword_jp);
			}else{
				str_url_othergame = this.getString(R.string.UrlTLGame_en);
				str_getalret = this.getString(R.string.strGetAlertRecord_en);
				str_tweetadd = this.getString(R.string.StrTweetAddKeyword_en);
			}

			// The tweet suffix is fixed while the screen is showing, and the input filter reserves
			// its length from the 140-character limit. The name is read here too, since addList
			// does not run again when the screen is recreated.
			name = sharedPreferences.getString("Name", null);
			// The suffix is formatted with an empty first argument, the player name and the score.
			tweetadd = String.format(str_tweetadd, "", name, point);
		}
		{
			// onStart runs before onResume, so a first place found by addList in the same start is
			// rewarded here. Moving RangingAdd from "1" to "2" grants it once per game even if
			// onResume repeats. The toast shows the count read back after adding.
			if(addcoin){
				SharedPreferences sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
				String TextData = sharedPreferences.getString(RangingAdd, null);
				if(Integer.parseInt(TextData) == 1){
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(RangingAdd,"2");
					editor.commit();
					CoinSingleton cs = CoinSingleton.getInstance();
					cs.addRanking(sharedPreferences, this.getString(R.string.Ranking));
					Toast toast = Toast.makeText(this, String.format( str_getalret, cs.getRanking( getSharedPreferences("setting", MODE_PRIVATE), this.getString(R.string.Ranking)) ), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
					addcoin = false;
				}
			}
		}
		CoinSingleton cs = CoinSingleton.getInstance();
		// Retry is hidden whenever the coin count is zero or less, even when the screen was opened
		// after a game.
		if(cs.getCoinNum( getSharedPreferences("setting", MODE_PRIVATE) ) <= 0 ){
			UIButton button = (UIButton) findViewById(R.id.btnRetry);
			button.setVisibility(View.GONE);
		}
    }
    @Override
    public void onPause() {
        Log.d("Option", "onPause");
        // Closes the panels and the keyboard so the screen never resumes with the editor open.
        setTweetMode(false);
        super.onPause();
    }
    @Override
    public void onStop() {
		Log.d("Rankingview", "onStop");
        super.onStop();
		// Replaces the ranking views with a dummy layout while the screen is hidden; onStart
		// inflates them again.
		this.setContentView(R.layout.dummy);
    }
    @Override
    public void onDestroy() {
		Log.d("Rankingview", "onDestroy");
		name = null;
		super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(flag){
        	int movepoison;
    		{
    			// Keeps up to five rows above the new one. For example, rankin 12 scrolls to child
    			// 7, while rankin 3 or -1 scrolls to the top.
    			if(rankin > 5){
    				movepoison = rankin - 5;
    			}else{
    				movepoison = 0;
    			}
    		}
			LinearLayout layoutRanking = (LinearLayout) findViewById(R.id.layoutRanking);		    // LinearLayoutを取得
			final ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);			    			
			View v = layoutRanking.getChildAt(movepoison);

    		// getTop is relative to layoutRanking and stays zero until layout has run, which is
    		// why this is done on focus change.
    		int	scpos = v.getTop();
    		scrollView1.smoothScrollTo(0, scpos);
    		Log.d("DEBUG","scpos = "+scpos);		
        }
        
    }
    // 		ランキングへの登録
    private void addList(int point){
    	// Merges point into the descending table. Every key rank0..rank49 must exist as
    	// "name\nscore". The arrays hold 51 entries so the row pushed below 50th has a slot, and
    	// only the first 50 are written back.
    	String[] nlist = new String[51];	// リストの更新を行う
    	String[] plist = new String[51];	// リストの更新を行う
    	boolean insart = false;
		SharedPreferences sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
		name = sharedPreferences.getString("Name", null);
		SharedPreferences sharedPreferences2 = getSharedPreferences("rankinng", MODE_PRIVATE);
		int cnt = 0;
		// Rows scoring greater than or equal to point keep their place, so on a tie the new score
		// ranks below the older one. At the first lower row the new entry goes to cnt and that row
		// to cnt+1. For scores 100, 80, 60 and point 70, rankin becomes 2 and 60 moves to index 3.
		// If no row is lower, nothing is inserted and rankin stays -1.
		for(int i = 0;i < 50;++i){
			//ランキングデータの取得
			String TextData = sharedPreferences2.getString("rank"+i,null);
			String [] rankdata = TextData.split("\n");
			if(Integer.parseInt(rankdata[1]) >= point){
				nlist[cnt] = rankdata[0];
				plist[cnt] = rankdata[1];
				++cnt;	
			}else{
				if(insart == false){
					insart = true;
					nlist[cnt] = name;
					plist[cnt] = ""+point;
					rankin = cnt;
					
					// The bonus is given only for a new first place with a positive score.
					if((cnt == 0) && (point > 0)){
						addcoin = true;
					}
					++cnt;											// カウントを上げる
					nlist[cnt] = rankdata[0];
					plist[cnt] = rankdata[1];
				}else{
					nlist[cnt] = rankdata[0];
					plist[cnt] = rankdata[1];
				}
				++cnt;												// カウントを上げる
			}
		}
    	// Index 50, holding the old 50th row after an insertion, is not written and so drops out.
    	SharedPreferences.Editor editor = sharedPreferences2.edit();		// データの書き込み	
		for(int i = 0;i < 50;++i){
			editor.putString("rank"+i,nlist[i]+"\n"+plist[i]);
		}
		editor.commit();
    }
 
    /**
     * Rebuilds all 50 rows from preferences. Each row is 24 dp high, with the rank number on the
     * left, the name after a 28 dp indent and the score aligned right.
     */
    private void makeList(boolean flag){	
	    LinearLayout layoutRanking = (LinearLayout) findViewById(R.id.layoutRanking);		    // LinearLayoutを取得
	    // Cleared first because makeList runs on every onStart.
	    layoutRanking.removeAllViews();
	    
		SharedPreferences sharedPreferences2 = getSharedPreferences("rankinng", MODE_PRIVATE);
		Resources r = getResources();

		// Each of the two bitmaps is decoded once and shared by alternating rows.
		Bitmap bmp_bg1 = BitmapFactory.decodeResource(r,R.drawable.rankingcell1);
		Bitmap bmp_bg2 = BitmapFactory.decodeResource(r,R.drawable.rankingcell2);
		
		for(int i = 0;i < 50;++i){
		    RelativeLayout layout = new RelativeLayout(this);
			//ランキングデータの取得
			String TextData = sharedPreferences2.getString("rank"+i,null);
			String [] rankdata = TextData.split("\n");

			ImageView bg_img = new ImageView(this);
			if(i%2 == 0){
				bg_img.setImageBitmap(bmp_bg1);
			}else{
				bg_img.setImageBitmap(bmp_bg2);
			}
			layout.addView(bg_img, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (24 * scale + 0.5f) ));
			TextView textView = new TextView( this, null, R.style.textRank );
			textView.setPadding((int) (4 * scale + 0.5f),0,0,0);
			textView.setText(""+String.format("%2d", i+1));			// ランキングの順位					
			layout.addView(textView, new RelativeLayout.LayoutParams( (int) (24 * scale + 0.5f), (int) (24 * scale + 0.5f) ));
			
			// Rows whose score is 1 or less show only the rank number, without a name or score.
			if(Integer.parseInt(rankdata[1]) > 1){
				TextView textView2 = new TextView( this, null, R.style.textRank );
				textView2.setPadding((int) (28 * scale + 0.5f),0,0,0);
				textView2.setText(rankdata[0]);
				layout.addView(textView2, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (24 * scale + 0.5f) ));

				TextView textView3 = new TextView( this, null, R.style.textRank );
				textView3.setPadding(0,0,(int) (4 * scale + 0.5f),0);
				textView3.setText(""+rankdata[1]);
				RelativeLayout.LayoutParams  param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (24 * scale + 0.5f) ); 
				param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layout.addView(textView3,param);												
				
				if(flag){
					// The highlight applies only after a game, and only to the row addList
					// inserted.
					if(i == rankin){
						textView.setTextColor(Color.YELLOW);
						textView2.setTextColor(Color.YELLOW);
						textView3.setTextColor(Color.YELLOW);
					}			
				}
				
			}
			layoutRanking.addView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (24 * scale + 0.5f) ));
		}
    }
    
    // ツイート入力の文字数を制限し、プレビューを更新する
    class MyFilter implements InputFilter {
        /**
         * Returns source to accept the edit, "" to reject it, or a shortened source. Each branch
         * also calls updateTweetText with the text as it will look after the edit, so the preview
         * and the counter follow the field.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
        	
        	String formText = dest.toString(); 
        	// An empty source replacing a non-empty range is a deletion. The preview then shows
        	// the current text without the deleted range.
        	if ( start==0 && end == 0 && dstart < dend){
            	int end_length = dest.toString().length();
            	if(end_length>0){
            		--end_length;
            	}
            	updateTweetText( formText.substring(0, dstart) + formText.substring(dend) );
        	}else if(formText.length() < TWEETMASNUM - tweetadd.length()){
            	// 入力後の文字列をプレビューする
            	updateTweetText( formText.substring(0, dstart) + source.subSequence(start, end) + formText.substring(dend) );
        	} else {
            	// Reached when the text before this edit already has at least TWEETMASNUM minus
            	// the suffix length characters. A plain insertion is refused by returning an empty
            	// source.
            	if(dstart == dend){
            		source = "";
                }else{
            		// 置き換えは残りの文字数までに切り詰め、入力後の文字列をプレビューする
            		int room = Math.min(end - start, Math.max(0, TWEETMASNUM - tweetadd.length() - formText.length() + dend - dstart));
            		// The room is the replaced length plus whatever is left, capped by the source
            		// length. With a limit of 140, a 40-character suffix and 100 characters of
            		// text, replacing 3 characters with 5 gives min(5, max(0, 140-40-100+3)) = 3.
            		updateTweetText( formText.substring(0, dstart) + source.subSequence(start, start + room) + formText.substring(dend) );
            		source = source.subSequence(start, start + room);
            	}
            }
         
            return source;
        }
    }

    /**
     * Stores body plus suffix in tweetText, which is what tweetSend posts. With a 40-character
     * suffix and an empty body, the counter reads 100.
     */
    private void updateTweetText(CharSequence source){
        tweetText = source + tweetadd;
        TextView TweetText = (TextView) findViewById(R.id.TweetText);
        TweetText.setText(tweetText);
        TextView TweetNum = (TextView) findViewById(R.id.TweetNum);
        TweetNum.setText(""+(TWEETMASNUM - tweetText.length()));
    }
    
    
    //****************************************************************************************************
    //									ツイッターの処理
    //****************************************************************************************************
    private void tweetStatus(String strTweetNew) {
    	Toast toast = Toast.makeText(this, strTweetNew, Toast.LENGTH_SHORT);
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	toast.show();
	}    
    private void tweetSend(final String tweet) {
    	// Ignores further sends while one is pending; only setTweetMode(true) or a failure clears
    	// the guard.
    	if( tweetsend == false ){
    		tweetsend = true;
    		SharedPreferences sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
    		String language = sharedPreferences.getString("language", null);
    		String token = sharedPreferences.getString("TwitterToken", null);
    		String tokensecret = sharedPreferences.getString("TwitterTokenSecret", null);

    		AccessToken accessToken = new AccessToken(token, tokensecret);
       		final Twitter twitter = new TwitterFactory().getInstance();
       		// The consumer key and secret come from string resources, and the access token from
       		// the "setting" preferences.
       		twitter.setOAuthConsumer( getString(R.string.StrTwitterKey), getString(R.string.StrTwitterSecret) );
       		twitter.setOAuthAccessToken(accessToken);
       		// 送信は UI スレッドの外で行い、結果は onPostExecute で UI スレッドに受ける
       		new AsyncTask<Void, Void, TwitterException>() {
       		@Override
       		protected TwitterException doInBackground(Void... params) {
       			try {
       				twitter.updateStatus(tweet); // アップデート
       			} catch (TwitterException e) {
       				return e;
       			}
       			return null;
       		}
       		@Override
       		protected void onPostExecute(TwitterException e) {
       		if (e == null) {
       			CoinSingleton cs = CoinSingleton.getInstance();
       			// The reward toast appears only when addSocial returns true. The toast shows the
       			// social count read back afterwards.
       			if( cs.addSocial(sharedPreferences, Rankingview.this.getString(R.string.Social)) ){
       				String str_tweetalret;
       				if( language.compareTo( Locale.JAPAN.getLanguage()) == 0 ){
						str_tweetalret = Rankingview.this.getString(R.string.StrGetAlertTweet_jp);
					}else{
       					str_tweetalret = Rankingview.this.getString(R.string.StrGetAlertTweet_en);
					}
       				String str_base_alert;
       				str_base_alert = Rankingview.this.getString(R.string.StrGetAlertBase);
					String str_button_alret = String.format( str_base_alert, str_tweetalret, cs.getSocial(sharedPreferences, Rankingview.this.getString(R.string.Social)) );
    				tweetStatus(str_button_alret);

    			}
    			
       			// ツイートの入力中だった場合 (送信中に画面を離れていれば、onPause で閉じている)
       			if(tweetmode){
       				setTweetMode(false);
       			}
       		} else {
       			Log.d("R TwitterException", e.toString());
       			// Network failures and other failures get different messages, each followed by the
       			// status code in parentheses.
       			if (e.isCausedByNetworkIssue()) {
           			if( language.compareTo( Locale.JAPAN.getLanguage()) == 0 ){
        				tweetStatus( Rankingview.this.getString(R.string.StrTweetErr1_jp) + "(" + e.getStatusCode()+")" );
         			}else{
        				tweetStatus( Rankingview.this.getString(R.string.StrTweetErr1_en) + "(" + e.getStatusCode()+")" );
         			}
       			} else {
           			if( language.compareTo( Locale.JAPAN.getLanguage()) == 0 ){
        				tweetStatus( Rankingview.this.getString(R.string.StrTweetErr2_jp) + "(" + e.getStatusCode()+")" );
           			}else{
        				tweetStatus( Rankingview.this.getString(R.string.StrTweetErr2_en) + "(" + e.getStatusCode()+")" );
           			}
       			}
       			// Only a failure re-enables sending at once. After a success, tweetsend stays true
       			// until the editor is opened again.
       			tweetsend = false;
       		}
       		}
       		}.execute();
    		
    	}
    }
        
    /**
     * Looks up the input view afresh on every call, because both paths set TweetImput to null when
     * they finish.
     */
    private void setTweetMode( Boolean flag ){
		Log.d("Rankingview", "btnTweetClose");
        RelativeLayout TwitterMenu = (RelativeLayout) findViewById(R.id.TwitterMenu);
        RelativeLayout TwitterEdit = (RelativeLayout) findViewById(R.id.TwitterEidt);
        
        TweetImput = (EditText) findViewById(R.id.TweetImput);
        
        
        if(flag){
        	TwitterMenu.setVisibility(View.VISIBLE);
        	TwitterEdit.setVisibility(View.VISIBLE);
        	// An empty body makes the preview start as the suffix alone, with the counter showing
        	// the space left for typing.
        	updateTweetText("");
        	
        	TweetImput.setFocusable(true);
        	TweetImput.setFocusableInTouchMode(true);
        	TweetImput.requestFocus();
            TweetImput.setFilters(filters);
            TweetImput.setOnEditorActionListener( new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    Log.d("InputFilter", event + "/" + actionId);
                    // The Enter key or the Done action sends the current tweetText. Returning true
                    // consumes every editor action.
                    if (event != null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                        Log.d("InputFilter", "EditorInfo.IME_ACTION_DONE");
                        tweetSend(tweetText);
                    }
                    return true;
                }
            });

        	Handler hdl = new Handler();
        	// After 100 ms this shows the keyboard and clears tweetsend, so a fresh tweet can be
        	// sent.
        	hdl.postDelayed( new Runnable() {
				public void run() {
			        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.showSoftInput(TweetImput, 0);
			        
			        tweetsend = false;
			        TweetImput = null;
				}
			},100);
        }else{
        	TwitterMenu.setVisibility(View.GONE);
        	TwitterEdit.setVisibility(View.GONE);            	

        	TweetImput.setFocusable(false);
        	TweetImput.setFocusableInTouchMode(false);
        	TweetImput.requestFocus();
        	// Clears the body; the filter stays attached to the field.
        	TweetImput.setText("");
        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(TweetImput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            TweetImput = null;            	


        }
        // tweetmode decides how onClick and onBackPressed behave.
        tweetmode = flag;
    }
    
    
    
    @Override
    public void onClick(View v) {
    	// While the editor is open, only the close button acts; other taps are logged and ignored.
    	if(tweetmode){
    		switch( (btnTag)v.getTag() ) {
    	    case btnTweetClose:
    			Log.d("Rankingview", "btnTweetClose");
    			setTweetMode(false);
    	        break;
    	    default:
    			Log.d("Rankingview", "default");
    	        break;
    	    }    		
    	}else{
        	switch( (btnTag)v.getTag() ) {
        	    case btnOption:
        			Log.d("Rankingview", "btnOption");
        			finish();
        	        break;
        	       	        	
        	    case btnGetGame:
        			Log.d("Rankingview", "btnGetGame");
        			Uri uri = Uri.parse(str_url_othergame);
        			Intent intenttmp = new Intent(Intent.ACTION_VIEW, uri);
        			startActivity(intenttmp);
        	        break;
        	    case btnTwitter:
        			Log.d("Rankingview", "btnTwitter");
        			{
        				SharedPreferences sharedPreferences = this.getSharedPreferences("setting", MODE_PRIVATE);
        				String TwitterToken = sharedPreferences.getString("TwitterToken", null);
        				String SecretToken = sharedPreferences.getString("TwitterTokenSecret", null);

        				// Both tokens must be stored, since null values would fail here. If either
        				// is empty, the login activity opens instead of the editor.
        				if((TwitterToken.length() > 0) && (SecretToken.length() > 0)){
        					setTweetMode(true);
        				}else{		//ツイッターのログイン画面に移動する	
        					Intent intent = new Intent(this, Twitterlogin.class);
        					intent.setAction(Intent.ACTION_VIEW);
        					this.startActivity(intent);		
        				}
        			}
        	        break;    	        	    	        
        	    case btnRetry:
        			Log.d("Rankingview", "btnRetry");
        			{
        		        final SharedPreferences sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
                    	SharedPreferences.Editor editor = sharedPreferences.edit();	// Editor を取得する
        				// Resetting the state to "0" makes the next ranking screen insert that
        				// game's score.
        				editor.putString(RangingAdd,"0");
        				editor.commit();

        				//ゲーム画面に移動する	
        		        Intent intent = new Intent(this, Gameview.class);
        				final SharedPreferences sharedPreferencesName = getSharedPreferences("setting", MODE_PRIVATE);
        				String TextData = sharedPreferencesName.getString("Name", null);
        				intent.putExtra("user_name", TextData);
        				
        				final SharedPreferences sharedPreferencesVol = getSharedPreferences("setting", MODE_PRIVATE);
        				TextData = sharedPreferencesVol.getString("Volume", null);
        				// The volume must be stored as a decimal string.
        				intent.putExtra("sound_volume", Integer.parseInt(TextData));

        	            final SharedPreferences sharedPreferencesL = getSharedPreferences("setting", MODE_PRIVATE);
        		        String language = sharedPreferencesL.getString("language", null);
        		        intent.putExtra("language", language);
        		        
        			    final SharedPreferences sharedPreferencesR = getSharedPreferences("rankinng", MODE_PRIVATE);
        			    // rank0 holds the top score because the table is kept descending. A
        			    // negative value is passed as 0.
        			    String TextDataHighScore = sharedPreferencesR.getString("rank0",null);
    		        	String [] rankdata = TextDataHighScore.split("\n");
    					int score = Integer.parseInt(rankdata[1]);
    					if(score < 0){
    						score = 0;
    					}
    		        	intent.putExtra("high_score", score);
                		
        				intent.setAction(Intent.ACTION_VIEW);
        				startActivity(intent);
        				// Finishing removes this screen, so it is not left beneath the game.
        				finish();
        			}
        	        break;    	        	    	        
        	    default:
        			Log.d("Rankingview", "default");
        	        break;
        	}
    	}
    }

    @Override 
    public void onBackPressed() { 
    	// Back closes the tweet editor before it leaves the screen.
    	if (tweetmode) { 
        	setTweetMode(false);
        }else{
        	super.onBackPressed(); 
        } 
    }
}
