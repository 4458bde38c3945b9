/*
 * Snapshot of one DownloadManager cursor row. newInstance copies the current row's ID, timestamp,
 * sizes, local file reference, title, source URI and status into a new object, which
 * DownloadHelper hands to its callers. Afterwards the values live in plain fields and nothing
 * reads the cursor again.
 */
package com.example.servicejar.common.util;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.Build;

/**
 * Download file record class
 * 
 */
public final class DownloadedFile {

	/**
	 * These defaults mark an object never filled from a row: ID and timestamp -1, status pending,
	 * sizes 0.
	 */
	private Long id = -1l;
	private Long lastModifiedTimestamp = -1l;
	private String fileName;
	private String localUri;
	private int status = DownloadManager.STATUS_PENDING;
	private String title;
	private long totalSizeBytes = 0;
	private String uri;
	private long bytesDownloadedSoFar = 0;

	/**
	 * The cursor must already be on a row, as after moveToNext returned true; it is neither moved
	 * nor closed here.
	 */
	public static DownloadedFile newInstance(Cursor c) {
		DownloadedFile file = new DownloadedFile();

		long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
		long lastModifiedTimestamp = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP));
		long totalSize = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
		long bytesSoFar = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
		String fileLocalUri = null;
		// On API level 11 and above, the local path from COLUMN_LOCAL_FILENAME goes into fileName.
		// Below that, the URI form from COLUMN_LOCAL_URI goes into localUri. Only one of the two
		// fields is written and the other stays null.
		if (Build.VERSION.SDK_INT >= 11) {
			fileLocalUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
			file.setFileName(fileLocalUri);
		} else {
			fileLocalUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			file.setLocalUri(fileLocalUri);
		}
		String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
		String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));

		// One of the DownloadManager STATUS_ constants, e.g. STATUS_SUCCESSFUL once the file is
		// complete.
		int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

		file.setId(id);
		file.setLastModifiedTimestamp(lastModifiedTimestamp);
		file.setTotalSizeBytes(totalSize);
		file.setBytesDownloadedSoFar(bytesSoFar);
		file.setTitle(title);
		file.setUri(uri);
		file.setStatus(status);

		return file;
	}

	public final long getBytesDownloadedSoFar() {
		return bytesDownloadedSoFar;
	}

	public final String getFileName() {
		return fileName;
	}

	public final Long getId() {
		return id;
	}

	public final Long getLastModifiedTimestamp() {
		return lastModifiedTimestamp;
	}

	public final String getLocalUri() {
		return localUri;
	}

	public final int getStatus() {
		return status;
	}

	public final String getTitle() {
		return title;
	}

	public final long getTotalSizeBytes() {
		return totalSizeBytes;
	}

	public final String getUri() {
		return uri;
	}

	public final void setBytesDownloadedSoFar(long bytesDownloadedSoFar) {
		this.bytesDownloadedSoFar = bytesDownloadedSoFar;
	}

	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public final void setId(Long id) {
		this.id = id;
	}

	public final void setLastModifiedTimestamp(Long lastModifiedTimestamp) {
		this.lastModifiedTimestamp = lastModifiedTimestamp;
	}

	public final void setLocalUri(String localUri) {
		this.localUri = localUri;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setTotalSizeBytes(long totalSizeBytes) {
		this.totalSizeBytes = totalSizeBytes;
	}

	public final void setUri(String uri) {
		this.uri = uri;
	}

	@Override
	public final String toString() {
		return "DownloadedFile [id=" + id + ", lastModifiedTimestamp=" + lastModifiedTimestamp + ", fileName=" + fileName + ", localUri="
				+ localUri + ", status=" + status + ", title=" + title + ", totalSizeBytes=" + totalSizeBytes + ", uri=" + uri
				+ ", bytesDownloadedSoFar=" + bytesDownloadedSoFar + "]";
	}
}
