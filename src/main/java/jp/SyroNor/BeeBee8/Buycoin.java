/*
 * Shows the coin shop screen: the current coin count drawn as digit images, a looping bubble
 * animation, a back button, a link to other games, and two buttons that buy coin packs through
 * Google Play in-app billing. onCreate wires the buttons, starts the animation thread and sets up
 * IabHelper; the setup callback then queries the inventory and consumes any pack that is still
 * owned. A buy button starts the purchase flow. Google Play's answer returns through
 * onActivityResult to the helper, which calls mPurchaseFinishedListener to add coins via
 * CoinSingleton, consume the purchase and redraw the count. onResume chooses Japanese or English
 * text from the saved language setting, and onDestroy stops the thread and disposes the helper.
 */
package jp.SyroNor.BeeBee8;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;

import java.util.Locale;

import jp.selsaza.ui.UIButton;

/**
 * Besides handling clicks, the activity is the Runnable for its own animation thread, whose loop
 * is run().
 */
public class Buycoin extends Activity  implements View.OnClickListener , Runnable {
	/**
	 * Each value is set as the tag of one button in onCreate, so onClick can switch on the tag to
	 * tell which button was pressed.
	 */
	private enum btnTag {
		btnOption,
		btnOtherGame,
		btnBuyType1,
		btnBuyType2
	};
	
	// GooglePlayでの支払い処理用
    IabHelper mHelper; // Google Play Billing Helper object
    
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null while no shop screen
	 * exists.
	 */
	private static Buycoin instance = null;
	public ImageView imageView5;
	
	/**
	 * Index i holds the image for digit i; setCoinNum indexes this array with a character minus
	 * '0'.
	 */
	private int[] numstrArray = {
			R.drawable.coin_number0,
			R.drawable.coin_number1,
			R.drawable.coin_number2,
			R.drawable.coin_number3,
			R.drawable.coin_number4,
			R.drawable.coin_number5,
			R.drawable.coin_number6,
			R.drawable.coin_number7,
			R.drawable.coin_number8,
			R.drawable.coin_number9,
	};

	/**
	 * The frames rise 01 to 04 and fall back through 03 and 02, so the cycle plays forward and
	 * back without a jump.
	 */
	private int[] animeArray = {
			R.drawable.snot_bubble_01,
			R.drawable.snot_bubble_02,
			R.drawable.snot_bubble_03,
			R.drawable.snot_bubble_04,
			R.drawable.snot_bubble_03,
			R.drawable.snot_bubble_02,
	};
	/**
	 * Screen density from onCreate, used to turn dp sizes into pixels.
	 */
	private float scale = 1;
	private Thread thread = null;
	/**
	 * Volatile because onDestroy writes it on the UI thread while the animation thread reads it.
	 */
	private volatile boolean done = false;
	private int pata_id = 0;

	// 他のゲームの説明画面のURL
	private String str_url_othergame;

	public static final String CONST_BASE64_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	public Buycoin(){
		super();
	}
	public static Buycoin getInstance(){
		return instance;
	}

	/**
	 * Created with the activity on the main thread, so runnables posted from the animation thread
	 * run where views may be changed.
	 */
	private final Handler hdlr = new Handler();

