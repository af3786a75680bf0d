/*
 * Fetches the city-id database over HTTP with HttpTask on a worker thread and reports the outcome
 * as one Message to the given handler. With headOnly it only asks whether the database changed
 * since the stored DB_TIME. The URL comes from the app setting, then the build's carrier entry,
 * then a built-in default. A successful GET replaces cityid.cdl and saves the Last-Modified header
 * for the next check. cancel may run on another thread; it marks this object and the HttpTask and
 * disconnects, and run then returns without sending a message.
 */
package com.talmelix.cityid;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talmelix.cityid.activity.CityIdActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

/**
 * Download cityid.cdl in a thread
 *
 */
public final class DbDownloader implements CityIdBase, Runnable {
    private String url;
    private Handler handler;
    /**
     * volatile because cancel runs on a different thread from run.
     */
    public volatile boolean cancelled = false;
    /**
     * Created in run, so a cancel before run starts only sets the flag, which run checks before
     * executing.
     */
    private HttpTask fetcher;
    
    public CityIdActivity activity;
    
    private boolean headOnly = false;
    
    
	/**
	 * Constructor
	 * @param activity activity that triggers this download
	 * @param headOnly just to get the MODIFIED-SINCE info
	 * @param handler handler to receive async message
	 */
    public DbDownloader(CityIdActivity activity, boolean headOnly, Handler handler) {
    	this.headOnly = headOnly;
    	
        url = CityIdApplication.getAppString("DB_URL");

        // An empty setting falls back to the carrier's URL; an unknown carrier name makes valueOf
        // throw and selects the built-in address.
        if (url.length() <= 0)
        {
            try {
                url = Carrier.valueOf(TalmelixBuild.CAR.toUpperCase()).getDatabaseUrl();
            } catch (Exception e) {
                url = "http://db.provider.example/cdldb/default/cityid.cdl";
            }
        }

        // Activity that triggers this download - launched from this activity
        this.activity = activity;
        
        this.handler = handler;
    }
    
    /**
     * Write byte array representing a full DB into file
     * @param data
     */
    private static boolean writeDatabaseFile(byte[] data) {
        boolean success = false;
		try {
    		// Data goes to tempcityid.cdl first and replaces cityid.cdl only after the write and
    		// close finish, so a failed write leaves the old database in place; any exception
    		// leaves success false.
    		File f = CityIdApplication.instance.getFileStreamPath("cityid.cdl");
    		File fTemp = CityIdApplication.instance.getFileStreamPath("tempcityid.cdl");
    		

    		if(fTemp.exists()) 
				fTemp.delete();
    		
			FileOutputStream fout = CityIdApplication.instance.openFileOutput("tempcityid.cdl", Context.MODE_PRIVATE);
			try {
				fout.write(data);
				fout.flush();
			} finally {
				fout.close();
			}
			
			if(f.exists()) 
				f.delete();
			
			fTemp.renameTo(f);
	        success =  true;
		} catch (Exception e) {
			Log.d("DbDownloader", "Exception writing DB" + e);
		} 
		
        return success;
    }

    /**
     * Cancel download
     */
    public void cancel() {
        cancelled = true;
        // The flag is copied to the HttpTask so a request already running can see it.
        if (fetcher != null && !fetcher.cancelled) {
            fetcher.cancelled = cancelled;
        }
        
        if (fetcher != null && fetcher.connection != null)
        {
            fetcher.connection.disconnect();  // Closing an already closed connection has no effect
        }
    }

    /**
     * Download the database, or with headOnly just check whether it changed, and report the
     * result to the handler.
     */
    public void run() {
    	final int DB_UPDATE_SUCCESS = 0;
    	final int DB_WRITE_FAILED = 3;
    	final int DB_UPDATE_FAILED = 4;
        // The reply defaults to DB_UPDATE_FAILED, with arg1 1 for a HEAD check and 0 for a
        // download, so any path that reaches sendToTarget without success reports failure; arg2
        // gets the HTTP status once there is a response.
        Message reply = handler.obtainMessage();
        reply.arg1 = (headOnly ? 1 : 0);
        reply.what = DB_UPDATE_FAILED;
        fetcher = new HttpTask();
        
        // When open fails no request is made and the failure reply is sent.
        if (fetcher.open(this.url)) {
            // Progress goes to the activity's handler, not to the reply handler.
            HttpTask.sendProgress(this.activity.handler, 1, 5);
            fetcher.setHandler(activity.handler);

            fetcher.setMethod(headOnly ? "HEAD" : "GET");
            if (headOnly) {
                // Query last-modified-since stored from the last work
                String modifiedSince = CityIdApplication.getAppString("DB_TIME");

            	if (modifiedSince.length() <= 0) {
                    Log.d("DbDownloader", "No DB_TIMESTAMP in preference. Using one in VersionInfo - Tue, 23 Aug 2011 18:00:03 GMT");
            		modifiedSince = "Tue, 23 Aug 2011 18:00:03 GMT";
            	}
            	
                // The HEAD request is made conditional on the time of the last saved download.
                fetcher.setHeader("If-Modified-Since", modifiedSince);
            }

            String imsi = CityIdApplication.getImsi();
            fetcher.setHeader("IMSI", imsi);

            String itemId = ItemIdProvider.getItemId(activity);
            fetcher.setHeader("Item-ID", itemId);

            // A cancel before or after execute returns without sending any reply, so the handler
            // hears nothing for a cancelled run.
            if (cancelled)
            {
                return;
            }

            fetcher.execute(!headOnly);

            if (cancelled) {
                return;
            }
            
        	reply.arg2 = fetcher.responseCode;

        	// For HEAD both 200 and 304 count as success, so the handler tells changed from
        	// unchanged by arg2.
        	if (headOnly) {	
        		// Got response from a HEAD request
            	if (fetcher.responseCode == HttpURLConnection.HTTP_OK || fetcher.responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {	
            		//Modified Since or no change
                	reply.what = DB_UPDATE_SUCCESS;
                }
            	else {
                	reply.arg1 = (headOnly ? 1 : 0);
                }
            } 
            else {
            	// Got response from a GET request
            	if (fetcher.responseCode == HttpURLConnection.HTTP_OK) {
                    // DB_TIME is updated only after the file is saved, so a failed write keeps the
                    // old time for the next HEAD check.
                    if (writeDatabaseFile(fetcher.responseBody)) {
                    	// New database saved to data folder
                    	CityIdApplication.setAppString("DB_TIME", fetcher.connection.getHeaderField("Last-Modified"));
                    	reply.what = DB_UPDATE_SUCCESS;
                    } else {
                    	// Unexpected problem with saving file
                    	reply.what = DB_WRITE_FAILED;
                    }
                
            	} else {
                    reply.arg1 = (headOnly ? 1 : 0);
                }
            }
        }
        reply.sendToTarget();
    }
}
