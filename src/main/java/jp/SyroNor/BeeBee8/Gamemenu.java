/*
 * Main menu screen: it shows the title, the coin count and the best score, and starts the other
 * screens. onStart clears the "RangingAdd" setting, inflates the layout and wires six UIButtons,
 * each tagged with a btnTag value and sized by screen density. onResume picks Japanese or English
 * images, text and the other-games URL from the stored "language" setting. It then rebuilds the
 * coin row and the score row out of digit images. onClick reads a button's tag and opens the
 * rules, ranking, coin shop, game or browser. Because onStop swaps in the dummy layout, onStart
 * must inflate and wire the buttons again before onResume looks them up.
 */
package jp.SyroNor.BeeBee8;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import java.util.Locale;

import jp.selsaza.ui.UIButton;

public class Gamemenu extends Activity implements View.OnClickListener {

	/**
	 * Set in onResume for the current language and read only when btnGetGame is clicked; onResume
	 * always runs before any click can arrive.
	 */
	private String  str_url_othergame;
	
	/**
	 * settingButton stores these values as view tags, and onClick casts each tag back to this enum
	 * to choose an action. Every view given this listener must carry one of these tags.
	 */
	private enum btnTag {
		btnRule,
		btnRanking,
		btnOption,
		btnGetGame,
		btnBuyCoins,
		btnPlay
	}
	
    public void onCreate(Bundle savedInstanceState) {
    	Log.d("GameMenu","onCreate");
        super.onCreate(savedInstanceState);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Display density, for example 1.5 or 2.0. Layout sizes below are multiplied by it to turn
        // fixed design sizes into pixels, and each button's own scale is multiplied by it too.
        scale = this.getBaseContext().getResources().getDisplayMetrics().density;
        Log.d("DEBUG","scale: " + scale);
    }
    
    @Override
    public void onStart(){
    	Log.d("GameMenu","onStart");
        super.onStart();
        
        SharedPreferences pref = getSharedPreferences( "setting", MODE_PRIVATE ); //設定取得
        SharedPreferences.Editor prefEditor = pref.edit();
        // "RangingAdd" is reset to "0" on every start; commit writes it synchronously before the
        // menu is built.
        prefEditor.putString("RangingAdd", "0");
        prefEditor.commit();
        // The layout is inflated here rather than in onCreate because onStop replaces it with
        // R.layout.dummy. Fresh button views come back on each start, so settingButton's scale
        // multiplication applies once per view and does not build up.
        setContentView(R.layout.gamemenu);
        
        //ボタンイベントを設定
        settingButton();
        
    }
    
    @Override
    public void onResume() {

    	Log.d("GameMenu","onResume");
        super.onResume();
        
        SharedPreferences pref = getSharedPreferences( "setting", MODE_PRIVATE ); //設定取得
        String str_lang = pref.getString( "language", null );

        ImageView imgTitle  = (ImageView) findViewById(R.id.imgTitle);      //タイトル
        UIButton btnRule    = (UIButton) findViewById(R.id.btnRule);        //あそびかた
        UIButton btnGetGame = (UIButton) findViewById(R.id.btnGetGame);     //ほかのゲーム
        
        // Only an exact match with the Japanese language code takes the Japanese branch; any other
        // stored code gets the English images, text and URL.
        if (str_lang.compareTo(Locale.JAPAN.getLanguage()) == 0){
        	//日本語版のイメージ
        	imgTitle.setImageResource(R.drawable.gametitle_jp);
        	btnRule.mainText = getString(R.string.StrRule_jp);
        	btnGetGame.setImage(this, R.drawable.othergame_jp, 0);
        	
        	//URL
            str_url_othergame = getString(R.string.UrlTLGame_jp);
            
        }else{
        	//英語版のイメージ
        	imgTitle.setImageResource(R.drawable.gametitle_en);
        	btnRule.mainText = getString(R.string.StrRule_en);
        	btnGetGame.setImage(this, R.drawable.othergame_en, 0);
        	
        	//URL
        	str_url_othergame = getString(R.string.UrlTLGame_en);
        	
        }
        
        // The coin row is built before the score row. setCoinNum may also grant the daily coins
        // and show a toast.
        setCoinNum();
        setScoreNum();
        
    }
    
    @Override
    public void onPause() {
    	Log.d("GameMenu","onPause");
    	super.onPause();
    }

