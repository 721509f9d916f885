// Stand-in for the trade SDK's result codes (com.alibaba.sdk.android.ResultCode); the numbers are this stand-in's own.
package com.alibaba.sdk.android;

public class ResultCode {

	/** The buyer left the trade unpaid or cancelled it. */
	public static final ResultCode USER_CANCEL = new ResultCode(1, "trade cancelled");
	/** The order could not be confirmed. */
	public static final ResultCode QUERY_ORDER_RESULT_EXCEPTION = new ResultCode(2, "order query failed");

	public final int code;
	public final String message;

	public ResultCode(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
