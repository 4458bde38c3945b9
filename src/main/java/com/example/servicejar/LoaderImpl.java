/*
 * Fetches bitmaps by URL using two cache levels. The first is a shared map of soft references in
 * memory. The second holds PNG files named after the URL's hash code in a directory on external
 * storage, used only when storage is mounted at construction. getBitmapFromMemory checks the map
 * first, then falls back to the file and puts a hit back into the map. The getBitmapFromUrl
 * variants download over HTTP, fill both caches and track in-progress URLs in a set that
 * isDownLoading reads. Callers get the single instance through getInstance.
 */
package com.example.servicejar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LoaderImpl {
	private String cacheDir;
	/**
	 * Maps a URL string to a SoftReference of its Bitmap, so the garbage collector may clear a
	 * referent under memory pressure. It is static but replaced by a new map in the constructor.
	 */
	private static Map memoryCache;
	private static LoaderImpl instance = null;
	/**
	 * Each download method adds its URL before connecting and removes it on both the success path
	 * and the IOException path.
	 */
	private Set downloadingUrls;
	/**
	 * Becomes true in the constructor only when external storage is mounted; setCache2File can
	 * change it later.
	 */
	private boolean cacheToFile = false;

	private LoaderImpl() {
		memoryCache = new HashMap();
		cacheToFile = false;
		boolean isSDPresent = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		downloadingUrls = new HashSet();
		if (isSDPresent) {
			cacheToFile = true;
			this.cacheDir = Environment.getExternalStorageDirectory()
					.toString() + "/baoruan_download/SingleSpirit/table/";
			try {
				File dir = new File(Environment.getExternalStorageDirectory(),
						"/baoruan_download/SingleSpirit/table/");
				// mkdirs creates every missing parent directory, not just the last one.
				if (!dir.exists()) {
					dir.mkdirs();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call, so
	 * the constructor and its map reset run once.
	 */
	public static LoaderImpl getInstance() {
		if (instance == null) {
			instance = new LoaderImpl();
		}
		return instance;
	}

	private static String getCacheKey(String url) {
		// The key is the decimal text of String.hashCode, so it can start with a minus sign.
		return url.hashCode() + "";
	}

	private Bitmap loadBitmapFromFile(String url) {
		Bitmap bitmap = null;
		String key = getCacheKey(url);
		if (key != null) {
			String filePath = this.cacheDir + "/" + key;
			try {
				FileInputStream fis = new FileInputStream(filePath);
				// A missing file raises FileNotFoundException, which is an IOException caught
				// below, so the result stays null. Content that cannot be decoded also yields
				// null.
				bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	public Bitmap getBitmapFromMemory(String url) {
		// A present entry whose referent has been cleared does not return null here. It falls
		// through to the file lookup below.
		if (memoryCache.containsKey(url)) {
			synchronized (memoryCache) {
				SoftReference<Bitmap> tmp = (SoftReference<Bitmap>) memoryCache
						.get(url);
				Bitmap cached = tmp != null ? tmp.get() : null;
				if (cached != null) {
					return cached;
				}
			}
		}

		Bitmap bitmap = null;
		// The file is read only when file caching is on, and a decoded hit is put back into memory
		// so the next call skips the disk.
		if (this.cacheToFile) {
			bitmap = loadBitmapFromFile(url);
			if (bitmap != null) {
				memoryCache.put(url, new SoftReference(bitmap));
			}
		}
		return bitmap;
	}

	public Bitmap getBitmapFromUrl(String url, Context context) {
		Bitmap bitmap = null;
		try {
			downloadingUrls.add(url);
			URL tmpUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) tmpUrl
					.openConnection();
			InputStream inputStream = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(inputStream);
			// The entry is stored even when decoding returned null, and getBitmapFromMemory then
			// treats it as a miss.
			memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
			if (cacheToFile && bitmap != null) {
				String key = getCacheKey(url);
				String filePath = this.cacheDir + "/" + key;
				FileOutputStream fos = new FileOutputStream(filePath);
				// The compressed PNG is written under the same hash-code key that
				// loadBitmapFromFile reads back.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			}
			inputStream.close();
			conn.disconnect();
			downloadingUrls.remove(url);
			//下载完成后门一次刷新
			context.sendBroadcast(new Intent(ApiFactory.TABLE_DATA_UPDATE));
		} catch (IOException e) {
			e.printStackTrace();
			downloadingUrls.remove(url);
			context.sendBroadcast(new Intent(ApiFactory.TABLE_DATA_UPDATE));
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Sends no broadcast. When cache is false, neither the memory entry nor the file is written
	 * and only the decoded bitmap is returned.
	 */
	public Bitmap getBitmapFromUrl(String url, boolean cache) {
		Bitmap bitmap = null;
		try {
			downloadingUrls.add(url);
			URL tmpUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) tmpUrl
					.openConnection();
			InputStream inputStream = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(inputStream);
			if (cache) {
				memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
				if (cacheToFile && bitmap != null) {
					String key = getCacheKey(url);
					String filePath = this.cacheDir + "/" + key;
					FileOutputStream fos = new FileOutputStream(filePath);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
				}
			}

			inputStream.close();
			conn.disconnect();
			downloadingUrls.remove(url);

		} catch (IOException e) {
			e.printStackTrace();
			downloadingUrls.remove(url);
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Behaves like the Context variant, but also sends message 10 to the given handler after the
	 * file write and before the streams close and the broadcast goes out.
	 */
	public Bitmap getBitmapFromUrl_custom(String url, Context context,
			Handler handler) {
		Bitmap bitmap = null;
		try {

			downloadingUrls.add(url);
			URL tmpUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) tmpUrl
					.openConnection();
			InputStream inputStream = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(inputStream);
			memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
			if (cacheToFile && bitmap != null) {
				String key = getCacheKey(url);
				String filePath = this.cacheDir + "/" + key;
				FileOutputStream fos = new FileOutputStream(filePath);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			}
			handler.sendEmptyMessage(10);
			inputStream.close();
			conn.disconnect();
			downloadingUrls.remove(url);
			//下载完成后门一次刷新
			context.sendBroadcast(new Intent(ApiFactory.TABLE_DATA_UPDATE));
		} catch (IOException e) {
			e.printStackTrace();
			downloadingUrls.remove(url);
			context.sendBroadcast(new Intent(ApiFactory.TABLE_DATA_UPDATE));
			bitmap = null;
		}
		return bitmap;
	}

	public boolean isDownLoading(String url) {
		// The null check guards only the field itself; the constructor always assigns the set.
		return (downloadingUrls != null && downloadingUrls.contains(url));
	}

	public void setCache2File(boolean bln) {
		this.cacheToFile = bln;
	}

	public void setCachedDir(String dir) {
		// Only the path is changed; no directory is created for it here.
		this.cacheDir = dir;
	}

}
