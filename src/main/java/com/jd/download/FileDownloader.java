/*
 * Downloads one URL into a file named after the URL's last path segment, resuming from the bytes
 * already on disk and reporting progress as Handler messages. start() launches a worker that runs
 * run(), which calls download() to open and lock the file and send a ranged GET, then copies the
 * body chunk by chunk. Every failure goes through retry(), which starts a fresh worker on this
 * same object, so all attempts share the fields and the retry counter. Each message carries the
 * file name in obj, except progress, whose percentage is in arg1.
 */
package com.jd.download;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.channels.FileLock;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * 下载操作类，下载的数据保存在二进制文件中,进度消息在Handler中传递 文件名以地址URL最后一段命名
 */
public final class FileDownloader implements Runnable {
	// Message codes sent to the handler
	static final int STATE_DOWNLOADING = 0;
	static final int STATE_UPDATE = 1;
	static final int STATE_DOWNLOADED = 2;
	static final int STATE_RESTART = 4;
	static final int STATE_START = 5;
	static final int STATE_DOWNLOAD_ERROR = 6;
	/**
	 * Sent when another holder already locks the file; that attempt ends without a retry.
	 */
	static final int STATE_FILE_LOCKED = 7;
	/**
	 * Sent once the fourth attempt has failed; no further worker is started.
	 */
	static final int STATE_RESTART_FAIL = 8;

	private HttpGet request;
	private HttpClient client;
	private HttpResponse response;
	private StatusLine statusLine;
	private InputStream inputStream;
	private Thread worker;
	private Handler handler;
	private boolean running = false;
	private FileLock fileLock;
	private URI uri;
	/**
	 * Bytes in the file so far; each attempt starts it at the file's length, which is also the
	 * resume offset.
	 */
	private int downloadedBytes = 0;
	/**
	 * Expected final size: 1000 bytes on disk plus a 206 body of 4000 bytes gives 5000; a negative
	 * value means the server gave no length.
	 */
	private long totalLength;
	private long contentLength;
	private FileOutputStream outputStream;
	private Object lock;
	/**
	 * Retries already started; retry() allows three, so four attempts in all.
	 */
	private int retryCount = 0;
	private String saveDir;
	private String fileName;
	private File file;

	public FileDownloader(String url) {

		try {
			uri = new URI(url);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		 

		retryCount = 0;
		downloadedBytes = 0;
		lock = new Object();

		// 从地址中提取文件名
		int index = url.toString().lastIndexOf("/");
		// Everything after the last '/' becomes the name: "a/b/app.apk" gives "app.apk"; with no
		// '/', index -1 keeps the whole string.
		fileName = url.toString().substring(index + 1,
				url.toString().length());
		 
		System.out.println(" 下载地址 =" + url.toString());
	}

	/**
	 * Returns true only when a non-empty body is ready for run() to copy; a locked file, an empty
	 * body or a failure (after calling retry()) all return false.
	 */
	private boolean download() {
		boolean ret = false;

		try {
			synchronized (lock) {
				file = new File(saveDir + File.separator + fileName);
				file.deleteOnExit();

				// Append mode keeps earlier bytes, and the file length becomes the resume offset:
				// a 1000-byte file yields "Range: bytes=1000-".
				outputStream = new FileOutputStream(file, true);
				downloadedBytes = (int) (file.length());
				// tryLock returns null when another holder has the file, which reports
				// STATE_FILE_LOCKED and gives up.
				fileLock = outputStream.getChannel().tryLock();

				if (fileLock == null) {
					if (handler != null) {
						final Message msg = handler.obtainMessage();
						msg.what = STATE_FILE_LOCKED;
						msg.obj = fileName;
						handler.sendMessage(msg);
					}
					return ret;
				}
				request = new HttpGet(uri);

				request.setHeader("Accept", "*/*");
				request.setHeader("Cache-Control", "no-cache");
				request.setHeader("User-Agent",
						"Mozilla/4.04[en](Win95;I;Nav)");
				request.setHeader("Connection", "Keep-Alive");
				request.setHeader("Range", "bytes=" + downloadedBytes
						+ "-");

				System.out
						.println("  断点位置 = " + downloadedBytes);

				HttpConnectionParams.setSoTimeout(request.getParams(), 10000);
				client = new DefaultHttpClient();
				response = client.execute(request);

				inputStream = response.getEntity().getContent();
				contentLength = response.getEntity().getContentLength();
				// A server that ignores Range sends the whole file again: start it afresh.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					outputStream.getChannel().truncate(0);
					// Reset before totalLength is computed below, so it counts the full body
					// alone.
					downloadedBytes = 0;
				}

				// A length of -1 is unknown (chunked): the data is read until the stream ends.
				if (contentLength == 0) {
					// An empty body counts as finished at once; ret stays false so run() copies
					// nothing.
					if (handler != null) {
						final Message msg = handler.obtainMessage();
						msg.what = STATE_DOWNLOADED;
						msg.obj = fileName;
						handler.sendMessage(msg);
					}
				} else {
					// 获得服务器端文件总长度
					totalLength = contentLength < 0 ? contentLength : contentLength + downloadedBytes;

					final Header[] headers = response.getHeaders("Date");

					if (headers.length > 0) {
						new Date(headers[0].getValue());
					}

					statusLine = response.getStatusLine();
					if (handler != null) {
						Message msg = handler.obtainMessage();
						msg.what = STATE_DOWNLOADING;
						msg.obj = fileName;
						handler.sendMessage(msg);
					}

					ret = true;
				}
			}
		} catch (ClientProtocolException e) {
			retry();
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			retry();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			retry();

		} catch (Exception e) {
			e.printStackTrace();
			retry();
		}

		return ret;
	}

