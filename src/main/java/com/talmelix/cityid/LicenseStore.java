/*
 * Keeps an in-memory list of LicenseRecord plans and syncs it with the shared-preference file
 * "license", which stores every record as one newline-separated string under key "1". Plans come
 * from that file, from License1, License2, ... response headers, or, when the file yields none,
 * from numbered global parameters. Each load clears the list first, so the last load wins, and
 * saveLicenses writes back whatever is loaded.
 */
package com.talmelix.cityid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.URLConnection;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Manager of local persistent store of all license records for a given service.
 */
public final class LicenseStore {
	/** The context passed in to be used to access shared preferences */
	private Context context = null;
	/** A collection of license records */
	private Vector licenses = null;
	
	/**
	 * Ctor
	 * @param context
	 */
	public LicenseStore(Context context) {
		this.context = context;
		this.licenses = new Vector();
	}
	
	/** Parse HTTP date and return the seconds since 1970 */
	public static long parseHttpDate(String valueToParse) {
		// For ATT the date is parsed without the day-of-week field
		SimpleDateFormat dateFormat = 
            TalmelixBuild.CAR.equalsIgnoreCase("att")
			? new SimpleDateFormat("dd MMM yyyy HH:mm:ss ZZZZ")
			: new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZ");

		// parse with a ParsePosition returns null instead of throwing on a mismatch and ignores
		// trailing text; month and day names follow the default locale, and the result is whole
		// seconds.
		ParsePosition pos = new ParsePosition(0);
		Date d = null;
		try {
			d = dateFormat.parse(valueToParse, pos);
		} catch (Exception e) {
		}
		return d != null? d.getTime()/1000 : -1;
	}
	
	/**
	 * Load the license plan
	 * @return 0 if success, -8 if the store could not be read
	 */
	public int loadLicenses() {
		// Discard all in-memory existing records
		licenses.clear();
		
		int ret = 0;
		String data = null;
		
		// Read information of the license from the local persistent store
		SharedPreferences pref = context.getSharedPreferences("license", Context.MODE_PRIVATE);
		try {
			// An error here sets -8 and skips the stored records, but the global-parameter
			// fallback below still runs because the list is empty.
			data = pref.getString("1", "");
		} catch (Exception ex) {
			ret = -8;
		}
		
		if (ret == 0 && data.length() > 0) {
			// Invalid lines are dropped with a warning and the rest still load.
			String[] plans = data.split("\n");
			for (int i = 0; i < plans.length; i++) {
				LicenseRecord rec = LicenseRecord.parse(plans[i]);
				if (rec == null) {
					Log.w("License", "Discard invalid record - \"" + plans[i] + "\"");
				} else {
					licenses.add(rec);
				}
			}
		}
		
		// If no license found, keep reading records from global parameters
		if (licenses.size() <= 0) {
			Log.d("License", "No server license records found, use global parameters");
			// License1, License2, ... are read until the first missing or empty one, so a gap ends
			// the sequence; invalid entries are skipped without ending it.
			int idx = 1;
			while (true) {
				data = CityIdApplication.getGlobalParam("License" + idx++);
				if (data == null || data.length() <= 0) {
					break;
				}
				LicenseRecord rec = LicenseRecord.parse(data);
				if (rec == null) {
					Log.w("License", "Discard invalid record from global parameters - \"" + data + "\"");
				} else {
					licenses.add(rec);
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Read and parse license plans from the HTTP headers and save in this instance of LicenseStore 
	 * @param response Open HTTP response
	 * @return 0 if OK, -8 if no valid license header
	 */
	public int loadLicensesFromHeaders(URLConnection response) {
		int ret = 0;
		int idx = 1;
		
		// Reset collection
		licenses.clear();
		
		while (true)  {
			
			// Headers are read in order until one is absent. Unlike stored data, one invalid
			// header stops reading and returns -8, keeping the records parsed before it.
			String header = response.getHeaderField("License" + (idx++));
			if (header == null)
				break;
			
			LicenseRecord rec = LicenseRecord.parse(header);
			if (rec == null) {
				ret = -8;
				break;
			}
			licenses.add(rec);
		}
		// No License1 header at all also gives -8, with an empty list.
		if (licenses.size() <= 0) {
			ret = -8;
		}
		
		return ret;
	}
	
	/**
	 * Scan the current license records for a given plan.
	 * @param plan
	 * @param N zero-based index among the records holding the plan
	 * @return LicenseRecord if found, null if not
	 */
	public LicenseRecord findLicense(String plan, int N) {
		LicenseRecord rec = null;

		int i = 0; 
		// N counts matches to skip: with plans "1-1", "2-1", "1-1" and N 1, the second "1-1"
		// record is returned. A search that runs to the end leaves i equal to the size, which
		// turns the last record held in rec into null.
		for (int ni = licenses.size(); i < ni; i++) {
			rec = (LicenseRecord) licenses.elementAt(i);
			if (rec.plan.equals(plan)) {
				if (N <= 0)
					break;
				N--;
			}
		}
		
		if (i >= licenses.size())
			rec = null;
		
		return rec;
	}
	
	/**
	 * Encode all records and save them all in a persistent store, one
	 * line per record in the form id,plan,term,price,period
	 * 
	 * @return 0 if success
	 */
	public int saveLicenses() {
		int ret = 0;
		
		int recCount = licenses.size();
		
		// Lines use the same field order parse expects, so loadLicenses reads them back; an empty
		// list saves an empty string, which loadLicenses treats as no stored records.
		String data = "";
		for (int i = 0; i < recCount; i++) {
			LicenseRecord rec = (LicenseRecord) licenses.elementAt(i);

			if (i > 0) data += "\n";
			
			data += "" + rec.recordId + "," + rec.plan + "," + rec.term + "," + rec.price + "," + rec.period;
		}
		
		// Write information of the license to the local persistent store
		SharedPreferences pref = context.getSharedPreferences("license", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("1", data);
		// The method returns 0 whatever commit reports.
		editor.commit();
		
		return ret;
	}
	
	/** return number of license records */
	public int count() {
		return licenses.size();
	}
	
	/**
	 * Get the monthly price
	 * @return the price of the monthly plan, or 199 if none found
	 */
	public int getMonthlyPrice() {
		int price = -1;
		int count = licenses.size();
		for (int i = 0; i < count; i++) {
			LicenseRecord rec = (LicenseRecord) licenses.elementAt(i);
			// The monthly plan is the first record with plan "1-1", term 1 and period 1; with
			// none, the fixed default 199 is returned.
			if (rec.plan.equals("1-1") && rec.term == 1 && rec.period == 1) {
				price = rec.price;
				break;
			}
		}
		if (price < 0) {
			Log.e("License", "Failed to find monthly license - set default price");
			price = 199; // default price
		}
		
		return price;
	}
}
