/*
 * Keeps the player's coin count and reward timers in SharedPreferences as encrypted text, and
 * offers one method for each way coins are earned or bought. Amounts arrive as encrypted strings
 * that getNum decrypts with a per-event key; values written back go through getEnc. Every grant
 * ends in addCoin, which reads COINNUM, decrypts it, adds the amount, clamps the total at zero,
 * then re-encodes and writes it back. Timed rewards compare the clock with a stored next-allowed
 * time and move that time one day past now after granting.
 */
package jp.SyroNor.BeeBee8;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.vending.billing.Base64;
import com.android.vending.billing.KeyHot;

import java.io.UnsupportedEncodingException;

public class CoinSingleton extends Activity {
	/**
	 * Created once when the class loads; callers reach it only through getInstance.
	 */
	private static CoinSingleton instance = new CoinSingleton();

	// Private constructor prevents instantiation from other classes
	private CoinSingleton() { }

	public static CoinSingleton getInstance() {
		return instance;
	}

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
	 */
	public static final long ONEDAY = (24*60*60*1000);

	/**
	 * Preference keys shared by the methods below and by callers that read these values.
	 */
	public static final String DAILYTIME   = "DailyTime";
	public static final String SOCIALLOGINTIME = "SocialLoginTime";
	public static final String SOCIALTIME  = "SocialTime";
	public static final String COINNUM     = "CoinNum";

	private static final String KEY_ADDDAYLY = "";
	private static final String KEY_TM_DEYLAY = "";
	private static final String KEY_ADDSOCIALLOGIN = "";
	private static final String KEY_TM_SOCIALLOGIN = "";
	private static final String KEY_ADDSOCIAL = "";
	private static final String KEY_TM_SOCIAL = "";
	private static final String KEY_ADDRANKING = "";
	private static final String KEY_PLAY = "";
	private static final String KEY_BUYCOIN1 = "";
	private static final String KEY_BUYCOIN2 = "";
	private static final String KEY_COINNUM   = "";

