/*
 * Shows the game layout, then 100 ms later opens Rankingview in "true" mode with a random score
 * and finishes. The timer thread only sends an empty message; the handler, created with this
 * activity, does the work. onDestroy cancels the timer so that no timer thread is left running.
 */
package jp.SyroNor.BeeBee8;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Gameviewdummy extends Activity {
	
	private Timer    mTimer  = new Timer();              // 内部タイマー
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gameview);
        mTimer.schedule(new TimerTask() {
		public void run() {
				Log.d("DEBUG","timer");
				handler_.sendEmptyMessage(0);
		    }
		}, 100);
    }

    @Override
    public void onDestroy() {
        // 画面を離れたらタイマーも止める (スレッドを残さない)
        mTimer.cancel();
        super.onDestroy();
    }
    
    //タイマーイベント
    private Handler handler_ = new Handler() {
    	public void handleMessage(Message msg) {
			Log.d("DEBUG","handleMessage");
			Random rnd = new Random();
			// nextInt(1000) gives 0 to 999, so the score is a multiple of 100 from 0 to 99900; for
			// example, 437 gives 43700.
			final int result = rnd.nextInt(1000) * 100;
            Log.d("DEBUG","Point =" + result);
            Intent intent = new Intent(Gameviewdummy.this, Rankingview.class);
            intent.putExtra("mode", "true");
            intent.putExtra("point", "" + result);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
            finish();
		}
    };
}