	/**
	 * 下载各类错误重试
	 */
	private void retry() {

		// retryCount is 0, 1 and 2 on the first three failures, each starting a new attempt; the
		// fourth failure finds 3 and reports STATE_RESTART_FAIL.
		if (retryCount < 3) {
			System.out.println(" == 重连 == ");
			if (handler != null) {
				final Message msg = handler.obtainMessage();
				msg.what = STATE_RESTART;
				msg.obj = fileName;
				handler.sendMessage(msg);
			}
			running = false;
			System.out.println(" == stop ==");
			// The new worker blocks on this object's monitor until the current run() returns, so
			// the counter below is raised before it begins.
			start();
			retryCount = retryCount + 1;
		} else {
			if (handler != null) {
				final Message msg = handler.obtainMessage();
				msg.what = STATE_RESTART_FAIL;
				msg.obj = fileName;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Start the download.
	 */
	public void start() {

		System.out.println(" 开始下载  ");
		worker = new Thread(this);
		worker.start();

		// Sent on every attempt, retries included, so receivers see it more than once.
		if (handler != null) {
			final Message msg = handler.obtainMessage();
			msg.what = STATE_START;
			msg.obj = fileName;
			handler.sendMessage(msg);
		}
	}

	/**
	 * set download handler
	 * 
	 * @param a_Handler
	 *            handler
	 */
	public void setHandler(Handler a_Handler) {
		handler = a_Handler;
	}

	/**
	 * download() puts this directory in front of the file name, so it must be set before start().
	 */
	public void setSaveDir(String SavePath) {
		saveDir = SavePath;
	}

	/**
	 * Synchronized: a retry's worker waits here until the worker that started it has closed
	 * its stream, lock and client, which are held in the fields that both use.
	 */
	@Override
	public synchronized void run() {

		// A false result skips the copy loop but still reaches the teardown below.
		running = download();

		try {
			while (running) {
				synchronized (lock) {

					// Only 200 (full) and 206 (partial) responses carry data
					if (statusLine.getStatusCode() != HttpStatus.SC_OK & 
						statusLine.getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
						retry();
						break;
					}

					// Takes whatever is buffered, or blocks for up to 1024 bytes when available()
					// reports nothing.
					int availables = inputStream.available();
					byte[] readBytes = null;

					if (availables <= 0) {
						readBytes = new byte[1024];
					} else {
						readBytes = new byte[availables];
					}

					int readLen = inputStream.read(readBytes);
					// With an unknown length the end of the stream is the end of the file.
					if (readLen == -1 && totalLength < 0) {
						// Setting readLen to 0 writes nothing but makes downloadedBytes equal
						// totalLength, so the completion branch fires.
						totalLength = downloadedBytes;
						readLen = 0;
					}
					// Stream ended before the expected length.
					if (readLen == -1) {

						if (handler != null) {
							final Message msg = handler.obtainMessage();
							msg.what = STATE_DOWNLOAD_ERROR;
							msg.obj = fileName;
							handler.sendMessage(msg);
						}
						retry();
						break;
					}
					// Flushed per chunk so the file length stays a valid resume offset for the
					// next attempt.
					outputStream.write(readBytes, 0, readLen);
					outputStream.flush();

					downloadedBytes += readLen;

					if (downloadedBytes == totalLength) {

						if (handler != null) {

							final Message msg = handler.obtainMessage();
							msg.what = STATE_DOWNLOADED;
							msg.obj = fileName;
							handler.sendMessage(msg);
						}
						break;
					} else if (handler != null) {

						final Message msg = handler.obtainMessage();
						msg.what = STATE_UPDATE;
						// Percentage done: 512 of 2048 bytes gives 51200 / 2048 = 25.
						msg.arg1 = (int) (downloadedBytes * 100 / totalLength);
						handler.sendMessage(msg);

					}

				}
				Thread.yield();
			}
		} catch (Exception e) {
			// Read or write errors, including the 10-second read timeout, start another attempt
			// from the current file length.
			retry();
			e.printStackTrace();
		} finally {
			try {
				// download() may have returned before any of these was set.
				if (fileLock != null) {
					fileLock.release();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		synchronized (lock) {
			System.out.println(" == close ==");
			if (worker != null) {
				running = false;
				worker = null;
			}

			if (client != null) {
				client.getConnectionManager().shutdown();
				client = null;
			}

			if (response != null) {
				response = null;
				statusLine = null;
			}

			if (request != null) {
				request.abort();
				response = null;
			}

			System.out.println("hasReadlen= " + downloadedBytes);

		}

	}
}
