// 代役 (stand-in): 端末の課金サービスが返す、持っている (未消費の) 購入の一覧。
package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
