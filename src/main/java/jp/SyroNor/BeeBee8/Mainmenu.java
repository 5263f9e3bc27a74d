/*
 * Runs the main menu: onStart inflates the layout and wires seven UIButtons, each tagged with a
 * btnTag value, and onClick dispatches on that tag to other activities or to a browser URL.
 * onResume applies the stored language to the title image, the shop button text, the other-game
 * image and both URLs, then rebuilds the coin display. The coin display may show a toast for a
 * daily grant, draws the count as one image per digit, and shows the buy button only when the
 * count is not positive. onStop swaps in a dummy layout, so every onStart inflates fresh views and
 * wires them again before onResume looks them up.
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
import android.widget.Toast;

import java.util.Locale;

import jp.selsaza.ui.UIButton;

public class Mainmenu extends Activity implements View.OnClickListener{
	
	//列挙子定義
	private enum btnTag{
		/**
		 * Each button's tag holds one of these values, and onClick casts the tag back to this enum
		 * to choose the action.
		 */
		btnSyroNor,
		btnCoin,
		btnShop,
		btnOption,
		btnGetGame,
		btnBuyCoins,
		btnPlay
	};
	
	/**
	 * Both URLs are set in onResume from the stored language, so they follow a language change
	 * made in Option.
	 */
	private String str_url_shop;		//ショップへのURL
	private String str_url_othergame;	//他ゲームへのURL
	
	/**
	 * Ordered so that index n is the image for digit n, which lets setCoinNum pick an image with c
	 * - '0'.
	 */
	private int[] numstrArray={
			R.drawable.menucoinstr_number0,
			R.drawable.menucoinstr_number1,
			R.drawable.menucoinstr_number2,
			R.drawable.menucoinstr_number3,
			R.drawable.menucoinstr_number4,
			R.drawable.menucoinstr_number5,
			R.drawable.menucoinstr_number6,
			R.drawable.menucoinstr_number7,
			R.drawable.menucoinstr_number8,
			R.drawable.menucoinstr_number9};
	/**
	 * Display density, which multiplies the button scales and converts dp sizes to pixels; it
	 * stays 1 until onCreate sets it.
	 */
	private float scale =1;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.d("Mainmenu","onCreate");
        
        super.onCreate(savedInstanceState);
        
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
    	//フルスクリーンにする（通知領域も削除）
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//タイトルバーを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
    	//画面の拡大率
        scale = getBaseContext().getResources().getDisplayMetrics().density;
        Log.d("DEBUG","scale: " + scale);
    }
    
    
    
    @Override
    public void onStart() {
    	Log.d("Mainmenu","onStart");
        super.onStart();
        
        // The layout is set here rather than in onCreate because onStop replaces it; on each
        // return to this screen the views are inflated again and settingButton wires the new ones.
        setContentView(R.layout.mainmenu);
        
        settingButton();        
        
	}
    
    @Override
    public void onResume() {
    	Log.d("Mainmenu","onResume");
    	super.onResume() ;
    	//プラファレンス取得
		SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE) ;
		// Read on every resume so a language saved by Option takes effect as soon as this screen
		// returns.
		String lang = preferences.getString("language",null) ;
		
		//画像、テキストの変更
		ImageView imgTitle	= (ImageView)findViewById(R.id.imgTitle);
		UIButton btnShop	= (UIButton)findViewById(R.id.btnShop);
		UIButton btnGetGame	= (UIButton)findViewById(R.id.btnGetGame);
		
		// A compareTo result of 0 means the two language codes are equal.
		if(lang.compareTo(Locale.JAPAN.getLanguage())==0){//日本語のとき
			imgTitle.setImageResource(R.drawable.gametitle_jp);
			btnShop.mainText = getString(R.string.StrStoreRetrieval_jp);
			btnGetGame.setImage(this,R.drawable.othergame_jp, 0);
			str_url_shop		= getString(R.string.UrlStoreTriveval_jp);
			str_url_othergame	= getString(R.string.UrlTLGame_jp);
		}else{									//英語など
			imgTitle.setImageResource(R.drawable.gametitle_en);
			btnShop.mainText = getString(R.string.StrStoreRetrieval_en);
			btnGetGame.setImage(this,R.drawable.othergame_en, 0);
			str_url_shop		= getString(R.string.UrlStoreTriveval_en);
			str_url_othergame	= getString(R.string.UrlTLGame_en);
		}
		setCoinNum();
    }
    
    @Override
    public void onStop() {
    	Log.d("Mainmenu","onStop");
    	super.onStop();
    	
    	// Dropping the menu views here is why onStart must inflate and wire them again.
    	setContentView(R.layout.dummy);//画面の無効化
    }
	
	
    /**
     * 各ボタンの設定
     */
	private void settingButton(){
		UIButton btnSyroNor	= (UIButton)findViewById(R.id.btnSyroNor);
		// The multiplication hits a freshly inflated view each time, so the density factor is
		// applied once per view and does not build up across restarts.
		btnSyroNor.scale *= scale;
        btnSyroNor.setOnClickListener( this );
        btnSyroNor.setTag(btnTag.btnSyroNor);
        
		UIButton btnCoin		= (UIButton)findViewById(R.id.btnCoin);
		btnCoin.scale *= scale;
        btnCoin.setOnClickListener( this );
        btnCoin.setTag(btnTag.btnCoin);
        
		UIButton btnShop		= (UIButton)findViewById(R.id.btnShop);
		btnShop.scale *= scale;
        btnShop.setOnClickListener( this );
        btnShop.setTag(btnTag.btnShop);
        
		UIButton btnOption		= (UIButton)findViewById(R.id.btnOption);
		btnOption.scale *= scale;
        btnOption.setOnClickListener( this );
        btnOption.setTag(btnTag.btnOption);
        
		UIButton btnGetGame		= (UIButton)findViewById(R.id.btnGetGame);
		btnGetGame.scale *= scale;
        btnGetGame.setOnClickListener( this );
        btnGetGame.setTag(btnTag.btnGetGame);

		UIButton btnBuyCoins	= (UIButton)findViewById(R.id.btnBuyCoins);
		// Buy and play are drawn 1.2 times larger than the others; at density 2 their scale is
		// multiplied by 2.4.
		btnBuyCoins.scale *= scale * 1.2;
        btnBuyCoins.setOnClickListener( this );
        btnBuyCoins.setTag(btnTag.btnBuyCoins);
        
		UIButton btnPlay		= (UIButton)findViewById(R.id.btnPlay);
		btnPlay.scale *= scale * 1.2;
        btnPlay.setOnClickListener( this );
        btnPlay.setTag(btnTag.btnPlay);
	}
	
    
	/*
	 * コイン周りの設定  
	 */
	private void setCoinNum(){
        LinearLayout layoutCoinNum = (LinearLayout)findViewById(R.id.layoutCoinNum);
        
        //初期値設定
        layoutCoinNum.removeAllViews();
        
		
		// 画像をセット
		ImageView coinnum = new ImageView(this);
        coinnum.setImageResource(R.drawable.menucoinstr);
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5 the label is
        // (int)156.5 = 156 px wide and (int)51.5 = 51 px high.
        layoutCoinNum.addView(coinnum, new LinearLayout.LayoutParams(
      		  (int) (104*scale+0.5f),(int)(34*scale+0.5f)));		
		
		//デイリー処理(デイリーならAlertの表示も)
		SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE) ;
        CoinSingleton instance = CoinSingleton.getInstance();
		// The toast is built only when addDaily returns true; the same preferences and the Daily
		// string are passed to getDaily for the amount shown.
		if(instance.addDaily(preferences,getString(R.string.Daily))){

			//言語取得
			String lang = preferences.getString("language",null);
	        
	        // もらったコイン数の表示
			String title;
			String str ;
	        // The format receives the title first and the daily amount second; the two branches
	        // differ only in the title string.
	        String format = getString(R.string.StrGetAlertBase);
			if(lang.compareTo(Locale.JAPAN.getLanguage())==0){
		        title = getString(R.string.StrGetAlertLaunch_jp);
		        str = String.format(format,
			        	title,
			        	instance.getDaily(preferences, getString(R.string.Daily)));
			}else{
		        title = getString(R.string.StrGetAlertLaunch_en);
			    str = String.format(format,
			        	title,
			        	instance.getDaily(preferences, getString(R.string.Daily)));
			}
			
	        Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
	        toast.setGravity(Gravity.CENTER, 0, 0);
	        toast.show();
		}
				
		// コインの数設定		
		int num = instance.getCoinNum(preferences);
		

		
        //購入ボタンの表示非表示
		UIButton btnBuyCoins = (UIButton)findViewById(R.id.btnBuyCoins);
        // The buy button is shown only when the count is zero or below, and GONE frees its space
        // in the layout.
        if(num>0){			
            btnBuyCoins.setVisibility(View.GONE);
        }else{
            btnBuyCoins.setVisibility(View.VISIBLE);
        }
     
		// Each character becomes one digit image of 24x34 dp; for example 305 gives the images for
		// 3, 0 and 5 in that order.
		String numstr = String.valueOf(num);
		for (int i = 0; i < numstr.length(); i++) {
			final char c = numstr.charAt(i);
			ImageView coinnum1 = new ImageView(this);
			coinnum1.setImageResource(numstrArray[c - '0']);
	        layoutCoinNum.addView(coinnum1, new LinearLayout.LayoutParams(
	     		  (int) (24*scale+0.5f),(int)(34*scale+0.5f)));
		}
	}
	
	@Override
	public void onClick(View view) {

		// Every button set up in settingButton carries a btnTag, which this cast turns back into
		// the enum; the default branch only logs.
		switch ((btnTag) view.getTag()) {
		case btnSyroNor:
			Log.d("hoge", "btnSyroNor");
	        Intent intent1 = new Intent(this, Whatstouchlive.class) ;
	        intent1.setAction(Intent.ACTION_VIEW);
	        startActivity(intent1);
	
			break;
		case btnCoin:
			Log.d("hoge", "btnCoin");
	        Intent intent2 = new Intent(this, Whatscoin.class) ;
	        intent2.setAction(Intent.ACTION_VIEW);
	        startActivity(intent2);
	
			break;
		case btnShop:
			Log.d("hoge", "btnShop");
            // URLをViewに渡す
            Uri uri = Uri.parse(str_url_shop);
            Intent intent3 = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent3);        
	        
			break;
		case btnOption:
			Log.d("hoge", "btnOption");
	        Intent intent4 = new Intent(this, Option.class) ;
	        intent4.setAction(Intent.ACTION_VIEW);
	        startActivity(intent4);
	        
			break;
		case btnGetGame:
			Log.d("hoge", "btnGetGame");
            // URLをViewに渡す
            Uri uri1 = Uri.parse(str_url_othergame);
            Intent intent5 = new Intent(Intent.ACTION_VIEW, uri1);
            startActivity(intent5);
	        
			break;
		case btnBuyCoins:
			Log.d("hoge", "btnOtherGame");
	        Intent intent6 = new Intent(this, Buycoin.class) ;
	        //遷移前情報の設定
			intent6.putExtra( "mode", "TOP");
	        intent6.setAction(Intent.ACTION_VIEW);
	        startActivity(intent6);
	        
			break;
		case btnPlay:
			Log.d("hoge", "btnPlay");
	        Intent intent7 = new Intent(this, Gamemenu.class) ;
	        intent7.setAction(Intent.ACTION_VIEW);
	        startActivity(intent7);
	        
			break;

		default:
			Log.d("hoge", "default");

		}
		

		
	}
}
