// Stand-in for the platform SDK's HSPResult.
package com.ixrorio.hsp;

/**
 * Outcome of a request: code 0 is success, any other code a failure described by the detail.
 */
public class HSPResult {
	private final String mDetail;
	private final int mCode;

	private HSPResult(String detail, int code) {
		mDetail = detail;
		mCode = code;
	}

	public static HSPResult getResult(String detail, int code) {
		return new HSPResult(detail, code);
	}

	public boolean isSuccess() {
		return mCode == 0;
	}

	public int getCode() {
		return mCode;
	}

	public String getDetail() {
		return mDetail;
	}

	@Override
	public String toString() {
		return "HSPResult[" + mCode + ": " + mDetail + "]";
	}
}
