/*
 * Game screen: onCreate builds a full-screen layout around a GameBee view, and the activity also
 * acts as the GL renderer. When the screen is off or a game already exists, onCreate instead
 * returns RESULT_OK and finishes. onSurfaceCreated initializes the game. Each onDrawFrame charges
 * one coin once the game reports Initialized, advances the game, and on game end hands off to
 * Rankingview with the score. Renderer callbacks pass UI work to mHandler, which was made on the
 * main thread. The exit button and the back key open a confirm dialog that pauses the game: OK
 * quits, Cancel resumes. onStop always finishes, so leaving the screen ends the play.
 */
package jp.SyroNor.BeeBee8;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.selsaza.ui.UIButton;

public class Gameview extends Activity implements GLSurfaceView.Renderer, View.OnClickListener,
		DialogInterface.OnClickListener {
	private GameBee mGameBee;
	boolean mGameEnded;
	boolean isDebugMode;
	FrameLayout mFrameLayout;
	/**
	 * Static, so it is shared by every instance. It is cleared only in onCreate's game-setup
	 * branch and set once the coin charge has been posted, so each play is charged once.
	 */
	static boolean CoinPaid;
	Handler mHandler;
	
	/**
	 * Tests FLAG_DEBUGGABLE on this app's own ApplicationInfo and returns false if the package
	 * lookup fails. The result only decides whether verbose logging runs.
	 */
	public static boolean isDebuggable(Context context){
        boolean ret = false;
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
 
        try {
              appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
              return ret;
        }
 
        ret = ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE);
        return ret;
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDebugMode = isDebuggable(this);
        if(isDebugMode){
            Log.v("Gameview","onCreate");
        }
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // The game is set up only while the screen is on and no GameBee exists yet.
        if(pm.isScreenOn() && mGameBee == null){
            //ボリューム操作の設定
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            CoinPaid = false;
            
            // Turn off the window's title bar 
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        
            // this is fullscreen window 
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
            setContentView(R.layout.gameview);
            mFrameLayout = (FrameLayout)findViewById(R.id.layoutGame);
            if(isDebugMode){
            	Log.v("Gameview","Foreground");
            }
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display d = windowManager.getDefaultDisplay();
            int h = d.getHeight();
            // Gives a 4:3 play area as tall as the display; a height of 720 gives a width of 960.
            int w = h * 1024 / 768;
            if(isDebugMode){
                Log.v("Gameview",String.format("MemoryClass %d",activityManager.getMemoryClass()));
            }
            // Devices reporting a memory class of 32 MB or more pass true as GameBee's last
            // argument; others pass false.
            if(activityManager.getMemoryClass() >= 32){
            	mGameBee = new GameBee(this, d.getWidth(), d.getHeight(), w, h, true);
            }else{
            	mGameBee = new GameBee(this, d.getWidth(), d.getHeight(), w, h, false);
            }
            mGameEnded = false;
            // Index 0 puts the game view first in the FrameLayout, so it is drawn behind the exit
            // button.
            mFrameLayout.addView(mGameBee, 0);
            //ユーザ名
            Intent intent = getIntent();
            mGameBee.UserName = intent.getStringExtra("user_name");
            if ( mGameBee.UserName == null ) 
            {
            	mGameBee.UserName = "Player";
            }
            //ハイスコア
            mGameBee.HighScore = intent.getIntExtra("high_score", 0);
            //サウンドボリューム
            mGameBee.SoundVolume = intent.getIntExtra("sound_volume", 50);
            //テキスト表示言語
            String str = intent.getStringExtra("language");
            String str_jp = Locale.JAPAN.getLanguage();
            // Language 1 means any non-Japanese code. Japanese, or no language extra at all, gives
            // 0.
            if ( str != null && !str.equals(str_jp)) {
                mGameBee.Language = 1;
            } else {
                mGameBee.Language = 0;
            }
            
            UIButton btn = (UIButton)findViewById(R.id.btnExitGame);
            btn.setOnClickListener(this);
            Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.game_exit);
            Bitmap imgon = BitmapFactory.decodeResource(getResources(), R.drawable.game_exit_on);
            // A StateListDrawable uses the first state set that matches. The pressed image must
            // come before the empty set, which matches every state; in the other order the pressed
            // image would never show.
            StateListDrawable drawables = new StateListDrawable();
            drawables.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(imgon));
            drawables.addState(new int[]{}, new BitmapDrawable(img));
            btn.setBackgroundDrawable(drawables);
            // 外観サイズ
            FrameLayout.LayoutParams lparam = new FrameLayout.LayoutParams(h * 80 / 320, h * 40 / 320);
            // 配置位置
            lparam.gravity = Gravity.TOP;
            // The margin lines the button up with the left edge of the centred 4:3 area: a
            // 1280-wide display with w=960 gives 160.
            lparam.leftMargin = (d.getWidth() - w) / 2;
            btn.setLayoutParams(lparam);
            
        }else{
        	if(isDebugMode){
        		Log.v("Gameview","Background");
        	}
        	Intent intent = getIntent();
        	setResult(RESULT_OK, intent);
        	finish();
        }
        // Made in both branches and tied to the main thread, so runnables posted from renderer
        // callbacks run there.
        mHandler = new Handler();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        if(isDebugMode){
        	Log.v("Gameview","onResume");
        }
        if ( mGameBee != null ) { 
        	mGameBee.Resume();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if(isDebugMode){
            Log.v("Gameview","onPause");
        }
        if ( mGameBee != null ) { 
        	mGameBee.Pause();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        if(isDebugMode){
            Log.v("Gameview","onStop");
        }
        // Any stop ends the activity with RESULT_OK, so a game is never resumed after the screen
        // is left.
        Intent intent = getIntent();
        setResult(RESULT_OK, intent);
        finish();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(isDebugMode){
            Log.v("Gameview","onDestroy");
        }
        // Setting mGameBee to null makes every later callback skip the game.
        if ( mGameBee != null ) {
        	mGameBee.Quit();
            mFrameLayout.removeView(mGameBee);
        	mGameBee = null;
        }
    }
    
	@Override
	public void onDrawFrame(GL10 gl) {
		if ( mGameBee != null ) {
			
			// ゲームが初期化されたタイミングで、コインを使う
			if ( CoinPaid == false && mGameBee.Initialized ) {
		        if( isDebugMode )
		        {
		            Log.v("Gameview","Coin");
		        }
				//UI Thread
				mHandler.post( 
						new Runnable(){
							public void run() {
								//コイン使用
								CoinSingleton coin = CoinSingleton.getInstance();
								SharedPreferences pref = getSharedPreferences( "setting", MODE_PRIVATE ); //設定取得
								coin.PlayGame(pref, getString(R.string.PlayGame));
							}
						}
				);
				CoinPaid = true;
			}
			
			try {
				mGameBee.Update(gl);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// mGameEnded lets only one end-of-game runnable be posted, even though frames keep
			// coming until it runs.
			if ( mGameBee.IsGameEnd() && mGameEnded == false ) {
				mGameEnded = true;
				mHandler.post( 
						new Runnable(){
							public void run() {
								// The score is read before Quit, and Rankingview receives it as a
								// string with mode "true".
								int score = mGameBee.GetGameScore();
								mGameBee.Quit();
								mGameBee.destroyDrawingCache();
								mFrameLayout.removeView(mGameBee);
								mGameBee = null;
								Intent intent = new Intent(Gameview.this, Rankingview.class);
								intent.putExtra("mode", "true");
								intent.putExtra("point", "" + score);
								intent.setAction(Intent.ACTION_VIEW);
								startActivity(intent);
					            if(isDebugMode){
					                Log.v("Gameview","finish(Game End)");
					            }
								finish();
							}
						}
				);
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
        if(isDebugMode){
            Log.v("Gameview","onSurfaceChanged");
        }
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if(isDebugMode){
            Log.v("Gameview","onSurfaceCreated");
        }
		if ( mGameBee != null ) {
	        if(isDebugMode){
	            Log.v("Gameview","Game Initialize");
	        }
			// Runs on every surface creation while a game exists.
			mGameBee.Initialize(gl);
		}
	}
	
	void ShowAlertDialog(){
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		String s;
		// With the game already released, language 0 is used, as for a null language in onCreate.
		if(mGameBee == null || mGameBee.Language == 0){
			s = getString(R.string.StrGameExitAlert_jp);
		}else{			
			s = getString(R.string.StrGameExitAlert_en);
		}
		ad.setMessage(s);
		ad.setPositiveButton("OK", this);
		ad.setNegativeButton("Cancel", this);
		ad.setCancelable(false);
		ad.show();
		// Paused while the dialog is open. The dialog cannot be cancelled, so the player must
		// choose OK, which quits, or Cancel, which resumes.
		if ( mGameBee != null ) { 
			mGameBee.Pause();
		}
	}
	
	@Override
    public void onClick(View v) {
		ShowAlertDialog();
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
        if(isDebugMode){
            Log.v("Gameview",String.format("Dialog %d",which));
        }
        // OK releases the game, returns RESULT_OK and finishes. Any other button resumes a game
        // that still exists.
        if ( which == DialogInterface.BUTTON_POSITIVE ) {
        	if ( mGameBee != null ) {
	        	mGameBee.Quit();
	            mFrameLayout.removeView(mGameBee);
	        	mGameBee = null;
        	}
            Intent intent = getIntent();
            setResult(RESULT_OK, intent);
            if(isDebugMode){
                Log.v("Gameview","finish(Game Cancel)");
            }
            finish();
        }else{
        	if ( mGameBee != null ) { 
        		mGameBee.Resume();
        	}
        }
	}
	
	//ハードキー関連
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
		boolean result = true;
		
		switch(keyCode){
		
		case KeyEvent.KEYCODE_BACK:

			// The back key opens the exit confirmation; every other key goes to the default
			// handling.
			ShowAlertDialog();
			result = false;

			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		
		return result;
	}
}
