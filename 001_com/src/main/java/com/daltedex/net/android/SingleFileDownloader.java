/*
 * Downloads one URL into a sibling ".tmp" file on AsyncTask's thread pool, then renames it to the
 * target file, reporting to a Handler with Messages whose obj is the request id. The background
 * task consults DownloadManager2's record for the temp file, a tag taken from the server's
 * last-modified time plus an expected size, to resume with an HTTP Range request, skip a finished
 * file or start over. The read loop polls the outer object's volatile cancel, abort and pause
 * flags. A proxy picked from preferences is set as process-wide system properties and removed when
 * the task finishes or is cancelled.
 */
package com.daltedex.net.android;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.SdCardUtil;
import com.daltedex.utils.debug.DebugLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.Random;

public final class SingleFileDownloader {

	private static final String TAG = "SingleFileDownloader";

	/**
	 * Progress messages put the percentage in Message.what, so a 0% or 100% progress message has
	 * the same what as STATUS_START or STATUS_PROGRESS; the other status values lie outside 0 to
	 * 100.
	 */
	public static final int STATUS_START = 0;

	public static final int STATUS_PROGRESS = 100;

	public static final int STATUS_ERROR = -1;

	public static final int STATUS_CANCELLED = -2;

	public static final int STATUS_UNKNOWN = -3;

	public static final int STATUS_SUCCESS = 200;

	private static final int TIMEOUT_MILLIS = 120000;

	private static final int BUFFER_SIZE = 9632;

	private static final int MAX_RETRY_COUNT = 3;

	/**
	 * Task
	 */
	private BackgroundDownloadTask mTask;

	private File mTargetFile;

	private String mUrl;

	private int mRequestId;

	private Handler mHandler;

	private boolean mStarted;

	/**
	 * The cancel, abort and pause flags are volatile because callers write them while the
	 * background thread reads them between chunks.
	 */
	private volatile boolean mCancelled;

	private int mRetryCount;

	/**
	 * Cleared only by reset, not by startDownload, so after abort a new start without reset stops
	 * at the cancel check before the read loop and reports STATUS_CANCELLED, unless an earlier
	 * step fails.
	 */
	private volatile boolean mAborted;

	private volatile boolean mPaused;

	public SingleFileDownloader(String url, File targetFile, int requestId,
								Handler handler) {
		mStarted = false;
		this.mUrl = url;
		this.mTargetFile = targetFile;
		this.mRequestId = requestId;
		this.mCancelled = false;
		this.mAborted = false;
		this.mHandler = handler;
		this.mRetryCount = 0;
	}

	@Deprecated
	public SingleFileDownloader() {
	}

	public final String getUrl() {
		return this.mUrl;
	}

	public final void start() {
		mStarted = true;
		startDownload(this.mTargetFile, this.mUrl);
	}

	public final boolean isStarted() {
		return mStarted;
	}

	/**
	 * Clears all three flags and drops the task reference without cancelling the task; getProgress
	 * then returns its last cached value.
	 */
	public final void reset() {
		mCancelled = false;
		mAborted = false;
		mStarted = false;
		mTask = null;
	}

	/**
	 * @hide
	 *       Cancel AsyncTask
	 */
	public final void cancel2() {
		// The read loop checks mCancelled after each chunk, and cancel(true) interrupts the
		// worker; because the task is then cancelled, AsyncTask calls onCancelled, which reports
		// STATUS_CANCELLED unless abort was also called.
		this.mCancelled = true;
		if (this.mTask != null) {
			this.mTask.cancel(true/*
								 * mayInterruptIfRunning
								 */);
		}
	}

	/**
	 * Cancel the task and release its streams
	 */
	public final void abort() {
		// Unlike cancel2 this leaves mCancelled unset, and that is the flag the read loop polls,
		// so closing the streams from the calling thread is what makes the loop's next read fail;
		// onCancelled then reports STATUS_ERROR.
		this.mAborted = true;
		if (this.mTask != null) {
			this.mTask.cancel(true/*
								 * mayInterruptIfRunning
								 */);
			this.mTask.closeFiles();
		}
	}

