// 代役 (stand-in): 外部コード com.android.vending.billing.Base64 の代わり。encode だけを java.util.Base64 に任せる。
package com.android.vending.billing;

public class Base64 {
	public static String encode(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
