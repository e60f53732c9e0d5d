package com.dalreno.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import org.egret.runtime.LocalServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's own server on 127.0.0.1: /qqserver answers the customer-service data, Base64-encoded
 * as Encrypt.decode reads it. pointProxyHere() points http.proxyHost/http.proxyPort at it.
 */
public class SdkServer {
	private final HttpServer server = LocalServer.start();

	public SdkServer(List<String> qq, String hotline) throws IOException, JSONException {
		JSONArray qqList = new JSONArray();
		for (String number : qq) {
			qqList.put(new JSONObject().put("qq", number));
		}
		JSONObject data = new JSONObject().put("qq", qqList).put("hotline", hotline);
		String json = new JSONObject().put("error", "0").put("data", data).toString();
		byte[] reply = Base64.getEncoder().encode(json.getBytes(StandardCharsets.UTF_8));
		server.createContext("/qqserver", exchange -> LocalServer.reply(exchange, 200, "text/plain", reply));
	}

	// 客服数据取自 qqserver.properties
	public static SdkServer fromDataFile() throws IOException, JSONException {
		Properties data = new Properties();
		try (InputStream in = SdkServer.class.getResourceAsStream("/qqserver.properties")) {
			data.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		return new SdkServer(Arrays.asList(data.getProperty("qq").split(",")), data.getProperty("hotline"));
	}

	public void pointProxyHere() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}
}
