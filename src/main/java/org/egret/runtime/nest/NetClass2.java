/*
 * Performs HTTP or HTTPS requests through HttpURLConnection, either blocking and returning the
 * body as a String, or reporting to an OnNetListener with progress, success and error calls. Every
 * public method funnels into doRequest, which opens the connection, optionally writes a body,
 * checks the status code and copies the response in 1024-byte chunks into a caller-supplied
 * OutputStream: a ByteArrayOutputStream for text, a FileOutputStream for writeResponseToFile. The
 * listener variants also run synchronously on the caller's thread. Failures go through handleError
 * as a numbered code that is logged and forwarded to the listener.
 */
package org.egret.runtime.nest;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 网络请求辅助类
 */
public class NetClass2 {

	private static final String TAG = "EgretNet2";
	private static final int BUFFER_SIZE = 1024;
	private static final int TIME_OUT = 10000;

	public interface OnNetListener {
		public void onError(String error);

		public void onProgress(int current, int total);

		public void onSuccess(String result);
	}

	/**
	 * Turns on output and writes data as the request body; it returns false without writing if a
	 * cancel is seen after the stream is obtained, and it closes the stream in every case.
	 * getBytes uses the platform default charset.
	 */
	private boolean setPostData(HttpURLConnection connection, final String url,
			String data, OnNetListener listener) throws IOException {
		boolean result = true;
		OutputStream os = null;
		try {
			connection.setDoOutput(true);
			// 获取输出流
			os = connection.getOutputStream();
			if (handleCancel(listener, url)) {
				result = false;
			} else {
				os.write(data.getBytes());
			}
		} finally {
			IoClose(os);
		}
		return result;
	}

	/**
	 * @param url
	 *            请求的url
	 * @param data
	 *            Post请求的数据 ，Get请求时传null
	 * @param outputStream
	 *            输出流
	 * @param listener
	 *            回调接口，不需要的话传null
	 * @return 是否返回成功
	 */
	private boolean doRequest(String url, String data,
			OutputStream outputStream, OnNetListener listener) {
		// Stays false unless the whole body was copied; early cancel returns, HTTP error codes and
		// exceptions all leave it false.
		boolean result = false;
		if (url != null && outputStream != null) {
			Log.d("EgretPlatform", url);

			HttpURLConnection connection = null; // 连接
			InputStream inputStream = null;
			try {
				// 连接参数
				URL mUrl = new URL(url);
				// The protocol test is case-insensitive through toUpperCase; both branches are
				// stored as a plain HttpURLConnection.
				if (mUrl.getProtocol().toUpperCase().equals("HTTPS")) {
					connection = (HttpsURLConnection) mUrl.openConnection();
				} else {
					connection = (HttpURLConnection) mUrl.openConnection();
				}
				// 设置请求方式
				connection.setRequestMethod("GET");
				// 设置文本格式
				connection.setRequestProperty("Content-Type",
						"text/html;charset=utf-8");

				if (handleCancel(listener, url)) {
					return false;
				}
				// 设置超时、连接时间
				connection.setConnectTimeout(TIME_OUT);
				connection.setReadTimeout(TIME_OUT);

				// Only a non-null data sends a body; a false return from setPostData aborts the
				// request with result false.
				if (data != null) {
					if (!setPostData(connection, url, data, listener))
						return false;
				}

				// Status 0 or any code of 400 and above is reported as error 2101 and no body is
				// read; for example a 404 on url U logs "error 2101::U: 404".
				if (connection.getResponseCode() == 0
						|| connection.getResponseCode() >= 400) {
					handleError(listener, "2101",
							url + ": " + connection.getResponseCode());
				} else {
					// getContentLength is -1 when the server sends no length, so onProgress can
					// receive total = -1.
					int totalSize = connection.getContentLength();
					inputStream = connection.getInputStream();

					if (handleCancel(listener, url)) {
						return false;
					}

					// 接受数据
					int readSize;
					int loadedSize = 0;
					byte[] buffer = new byte[BUFFER_SIZE];
					// read returns -1 at end of stream; the > 0 test also ends the loop on a
					// zero-length read.
					while ((readSize = inputStream.read(buffer)) > 0) {
						if (handleCancel(listener, url)) {
							return false;
						}

						outputStream.write(buffer, 0, readSize);
						loadedSize += readSize;
						if (listener != null) {
							// loadedSize is cumulative: reads of 1024 and then 300 bytes report
							// 1024 and then 1324.
							listener.onProgress(loadedSize, totalSize);
						}
					}
					result = true;
				}
			} catch (MalformedURLException e) {
				// The exception message is appended to the url with no separator.
				handleError(listener, "2102", url + e.getMessage());
			} catch (IOException e) {
				handleError(listener, "2103", url + e.getMessage());
			} finally {
				// Runs in finally so that the early cancel returns also release the connection and
				// input stream; the caller's outputStream is left open for the caller to close.
				if (connection != null) {
					connection.disconnect();
				}
				IoClose(inputStream);
			}
		} else {
			// A null url or outputStream is reported as 2100 with an empty detail.
			handleError(listener, "2100", "");
		}
		return result;
	}

