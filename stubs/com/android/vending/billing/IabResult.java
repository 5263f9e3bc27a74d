// 代役 (stand-in): 端末の課金サービスの結果。0 が成功。
package com.android.vending.billing;

public class IabResult {
	public static final int OK = 0;
	public static final int USER_CANCELED = 1;

	private final int mResponse;

	public IabResult(int response) {
		mResponse = response;
	}

	public boolean isSuccess() {
		return mResponse == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
