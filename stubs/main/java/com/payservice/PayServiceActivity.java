package com.payservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the outside payment service: it takes the order and answers unpaid (respCode "01").
 */
public class PayServiceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("PayService", "order " + getIntent().getExtras());
		Intent answer = new Intent();
		answer.putExtra("respCode", "01");
		answer.putExtra("errorCode", "UNPAID");
		answer.putExtra("respMsg", "stand-in payment service: no payment taken");
		setResult(RESULT_OK, answer);
		finish();
	}
}