    @Override
    public void onStop() {
    	Log.d("GameMenu","onStop");
        super.onStop();
        setContentView(R.layout.dummy);
    }
    
    @Override
    public void onDestroy() {
    	Log.d("GameMenu","onDestroy");
        super.onDestroy();
    }
    
    @Override
    public void onLowMemory() {
    	Log.d("GameMenu","onLowMemory");
        super.onLowMemory();
    }
    
    private void settingButton(){
        UIButton btnRule  = (UIButton) findViewById(R.id.btnRule);
        // Multiplies the button's existing scale by the density; with a base scale of 1.0 on a 2.0
        // density screen the result is 2.0.
        btnRule.scale = btnRule.scale * scale;
        btnRule.setOnClickListener(this);
        btnRule.setTag(btnTag.btnRule);
        
        UIButton btnRanking = (UIButton) findViewById(R.id.btnRanking);
        btnRanking.scale = btnRanking.scale * scale;
        btnRanking.setOnClickListener(this);
        btnRanking.setTag(btnTag.btnRanking);
        
        UIButton btnOption = (UIButton) findViewById(R.id.btnOption);
        btnOption.scale = btnOption.scale * scale;
        btnOption.setOnClickListener(this);
        btnOption.setTag(btnTag.btnOption);
        
        UIButton btnGetGame = (UIButton) findViewById(R.id.btnGetGame);
        btnGetGame.scale = btnGetGame.scale * scale;
        btnGetGame.setOnClickListener(this);
        btnGetGame.setTag(btnTag.btnGetGame);
        
        UIButton btnBuyCoins = (UIButton) findViewById(R.id.btnBuyCoins);
        // The buy and play buttons get an extra factor of 1.2. With base 1.0 and density 2.0 the
        // result is 2.4. The cast is needed because scale * 1.2 is a double.
        btnBuyCoins.scale = (float) (btnBuyCoins.scale * (scale * 1.2));
        btnBuyCoins.setOnClickListener(this);
        btnBuyCoins.setTag(btnTag.btnBuyCoins);
        
        UIButton btnPlay = (UIButton) findViewById(R.id.btnPlay);
        btnPlay.scale = (float) (btnPlay.scale * (scale * 1.2));
        btnPlay.setOnClickListener(this);
        btnPlay.setTag(btnTag.btnPlay);
        
    }
    
