/*
 * Callback that receives a response body as raw bytes.
 */
package com.jd.download;

public interface DownloadListener {

	void onResponse(byte[] response);
}