	/**
	 * Blocking call that passes null data, so no body is sent; it returns null on failure.
	 */
	public String getRequest(String url) {
		return postRequest(url, null);
	}

	public void getRequest(String url, OnNetListener listener) {
		postRequest(url, null, listener);
	}

	/**
	 * post通用请求，这个方法是阻塞的
	 */
	public String postRequest(String url, String data) {
		// Stays null on any failure; the body is decoded with the platform default charset, unlike
		// the listener path, which decodes UTF-8.
		String result = null;
		if (url != null) {
			try {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				boolean isSucceed = doRequest(url, data, outputStream, null);
				outputStream.close();
				if (isSucceed) {
					result = new String(outputStream.toByteArray());
					Log.d("EgretPlatform", result);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * post通用请求，结果通过onSuccess()回调
	 */
	public void postRequest(String url, String data, OnNetListener listener) {
		// A null url is ignored without any listener callback.
		if (url != null) {
			request(url, data, null, listener);
		}
	}

	/**
	 * 将响应内容写入文件
	 */
	public void writeResponseToFile(String url, File file, OnNetListener listener) {
		if (url != null && file != null) {
			request(url, null, file, listener);
		}
	}

	/**
	 * The file branch always passes null data and leaves result null, so onSuccess receives null
	 * for file downloads; the text branch decodes UTF-8.
	 */
	private void request(String url, String data, File file,
			OnNetListener listener) {
		try {
			boolean isSucceed;
			String result = null;
			if (file != null) {
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				isSucceed = doRequest(url, null, fileOutputStream, listener);
				fileOutputStream.close();
			} else {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				isSucceed = doRequest(url, data, outputStream, listener);
				outputStream.close();
				result = outputStream.toString("UTF-8");
			}

			// On failure nothing more is called here, because doRequest has already reported the
			// error to the listener.
			if (isSucceed && listener != null) {
				// 写入文件时没有结果文本
				if (result != null) {
					Log.d("EgretPlatform", result);
				}
				listener.onSuccess(result);
			}
		} catch (IOException e) {
			// An IOException from opening or closing the streams is logged with a null listener,
			// so onError fires once, carrying e.toString().
			handleError(null, "2103", url + e.getMessage());
			if (listener != null) {
				listener.onError(e.toString());
			}
		}

	}

	private void handleError(OnNetListener listener, String errorCode,
			String message) {
		// Produces messages such as "error 2103::<url><detail>"; the listener receives the same
		// text prefixed with "EgretNet2:".
		message = "error " + errorCode + "::" + message;
		Log.e(TAG, message);
		if (listener != null) {
			listener.onError(TAG + ":" + message);
		}
	}

	private boolean handleCancel(OnNetListener listener, String url) {
		if (isCancelled()) {
			String message = "net:用户取消动作" + url;
			Log.d(TAG, message);
			if (listener != null) {
				listener.onError(TAG + ":" + message);
			}
			return true;
		}
		return false;
	}

	private boolean isCancelled() {
		return false;
	}

	/**
	 * Close that accepts null; an IOException is logged and swallowed so cleanup in finally blocks
	 * never throws.
	 */
	public static void IoClose(Closeable io) {
		try {
			if (io != null) {
				io.close();
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
		}
	}
}
