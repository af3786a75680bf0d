/*
 * Holds one license plan and converts it to and from a comma-separated line. parse and toString
 * use the same order (id, plan, term, price, period), so a record comes back unchanged unless its
 * plan contains a comma.
 */
package com.talmelix.cityid;

/**
 * This class holds information of the license purchase for a plan. This info is obtained either
 * by parsing HTTP headers, or by parsing its string form stored in the shared-preference file,
 * or reading from global parameters as a fall-back plan. In the latter case, a single parameter holds
 * the definition of one plan.
 */
public final class LicenseRecord {
	/** Record ID */
	public int recordId;
	/** Plan name, for example 1-1 */
	public int term;	
	/** Price of subscription */
	public int price; 
	public int period;
	public String plan;
	
	public LicenseRecord() {
		recordId = 0;
		plan = "";
		term = 0;
		price = 0;
		period = 0; 
	}

	/**
	 * Create an instance of LicenseRecord from a comma separated string.
	 * Data in the string must have the following fields in the exact order:
	 * - ID
	 * - plan
	 * - term
	 * - price
	 * - period
	 * 
	 * @param data
	 * @return an instance of LicenseRecord, or null in case of parsing error
	 */
	public static LicenseRecord parse(String data) {
		LicenseRecord rec = null;
		// Fields after the fifth are ignored and fewer than five give null. Integer.decode also
		// accepts "0x" or "#" for hex and a leading 0 for octal, so "010" reads as 8. A space
		// around a number makes decode fail and rejects the whole line.
		String[] fields = data.split(",");
		if (fields.length >= 5) {
			rec = new LicenseRecord();
			try {
				rec.recordId = Integer.decode(fields[0]);
			} catch (Exception e0) {
				rec = null;
				return rec;
			}
			rec.plan = fields[1];
			try {
				rec.term = Integer.decode(fields[2]);			
				rec.price = Integer.decode(fields[3]);			
				rec.period = Integer.decode(fields[4]);
			} catch (Exception e) {
				rec = null;
			}
		}
		
		return rec;
	}
	
	public final String toString() {
		return ""+this.recordId+","+plan+","+term+","+this.price+","+period;
	}
}
