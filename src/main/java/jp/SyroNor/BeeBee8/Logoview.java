/*
 * Shows the logo layout for two seconds, then opens Cmview and closes itself. Before the timer
 * starts, onCreate seeds default values into the "setting" preferences and fifty ranking entries
 * into "rankinng". Each default is written only when its key is missing, so values changed later
 * on other screens survive restarts. A one-shot Timer thread posts an empty message to handler_,
 * which moves the work onto the UI thread for the screen change; onDestroy cancels the timer so a
 * screen already left never opens Cmview.
 */
package jp.SyroNor.BeeBee8;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Logoview extends Activity {
	private Timer mTimer=new Timer();
	
	/**
	 * The Handler is created with the activity on the main thread, so the message from the timer
	 * thread is handled there; any message, whatever its what value, starts Cmview and then
	 * finishes this screen.
	 */
	private Handler handler_ = new Handler(){
    	@Override
    	public void handleMessage(Message msg){//各メッセージの分岐処理
    		Log.d("DEBUG","handleMessage");
    		//次の画面へ
    		Intent intent1 = new Intent(Logoview.this, Cmview.class) ;
    		intent1.setAction(Intent.ACTION_VIEW);
    		startActivity(intent1);
    		Logoview.this.finish();
    	}
    };
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // ボリューム設定
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
        setContentView(R.layout.logoview);
        
        //プリファレンス設定
        prefrenceSetting("Name", "Player");
        prefrenceSetting("Volume", "100");
        //言語処理
        if (getResources().getConfiguration().locale.getLanguage()
				.compareTo(Locale.JAPAN.getLanguage())==0){
	        // Stored only when no language exists yet, so a choice saved later in Option is kept;
	        // any device language other than Japanese falls back to English.
	        prefrenceSetting("language", Locale.JAPAN.getLanguage());
        }else{
	        prefrenceSetting("language", Locale.ENGLISH.getLanguage());	     
        }
        prefrenceSetting("RangingAdd", "0");
        prefrenceSetting("TwitterToken", "");
        prefrenceSetting("TwitterTokenSecret", "");
        
        //コインの設定
        prefrenceSetting("CoinNum", getString(R.string.StartCoin));
        // makeDaily runs on every launch, but its result is kept only on the first one, when
        // DailyTime is still missing.
        CoinSingleton instance = CoinSingleton.getInstance();
        String str_num = instance.makeDaily();
        prefrenceSetting("DailyTime", str_num);
        
        
        prefrenceRanking();
        // One-shot task that fires 2000 ms later on the Timer's own thread.
        mTimer.schedule(new TimerTask() {
            public void run() {
            	Log.d("DEBUG","timer");
            	handler_.sendEmptyMessage(0);
            }
        }, 2000);	//ロゴを2秒表示
    }

    @Override
    public void onDestroy() {
        // 画面を離れたらタイマーも止める (離れた後に次の画面を開かない)
        mTimer.cancel();
        super.onDestroy();
    }
    
    /**
     * 設定を反映する(無い場合のみ)
     */
    private void prefrenceSetting(String key,String value){
    	//プラファレンス取得
		SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE) ;
		// null means the key is absent; a stored empty string counts as present, so existing
		// values, even empty ones, are never overwritten.
		String str = preferences.getString(key,null) ;
		if(str==null){
			SharedPreferences.Editor e = preferences.edit() ;
			e.putString(key, value);
			e.commit();
		}
    }
    /**
     * ランキングのプラファレンス(無い場合のみ初期化)
     */
    private void prefrenceRanking(){
    	//プラファレンス取得
		SharedPreferences preferences = getSharedPreferences("rankinng", MODE_PRIVATE) ;
		// Only rank0 is checked: if it exists, rank1 to rank49 are left as they are.
		String str = preferences.getString("rank0",null) ;
		if(str==null){
			SharedPreferences.Editor e = preferences.edit() ;
			for(int i=0;i<50;i++){
				int point= -1;
				// Each entry is a name, a newline, then the score; -1 marks an empty slot, which
				// Option.setRanking shows as 0pt.
				e.putString("rank" + i, "Plyaer\n" + point);
				
			}
			e.commit();
		}
    }
}
