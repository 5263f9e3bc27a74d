// 代役 (stand-in): 端末の課金サービス (アプリ内課金) の代わり。支払いは起きない。
// 初期化は成功し、持っている購入は無く、購入は支払われずに終わる。テスト自身が
// payForTest や ownForTest を呼んだときだけ、その商品の購入が通る / 見つかる。
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	// 支払いの通る商品と、持っている購入 (テストだけが設定する)
	private static final Set<String> sPaySkus = new HashSet<String>();
	private static final Inventory sOwned = new Inventory();

	private boolean mSetupDone = false;

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** テスト用: 次の sku の購入を支払い済みで終わらせる */
	public static void payForTest(String sku) {
		sPaySkus.add(sku);
	}

	/** テスト用: sku の未消費の購入を持っていることにする */
	public static void ownForTest(String sku) {
		sOwned.mPurchaseMap.put(sku, new Purchase(sku));
	}

	/** テスト用: sku の購入がまだ消費されていないか */
	public static boolean isOwnedForTest(String sku) {
		return sOwned.getPurchase(sku) != null;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		mSetupDone = true;
		listener.onIabSetupFinished(new IabResult(IabResult.OK));
	}

	public boolean subscriptionsSupported() {
		return mSetupDone;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		inv.mPurchaseMap.putAll(sOwned.mPurchaseMap);
		listener.onQueryInventoryFinished(new IabResult(IabResult.OK), inv);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (!sPaySkus.remove(sku)) {
			listener.onIabPurchaseFinished(new IabResult(IabResult.USER_CANCELED), null);
			return;
		}
		Purchase purchase = new Purchase(sku);
		sOwned.mPurchaseMap.put(sku, purchase);
		listener.onIabPurchaseFinished(new IabResult(IabResult.OK), purchase);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		sOwned.mPurchaseMap.remove(purchase.getSku());
		listener.onConsumeFinished(purchase, new IabResult(IabResult.OK));
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// 購入画面を開かないので、ここで扱う結果は無い
		return false;
	}

	public void dispose() {
		mSetupDone = false;
	}
}
