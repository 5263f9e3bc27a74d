// 代役 (stand-in): 端末の課金サービスでの一件の購入。
package com.android.vending.billing;

public class Purchase {
	private final String mSku;

	Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
