// 代役 (stand-in): 端末の課金サービスの結果。0 が成功。
package com.android.vending.billing;

public class IabResult {
	public static final int OK = 0;
	public static final int USER_CANCELED = 1;

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