	// 暗号文を復号化してコインの枚数を取得する
	private String getNum(String private_key_64,String add){
		String str_key = null;
        byte[] biteArray;
		try {
			biteArray = KeyHot.decrypt(private_key_64, add);
			str_key = new String(biteArray, "US-ASCII");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

        return str_key;
	}

	// 暗号化して文字列に変換
	private String getEnc(String private_key_64,String add){
		String str_key = null;
        byte[] biteArray;
		try {
			biteArray = KeyHot.encrypt(private_key_64, add);
			str_key = Base64.encode(biteArray);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

        return str_key;
	}

	// 次の時間をbase64で計算して取得
	private String getNextTimeBase64(long nexttime){
        // 次に増える時間をbase64に変換する
        String str_time = ""+(System.currentTimeMillis()+nexttime);

        String str_tmp0 = null;
		try {
			str_tmp0 = Base64.encode(str_time.getBytes("US-ASCII"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		return str_tmp0;
	}

	// 一日後の時間を暗号化して作成する
	public String makeDaily(){
		// Produces a value in the form stored under DAILYTIME, which addDaily reads back.
		String ans_time = getNextTimeBase64(ONEDAY);

		String str_tmp1 = getEnc(KEY_TM_DEYLAY,ans_time);

		return str_tmp1;
	}


	// 一日の取得時間になった場合は設定置数を動的な暗号化を施して追加する。
	public boolean addDaily(SharedPreferences setting,String addnum) {
		// 数字の取得
		String baseNum = getNum(KEY_ADDDAYLY,addnum);
		boolean ans = false;

        // 増加時間になっているか検証する
        String str_tmp2 = setting.getString(DAILYTIME, null);
		// DAILYTIME must already hold a value whose decryption parses as a long, or this line
		// throws.
		String decnum = getNum(KEY_TM_DEYLAY,str_tmp2);
        long ans_time = Long.parseLong(decnum);

        // Grants only strictly after the stored time; the next time is then one day from now, not
        // from the previous time.
        if (System.currentTimeMillis() > ans_time){
        	addCoin(setting,baseNum);

            // 加算時間も動的に暗号化して保存
            String str_tmp4 = getEnc(KEY_TM_DEYLAY,""+getNextTimeBase64(ONEDAY));
            prefrenceSetting(setting,DAILYTIME,str_tmp4);

            ans = true;
        }

        return ans;
	}



	// ソーシャルログインの抽選追加
	public boolean addSocialLogin(SharedPreferences setting,String addnum) {
		// 数字の取得
		String baseNum = getNum(KEY_ADDSOCIALLOGIN,addnum);
		boolean ans = false;

        // ソーシャルログインの抽選判定
        String str_tmp5 = setting.getString(SOCIALLOGINTIME, null);
        // Grants only while SOCIALLOGINTIME has never been written; once it is saved, this method
        // adds nothing again.
        if (str_tmp5 == null) {
        	addCoin(setting,baseNum);

            // ソーシャルログインの時間を保存
			String ans_time = getNextTimeBase64(ONEDAY);
            String str_tmp0 = getEnc(KEY_TM_SOCIALLOGIN,ans_time);
            prefrenceSetting(setting,"",""+str_tmp0);
            prefrenceSetting(setting,SOCIALLOGINTIME,""+str_tmp0);

            // ソーシャルゲームはソーシャルログイン後すぐ利用可能にする
            String str_tmp4 = getEnc(KEY_TM_SOCIAL,""+getNextTimeBase64(0));
            prefrenceSetting(setting,SOCIALTIME,""+str_tmp4);

            ans = true;
        }

        return ans;
	}

	// ソーシャルゲームのコイン抽選追加
	public boolean addSocial(SharedPreferences setting,String addnum) {
		// 数字の取得
		String baseNum = getNum(KEY_ADDSOCIAL,addnum);
		boolean ans = false;

        // ソーシャルゲームの抽選判定
        String str_tmp5 = setting.getString(SOCIALTIME, null);
        String decnum = getNum(KEY_TM_SOCIAL,str_tmp5);
        long ans_time = Long.parseLong(decnum);

        // Same rule as addDaily: grant once the stored time has passed, then push it one day
        // ahead.
        if (System.currentTimeMillis() > ans_time){
        	addCoin(setting,baseNum);

            // ソーシャルゲームは一日に一回のみ利用可能にした
			String ans_time2 = getNextTimeBase64(ONEDAY);
            String str_tmp0 = getEnc(KEY_TM_SOCIAL,ans_time2);
            prefrenceSetting(setting,SOCIALTIME,""+str_tmp0);

            ans = true;
        }

        return ans;
	}

	// ランキング受賞の追加
	public void addRanking(SharedPreferences setting,String addnum) {
		// 数字の取得
		String baseNum = getNum(KEY_ADDRANKING,addnum);

		// コイン追加
		addCoin(setting,baseNum);
	}

	// ゲームを遊んだお礼にコインもらえるイベント
	public void PlayGame(SharedPreferences setting,String addnum) {
		// 数字の取得
		String baseNum = getNum(KEY_PLAY,addnum);

		// コイン追加
		addCoin(setting,baseNum);

	}

	// コインを購入したイベント
	public String getBuyCoin1(String addnum) {
		// 数字の取得
		String baseNum = getNum(KEY_BUYCOIN1,addnum);

		return baseNum;
	}

	public void addBuyCoin1(SharedPreferences setting,String addnum) {
		// 数字の取得
		String baseNum = getBuyCoin1(addnum);

		// コイン追加
		addCoin(setting,baseNum);
	}

	public String getBuyCoin2(String addnum) {
		// 数字の取得
		String baseNum = getNum(KEY_BUYCOIN2,addnum);

		return baseNum;
	}

	public void addBuyCoin2(SharedPreferences setting,String addnum) {
		// 数字の取得
		String baseNum = getBuyCoin2(addnum);

		// コイン追加
		addCoin(setting,baseNum);
	}

	// 各イベントのコイン枚数取得
	public int getDaily(SharedPreferences setting,String addnum) {
		String baseNum = getNum(KEY_ADDDAYLY,addnum);
		int ans = Integer.parseInt(baseNum);
		return ans;
	}
	public int getSocialLogin(SharedPreferences setting,String addnum) {
		String baseNum = getNum(KEY_ADDSOCIALLOGIN,addnum);
		int ans = Integer.parseInt(baseNum);
		return ans;
	}
	public int getSocial(SharedPreferences setting,String addnum) {
		String baseNum = getNum(KEY_ADDSOCIAL,addnum);
		int ans = Integer.parseInt(baseNum);
		return ans;
	}
	public int getRanking(SharedPreferences setting,String addnum) {
		String baseNum = getNum(KEY_ADDRANKING,addnum);
		int ans = Integer.parseInt(baseNum);
		return ans;
	}

	// コインの枚数を取得する
	public int getCoinNum(SharedPreferences setting){
        // コイン保存領域から枚数を読み出す
        String tmp_str = setting.getString(COINNUM, null);

		String baseNum = getNum(KEY_COINNUM,tmp_str);
        
        int ans = Integer.parseInt(baseNum);

		return ans;
	}
	// 最初のコイン枚数取得
	public int getStartCoinNum(String addnum){
		// 暗号文から枚数を読み出す

		String baseNum = getNum(KEY_COINNUM,addnum);
        
		int ans = Integer.parseInt(baseNum);

		return ans;
	}

	// 暗号化処理ありではコインの数に加算したり、減算したりさせる
	private void addCoin(SharedPreferences setting,String addnum){
		// セーブデータから枚数を取得する
		String baseNum = setting.getString(COINNUM, null);
        
		baseNum = getNum(KEY_COINNUM,baseNum);
        	
		// 数字の取得
		int addInt = Integer.parseInt(addnum);
		
		int defaultCoinNum = Integer.parseInt(baseNum)+addInt;
        // 0未満は0にする
		if (defaultCoinNum < 0) {
            defaultCoinNum = 0;
        }
		baseNum = defaultCoinNum + "";
        
        // base64に変換
        String str_tmp0 = null;
		try {
			// The total is Base64-encoded before getEnc, so the stored form is the encrypted
			// Base64 of the count.
			str_tmp0 = Base64.encode(baseNum.getBytes("US-ASCII"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		baseNum = getEnc(KEY_COINNUM,""+str_tmp0);

        // 保存させる
		prefrenceSetting(setting,COINNUM,""+baseNum);
	}

	private void prefrenceSetting(SharedPreferences setting,String Key,String num){
		// セーブデータに書き込む
		SharedPreferences.Editor e = setting.edit();
		e.putString(Key, num);
		// commit writes synchronously; its boolean result is not checked.
		e.commit();
	}
}
