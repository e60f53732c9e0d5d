/*
 * Runs each POST on a new thread of its own and hands the outcome to a Handler bound to the main
 * looper, so the callbacks always run on the main thread. Only status 200 counts as success. On
 * success the whole body is read and decoded as UTF-8 before onSuccess is called.
 */
package com.dalreno.sdk.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程发 POST 请求，结果回到主线程
 */
public class HttpManger {

	private static HttpManger instance;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized HttpManger getInstance() {
		if (instance == null) {
			instance = new HttpManger();
		}
		return instance;
	}

	public void post(final String url, final HttpCallBackInterface callBack) {
		new Thread(() -> {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestMethod("POST");
				final int status = connection.getResponseCode();
				// Any status other than 200, for example 201 or 404, goes to onFailure as its
				// decimal text, such as "404", and the body is not read.
				if (status != 200) {
					handler.post(() -> callBack.onFailure(String.valueOf(status)));
					return;
				}
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				try (InputStream in = connection.getInputStream()) {
					byte[] buffer = new byte[1024];
					int readSize;
					while ((readSize = in.read(buffer)) > 0) {
						body.write(buffer, 0, readSize);
					}
				}
				final String result = body.toString("UTF-8");
				handler.post(() -> callBack.onSuccess(result));
			} catch (final IOException e) {
				// Connection and read errors arrive as the exception's toString, so onFailure can
				// receive either a status code or an exception text.
				handler.post(() -> callBack.onFailure(e.toString()));
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}).start();
	}
}
