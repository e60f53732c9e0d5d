/*
 * Process-wide singleton that holds the game's PayListener, plus a static, writable PAY_STYLE
 * string; the game sets the listener before payment so that outcomes can reach it.
 */
package com.dalreno.sdk;

import com.dalreno.sdk.pay.PayListener;

public class VqsManager {

	// 支付平台样式，游戏可改，默认 "0"
	public static String PAY_STYLE = "0";

	private static VqsManager instance;
	private PayListener payListener;

	public static synchronized VqsManager getInstance() {
		if (instance == null) {
			instance = new VqsManager();
		}
		return instance;
	}

	public PayListener getPayListener() {
		return payListener;
	}

	public void setPayListener(PayListener payListener) {
		this.payListener = payListener;
	}
}
