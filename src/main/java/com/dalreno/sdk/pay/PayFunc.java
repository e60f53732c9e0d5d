/*
 * Puts the seven order strings into extras of an explicit Intent for PayServiceActivity and starts
 * that activity for a result. The answer comes back to the calling Activity's onActivityResult
 * under REQUEST_CODE.
 */
package com.dalreno.sdk.pay;

import android.app.Activity;
import android.content.Intent;

import com.payservice.PayServiceActivity;

/**
 * 把订单交给外部支付服务，结果回到 onActivityResult
 */
public class PayFunc {

	/**
	 * The caller's onActivityResult must match this code to recognise the payment answer.
	 */
	public static final int REQUEST_CODE = 1;

	public static void goToPay(Activity activity, String orderName, String orderAmt, String payChannelType,
			String gameOrder, String orderType, String customParameter, String payPlatform) {
		Intent intent = new Intent(activity, PayServiceActivity.class);
		intent.putExtra("orderName", orderName);
		intent.putExtra("orderAmt", orderAmt);
		intent.putExtra("payChannelType", payChannelType);
		intent.putExtra("gameOrder", gameOrder);
		intent.putExtra("orderType", orderType);
		intent.putExtra("customParameter", customParameter);
		intent.putExtra("payPlatform", payPlatform);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
