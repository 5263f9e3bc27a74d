/*
 * Shows a coin help screen with two buttons: one closes the activity, the other opens Buycoin with
 * a "mode" extra of "COIN". The layout is set in onStart and swapped for a dummy layout in onStop,
 * so the views are rebuilt each time the screen becomes visible. onResume then picks the help
 * image and the buy-button label from the "language" preference. Each button's tag holds a btnTag
 * value that onClick switches on.
 */
package jp.SyroNor.BeeBee8;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.Locale;

import jp.selsaza.ui.UIButton;

public class Whatscoin extends Activity implements View.OnClickListener {
	private enum btnTag {
		btnOption, btnBuyCoin,
	};

	private float scale = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("Whatscoin", "onCreate");


		/**** 音量調整コントロールをメディア用に切り替え  ****/
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		super.onCreate(savedInstanceState);

		// Screen density, for example 2.0 on an xhdpi screen, multiplied into each button's scale
		// in onStart.
		scale = getBaseContext().getResources().getDisplayMetrics().density;
	}

	@Override
	public void onStart() {
		Log.d("Whatscoin", "onStart");

		super.onStart();

		setContentView(R.layout.whatscoin);
		UIButton button = (UIButton)this.findViewById(R.id.btnOption);
		// setContentView inflates new views on each onStart, so the density multiplies a fresh
		// button's scale rather than compounding on the old one.
		button.scale *= scale;
		button.setOnClickListener(this);
		button.setTag(btnTag.btnOption);

		button = (UIButton)this.findViewById(R.id.btnBuyCoin);
		button.scale *= scale;
		button.setOnClickListener(this);
		button.setTag(btnTag.btnBuyCoin);


	}

	@Override
	public void onResume() {
		Log.d("Whatscoin", "onResume");

		super.onResume();

		SharedPreferences cPrefSetting;
		cPrefSetting = getSharedPreferences("setting", MODE_PRIVATE);
		String strTemp = cPrefSetting.getString("language", null);

		ImageView imgview = (ImageView)this.findViewById(R.id.imageView1);
		UIButton btnbuycoin = (UIButton)this.findViewById(R.id.btnBuyCoin);
		// Runs after onStart, so the views found here belong to the current layout. "ja" selects
		// the Japanese image and label; anything else selects English.
		if (strTemp.compareTo(Locale.JAPAN.getLanguage())==0) {
			imgview.setBackgroundResource(R.drawable.menucoinhelp_jp);
			btnbuycoin.mainText = getString(R.string.StrBuyCoin_jp);
		} else {
			imgview.setBackgroundResource(R.drawable.menucoinhelp_en);
			btnbuycoin.mainText = getString(R.string.StrBuyCoin_en);
		}
	}

	@Override
	public void onStop() {
		Log.d("Whatscoin", "onStop");

		super.onStop();

		// The dummy layout replaces this screen's views while it is hidden; onStart rebuilds them.
		setContentView(R.layout.dummy);
	}

	public void onClick(View v) {
		// Both clickable buttons were tagged in onStart, so the cast always finds a btnTag.
		switch ((btnTag) v.getTag()) {
			case btnOption:
				Log.d("Whatscoin", "btnOption");
				finish();
				break;
			case btnBuyCoin:
				Log.d("Whatscoin", "btnBuyCoin");
				Intent intent = new Intent(this, Buycoin.class);
				intent.putExtra ("mode", "COIN");
				// The explicit Buycoin class decides the target; the action only travels with the
				// intent.
				intent.setAction(Intent.ACTION_VIEW);
				startActivity(intent);
				break;
			default:
				Log.d("Whatscoin", "default");
				break;
		}
	}
}
