// Stand-in for afinal's FinalHttp (the afinal library is not served): a small working replacement
// over HttpURLConnection. Each request runs on its own thread and calls back on the main looper.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class FinalHttp {
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final Handler main = new Handler(Looper.getMainLooper());

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	/** Answers the body as a String. */
	public void get(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		String query = params == null ? "" : params.getParamString();
		if (query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		start(url, null, callBack);
	}

	/** Writes the body to target and answers that File. */
	public void download(String url, String target, AjaxCallBack<File> callBack) {
		start(url, target, callBack);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void start(final String url, final String target, final AjaxCallBack callBack) {
		main.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		new Thread() {
			public void run() {
				Object result;
				int code = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					for (Map.Entry<String, String> header : headers.entrySet()) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
					code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + code + " for " + url);
					}
					InputStream in = conn.getInputStream();
					OutputStream out = target == null ? new ByteArrayOutputStream() : new FileOutputStream(target);
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
					in.close();
					out.close();
					conn.disconnect();
					result = target == null ? ((ByteArrayOutputStream) out).toString("UTF-8") : new File(target);
				} catch (final Exception e) {
					final int errorNo = code;
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
					return;
				}
				final Object answer = result;
				main.post(new Runnable() {
					public void run() {
						callBack.onSuccess(answer);
					}
				});
			}
		}.start();
	}
}
