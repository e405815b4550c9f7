/*
 * Sends one HTTP POST with a fixed body and hands a successful reply to a DownloadListener.
 * start2() runs run() on a new thread, so the listener is called on that thread, not the caller's.
 * Only a 200 with a non-empty body reaches the listener; other statuses and all exceptions produce
 * no callback, only a printed stack trace.
 */
package com.jd.download;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Class used to do a HTTP POST into a webserver.
 * 
 */
public final class HttpPostTask implements Runnable {

	private byte[] requestBody;

	private HttpPost request;

	private DownloadListener listener;

	public HttpPostTask(URI url, byte[] body) {

		this.requestBody = body;
		this.request = new HttpPost(url);
 
		this.request.setHeader(null);
	}

	/**
	 * Runs the request on a new thread.
	 */
	public void start2() {
		new Thread(this).start();
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		try {

			// Set POST data.
			StringEntity entity = new StringEntity(new String(requestBody), "UTF-8");
			// The body bytes are decoded with the platform default charset, then sent as UTF-8
			// text.
			request.setEntity(entity);

			HttpClient client = new DefaultHttpClient();
			// Limits only the time to open the connection to 10 seconds; no read timeout is set
			// here.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);

			HttpResponse response = client.execute(request);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				HttpEntity responseEntity = response.getEntity(); 
				byte[] requestResponse = EntityUtils.toByteArray(responseEntity);
				// An empty 200 body is dropped without calling the listener.
				if (requestResponse.length > 0 && listener != null) {
					listener.onResponse(requestResponse);
				}

			}

			else if (listener != null) {
				// 连接失败 
				response.getStatusLine().getStatusCode();
			}
			// Releases the client's connections once the response has been read.
			client.getConnectionManager().shutdown();

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
