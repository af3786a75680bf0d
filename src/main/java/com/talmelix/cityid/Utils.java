/*
 * Strips a leading "+1" or "1" prefix from phone number strings.
 */
package com.talmelix.cityid;

public class Utils {

	static public String trimPhoneNumber(String number){
		String p_number = null;
		if (number == null)
			return null;

		// The length checks trim only when exactly ten characters would remain.
		if (number.startsWith("+1") && number.length() == 12) {
			p_number = number.substring(2);
		}
		else if (number.startsWith("1") && number.length() == 11) {
			p_number = number.substring(1);
		}
		else
			p_number = number;

		return p_number;
	}

}
