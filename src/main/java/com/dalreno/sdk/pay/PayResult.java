/*
 * Splits the text on ";" and keeps only resultStatus and result. Memo and unknown names are
 * ignored, and a field that never appears stays null.
 */
package com.dalreno.sdk.pay;

/**
 * 解析支付结果：name={value} 字段以 ";" 连接（resultStatus、memo、result）
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		for (String field : rawResult.split(";")) {
			int start = field.indexOf("={");
			if (start < 0 || !field.endsWith("}")) {
				continue;
			}
			String name = field.substring(0, start).trim();
			// Drops the leading "={" and the trailing "}", so "resultStatus={9000}" gives "9000"
			// and "result={}" gives an empty string.
			String value = field.substring(start + 2, field.length() - 1);
			if (name.equals("resultStatus")) {
				resultStatus = value;
			} else if (name.equals("result")) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
