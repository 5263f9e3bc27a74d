/*
 * Code for scrambling saved coin counts and times. Both methods decode their Base64 arguments to
 * bytes and XOR every data byte with the key bytes, repeating the key across the data.
 */
package com.android.vending.billing;

import android.util.Base64;

/**
 * コイン枚数と時刻の暗号化。data (Base64) のバイトに、鍵 (Base64) のバイトを繰り返して
 * XOR する。同じ操作で元に戻るので、encrypt と decrypt は同じ計算になる。空の鍵では
 * バイト列はそのまま。
 */
public class KeyHot {
	// Base64の平文を暗号化したバイト列を返す
	public static byte[] encrypt(String private_key_64, String data) throws Exception {
		byte[] key = Base64.decode(private_key_64, Base64.DEFAULT);
		byte[] bytes = Base64.decode(data, Base64.DEFAULT);
		// The key.length > 0 test ends the loop before i % key.length could divide by zero.
		for (int i = 0; i < bytes.length && key.length > 0; i++) {
			// With a 3-byte key, data byte 4 is XORed with key[1], because 4 % 3 = 1.
			bytes[i] ^= key[i % key.length];
		}
		return bytes;
	}

	// Base64の暗号文を復号化したバイト列を返す
	public static byte[] decrypt(String private_key_64, String data) throws Exception {
		return encrypt(private_key_64, data);
	}
}
