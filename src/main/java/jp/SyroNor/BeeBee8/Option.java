/*
 * Runs the settings screen. onStart inflates the layout, wires four tagged buttons, shows the app
 * version and the top ranking score, and loads the name, volume and language from the "setting"
 * preferences into their views. onPause reads those three views and writes them back, so edits are
 * saved whenever the screen is left. The buttons close the screen, open Buycoin, log in or out of
 * Twitter depending on the stored tokens, and toggle a help panel. MyFilter caps the name at 16
 * when each ASCII character counts as one and any other as two. onStop swaps in a dummy layout, so
 * onStart rebuilds everything.
 */
package jp.SyroNor.BeeBee8;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import jp.selsaza.ui.UIButton;

public class Option extends Activity implements View.OnClickListener{
	//プラファレンス
	SharedPreferences sharedPreferences;			//設定ようのやつ
	
	//列挙子定義
	private enum btnTag{
		btnOption,
		btnBuyCoin,
		btnTwitter,
		btnInfo
	};
	
	
	/**
	 * Tracks whether relativeLayout1 is shown; visivleInfo flips the flag and the view's
	 * visibility together.
	 */
	private boolean		infomode	= false;	//簡易ヘルプモード
	private float scale =1;//画面の拡大率
    /**
     * One filter array, shared by every view that setName sets up.
     */
    private InputFilter[] filters = new InputFilter[]{ new MyFilter() } ;
  
	@Override
    public void onCreate(Bundle savedInstanceState) {
		Log.d("Option","onCreate");
        super.onCreate(savedInstanceState);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
  
        scale = getBaseContext().getResources().getDisplayMetrics().density;
  		// The same "setting" file that Logoview seeds, fetched once and reused by the load, save
  		// and logout code.
  		sharedPreferences	= getSharedPreferences("setting", MODE_PRIVATE) ;

        
        
    }
    
	@Override
    public void onStart() {
		Log.d("Option","onStart");
        super.onStart();
		// Keeps the soft keyboard hidden on entry, so the name field does not open it by itself.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // Inflated here rather than in onCreate because onStop replaces the layout with a dummy.
        setContentView(R.layout.optionview);

		UIButton btnOption		= (UIButton)findViewById(R.id.btnOption);
		btnOption.scale *= scale;
        btnOption.setOnClickListener( this );
        btnOption.setTag(btnTag.btnOption);
        
		UIButton btnBuyCoin		= (UIButton)findViewById(R.id.btnBuyCoin);
		btnBuyCoin.scale *= scale;
		btnBuyCoin.setOnClickListener( this );
		btnBuyCoin.setTag(btnTag.btnBuyCoin);
        
        
		UIButton btnTwitter		= (UIButton)findViewById(R.id.btnTwitter);
		btnTwitter.scale *= scale;
		btnTwitter.setOnClickListener( this );
		btnTwitter.setTag(btnTag.btnTwitter);
        
		
		UIButton btnInfo		= (UIButton)findViewById(R.id.btnInfo);
		btnInfo.scale *= scale;
		btnInfo.setOnClickListener( this );
		btnInfo.setTag(btnTag.btnInfo);
        
        
        //バージョンの表示
        setVersion();
        
        //ランキング設定
        setRanking();
    
        //名前設定
        setName();
        
        //シークバー
        setSeekBar();
        
        //言語設定
        setLanguage();
    }
   
	@Override
	public void onPause() {
	    Log.d("Option","onPause");
	    
        // These lookups work because onPause runs before onStop swaps in the dummy layout.
        EditText editName = (EditText)findViewById(R.id.editName);
        SeekBar  seekVolume = (SeekBar)findViewById(R.id.seekVolume);
        RadioGroup  radioLanguage = (RadioGroup)findViewById(R.id.radioLanguage);
        
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Name", editName.getText() + "");
        // Progress is stored as a decimal string, for example 75 becomes "75", which setSeekBar
        // parses back with Integer.parseInt.
        editor.putString("Volume" , seekVolume.getProgress() + "");
        // Any state other than Japanese checked, including no selection, is saved as English.
        if(radioLanguage.getCheckedRadioButtonId()==R.id.Japanese){
            editor.putString("language", Locale.JAPAN.getLanguage());	     

        }else{
            editor.putString("language", Locale.ENGLISH.getLanguage());	     
        }
        // commit writes synchronously, so the values are stored before the screen is left.
        editor.commit();
        
	    super.onPause();
	}
    @Override
    public void onStop() {
    	Log.d("Option","onStop");
    	super.onStop();
    	
    	setContentView(R.layout.dummy);//画面の無効化
    	
    }
	
