/*
 * Shows an information screen with a close button and a button that opens a website. Unlike
 * Whatscoin, the layout is set once in onCreate. onResume chooses the image, the site-button label
 * and str_url from the "language" preference, and onClick opens whichever URL the last onResume
 * chose.
 */
package jp.SyroNor.BeeBee8;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.Locale;

import jp.selsaza.ui.UIButton;

public class Whatstouchlive extends Activity implements View.OnClickListener {
	private enum btnTag {
		btnOption, btnHpJump,
	};
	private float scale = 1;
	private String str_url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		/**** 音量調整コントロールをメディア用に切り替え  ****/
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.whatstouchlive);

		scale = getBaseContext().getResources().getDisplayMetrics().density;

		UIButton btnView = (UIButton)this.findViewById(R.id.btnOption);
		btnView.scale *= scale;
		btnView.setOnClickListener(this);
		btnView.setTag(btnTag.btnOption);

		btnView = (UIButton)this.findViewById(R.id.btnHpJump);
		// The extra 0.9 makes this button 10% smaller than the option button; at density 2.0 its
		// scale is multiplied by 1.8.
		btnView.scale *=  scale * 0.9;
		btnView.setOnClickListener(this);
		btnView.setTag(btnTag.btnHpJump);
	}

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences cPrefSetting;
		cPrefSetting = getSharedPreferences("setting", MODE_PRIVATE);
		String strTemp = cPrefSetting.getString("language", null);

		ImageView imgview = (ImageView)this.findViewById(R.id.imageView1);
		UIButton btnview = (UIButton)this.findViewById(R.id.btnHpJump);
		// "ja" selects the Japanese image, label and site URL; any other stored value selects
		// English.
		if (strTemp.compareTo(Locale.JAPAN.getLanguage())==0) {
			imgview.setBackgroundResource(R.drawable.syronor_jp);
			btnview.mainText = getString(R.string.StrGoSite_jp);
			str_url = getString(R.string.UrlSyroNor_jp);
		} else {
			imgview.setBackgroundResource(R.drawable.syronor_en);
			btnview.mainText = getString(R.string.StrGoSite_en);
			str_url = getString(R.string.UrlSyroNor_en);
		}
	}

	public void onClick(View v) {
		switch ((btnTag) v.getTag()) {
		case btnOption:
			Log.d("hoge", "btnOption");
			finish();
			break;
		case btnHpJump:
			Log.d("hoge", "btnHpJump");
			// str_url is set in onResume, which always runs before the screen can take a click.
			Uri uri = Uri.parse(str_url);
			// An implicit VIEW intent lets the system pick an app that can open the URL, such as a
			// browser.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		default:
			Log.d("hoge", "default");
			break;
		}
	}
}