	public final boolean isInAppDir() {
		if (DebugLog.enabled) {
			DebugLog.info(TAG,
					this.mTargetFile.getAbsolutePath() + ":"
							+ SdCardUtil.getExternalStorageDir().getAbsolutePath());
		}
		// A plain string prefix test on absolute paths, so a root of /sdcard would also match
		// /sdcard2/file.
		return this.mTargetFile.getAbsolutePath().startsWith(
				SdCardUtil.getExternalStorageDir().getAbsolutePath());
	}

	private void startDownload(File targetFile, String url) {

		if (DebugLog.enabled) {
			DebugLog.info(TAG, "url: " + url);
		}

		// Each start makes a new task and clears mCancelled, so a cancelled downloader can be
		// started again; mAborted and mPaused keep their values.
		this.mCancelled = false;
		this.mTask = new BackgroundDownloadTask();

		this.mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				targetFile, url);
	}

	private int mLastProgress;

	/**
	 * @return intProgress download progress
	 */
	private int getProgress() {
		if (this.mTask == null) {
			return mLastProgress;
		}
		// The task's mProgress becomes STATUS_ERROR (-1) after a failure, so callers can see -1
		// here.
		mLastProgress = this.mTask.mProgress;
		return this.mLastProgress;
	}

	/**
	 * Paused
	 * 
	 * @return
	 */
	public final boolean isPaused() {
		return mPaused;
	}

	/**
	 * Paused
	 * 
	 * @param b
	 */
	public final void setPaused(boolean b) {
		mPaused = b;
	}

	/**
	 * Paused
	 */
	public final void togglePaused() {
		mPaused = !mPaused;
	}

	/**
	 * Asynchronous download tasks.
	 * 
	 */
	private class BackgroundDownloadTask extends AsyncTask<Object, Integer, Object> {

		private File mTargetFile = null;

		private File mTempFile = null;

		private RandomAccessFile mRAF = null;

		private InputStream mIS = null;

		private BufferedInputStream mBIS = null;

		private int mLength = 0;

		private int mProgress = 0;

		private int mDownloadLen = 0;

		private URLConnection ucon = null;

		/**
		 * Reads space-separated addresses from the proxy_ips preference and picks one uniformly,
		 * e.g. "a b c" gives each a one-in-three chance; an empty preference or any exception
		 * means no proxy.
		 */
		private String getRandomProxy() {
			String ips = null;
			try {
				ips = PrefUtil.readString("proxy_ips");
				if (TextUtils.isEmpty(ips)) {
					DebugLog.info("ProxyUtil", "proxy ips is null");
					return null;
				}

				String[] ipArray = ips.split(" ");
				if (ipArray == null || ipArray.length <= 0) {
					return null;
				}

				Random r = new Random();
				int index = r.nextInt(ipArray.length);
				String ip = ipArray[index];
				return ip;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Object doInBackground(Object... params) {
			DebugLog.error(TAG, "proxy");
			String ip = getRandomProxy();
			// no proxy configured: connect directly
			if (ip != null) {
				// System properties are process-wide, so while they are set, URL connections
				// across the process use this proxy on port 8080 until onPostExecute or
				// onCancelled removes them.
				System.setProperty("http.proxyHost", ip);
				System.setProperty("http.proxyPort", "8080");
				System.setProperty("https.proxyHost", ip);
				System.setProperty("https.proxyPort", "8080");
			}
			this.mTargetFile = (File) params[0];
			// Data goes to this temp file, and the target name is used only once onPostExecute
			// accepts the result and renames it.
			this.mTempFile = new File(this.mTargetFile.getAbsolutePath() + ".tmp");
			// ensure folder created
			File file = this.mTempFile;
			File parent = file.getParentFile();
			// Returning an exception here makes onPostExecute report STATUS_ERROR.
			if (!parent.exists() && !parent.mkdirs()) {
				return new IOException("cannot create " + parent);
			}
			/* Open a connection to that URL. */
			String url = (String) params[1];
			try {
				try {

					if (SingleFileDownloader.this.mCancelled) {
						return null;
					}
					try {
						this.ucon = new URL(url).openConnection();
						this.ucon.setConnectTimeout(TIMEOUT_MILLIS);
						this.ucon.setReadTimeout(TIMEOUT_MILLIS);
					} catch (MalformedURLException e) {
						if (DebugLog.enabled) {
							DebugLog.error(TAG, "OpenConnection Fail, error message : "
									+ e.getMessage());
						}
						return e;
					} catch (IOException e) {
						if (DebugLog.enabled) {
							DebugLog.error(TAG, "OpenConnection Fail, error message : "
									+ e.getMessage());
						}
						return e;
					}

					int startPos = 0;

					// The stored record for the temp file: its tag from an earlier run, the
					// expected total size, and the byte count readAvailableBytes reports.
					String storeETag = DownloadManager2.getInstance().readEtagName(this.mTempFile);
					int storeETagSize = DownloadManager2.getInstance().readEtagSize(this.mTempFile);
					int nTempFileSize = DownloadManager2.getInstance().readAvailableBytes(this.mTempFile);

					if (this.mTempFile.exists()) {
						// A temp file with no record cannot be checked against the server, so it
						// is deleted and the download starts from zero.
						if (storeETag == null) {
							if (!this.mTempFile.delete()) {
								DebugLog.debug(TAG, "delete " + this.mTempFile
										+ " failure when storeETag null.");
							}
						} else {
							// Resumes only when fewer bytes are present than expected, e.g. stored
							// size 10000 with 4000 available sends Range bytes=4000- and starts
							// writing at offset 4000; equal sizes fall through to the completeness
							// check below.
							if (storeETagSize > nTempFileSize) {
								// continue from break point
								this.ucon.setRequestProperty("Range", "bytes=" + nTempFileSize
										+ "-");
								startPos = nTempFileSize;
								if (DebugLog.enabled) {
									DebugLog.debug(TAG,
											"continue to download: startPos = " + startPos);
								}
							}
						}
					} else {
						// remove ETAG
						if (storeETag != null) {
							DownloadManager2.getInstance().deleteEtag(this.mTempFile);
						}
					}

					try {
						this.mIS = this.ucon.getInputStream();
					} catch (IOException e) {
						if (DebugLog.enabled) {
							DebugLog.error(TAG,
									"Get input stream from URL connection fail, error message : "
											+ e.getMessage());
						}
						return e;
					}
					// A server that ignores the Range header sends the whole body from the start.
					if (startPos > 0 && this.ucon instanceof HttpURLConnection
							&& ((HttpURLConnection) this.ucon).getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						startPos = 0;
					}
					/* First, get the Content-Length */
					this.mLength = this.ucon.getContentLength();

					// check the length of downloaded file
					if (this.mLength < 0) {
						DebugLog.error(TAG, "Server return a invalid stream");
						SingleFileDownloader.this.mCancelled = true;
						return new IOException("Server return a invalid stream");
					}

					// check the eTag of downloaded file
					String eTag = String.valueOf(this.ucon.getLastModified());
					// The tag is the Last-Modified value as a number, 0 when the header is absent.
					// A matching tag with all expected bytes present returns null, so
					// onPostExecute renames the temp file and reports success without reading the
					// body.
					if (storeETag != null && storeETag.equals(eTag)
							&& storeETagSize == nTempFileSize) {
						if (DebugLog.enabled) {
							DebugLog.debug(TAG, "already downloaded and could work");
						}
						return null;
					}

					if (SingleFileDownloader.this.mCancelled || SingleFileDownloader.this.mAborted) {
						return null;
					}

					// delete.
					if (storeETag != null && !storeETag.equals(eTag)) {
						// The server copy changed since the record was written, so the record and
						// partial file are dropped and a fresh connection without a Range header
						// replaces the first one.
						DownloadManager2.getInstance().deleteEtag(this.mTempFile);
						if (this.mTempFile.exists()) {
							if (!this.mTempFile.delete()) {
								DebugLog.warn(TAG, "delete " + this.mTempFile + " error.");
							}
						}
						try {
							this.mIS.close();
							this.ucon = new URL(url).openConnection();
							this.ucon.setConnectTimeout(TIMEOUT_MILLIS);
							this.ucon.setReadTimeout(TIMEOUT_MILLIS);
							this.mIS = this.ucon.getInputStream();
							this.mLength = this.ucon.getContentLength();
							startPos = 0;
						} catch (MalformedURLException e) {
							if (DebugLog.enabled) {
								e.printStackTrace();
							}
							return e;
						} catch (IOException e) {
							if (DebugLog.enabled) {
								e.printStackTrace();
							}
							return e;
						}
					}

					if (!this.mTempFile.exists()) {
						// A new temp file gets a fresh record with the current tag and length for
						// later runs to resume from; a failure to create it is only logged, since
						// RandomAccessFile in rw mode creates the file below.
						try {

							if (!this.mTempFile.createNewFile()) { // ignore this return
								DebugLog.warn(TAG, this.mTempFile
										+ " the file already exists,or it's not a regular file.");
							}

							// write etag
							DownloadManager2.getInstance().writeEtag(this.mTempFile, eTag,
									this.mLength);

						} catch (IOException e) {
							if (DebugLog.enabled) {
								DebugLog.error("", "IOException, error message : " + e.getMessage());
							}
						}

					} else {

						// For an existing temp file the total comes from the stored record, so a
						// resumed download measures progress against the full size, e.g. 10000
						// rather than the 6000 a 206 reply reports as its length.
						this.mLength = DownloadManager2.getInstance()
								.readEtagSize(this.mTempFile);
					}

					/* Open the temp file at the start position. */
					try {

						this.mRAF = new RandomAccessFile(this.mTempFile, "rw");
						this.mRAF.seek(startPos);
					} catch (FileNotFoundException e) {
						if (DebugLog.enabled) {
							DebugLog.error(
									"",
									"FileNotFoundException, error message : "
											+ e.getMessage());
						}
						return e;
					} catch (IOException e) {
						if (DebugLog.enabled) {
							e.printStackTrace();
						}
						return e;
					}
					this.mBIS = new BufferedInputStream(this.mIS);
					int bufferLength = 0;
					this.mDownloadLen = startPos;
					byte data[] = new byte[BUFFER_SIZE];

					/* Read bytes to the Buffer until there is nothing more to read(-1). */
					try {
						while (true) {
							// Each pass writes the chunk read on the previous pass and then reads
							// the next, so the first pass writes zero bytes. While paused the body
							// is skipped and the loop spins without reading until unpaused or
							// cancelled.
							if (!SingleFileDownloader.this.mPaused) {
								SingleFileDownloader.this.mRetryCount = 0;
								/* Write over the file */
								this.mRAF.write(data, 0, bufferLength);
								/* Add to the downloaded data */
								this.mDownloadLen += bufferLength;

								/* Update progress bar */
								int percentage = (int) (((float) this.mDownloadLen / this.mLength) * 100);
								// Percent is computed in float, e.g. 2500 of 10000 bytes gives 25.
								// A zero length gives NaN for zero bytes, which casts to 0, or
								// infinity, which casts to Integer.MAX_VALUE and fails the 100
								// bound. Only increases are published.
								if (percentage > this.mProgress && percentage <= 100) {
									if (!SingleFileDownloader.this.mCancelled) {
										publishProgress(percentage, this.mDownloadLen,
												this.mLength);
									}
								}
								this.mProgress = percentage;
								bufferLength = this.mBIS.read(data);
							}
							// A read of -1 ends the loop.
							if (bufferLength < 0 || SingleFileDownloader.this.mCancelled) {
								break;
							}
						}
						// A byte count equal to the total means the temp file is complete and its
						// record is removed; a short stream that was not cancelled is an error.
						if (this.mDownloadLen == this.mLength) {
							DownloadManager2.getInstance().deleteEtag(this.mTempFile);
						} else if (!SingleFileDownloader.this.mCancelled) {
							return new IOException("stream ended at " + this.mDownloadLen + " of "
									+ this.mLength);
						}
					} catch (IOException e) {
						if (DebugLog.enabled) {
							DebugLog.error(
									"",
									"Write file to disk IOException, error message : "
											+ e.getMessage());
						}
						return e;
					}
				} catch (Exception e1) {
					if (DebugLog.enabled) {
						e1.printStackTrace();
					}
					return e1;
				}
			} finally {
				closeFiles();
			}
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (SingleFileDownloader.this.mCancelled || SingleFileDownloader.this.mAborted) {
				return;
			}
			int progress = (Integer) values[0];
			int inflatedBytesTotal = (Integer) values[1];
			int originalBytesTotal = (Integer) values[2];

			Message msg = Message.obtain();
			// what carries the percentage, arg1 the bytes so far and arg2 the expected total.
			msg.what = progress;
			msg.arg1 = inflatedBytesTotal;
			msg.arg2 = originalBytesTotal;
			msg.obj = SingleFileDownloader.this.mRequestId;
			SingleFileDownloader.this.mHandler.sendMessage(msg);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			// Abort reports STATUS_ERROR and cancel2 reports STATUS_CANCELLED; closeFiles may run
			// a second time here, which only repeats the close calls.
			if (SingleFileDownloader.this.mAborted) {
				SingleFileDownloader.this.mHandler.sendMessage(Message.obtain(
						SingleFileDownloader.this.mHandler, STATUS_ERROR,
						SingleFileDownloader.this.mRequestId));
				this.mProgress = STATUS_ERROR;
			} else {
				SingleFileDownloader.this.mHandler.sendMessage(Message.obtain(
						SingleFileDownloader.this.mHandler, STATUS_CANCELLED,
						SingleFileDownloader.this.mRequestId));
			}
			closeFiles();
			// Removing the proxy here covers the cancelled path, on which AsyncTask does not call
			// onPostExecute.
			final Properties sysProperties = System.getProperties();
			sysProperties.remove("http.proxyHost");
			sysProperties.remove("http.proxyPort");
			sysProperties.remove("https.proxyHost");
			sysProperties.remove("https.proxyPort");
		}

		/**
		 * Each stream is closed in its own try so one failing close does not skip the others; the
		 * fields are not nulled, so a repeated call closes them again.
		 */
		private void closeFiles() {
			try {
				if (this.mBIS != null) {
					this.mBIS.close();
				}
			} catch (IOException e) {
				if (DebugLog.enabled) {
					DebugLog.error("",
							"Release Streams IOException, error message : "
									+ e.getMessage());
				}
			}
			try {
				if (this.mIS != null) {
					this.mIS.close();
				}
			} catch (IOException e) {
				if (DebugLog.enabled) {
					DebugLog.error("",
							"Release Streams IOException, error message : "
									+ e.getMessage());
				}
			}
			try {
				if (this.mRAF != null) {
					this.mRAF.close();
				}
			} catch (IOException e) {
				if (DebugLog.enabled) {
					DebugLog.error("",
							"Release Streams IOException, error message : "
									+ e.getMessage());
				}
			}

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				SingleFileDownloader.this.mHandler.sendMessage(Message.obtain(
						SingleFileDownloader.this.mHandler, STATUS_ERROR,
						SingleFileDownloader.this.mRequestId));
				this.mProgress = STATUS_ERROR;
			} else {
				if (SingleFileDownloader.this.mCancelled || SingleFileDownloader.this.mAborted) {
					SingleFileDownloader.this.mHandler.sendMessage(Message.obtain(
							SingleFileDownloader.this.mHandler, STATUS_CANCELLED,
							SingleFileDownloader.this.mRequestId));
				} else {
					// Success is reported only if the rename works. A failed rename is reported as
					// an error.
					if (this.mTempFile.renameTo(this.mTargetFile)) {
						SingleFileDownloader.this.mHandler.sendMessage(Message.obtain(
								SingleFileDownloader.this.mHandler, STATUS_SUCCESS,
								SingleFileDownloader.this.mRequestId));
					} else {
						DebugLog.error(TAG, "rename " + this.mTempFile + " to "
								+ this.mTargetFile + " error.");
						SingleFileDownloader.this.mHandler.sendMessage(Message.obtain(
								SingleFileDownloader.this.mHandler, STATUS_ERROR,
								SingleFileDownloader.this.mRequestId));
						this.mProgress = STATUS_ERROR;
					}
				}
			}

			this.cancel(true);
			// close proxy
			final Properties sysProperties = System.getProperties();
			sysProperties.remove("http.proxyHost");
			sysProperties.remove("http.proxyPort");
			sysProperties.remove("https.proxyHost");
			sysProperties.remove("https.proxyPort");

		}

		private boolean needRetry() {
			if (SingleFileDownloader.this.mRetryCount < MAX_RETRY_COUNT) {
				return true;
			}
			return false;
		}

	}
}