    /**
     * バージョンの表示
     */
    private void setVersion() {
        // バージョン番号
        TextView versionTv = (TextView) findViewById(R.id.version);
        PackageManager pm = getBaseContext().getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(
                    getBaseContext().getPackageName(), 0);
            // If the package lookup fails, the exception is swallowed and the TextView keeps its
            // layout text.
            String versionName = packageInfo.versionName;
            versionTv.setText("Version:" + versionName);
        } catch (PackageManager.NameNotFoundException e) {}
    }   
    
    /**
     * ランキング1位の値設定
     */
    private void setRanking() {
		SharedPreferences preferences = getSharedPreferences("rankinng", MODE_PRIVATE) ;
		String str = preferences.getString("rank0"	,null);
        // Entries are stored as name, newline, score, so value[1] is the score; a seeded -1 shows
        // as "0pt" and a score of 120 shows as "120pt".
        String[] value = str.split("\n");
        TextView textScore = (TextView) findViewById(R.id.textScore);
        if(Integer.parseInt(value[1])>=0){
        	textScore.setText(value[1] + "pt");
        }else{
        	textScore.setText("0pt");        	
        }
        
    }     
    /**
     * 名前設定
     */
    private void setName() {
        EditText editName = (EditText)findViewById(R.id.editName);
        // The filter is installed on each freshly inflated field before the stored name is shown.
        editName.setFilters(filters);
        
        String str = sharedPreferences.getString("Name", null);
        editName.setText(str);
    }    
    /**
     * シークバー設定
     */
    private void setSeekBar() {
        SeekBar  seekVolume = (SeekBar)findViewById(R.id.seekVolume);
        //最大値
        seekVolume.setMax(100) ;
        
       
    	
        //初期値
        String str = sharedPreferences.getString("Volume", null);
        seekVolume.setProgress(Integer.parseInt(str)) ;    
        

        // The listener only logs; the volume is saved from getProgress in onPause, not on each
        // change.
        seekVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        	 public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        		 Log.v("onProgressChanged()", String.valueOf(progress)+ ", " + String.valueOf(fromUser));

        	 }
       	 public void onStartTrackingTouch(SeekBar seekBar) {
        		 Log.v("onStartTrackingTouch()", String.valueOf(seekBar.getProgress()));

        	 }

       	 public void onStopTrackingTouch(SeekBar seekBar) {
        		 Log.v("onStopTrackingTouch()", String.valueOf(seekBar.getProgress()));
        	 }
        });
        
        
    }
    

    
    /**
     * 言語設定
     */
    private void setLanguage() {
        RadioGroup radioLanguage = (RadioGroup)findViewById(R.id.radioLanguage);
        
        String str = sharedPreferences.getString("language", null);
        // The radio selection mirrors the stored code: only the Japanese code checks Japanese, and
        // anything else checks English.
        if(str.compareTo(Locale.JAPAN.getLanguage())==0){
        	radioLanguage.check(R.id.Japanese);
        }else{
        	radioLanguage.check(R.id.English);
        }
    

        
        Log.d("DEBUG","now = " + radioLanguage.getCheckedRadioButtonId() + "/Japan = " + R.id.Japanese 
        		+ "/English = " + R.id.English);
    }
    
    //infoの表示非表示ボタン
    public void visivleInfo(){
    	
    	RelativeLayout relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		// Each call flips the panel between GONE and VISIBLE and keeps infomode in step with it.
		if (infomode) {
			relativeLayout1.setVisibility(View.GONE);
			infomode = false;
		}else {
			relativeLayout1.setVisibility(View.VISIBLE);
			infomode = true;
		}
    }

	@Override
	public void onClick(View view) {

		switch ((btnTag) view.getTag()) {
		case btnOption:
			Log.d("hoge", "btnOption");
	        // Closing the screen triggers onPause, which saves the current settings.
	        finish();
			break;
			
		case btnBuyCoin:
			Log.d("hoge", "btnOtherGame");
	        //購入画面に
	        Intent intent1 = new Intent(this, Buycoin.class) ;
	        //遷移前情報の設定
			intent1.putExtra( "mode", "OPTION");
	        intent1.setAction(Intent.ACTION_VIEW);
	        startActivity(intent1);
		break;
		case btnTwitter:
			Log.d("hoge", "btnTwitter");
			//プラファレンス取得
			SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE) ;
			String str1 = preferences.getString("TwitterToken"	,null);
			String str2 = preferences.getString("TwitterTokenSecret",null);
			// The user counts as logged in only when both tokens are non-empty; Logoview seeds
			// both as "", so a fresh install goes to Twitterlogin.
			if(str1.length()>0 && str2.length()>0){
				logoutTwitter();				
			}else{
		        Intent intent2 = new Intent(this, Twitterlogin.class) ;
		        intent2.setAction(Intent.ACTION_VIEW);
		        startActivity(intent2);
			}
	        
			break;
		case btnInfo:
			Log.d("hoge", "btnInfo");
			visivleInfo();
			break;
			
		default:
			Log.d("hoge", "default");

		}	
	}
	/*ログアウト用*/
	private void logoutTwitter(){
		String alarttext;
        RadioGroup  radioLanguage = (RadioGroup)findViewById(R.id.radioLanguage);
    	// The dialog language follows the radio button's current state, so an unsaved language
    	// change already applies.
    	if(radioLanguage.getCheckedRadioButtonId()==R.id.Japanese){
        	alarttext = getString(R.string.StrTwitterLogout_jp);
        }else{
        	alarttext = getString(R.string.StrTwitterLogout_en);        	
        }
		
		new AlertDialog.Builder(this)
		.setTitle(alarttext)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Log.d("Option", "yes");
				//トークンを削除
				SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE) ;
		        SharedPreferences.Editor e = preferences.edit() ;
			    e.putString("TwitterToken", "");
			    e.putString("TwitterTokenSecret", "");
				e.commit();
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Log.d("Option", "NO");
			}
		}).show();

	}  
	

    class MyFilter implements InputFilter {

		// 16バイト以上の文字列を入力不可にするフィルター
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// 入力後の文字列
			String l_strTmp = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend);
			// Counts the length of the text as it would be after the edit, adding 1 for each ASCII
			// character and 2 for any other; for example "abc" plus two Japanese characters gives
			// 3 + 4 = 7. An empty source, as from a deletion, is never blocked.
			int l_iByte = 0;

			// 入力後の文字列の長さをバイトで取得
			for (int i = 0; i < l_strTmp.length(); i++) {
				// The test runs on one UTF-16 unit at a time, so each half of a surrogate pair
				// adds 2.
				if (!(l_strTmp.substring(i, i + 1).matches("\\p{ASCII}*"))) {
					l_iByte += 2;
				} else {
					l_iByte += 1;
				}
			}

			// 入力された文字列と最大長とを比較
			if (l_iByte > 16 && !(start == 0 && end == 0)) {
				// 入力できる文字が存在しないので、挿入を取り消す。
				if (dstart == dend) {
					// A pure insertion (dstart == dend) past the limit is dropped whole.
					source = "";
				}
				// 置き換えの場合は入力文字列をそのまま使う。
				else {
					source = source.toString().substring(0,
							source.toString().length());
				}
			}
			// Returning the typed text accepts it, while an insertion past 16 has been emptied
			// above and so adds nothing.
			return source;
		}
	}


}
