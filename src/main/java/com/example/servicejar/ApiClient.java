package com.example.servicejar;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

/**
 * Plain HTTP for the portal requests. A request that fails returns null, an answer other than
 * 200 returns "err".
 */
public class ApiClient {
	public static final String CHANNEL_KEY = "channel_id";

	/**
	 * 读取渠道号
	 */
	public static String readXML(InputStream inputStream) {
		return readXMLByKey(inputStream, CHANNEL_KEY);
	}

	/**
	 * 读取 strings.xml 中 name 为 key 的值，没有时返回 ""
	 */
	public static String readXMLByKey(InputStream inputStream, String key) {
		String value = "";
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
						&& key.equals(parser.getAttributeValue(null, "name"))) {
					value = parser.nextText();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}
		return value;
	}

	public static String makeURL(String url, Map params) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null && !params.isEmpty()) {
			String query = encode(params);
			if (url.indexOf('?') < 0) {
				sb.append('?');
			} else if (!url.endsWith("?") && !url.endsWith("&")) {
				sb.append('&');
			}
			sb.append(query);
		}
		return sb.toString();
	}

	private static String encode(Map params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	public static String http_get(Context context, String url) {
		return request(url, null, null, 0);
	}

	/**
	 * 以 JSON 数组提交包名列表
	 */
	public static String http_post(Context context, String url, ArrayList list) {
		return request(url, new JSONArray(list).toString(), "application/json", 0);
	}

	public static String http_post(Context context, String url, Map params, int timeout) {
		return request(url, encode(params), "application/x-www-form-urlencoded", timeout);
	}

	private static String request(String url, String body, String contentType, int timeout) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestProperty("User-Agent", GlobalConfig.USERAGENT);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "err";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
