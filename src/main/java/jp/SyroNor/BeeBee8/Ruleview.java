/*
 * Shows the rules screen. onCreate inflates the layout and wires its single close button, and
 * onResume picks the Japanese or English help image and title from the stored language each time
 * the screen comes forward.
 */
package jp.SyroNor.BeeBee8;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import jp.selsaza.ui.UIButton;

public class Ruleview extends Activity implements View.OnClickListener {
	private float scale = 1.f;

	private enum btnTag {
		btnOption,
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		////    lay-out の設定を行う 	  ////////////////////////////////////////////////////////
		this.setContentView(R.layout.ruleview);
		{	// リソースの取得
			Resources resource = getBaseContext().getResources();
		    
	    	scale = resource.getDisplayMetrics().density;
	    	
		}

		{
			UIButton button = (UIButton) findViewById(R.id.btnOption);
			// The density is applied once per inflation, since onCreate inflates fresh views.
			button.scale *= scale;
			button.setOnClickListener(this);			// タッチイベントを取る
			button.setTag(btnTag.btnOption);				// キーを設定しておく
		}

    }
    @Override
    public void onResume() {
        super.onResume();

		final SharedPreferences sharedPreferences = this.getSharedPreferences("setting", MODE_PRIVATE);
		String language = sharedPreferences.getString("language", null);

		ImageView gamehelp_en = (ImageView) findViewById(R.id.gamehelp_en);
		TextView textView1 = (TextView) findViewById(R.id.textView1);
		
		// The language must be stored; any value other than Japan's language code selects the
		// English image and title.
		if( language.compareTo( Locale.JAPAN.getLanguage()) == 0 ){
			gamehelp_en.setBackgroundResource(R.drawable.gamehelp_jp );
			textView1.setText(this.getString(R.string.StrRuleTitle_jp));
		}else{
			gamehelp_en.setBackgroundResource(R.drawable.gamehelp_en );
			textView1.setText(this.getString(R.string.StrRuleTitle_en));
		}
    }	
   
    @Override
    public void onClick(View v) {
    	// The button's tag is the only key checked, and it closes the screen.
    	switch( (btnTag)v.getTag() ) {
    	    case btnOption:
    			Log.d("hoge", "btnOption");
    			this.finish();
    	        break;
    	    default:
    			Log.d("hoge", "default");
    	        break;
    	}
    }

}