    //コイン枚数の表示
    private void setCoinNum(){
    	
    	LinearLayout layoutCoinNum  = (LinearLayout)findViewById(R.id.layoutCoinNum);
        
    	// Cleared first so that repeated onResume calls replace the row instead of adding more
    	// digits to it.
    	layoutCoinNum.removeAllViews();

    	//コインのロゴ図をセット
    	ImageView coinnum    = new ImageView(this);
        coinnum.setImageResource(R.drawable.menucoinstr);
        // Adding 0.5 before truncating rounds to the nearest pixel. At density 1.5 the logo is
        // 104*1.5+0.5=156.5, giving 156 px wide, and 34*1.5+0.5=51.5, giving 51 px high.
        LayoutParams paramcoinnum = new LayoutParams((int)(104.0f * scale + 0.5f), (int)(34.0f * scale + 0.5f));
        layoutCoinNum.addView(coinnum,paramcoinnum);
        
    	//プリファレンスの読み込み
        SharedPreferences pref = getSharedPreferences( "setting", MODE_PRIVATE ); //設定取得

        //1日経過したかを判断
        CoinSingleton coin = CoinSingleton.getInstance();
        // Only when addDaily returns true is a centred short toast shown. Its text joins the
        // language-specific launch message with the amount from getDaily through the
        // StrGetAlertBase format string.
        if ( coin.addDaily(pref, getString(R.string.Daily)) ) {
            //1日経過していたらメッセージボックスを表示
            String str_lmessage = pref.getString("language", null);
            String str_message = "";
            if (str_lmessage.compareTo(Locale.JAPAN.getLanguage()) == 0){
            	str_message = getString(R.string.StrGetAlertLaunch_jp);
            }else{
            	str_message = getString(R.string.StrGetAlertLaunch_en);
            }
            str_message = String.format(getString(R.string.StrGetAlertBase),
            							str_message, coin.getDaily(pref, getString(R.string.Daily)));
            
            Toast toast = Toast.makeText(this, str_message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        
        //コイン枚数を取得
        int num = coin.getCoinNum(pref);
        
        //ここで、コインの枚数が0枚の時、コイン購入ボタンを表示
        UIButton btnBuyCoins = (UIButton) findViewById(R.id.btnBuyCoins);
        // The buy-coins button shows only when the count is zero or below; any positive count
        // hides it with GONE, so it takes up no space.
        if ( num > 0 ) {
        	btnBuyCoins.setVisibility(View.GONE);
        } else {
        	btnBuyCoins.setVisibility(View.VISIBLE);
        }
        
        String numstr = String.valueOf(num); 
        
        // Each decimal character picks its image by its distance from '0'. For 205 the characters
        // '2', '0' and '5' give indices 2, 0 and 5 into numstrArray, and each is added as a 24x34
        // image after the logo.
        for (int index = 0; index < numstr.length(); index++) {
        	char keta = numstr.charAt(index);
			ImageView coinnum1    = new ImageView(this);
			coinnum1.setImageResource(numstrArray[keta - '0']);
	        LayoutParams paramcoinnum1 = new LayoutParams((int)(24.0f * scale + 0.5f), (int)(34.0f * scale + 0.5f));
	        layoutCoinNum.addView(coinnum1,paramcoinnum1);
		}
    }
    
    //最高得点の表示
    private void setScoreNum(){
    	
    	LinearLayout layoutScore  = (LinearLayout)findViewById(R.id.layoutScore);
        
    	layoutScore.removeAllViews();

    	//ハイスコアのロゴ図をセット
    	ImageView coinnum    = new ImageView(this);
        coinnum.setImageResource(R.drawable.hi_score);
        LayoutParams paramcoinnum = new LayoutParams((int)(70.0f * scale + 0.5f), (int)(16.0f * scale + 0.5f));
        layoutScore.addView(coinnum,paramcoinnum);

        //最高点の値をセット
        SharedPreferences pref = getSharedPreferences( "rankinng", MODE_PRIVATE ); //設定取得
    	// The "rank0" entry in the "rankinng" preferences is split on newlines, and its second
    	// field is read as the score. A negative score is shown as "0".
    	String score1 = pref.getString("rank0", null);
        String elem[] = score1.split("\n");
        String numstr = "0";
        if (Integer.parseInt(elem[1]) >= 0) {
        	numstr = elem[1];
        }
        
        //ファーストスペースをセット
		ImageView ToiNum1 = new ImageView(this);
		// One blank image always comes first. A second blank is added only when the score has
		// fewer than 8 digits. For "12345", diff is 3, so the row is two blanks and then five
		// digits; an 8-digit score gets one blank.
		ToiNum1.setImageResource(R.drawable.hi_score_numberx);
		LayoutParams paramcoinnum1 = new LayoutParams((int)(24.0f * scale + 0.5f), (int)(34.0f * scale + 0.5f));
		layoutScore.addView(ToiNum1,paramcoinnum1);

		//桁数が8桁未満ならスペースをセット
		int diff = 8 - numstr.length();
		if (diff > 0) {
			ImageView ToiNum2 = new ImageView(this);
			ToiNum2.setImageResource(R.drawable.hi_score_numberx);
			LayoutParams paramcoinnum2 = new LayoutParams((int)(24.0f * scale + 0.5f), (int)(34.0f * scale + 0.5f));
			layoutScore.addView(ToiNum2,paramcoinnum2);
		}
		
        for (int index = 0; index < numstr.length(); index++) {
        	char keta = numstr.charAt(index);
			ImageView coinnum1    = new ImageView(this);
			// Score digits use the smaller hi_score set at 12x16, indexed by digit value just as
			// the coin row is.
			coinnum1.setImageResource(numstrScoreArray[keta - '0']);
	        LayoutParams paramscorenum = new LayoutParams((int)(12.0f * scale + 0.5f), (int)(16.0f * scale + 0.5f));
	        layoutScore.addView(coinnum1,paramscorenum);
		}
    	
    }
    
    /*  0,1,2,3,4,5,6,7,8,9  */
    private int[] numstrArray = {
    	 R.drawable.menucoinstr_number0, 
    	 R.drawable.menucoinstr_number1,
    	 R.drawable.menucoinstr_number2,
    	 R.drawable.menucoinstr_number3,
    	 R.drawable.menucoinstr_number4,
    	 R.drawable.menucoinstr_number5,
    	 R.drawable.menucoinstr_number6,
    	 R.drawable.menucoinstr_number7,
    	 R.drawable.menucoinstr_number8,
    	 R.drawable.menucoinstr_number9,
    };

    /*  0,1,2,3,4,5,6,7,8,9  */
    private int[] numstrScoreArray = {
    	 R.drawable.hi_score_number0, 
    	 R.drawable.hi_score_number1,
    	 R.drawable.hi_score_number2,
    	 R.drawable.hi_score_number3,
    	 R.drawable.hi_score_number4,
    	 R.drawable.hi_score_number5,
    	 R.drawable.hi_score_number6,
    	 R.drawable.hi_score_number7,
    	 R.drawable.hi_score_number8,
    	 R.drawable.hi_score_number9,
    };
    
    /**
     * Starts at 1 and is replaced in onCreate before onStart builds any view, so all sizes use the
     * real density.
     */
    private float scale = 1;
    
	@Override
	public void onClick(View v) {
		
		// The action comes from the btnTag stored on the clicked view by settingButton.
		switch ( (btnTag)v.getTag() ){
		case btnRule:
			{
				Log.d("hoge","btnRule");
				
				Intent rule_intent = new Intent(this, Ruleview.class);
				rule_intent.setAction(Intent.ACTION_VIEW);
				startActivity(rule_intent);
				
			}
			break;
		case btnRanking:
			{
				Log.d("hoge","btnRanking");
				
				Intent ranking_intent = new Intent(this, Rankingview.class);
				// Both extras are strings. The menu sends "false" and "-1", whereas Gameview sends
				// "true" and the real score when a game ends.
				ranking_intent.putExtra("mode", "false");
				ranking_intent.putExtra("point", "-1");
				ranking_intent.setAction(Intent.ACTION_VIEW);
				startActivity(ranking_intent);
				
			}
			break;
		case btnOption:
			{
				Log.d("hoge","btnOption");
				// Ends this activity instead of opening another screen.
				finish();
			}
			break;
		case btnGetGame:
			{
				Log.d("hoge","btnGetGame");
				// Uses the URL chosen for the current language in onResume.
				Uri uri = Uri.parse(str_url_othergame);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			break;
		case btnBuyCoins:
			{
				Log.d("hoge","btnOtherGame");
				
				Intent buy_intent = new Intent(this, Buycoin.class);
				// Tells Buycoin that it was opened from the menu.
				buy_intent.putExtra("mode", "MENU");
				buy_intent.setAction(Intent.ACTION_VIEW);
				startActivity(buy_intent);
			}
			break;
		case btnPlay:
			{
				Log.d("hoge","btnPlay");			
				
				Intent game_intent  = new Intent(this, Gameview.class);

				//ユーザ名
				SharedPreferences pref = getSharedPreferences( "setting", MODE_PRIVATE ); //設定取得
				// This may be null when no name is stored; Gameview then uses "Player".
				String str = pref.getString("Name", null);
				game_intent.putExtra("user_name", str);
				
				//サウンドボリューム
				str = pref.getString("Volume", null);
				// The "Volume" setting is kept as a string and must hold a whole number, since it
				// is parsed to an int here.
				game_intent.putExtra("sound_volume", Integer.parseInt(str));
				
				//言語設定
				str = pref.getString("language", null);
				game_intent.putExtra("language", str);
				
				//ハイスコアの取得
				pref = getSharedPreferences( "rankinng", MODE_PRIVATE ); //設定取得
		        String str_score = pref.getString("rank0", null);
		        // The best score is read from the "rankinng" preferences in the same newline
		        // format that setScoreNum reads. A negative value is sent as 0, so "name\n-1"
		        // gives a high_score of 0.
		        String elem[] = str_score.split("\n");
		        int score = Integer.parseInt(elem[1]);
		        if (score < 0) {
		        	score = 0;
		        }
				game_intent.putExtra("high_score", score);
				
				game_intent.setAction(Intent.ACTION_VIEW);
				startActivity(game_intent);
			}
			break;
			
		default:
			{
				Log.d("hoge","default");
			}
			break;
		}
	}
        
}
