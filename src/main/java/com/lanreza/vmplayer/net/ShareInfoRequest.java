package com.lanreza.vmplayer.net;

import android.os.Handler;
import android.os.Looper;

import com.lanreza.vmplayer.util.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One GET request to the URL stored in AppConfig under the prepared key, with params appended as
 * a URL-encoded query. It runs on its own thread; the Callback hears the result on the main
 * thread together with the code given to prepare.
 */
public class ShareInfoRequest {

	/**
	 * Receives the response body, or the failure, on the main thread.
	 */
	public interface Callback {
		public void onSuccess(int code, String body);
		public void onFailure(int code, Exception error);
	}

	/**
	 * Values are sent as their String.valueOf text, so a null value goes out as "null".
	 */
	public Map<String, Object> params = new LinkedHashMap<String, Object>();

	private String configKey;
	private int code;
	private Callback callback;
	private Handler handler = new Handler(Looper.getMainLooper());

	public void prepare(String configKey, int code, Callback callback) {
		this.configKey = configKey;
		this.code = code;
		this.callback = callback;
	}

	/**
	 * The URL is read from AppConfig here, on the calling thread; the connection runs on a new
	 * thread.
	 */
	public void execute() {
		new RequestThread(AppConfig.getConfig(configKey)).start();
	}

	private String encodeParams() throws Exception {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, Object> param : params.entrySet()) {
			if (query.length() > 0)
				query.append('&');
			query.append(URLEncoder.encode(param.getKey(), "UTF-8"));
			query.append('=');
			query.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
		}
		return query.toString();
	}

	/**
	 * A status outside 2xx throws from getInputStream and is reported as a failure.
	 */
	private class RequestThread extends Thread {
		private final String baseUrl;

		RequestThread(String baseUrl) {
			this.baseUrl = baseUrl;
		}

		public void run() {
			try {
				URL url = new URL(baseUrl + "?" + encodeParams());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte buf[] = new byte[1024];
				int numread;
				while ((numread = is.read(buf)) != -1)
					body.write(buf, 0, numread);
				is.close();
				conn.disconnect();
				handler.post(new ResultRunnable(body.toString("UTF-8"), null));
			} catch (Exception e) {
				e.printStackTrace();
				handler.post(new ResultRunnable(null, e));
			}
		}
	}

	private class ResultRunnable implements Runnable {
		private final String body;
		private final Exception error;

		ResultRunnable(String body, Exception error) {
			this.body = body;
			this.error = error;
		}

		public void run() {
			if (error == null)
				callback.onSuccess(code, body);
			else
				callback.onFailure(code, error);
		}
	}
}
