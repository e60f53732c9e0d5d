/*
 * Decodes Base64 text with Android's default flags and reads the resulting bytes as UTF-8.
 */
package com.dalreno.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * SDK 服务器应答的编码：UTF-8 文本的 Base64
 */
public class Encrypt {

	public static String decode(String data) {
		return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
