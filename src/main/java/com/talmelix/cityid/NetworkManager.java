/*
 * Wraps one HttpURLConnection so a caller can run a request and read its body either synchronously
 * or on a worker thread. The caller calls open first, then optionally setRequestMethod and
 * setRequestHeader, then doTransaction or doTransactionSynchronous. Those read the status code
 * and, on 200, the body through readHttpData. If a reply Handler is set, progress goes to it as
 * messages with what 1, arg1 the caller's id and arg2 a percent. The worker thread then sends a
 * final message with what 0 and the body in obj. The cancel flag and the byte counters are shared
 * with the reading loop.
 */
package com.talmelix.cityid;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class NetworkManager implements Runnable,
CityIdDefines,CityIdConfig
{
    private static final String TAG= "NetworkManager";
    
	protected HttpURLConnection m_hc = null;
	protected URL 				m_url;
	protected String			m_reqUrl = null;
	protected int				m_respCode = -1;
	protected int				m_respLen = -1;

	protected byte[]			m_data;
	protected int				m_nReplyMessage;
	protected Handler			m_hReplyHandler;
	protected Thread			m_thWork;
	/**
	 * Polled by both read loops between chunks, so a cancel takes effect only after the current
	 * read returns.
	 */
	public volatile boolean		m_bCancelled = false;
	public int					m_bytesRead;
	public int					m_nContentLength;
	/**
	 * Share of the 0–100 progress scale given to getting the response code; readHttpData spreads
	 * the rest over the body.
	 */
	int 						m_nBasePercent;
	
	private static final int BUFFER_SIZE = 256;
	public static final String POST = "POST";
	
	/**
	 * The trust managers are static, so the TLS setup normally runs only for the first instance;
	 * if obtaining them failed, later instances retry.
	 */
	public NetworkManager() {
		if(trustManagers == null)
			allowAllSSL();
	}
	
	/**
	 * Returns at once. Completion arrives later on the Handler's thread, with the result left in
	 * m_respCode and m_data.
	 */
	public void doTransaction(Handler h, int msg)
	{
		m_nReplyMessage = msg;
		m_hReplyHandler = h;
		m_thWork = new Thread(this);
		m_thWork.start();
	}

	public void setReplyHandler(Handler h, int msg)
	{
		m_nReplyMessage = msg;
		m_hReplyHandler = h;
	}

	public void cancelTransaction(boolean b)
	{
		// Once the flag is set, later calls here cannot clear it.
		if(!m_bCancelled) m_bCancelled = b;
	}
	
	public int doTransactionSynchronous() {
		return doTransactionSynchronous(true);
	}

	public int doTransactionSynchronous(boolean getData)
	{
		try {
			// With getData, the code read maps to 20% and the body to 20–100%. Without it, the
			// code alone reaches 100%, and 50% is sent before the request.
			if(getData) m_nBasePercent = 20;	// if we get data, give conection opening 20%
			else		m_nBasePercent = 100;

			if(m_hReplyHandler != null) sendProgressUpdate(m_hReplyHandler, m_nReplyMessage, m_nBasePercent/2);

			m_respCode = getResponseCode();
			if(m_hReplyHandler != null) sendProgressUpdate(m_hReplyHandler, m_nReplyMessage, m_nBasePercent);

			// Any status other than 200 leaves m_data untouched. Exceptions are logged and the
			// code read so far, or -1, is returned.
			if(m_respCode == HttpURLConnection.HTTP_OK && getData) {
				m_respLen = getContentLength();
			    m_data = readHttpData(getInputStream(), m_respLen);
			}
		} catch (Exception e) {
			Log.e(TAG,"Exception while reading URL " + m_reqUrl);
			Log.e(TAG,Log.getStackTraceString(e));
		} 
	    return m_respCode;
	}
	
	@Override
	public void run()
	{
		// A completion message is always sent once the transaction ends, even on failure. Its obj
		// may then be null, or the data from a previous run.
		doTransactionSynchronous();
		if(m_hReplyHandler != null) {
			Message msg = m_hReplyHandler.obtainMessage();
			msg.what = 0;
			msg.arg1 = m_nReplyMessage;
			msg.obj = m_data;
			msg.sendToTarget();
		}
	}

	public boolean isThreadAlive()
	{
		return m_thWork != null && m_thWork.isAlive();
	}
	
	public byte[] getHttpData()
	{
		// Returns null while the worker thread is still running, so callers cannot read a
		// half-filled buffer.
		if(isThreadAlive()) return null;
		return m_data;
	}

//================= Low level Wrapper functions around HttpURLConnection =================
	public boolean open(String url) {
	    boolean success=false;
		try {
			m_url = new URL(url);
		    m_hc = (HttpURLConnection)m_url.openConnection();

		    // Configure content type and language.
		    m_hc.setRequestProperty("Content-Type", "application/octet-stream");
		    m_hc.setRequestProperty("Content-Language", "en-US");
		    success = true;
		} catch (IOException e) {
		}       
		return(success);
	}
	
	public void setRequestMethod(String method) {
		try {
		    if (m_hc!=null) m_hc.setRequestMethod(method);
		} catch (IOException ioe) {	}
	}


	public void setRequestHeader(String key, String value){
		if (m_hc!=null) {
			m_hc.setRequestProperty(key, value);
		}
	}

	public InputStream getInputStream() {
		InputStream is=null;
		try {
			is=m_hc.getInputStream();
		} catch (IOException e) {
		}
		return is;
	}

	public OutputStream getOutputStream() {
		OutputStream os=null;
		try {
			os=m_hc.getOutputStream();
		} catch (IOException e) {
		}
		return os;
	}

	/**
	 * Returns -1 on any exception, including a call made before a successful open.
	 */
	public int getResponseCode() {
		int res=-1;

		try {
			res=m_hc.getResponseCode();
		} catch(Exception ioe) {
		}
		return res;
	}
	
	
	public int getContentLength() {
		int nCL=-1;
		try {
			nCL=m_hc.getContentLength();
		} catch(Exception ioe) {
		}
		return nCL;
	}

	
	public void close() {
		try {
			// The status fields are reset before disconnect, so they read -1 even if m_hc was
			// never opened.
			m_respCode = -1;
			m_respLen = -1;
			m_hc.disconnect();
			m_hc=null;
		} catch (Exception e){
		}
	}


	/**
	 * On an encoding failure the input comes back unchanged.
	 */
	public static String encodeUrl(String url){
		String urlenc=url;
		try {
			urlenc=URLEncoder.encode(url,"UTF-8");
		} catch (Exception e) {
		}
		return urlenc;
	}
    
    public static void sendProgressUpdate(Handler h, int msg, int progress)
    {
    	Message m = h.obtainMessage();
    	m.what = 1;
    	m.arg1 = msg;
    	m.arg2 = progress;
    	m.sendToTarget();
    }
	
	public byte[] readHttpData(InputStream in, int numbytes) throws IOException{
		byte[] data = null;

		// Example with a base of 20 and 1000 known bytes: after the first 256-byte chunk the
		// progress is 20 + 256*80/1000 = 40.
		int nPercentFactor = 100 - m_nBasePercent;
		m_nContentLength = numbytes;
		m_bytesRead = 0;

		if(numbytes == -1) {
			// length is unknown. Using ByteArrayOutputStream
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int count = 0;
		  
			data = new byte [BUFFER_SIZE];
			// The progress denominator is only a guess that doubles past 90%. At 89856 bytes it
			// shows 20 + 89856*80/100000 = 91; after passing 90000 it shows 20 + 90112*80/200000 =
			// 56.
			int nConjectureLength = 100000;		// conjecture size of data. Increase this every time bytesRead exceeds 90% of it
			
			while (! m_bCancelled) {
				count = in.read(data, 0, BUFFER_SIZE);
				if (count==-1) break; //eof
				baos.write(data, 0, count);
				m_bytesRead += count;
				if(m_bytesRead > nConjectureLength * 9 / 10) nConjectureLength *= 2;
				if(m_hReplyHandler != null) sendProgressUpdate(m_hReplyHandler, m_nReplyMessage, m_nBasePercent + (m_bytesRead * nPercentFactor / nConjectureLength));
		    }
			// On cancel this holds only the bytes read so far.
			data = baos.toByteArray();
			m_bytesRead = data.length;
			baos.close();
		} else {
			// On early end of stream the array keeps its full length with zero bytes at the tail,
			// and m_bytesRead tells how many bytes are real.
			data = new byte[numbytes];
			int count = 0;

			 while ((m_bytesRead < numbytes) && (! m_bCancelled)) {
				int nBytesToRead = BUFFER_SIZE;
			   	if(numbytes - m_bytesRead < nBytesToRead) nBytesToRead = numbytes - m_bytesRead;
		        count=in.read(data,m_bytesRead,nBytesToRead);
		        if (count==-1) break; //eof
	        	m_bytesRead += count;
	        	if(m_hReplyHandler != null)
	        		sendProgressUpdate(m_hReplyHandler, m_nReplyMessage, m_nBasePercent + (m_bytesRead * nPercentFactor / numbytes));
		    }
		}
		
		return data;
	}
	
//============================================= SSL Trust enablers ================================================================
	
	// Following code sets up the trust managers used for SSL connections
	private static TrustManager[] trustManagers;
	
	public static class _FakeX509TrustManager implements X509TrustManager {
		private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[] {};
	     
		@Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}
	 
		@Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}
	 
		public boolean isClientTrusted(X509Certificate[] chain) {
			return (true);
		}
	 
		public boolean isServerTrusted(X509Certificate[] chain) {
			return (true);
		}
	 
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return (_AcceptedIssuers);
		}
	}
	
	/**
	 * Builds a TLS context from the platform's default trust managers and installs its socket
	 * factory as the process-wide default for HttpsURLConnection.
	 */
	public static void allowAllSSL() {
		SSLContext context = null;
	 
		if (trustManagers == null) {
			try {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore) null);
				trustManagers = tmf.getTrustManagers();
			} catch (NoSuchAlgorithmException e) {
				Log.e("allowAllSSL", e.toString());
			} catch (KeyStoreException e) {
				Log.e("allowAllSSL", e.toString());
			}
		}
	 
		try {
			context = SSLContext.getInstance("TLS");
			context.init(null, trustManagers, new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			Log.e("allowAllSSL", e.toString());
		} catch (KeyManagementException e) {
			Log.e("allowAllSSL", e.toString());
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}

}
