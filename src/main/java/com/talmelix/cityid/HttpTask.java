/*
 * Performs one HTTP exchange on a connection that must be prepared by open, then optionally
 * setMethod and setHeader, before execute. execute reads the status and, only on 200 when asked,
 * the whole body into memory. It reports progress to the Handler as what=1 messages, with arg2
 * rising toward 100. run always reads the body and then posts the result as a what=0 message. The
 * volatile cancelled flag can stop body reading from another thread, leaving a partial body.
 * Failures are swallowed or logged, so callers see -1 or a null body instead of exceptions.
 */
package com.talmelix.cityid;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpTask implements CityIdBase, Runnable {

	protected HttpURLConnection connection = null;
	private URL url;
	private String urlString = null;
	/**
	 * Stays -1 until a status is read, and also when reading the status throws.
	 */
	protected int responseCode = -1;
	protected byte[] responseBody;
	
	private Handler handler;
	
	private int totalLength;

	private int contentLength = -1;
	private int bytesRead;
	private int requestId;

	/**
	 * Progress reported once the response code is read; reading the body fills the rest up to 100.
	 */
	private int progressBase;

	/**
	 * Volatile so a write from another thread is seen by the read loops, which check it before
	 * every read.
	 */
	public volatile boolean cancelled = false;

	@Override
	public final void run() {
		// msg.obj is null when the status was not 200 or reading failed before the body was
		// stored.
		execute(true);
		if (handler != null) {
		  Message msg = handler.obtainMessage();
		  msg.what = 0;
		  msg.arg1 = requestId;
		  msg.obj = responseBody;
			msg.sendToTarget();
		}
	}

	/**
	 * Allow retrieving the response code without having to lookup the response itself
	 * 
	 * @return the http response code
	 */
	private int readResponseCode() {
		// Any exception yields -1, including the NullPointerException from a null connection when
		// open was never called or failed.
		int responseCode = -1;
		try {
			responseCode = connection.getResponseCode();
		} catch (Exception e) {
		  
		}
		
		return responseCode;
	}
	
	private int readContentLength() {
		int contentLength = -1;
		try {
			// Gives -1 when no Content-Length is sent, which sends execute down the growing-buffer
			// path.
			contentLength = connection.getContentLength();
		} catch (Exception e) {
		  
		}
		return contentLength;
	}
	
	/**
	 * Returns null on IOException. The first read in execute then throws and is caught there,
	 * leaving responseBody unset.
	 */
	private InputStream getResponseStream() {
		InputStream is = null;
		
		try {
			
			is = connection.getInputStream();
			
		} catch (IOException e) {
		}
		
		return is;
	}
	
	/**
	 * Sends a progress message (what = 1) to the handler
	 * 
	 * @param handler
	 * @param requestId
	 * @param progress
	 */
	public static void sendProgress (Handler handler, int requestId, int progress) {
		
		// handler must be non-null; every caller checks it first.
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.arg1 = requestId;
		msg.arg2 = progress;
		
		msg.sendToTarget();
	}
	
	/**
	 * Reads the response code and, when receive is set, the response body
	 * 
	 * @param receive whether the response body is read
	 * @return the http response code
	 */
	public final int execute (boolean receive) {
		try {
			
			if (receive) {
				// When reading a body, the status read covers the first 20 percent and the body
				// the remaining 80. Without a body, reaching the status is already 100.
				progressBase = 20;
			} else {
				progressBase = 100;
			}

			if (handler != null) {
				// Half the base is sent before the possibly blocking status read, for example 10
				// when receiving.
				sendProgress (handler, requestId, progressBase / 2);
			}
			
			responseCode = readResponseCode();
			
			if (handler != null) {
				sendProgress (handler, requestId, progressBase);
			}

			if (responseCode == HttpURLConnection.HTTP_OK && receive) {

				contentLength = readContentLength();

				InputStream is = getResponseStream();

				int length = contentLength;
				int progressLeft = 100 - progressBase;

				int chunk = 256;

				totalLength = length;
				bytesRead = 0;

				byte[] body;

				if (length == -1) {

					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					byte[] buf = new byte [256];

					// unknown length: progress is measured against an estimate that doubles when nearly reached
					int estimatedLength = 100000;

					while (!cancelled) {

						int actuallyRead = is.read (buf, 0, 256);

						if (actuallyRead != -1) {

							baos.write (buf, 0, actuallyRead);
							bytesRead += actuallyRead;

							if (bytesRead > estimatedLength * 9 / 10) {
								estimatedLength *= 2;
							}

							if (handler != null) {
								sendProgress (handler, requestId, progressBase + bytesRead * progressLeft / estimatedLength);
							}

						} else {
							break;
						}
					}

					body = baos.toByteArray();
					bytesRead = body.length;

					baos.close();

				} else {
					// With a known length the array is sized up front and filled in place, at most
					// 256 bytes per read. If the stream ends early, the unread tail stays zero and
					// is still stored.
					body = new byte [length];

					while (!cancelled && bytesRead < length) {

						int actuallyRead = is.read (body, bytesRead, Math.min (length - bytesRead, chunk));

						if (actuallyRead != -1) {

							bytesRead += actuallyRead;

							if (handler != null){
								// Example: with length 1,000 and 500 bytes read, progress is 20 +
								// 500*80/1,000 = 60.
								sendProgress (handler, requestId, progressBase + bytesRead * progressLeft / length);
							}

						} else {

							break;
						}
					}
				}

				responseBody = body;
			}
		} catch (Exception e) {
		  // After logging, responseCode keeps whatever was read, so 200 can be returned with no
		  // responseBody.
		  Log.e("NetworkManager", "Exception while reading URL "+urlString);
		  Log.e("NetworkManager", Log.getStackTraceString(e));
		}
		return responseCode;
	}
	

	public final void setHandler(Handler handler) {
		// Every message sent afterwards carries this fixed 1 in arg1.
		requestId = 1;
		this.handler = handler;
	}

	public final void setHeader(String key, String value) {
		if (connection != null) {
			connection.setRequestProperty(key, value);
		}
	}

	/**
	 * Only builds the connection and sets the two content headers; no traffic is sent until
	 * execute reads the status. Returns false on a malformed URL or IOException.
	 */
	public final boolean open(String urlString) {
		boolean isOpen = false;
		try {
		    this.url = new URL(urlString);
		    connection = (HttpURLConnection) url.openConnection();
		    connection.setRequestProperty("Content-Type", "application/octet-stream");
		    connection.setRequestProperty("Content-Language", "en-US");
		    isOpen = true;
		} catch (IOException e) {
		}
		return isOpen;
	}


	/**
	 * Silently ignored before open succeeds or when the connection rejects the method.
	 */
	public final void setMethod(String method) {
		try {
			if (connection != null) {
				connection.setRequestMethod(method);
			} 
		} catch (IOException e) {
		}
	}
	
}
