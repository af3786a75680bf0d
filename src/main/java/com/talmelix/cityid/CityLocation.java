/*
 * Holds one lookup result, filled field by field by CityIdLookup; a field left at 0 or null was
 * not supplied by that lookup. normalizeName turns a raw upper-case name from the data tables into
 * display case.
 */
package com.talmelix.cityid;

/**
 * Data structure to hold info about a calling number. See CityIdLookup#lookup
 * 
 */
public final class CityLocation {
	/**
	 * npa and nxx come from NPA-NXX lookups, countryCode from country-code lookups, and lookupKind
	 * records which path produced the result.
	 */
	int npa = 0;
	int nxx = 0;
	int countryCode = 0;
	int lookupKind = 0;

	String cityName = null;
	String stateName = null;
	String stateAbbreviation = null;

	String countryName = null;

	/**
	 * Fix case of a city name. The data table characters "\]^_" are converted
	 * to "/-' ". The result is lower case, except:
	 * - the first character
	 * - a character after "/", "-" or space
	 * - a character after "Mc"
	 * - a character after "'" when the character before "'" is upper case
	 * 
	 * An upper case "D" before "'" becomes "d".
	 * 
	 * @param name
	 * @return normalized string
	 */
	public static String normalizeName(String name) {
		if (name == null || name.length() == 0)
			return "";

		// Since name could be shorter or longer, copy it into buffer
		StringBuffer buffer = new StringBuffer(name);

		// Truncate to 24 chars
		if (name.length() > 24)
			buffer.setLength(24);

		// Upper case requested by the previous character
		boolean forceUpperCase = false;
		// Works on at most 24 characters. "MCDONALD^S" becomes "McDonald's": the 'D' after "Mc"
		// stays upper, and the 'S' after "'" is lowered because the 'd' before it is lower.
		// "O^NEIL" becomes "O'Neil", and "D^ARCY" becomes "d'Arcy".
		for (int i = 0, ni = buffer.length(); i < ni; i++) {
			char ch = buffer.charAt(i);
			// Test for punctuations found in data tables, convert them and force upper case on the next char
			boolean nextUpperCase = false;
			int s = "\\]^_".indexOf(ch);
			if (s != -1) {
				ch = "/-' ".charAt(s);
				buffer.setCharAt(i, ch);

				// Normally, a character after any special character is
				// capitalized, unless it's "'"
				nextUpperCase = ch != '\'';
			}

			// Check the previous char
			if (i > 0) {
				// The Mc test reads characters already lowered on earlier steps, which is why it
				// looks for a lower-case 'c'.
				if (i > 1 && buffer.charAt(i-1) == 'c' && buffer.charAt(i-2) == 'M') {
					// Force upper case after Mc
					forceUpperCase = true;
				} else if (i > 1 && (buffer.charAt(i-1) == '\'')) {
					// Test char before '
					char ch2 = buffer.charAt(i-2);
					// Force upper if char before ' is upper case
					forceUpperCase = Character.isUpperCase(ch2);
					if (ch2 == 'D')
						// upper D' then lower d'
						buffer.setCharAt(i-2, 'd');
				}

				// forceUpperCase comes from a rule above or is carried from the previous
				// character's punctuation; index 0 is never lowered.
				if (!forceUpperCase)
					// Use to lower case except when upper case is desired
					buffer.setCharAt(i, Character.toLowerCase(ch));
			}
			forceUpperCase = nextUpperCase;
		}

		return buffer.toString();
	}

	public final String toString() {
		return new String(" NPA: "+npa+" NXX: "+nxx+" CC: "+countryCode+" STATE NAME: "+stateName+" STATE ABV: "+stateAbbreviation+" CITY NAME: "+cityName+" COUNTRY NAME: "+countryName);
	}
}
