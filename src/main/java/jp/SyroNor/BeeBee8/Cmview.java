/*
 * Splash screen that shows the cmview layout, then after 2 seconds opens Mainmenu and finishes
 * itself. The Timer fires on its own thread and sends a message to a Handler, so the next activity
 * starts on the main thread. onDestroy cancels the timer so leaving early never opens the menu.
 */
package jp.SyroNor.BeeBee8;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class Cmview extends Activity {
	private Timer mTimer = new Timer();
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// this will enable the volume controls to adjust your game's media volume
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
		setContentView(R.layout.cmview);

		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (BuildConfig.DEBUG) {
					Log.d("DEBUG", "timer");
				}
				// The timer thread only sends a message; the Handler does the screen change.
				handler_.sendEmptyMessage(0);
			}
		}, 2000);
	}
	
	private Handler handler_ = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (BuildConfig.DEBUG) {
				Log.d("DEBUG", "handleMessage");
			}
			Intent intent = new Intent(Cmview.this, Mainmenu.class);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
            finish();
		};
	};

	@Override
	public void onDestroy() {
		// 画面を離れたらタイマーも止める (離れた後に次の画面を開かない)
		mTimer.cancel();
		super.onDestroy();
	}
}
