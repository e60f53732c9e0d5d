/*
 * The three payment outcomes the game implements; each one receives a result string.
 */
package com.dalreno.sdk.pay;

/**
 * 游戏实现的支付回调
 */
public interface PayListener {
	void PaySuccess(String result);

	void PayCancel(String result);

	void PayFailure(String result);
}