	// アニメーションを進めるスレッド
	public void run() {
		// Each pass posts one frame step, one per 200 ms, so the six frames take about 1.2 s per
		// cycle; an interrupt is swallowed and the loop goes on until done is set.
		while (done == false) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			// パターンを一つすすめる。
			hdlr.post(togglePata);
		}
	}
	
	  /**
	   * Runs on the UI thread; imageView5 is null after onDestroy, so steps posted late change
	   * nothing.
	   */
	  private final Runnable togglePata = new Runnable() {
	    public void run() {
			if(imageView5 != null){
		    	imageView5.setImageResource(animeArray[pata_id]);
		    	pata_id++;
		    	// After the sixth frame (index 5) the index wraps to 0.
		    	if (pata_id >= animeArray.length) {
		    		pata_id = 0;
		    	}
			}
	    }
	  };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (BuildConfig.DEBUG) {
			Log.d("Whatscoin", "onCreate");
		}
		super.onCreate(savedInstanceState);

		// this will enable the volume controls to adjust your game's media volume
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
		instance = this;

		setContentView(R.layout.buycoin);

	    mHelper = new IabHelper(this ,CONST_BASE64_KEY);

		// Intentで渡された値を取得する
		Intent intent = getIntent();
		// The caller's "mode" extra becomes the option button's label.
		String mode = (String)intent.getSerializableExtra("mode");

		
		imageView5 = (ImageView) findViewById(R.id.imageView5);

		// For example, a density of 2.0 doubles every button's scale below, before each button's
		// own factor.
		scale = getBaseContext().getResources().getDisplayMetrics().density;

		// オプションボタン
		UIButton btnOption = (UIButton)findViewById(R.id.btnOption);
		btnOption.mainText = mode;
		btnOption.scale *= scale;
		btnOption.setOnClickListener(this);
		btnOption.setTag(btnTag.btnOption);

		// 他のゲームボタン
		UIButton btnOtherGame = (UIButton)findViewById(R.id.btnOtherGame);
		// The other-games button is drawn at 0.8 times density and the buy buttons at 1.2 times.
		btnOtherGame.scale = (float) (btnOtherGame.scale * (scale*0.8));
		btnOtherGame.setOnClickListener(this);
		btnOtherGame.setTag(btnTag.btnOtherGame);

		// コイン販売1ボタン
		CoinSingleton coin = CoinSingleton.getInstance();
		// The pack size comes from a resource string passed through getBuyCoin1; the result must
		// parse as an integer, or parseInt throws and onCreate fails.
		String str_num = coin.getBuyCoin1(getString(R.string.NumBuyType1));
		int num = Integer.parseInt(str_num);
		UIButton btnBuyType1 = (UIButton)findViewById(R.id.btnBuyType1);
		btnBuyType1.scale = (float) (btnBuyType1.scale * (scale*1.2));
		btnBuyType1.mainText = "Buy "+num+" Coins";
		btnBuyType1.setOnClickListener(this);
		btnBuyType1.setTag(btnTag.btnBuyType1);

		// コイン販売2ボタン
		str_num = coin.getBuyCoin2(getString(R.string.NumBuyType2));
		num = Integer.parseInt(str_num);
		UIButton btnBuyType2 = (UIButton)findViewById(R.id.btnBuyType2);
		btnBuyType2.scale = (float) (btnBuyType2.scale * (scale*1.2));
		btnBuyType2.mainText = "Buy "+num+" Coins";
		btnBuyType2.setOnClickListener(this);
		btnBuyType2.setTag(btnTag.btnBuyType2);

		// アニメーション用スレッド
		thread = new Thread(this);
		// The thread runs from here until onDestroy sets done.
		thread.start();

		// GooglePlayでの支払い処理用の初期化
	    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	        public void onIabSetupFinished(IabResult result) {
	            // If setup fails, nothing further happens here and no inventory is queried.
	            if (result.isSuccess()) {
	            	// Have we been disposed of in the meantime? If so, quit.
	            	if (mHelper == null) return;

	            	// IAB is fully set up. Now, let's get an inventory of stuff we own in queryInventoryAsync
	            	mHelper.queryInventoryAsync(mInventoryListener);
	            }
	        }
	    });
	}

	@Override
	public void onResume(){
		super.onResume();

		// コイン数の表示を更新
		setCoinNum();
		
		// 設定の読み出し
		SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
        
        // 言語設定
        String str_lang = setting.getString("language", null);
        
        TextView textView1 = (TextView)findViewById(R.id.textView1);
    	UIButton btnOtherGame = (UIButton)findViewById(R.id.btnOtherGame);
        
        ImageView imageOtherGame = (ImageView)findViewById(R.id.imageOtherGame);
        
        // Locale.JAPAN.getLanguage() is "ja"; any other saved language takes the English branch.
        if (str_lang.compareTo(Locale.JAPAN.getLanguage()) == 0) {
        	// 日本語の場合
        	textView1.setText(R.string.strBuyCoinTitle_jp);
        	
        	btnOtherGame.mainText = getString(R.string.strBuyCoinOtherGame_jp);
        	
        	imageOtherGame.setImageResource(R.drawable.play_other_games_jp);
        	imageOtherGame.setVisibility(View.VISIBLE);
        	
        	str_url_othergame = getString(R.string.UrlTLGame_jp);
        } else {
        	// 英語の場合
        	textView1.setText(R.string.strBuyCoinTitle_en);
        	
        	btnOtherGame.mainText = getString(R.string.strBuyCoinOtherGame_en);
        	
        	imageOtherGame.setImageResource(R.drawable.play_other_games_en);
        	// The other-games image is shown only in the Japanese layout.
        	imageOtherGame.setVisibility(View.GONE);
        	
        	str_url_othergame = getString(R.string.UrlTLGame_en);
        }

	}

	@Override
	protected void onDestroy() {
		if (BuildConfig.DEBUG) {
			Log.d("GameMenu", "onDestroy");
		}
		// アニメーション用threadを終了
		done = true;
		try {
			Thread.sleep(300);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		try {
			// Any SecurityException or UnsupportedOperationException from stop is ignored so the
			// rest of the teardown still runs.
			thread.stop();
		} catch (SecurityException e) {
		} catch (UnsupportedOperationException e) {
		}

		imageView5 = null;

		// Nulling the helper after dispose makes any billing callback still pending return at its
		// mHelper null check.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}

		instance = null;

		super.onDestroy();
	}

	// コイン枚数の表示
	public void setCoinNum(){
		// 表示エリア
		LinearLayout layoutCoinNum = (LinearLayout)findViewById(R.id.layoutCoinNum);
		// Old digit views are removed first so each call draws the count only once.
		layoutCoinNum.removeAllViews();

		ImageView imageCoinNum = new ImageView(this);

		// コインのセーブデータから枚数を取得する
		SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
		CoinSingleton coin = CoinSingleton.getInstance();
		int num = coin.getCoinNum(setting);

		// 金額を数値にあった画像に差し替える
		int col = 0;
		String numstr = String.valueOf(num);
		// For 305 the text "305" gives digits 3, 0 and 5, each a 39 by 48 dp image; at density 2.0
		// that is (int)(78.5) by (int)(96.5), or 78 by 96 pixels.
		for (int i=0;i<numstr.length();i++) {
		    // A minus sign would give a negative index; addCoin stores counts only at zero or
		    // above.
		    col = numstr.charAt(i) - '0';
			ImageView coinnum = new ImageView(this);
			coinnum.setImageResource(numstrArray[col]);
			layoutCoinNum.addView(coinnum,new LinearLayout.LayoutParams((int)(39f*scale+0.5f),(int)(48f*scale+0.5f)));
		}
	}

	@Override
	public void onClick(View v) {
		btnTag tag = (btnTag)v.getTag();


		switch(tag) {
		case btnOption:
			if (BuildConfig.DEBUG) {
				Log.d("hoge", "btnOption");
			}
			// Finishing closes this screen and returns to the one below it.
			finish();
			break;
		case btnOtherGame:
			if (BuildConfig.DEBUG) {
				Log.d("hoge", "btnOtherGame");
			}
			Uri uri = Uri.parse(str_url_othergame);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		case btnBuyType1:
			if (BuildConfig.DEBUG) {
				Log.d("hoge", "btnBuyType1");
			}

			// コインタイプ1の購入
			onBuyButtonClicked(getString(R.string.IdBuyType1));
			break;
		case btnBuyType2:
			if (BuildConfig.DEBUG) {
				Log.d("hoge", "btnBuyType2");
			}

			// コインタイプ2の購入
			onBuyButtonClicked(getString(R.string.IdBuyType2));
			break;
		}
	}

	// 「購入」ボタンの関数
	public void onBuyButtonClicked(String itemId) {

		// The purchase flow starts only when the helper reports subscription support; otherwise
		// the click has no effect.
		if (mHelper.subscriptionsSupported()) {
			// 購入処理へ
			mHelper.launchPurchaseFlow(this, itemId, 10001, mPurchaseFinishedListener, null);
		}
	}

	// 商品一覧の取得
	IabHelper.QueryInventoryFinishedListener mInventoryListener =
			new IabHelper.QueryInventoryFinishedListener() {
				// Called once after setup; on failure no purchase is consumed.
				public void onQueryInventoryFinished(IabResult result,
						Inventory inventory) {
					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null) return;
					// Is it a failure?
					if (result.isFailure()) {
						return;
					}

					// 購入済みのリクエストをGooglePlayに投げる
					// 購入済みアイテム取得
		    		Purchase type1Purchase = inventory.getPurchase(getString(R.string.IdBuyType1));
		    		if (type1Purchase != null) {
		    			// Consuming an owned pack lets it be bought again; no coins are added on
		    			// this path.
		    			mHelper.consumeAsync(inventory.getPurchase(getString(R.string.IdBuyType1)), mConsumeFinishedListener);
		    		}

		    		Purchase type2Purchase = inventory.getPurchase(getString(R.string.IdBuyType2));
		    		if (type2Purchase != null) {
		    			mHelper.consumeAsync(inventory.getPurchase(getString(R.string.IdBuyType2)), mConsumeFinishedListener);
		    		}
				}
			};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
			new IabHelper.OnConsumeFinishedListener() {
		// Neither success nor failure triggers any action here.
		public void onConsumeFinished(Purchase purchase,
				IabResult result) {
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) return;

			// 消費完了後の処理は特になし
			if (result.isFailure()) {
			}
		}
	};

	// 購入の処理を実行します
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
			= new IabHelper.OnIabPurchaseFinishedListener() {
		// Coins are added before consumption starts, and the consume result does not change them.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) return;
			if (result.isFailure()) {
				return;
			}
			if (purchase == null) {
				return;
			}

			// リザルトからコインの購入情報取得
			SharedPreferences setting = getSharedPreferences("setting", MODE_PRIVATE);
			CoinSingleton coin = CoinSingleton.getInstance();
			// The SKU decides which pack size is added; any other SKU adds nothing but is still
			// consumed below.
			if (getString(R.string.IdBuyType1).equals(purchase.getSku())) {
				coin.addBuyCoin1(setting,getString(R.string.NumBuyType1));
			} else if (getString(R.string.IdBuyType2).equals(purchase.getSku())) {
				coin.addBuyCoin2(setting,getString(R.string.NumBuyType2));
			}

			// 処理の終わり
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);

			// コイン数の表示を更新
			setCoinNum();
		}
	};

	// onActivityResultイベントをフェッチ
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Once the helper has been disposed, the result is not passed to the helper or to super.
		if (mHelper != null) {
			// Pass on the activity result to the helper for handling
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
