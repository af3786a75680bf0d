/*
 * Resolves a phone number to a city and state, or to a country, using the cityid.cdl database read
 * through CdlReader. lookup cleans the raw string and picks a lookup kind. NPA-NXX numbers go to
 * lookupRecord, international numbers to lookupByDigits, and two exact numbers get fixed results.
 * Both database paths first call seekToNpa, which fills the shared recordOffset and indexOffset
 * fields. They then walk bit-packed data with readBits, readChar and readToken, which write
 * decoded names into the shared nameBuffer. openWithRetry must succeed before any lookup, because
 * every read goes through reader, and close sets it back to null.
 */
package com.talmelix.cityid;

import android.content.Context;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

/**
 * City-id lookup logic and methods.
 *
 */
public final class CityIdLookup implements CityIdBase {

    /** Ptr to loaded DB for lookup*/
    private CdlReader reader;

    /** File offset to records */
    private int recordOffset;

    /** File offset to indexed data */
    private int indexOffset;

    /** buffer to hold incoming string */
    private char[] nameBuffer = new char[100];

    /**
     * Used to build the CdlReader in openReader, to get the telephony service, and to load the
     * fixed result labels in lookup.
     */
    private Context context;

    /** constructor
     * @param context can be Activity or Service
     * */
    public CityIdLookup(Context context) {
        this.context = context;
    }

    /** Read 32-bit value from buffer - little-endian */
    private static int readInt32LE(byte[] bytes, int index) {
        // Builds an int from four bytes with bytes[index] as the lowest, so 0x01 0x02 0x00 0x00
        // gives 0x0201 = 513; a high bit in bytes[index + 3] makes the result negative.
        return ((((bytes[index + 3] & 0xFF) << 8
                | (bytes[index + 2] & 0xFF)) << 8
                | (bytes[index + 1] & 0xFF)) << 8
                | (bytes[index + 0] & 0xFF));
    }

    /**
     * Lookup city id information based on NPA and NXX, cache the file offsets
     * @param npa
     * @param nxx
     * @return
     * @throws IOException
     */
    private CityLocation lookupRecord(int npa, int nxx) throws IOException {
        // Marker values that can turn up where a 10-bit NXX or an offset is read; reading either
        // one ends the search in this NPA's record.
        final int TOKEN_NAME = 1003;
        final int STATE_NAME = 1004;
        int token;
        String state;
        int offset= 0;
        char[] stateAbv = new char[2];
        boolean foundData;
        int data;
        CityLocation loc = null;

        // Non-positive area codes give null without touching the file.
        if (npa <= 0){
            Log.e("lookupCityId","Stop before seek. NPA= " + npa);
        }else{

            // Created first so fields can be filled as they are decoded; every failed check below
            // replaces it with null.
            loc = new CityLocation();

            // seekToNpa fills recordOffset and indexOffset from this NPA's index slot; a slot
            // naming another NPA, or a zero record offset, means the database holds nothing for
            // it.
            if (!seekToNpa(npa)) {
                loc = null;
            } else if(recordOffset==0) {
                loc = null;
            } else {
                // The first 10 bits of the record must repeat the NPA, as a check that the index
                // pointed to the right place.
                reader.seekRecord(recordOffset, indexOffset);
                foundData = false;

                // Last value read from the record, 1003 and 1004 end it
                token = -1;
                data = reader.readBits(10);
                if (data != npa) {
                    loc = null;
                } else {
                    loc.npa = data;

                    // Read state abbreviation
                    readLetters(stateAbv);
                    // readLetters always reads exactly two 5-bit letters, so the abbreviation is
                    // always two characters.
                    loc.stateAbbreviation = new String(stateAbv);

                    // Guard against corrupt db
                    while (!foundData && token != TOKEN_NAME && token != STATE_NAME){

                        // Read the city name, the length of the word is returned
                        int nameLength = readToken();
                        // Each group is a city name, its first NXX in 10 bits, then a chain of
                        // offsets added to a running NXX; first NXX 200 followed by offsets 5 and
                        // 3 covers 200, 205 and 208.
                        data = reader.readBits(10);
                        token = data;
                        // A zero offset ends this city's chain and the outer loop reads the next
                        // name; a marker ends the record.
                        while (token != 0 && token != TOKEN_NAME && token != STATE_NAME) {
                            // Only an exact match copies the name just decoded into nameBuffer,
                            // and foundData then stops the outer loop.
                            if (data == nxx){

                                loc.nxx = data;
                                foundData = true;
                                loc.cityName = new String(nameBuffer, 0, nameLength);
                                break;
                            }

                            //If not found, the next NXX is stored as an offset
                            offset = reader.readNumber();
                            token = offset;
                            // data is advanced even when the offset is a marker, but the loop test
                            // exits before it is compared again.
                            data += offset;
                        }
                    }

                    // lookup record name
                    state = readRecordName(stateAbv);
                    // The full state name is looked up even when no NXX matched; cityName then
                    // stays null and nxx stays 0.
                    loc.stateName = state;
                }
            }
        }

        return loc;
    }

    /** Lookup state and city based on NPA and NXX */
    private CityLocation lookupCityState(String number,int lookupKind) {
    	
    	// Kind 2 goes through the telephony check and lookupByDigits; any other kind reads the
    	// first three digits as NPA and the next three as NXX.
    	if(lookupKind != 2){
    		
    		try {

    	    	CityLocation loc = null;

    	    	if (number.length() < 3)
    	    		return null;

    	    	// For "2125551234" npa is 212 and nxx is 555; with fewer than six digits nxx stays
    	    	// 0, which no NXX group can match.
    	    	int npa = Integer.parseInt(number.substring(0, 3));

    	    	int nxx = 0;
    	    	if (number.length() >= 6)
    	    		nxx = Integer.parseInt(number.substring(3, 6));

    			// While the static traceCount is positive, each lookup is written to a method
    			// trace named cityid plus the count, and the count drops by one per lookup.
    			if (traceCount>0){
    				Debug.startMethodTracing("cityid"+traceCount);
    			}

    			loc = this.lookupRecord(npa, nxx);

    			if (traceCount>0){
    				Debug.stopMethodTracing();
    				traceCount--;
    			}

    			return loc;

    		} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				// Any other exception, such as NumberFormatException from a non-digit prefix, also
				// ends in null instead of reaching the caller.
				e.printStackTrace();
				return null;
			} 
    	}else{
    		
    		try {
    			
    			TelephonyManager tm = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
    	    	
    	    	String mccVal = tm.getNetworkCountryIso();
    	    	
    	    	int phoneType = tm.getPhoneType();
    	    	
    	    	Log.d("CityIdLookup", "implLookupCityState, mccVal = " + mccVal + ", phoneType = " + phoneType);
    	    	
    	    	// On GSM, depends on whether the current country is within NANP
    	    	if(phoneType == TelephonyManager.PHONE_TYPE_GSM ){ // GSM
    	    		
    	    		// On GSM the lookup runs only when the network country is in the NANP list;
    	    		// other phone types always fall through to lookupByDigits below.
    	    		if(isNanpIso(mccVal)){
    	    			return this.lookupByDigits(number);
    	    		}else{
    	    			
    	    			//If the current country is not within NANP, don't look up 
    	    			Log.d("CityIdLookup", "Since the device is not in NANP MCC, don't" +
    	    					" lookup the country code");
    	    			
    	    			return null;
    	    			
    	    		}
    	    		
    	    	}
    			
    			return this.lookupByDigits(number);

    		} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} 
    	}
    }

    /**
     * Scans a table at a fixed position made of two-letter abbreviations, each followed by a name,
     * and returns the name whose abbreviation equals stateAbv. readToken runs for every entry, so
     * names that don't match are stepped over in stream order. A '[' in either letter ends the
     * scan with an empty string, since nameBuffer always has 100 slots.
     */
    private String readRecordName(char[] stateAbv)throws IOException{

    	int nameLength=0;
        reader.seekRecord(11988, 0);
        char c1, c2;
        c1 = stateAbv[0];
        c2 = stateAbv[1];
        char a1, a2;
        while(true){

            a1 = readChar();
            a2 = readChar();

            if (a1 == '[' || a2 == '['){
                if (nameBuffer.length > 0){
                    return "";
                }
            }

            nameLength = readToken();

            if (c1 == a1 && c2 == a2){
                StringBuilder s =new StringBuilder();
                for (int i = 0; i < nameLength; i++) {
                   s.append(nameBuffer[i]);
                }
                return s.toString();
            }
        }

    }

    /**
     * The file starts with 12-byte slots, one per NPA from 1 up, each holding the NPA, the record
     * offset and the index offset as little-endian ints. NPA 212 is read from byte (212 - 1) * 12
     * = 2532. The offsets are stored even when the slot names another NPA; only the returned flag
     * tells the caller.
     */
    private boolean seekToNpa(int npa) throws IOException{
        byte[] record = new byte[3*4];

        reader.seek((npa-1)*record.length);

        reader.read(record,0,record.length);

        this.recordOffset = readInt32LE(record, 4);
        this.indexOffset = readInt32LE(record, 8);

        int n = readInt32LE(record, 0);

        return n == npa;
    }

    /**
     * Matches a two-letter ISO country code against the NANP list, ignoring case.
     */
    private static boolean isNanpIso(String country)
	{
    	
    	String[] nanp = {"us", "ag", "ws", "ai", "bb", "bm", "bs", "ca",
    			"ky", "mp", "dm", "do", "gd", "gu", "jm", "ms",
    			"pr", "kn", "lc", "tt", "tc", "vc", "vg", "vi"};
    			
		for(int i=0; i<nanp.length; i++)
		{
			if(country.equalsIgnoreCase(nanp[i]))
			{
				Log.d("CityIdLookup", "This iso country code - " + country + " is  in NANP!");
				return true;
			}
		}
		
		return false;
		
	}
    
    /**
     * Lookup country information based on digits in the number
     * @param number
     * @return
     * @throws IOException
     */
    private CityLocation lookupByDigits(String number) throws IOException {

        // A value of 0 or 5 ends the list of country codes
        final int END_TOKEN = 5;
        CityLocation loc = new CityLocation();
        int data;
        // Slot 2 of the NPA index supplies the record and index offsets of the country-code list.
        this.seekToNpa(2);
        this.reader.seekRecord(this.recordOffset, this.indexOffset);

        // k1, k2 and k3 are the first one, two and three digits as numbers, or -1 when the number
        // is too short; "447700" gives 4, 44 and 447. The first list entry equal to any of them
        // wins, so list order decides between prefixes such as 4 and 44.
        int k1 = -1;
        int k2 = -1;
        int k3 = -1;

        int numberLength = 0;

        // Create skey1
        numberLength = number.length();
        if (numberLength >= 1)
        {
            k1 = Integer.parseInt(number.substring(0, 1));
        }
        if ( numberLength >= 2){
            k2 = Integer.parseInt(number.substring(0, 2));
        }
        if ( numberLength >= 3){
            k3 = Integer.parseInt(number.substring(0, 3));
        }

        // Set to empty so a country result never carries a null state name.
        loc.stateName = "";

        int nameLength = 0;
        StringBuilder s = null;

        while (true){

            // Read country code
            data = reader.readNumber();

            if (data == 0 || data == END_TOKEN) {
                break;
            }
            else{
                // The name is read even for a code that doesn't match, to move the reader to the
                // next entry.
                nameLength = this.readToken();
                if(k1 == data || k2 == data || k3 == data) {
                    s = new StringBuilder();
                    for (int i = 0; i < nameLength; i++) {
                        s.append(nameBuffer[i]);
                    }
                    loc.countryName = s.toString();
                    loc.countryCode = data;
                    break;
                }
            }

        }

        // countryCode stays 0 when the list ends without a match; a matched code can't be 0
        // because 0 ends the list.
        if (loc.countryCode == 0) {
            return null;
        } else {
            return loc;
        }
    }

    /** Parse letters */
    private void readLetters(char[] stateAbv) throws IOException{
        // Each letter is 5 bits plus 64, so 1 gives 'A' and 26 gives 'Z'; unlike readChar, a zero
        // becomes '@' and is not treated as an end.
        int length = stateAbv.length;
        for (int i = 0 ; i < length ; i++){
            int letter = reader.readBits(5);
            stateAbv[i] = (char)(letter+64);
        }
    }

    /**
     * Helper to open database
     * @return true if success
     */
    private boolean openReader(){
        // reader is assigned before install and open, so when either throws, reader still holds
        // the new instance and success stays false.
        boolean success = false;
        try{
            reader = new CdlReader(this.context);
            reader.install("cityid.cdl", "cityid.cdl");
            reader.open("cityid.cdl");
            success = true;
        }catch(Throwable e) {}
        return success;
    }

    /** Every 5 bits is a char from A to Z */
    private char readChar() throws IOException {
        // A zero value stays 0 so readToken can stop on it; 1 to 27 map to 'A' through '['.
        char letter = (char)this.reader.readBits(5);
        letter = letter != 0? (char)(letter + 0x40): letter;
        return letter;
    }

    /** Read a word into nameBuffer and return its length */
    private int readToken() throws IOException {
        // Characters go into nameBuffer from index 0, and a 0 or '[' ends the word without being
        // stored. A word longer than 100 characters throws ArrayIndexOutOfBoundsException.
        char data = 0;
        int index = 0;
        while (true){
            //Each loop returns a 5-bit decimal
            data = readChar();
            if (data == 0 || data == '['){
                break;
            } else {
                nameBuffer[index] = data;
                index++;
            }
        }
        return index;
    }

    // *** Instrument section ***
    private static long traceStopNanos = 0;
    private static long traceStartNanos = 0;
    private static long traceStartMillis = 0;

    /**
     * Number of lookups still to record as method traces; zero turns tracing off.
     */
    private static int traceCount = 0;
    private static int traceSlot = 0;

    /**
     * Sorts the number into kind 1 (NPA-NXX), 2 (country code), or 3 or 4 (two fixed numbers). It
     * returns a CityLocation with lookupKind set, or null when the kind stays 0 or nothing is
     * found. rejectLong stops numbers of more than ten national digits from being looked up by
     * country code. allowNoPlus lets numbers without a leading '+' through. localNumber supplies
     * an area code for seven-digit numbers on some carrier builds.
     */
    public final CityLocation lookup(
            String in,
            boolean rejectLong, // don't accept long
            boolean allowNoPlus,
            String localNumber
    ) {
        CityLocation loc = null;
        int lookupKind = 0;

        // Holds the number to look up; it stays the raw input unless a prefix branch below
        // rewrites it.
        String[] normalizedNumber = {in};
        boolean plusCharMustBeIncluded = !allowNoPlus;

        // Classify the digits and strip the prefix in front of the number to look up
        String digits = normalizedNumber[0];
        int length = digits.length();

        // Numbers with '#' or '*' are never looked up
        boolean serviceCode = false;
        for (int i = 0; i < length; i++) {
            char ch = digits.charAt(i);
            if (ch == '#' || ch == '*') {
                serviceCode = true;
                break;
            }
        }

        if (!serviceCode) {
            // Keep digits and a leading '+', skip separators, stop at anything else
            char[] kept = new char[length];
            int count = 0;
            // "+1 (212) 555-1234" keeps "+12125551234"; a letter or any other unlisted character
            // stops copying, so "555-1234 ext 9" keeps "5551234".
            for (int i = 0; i < length; i++) {
                char ch = digits.charAt(i);
                if (ch >= '0' && ch <= '9' || i == 0 && ch == '+') {
                    kept[count++] = ch;
                } else if ("()- .".indexOf(ch) == -1) {
                    break;
                }
            }

            if (count > 0) {
                String number = new String(kept, 0, count);
                char first = number.charAt(0);
                // When '+' is required and missing, the kind stays 0 and null is returned.
                if (!plusCharMustBeIncluded || first == '+') {
                    // Put the area code of localNumber in front of a 7-digit number
                    if (!TextUtils.isEmpty(localNumber) && count == 7 && first >= '2' && first <= '9'
                            && (TalmelixBuild.CAR.equalsIgnoreCase("USC") || TalmelixBuild.CAR.equalsIgnoreCase("ATT"))) {
                        // Applies only to a seven-digit number not starting with 0 or 1, on the
                        // two carrier codes tested, with localNumber known. "5551234" with
                        // localNumber "12125550000" becomes "2125551234", skipping the leading 1.
                        if (localNumber.charAt(0) == '1') {
                            number = localNumber.substring(1, 4) + number;
                        } else {
                            number = localNumber.substring(0, 3) + number;
                        }
                    }

                    // These two exact numbers get fixed results without reading the database.
                    if (number.equals("0000123456")) {
                        lookupKind = 3;
                    } else if (number.equals("411")) {
                        lookupKind = 4;
                    } else {
                        int skip = 0;
                        int numberLength = number.length();
                        // "+1" or "0111" followed by ten digits is NPA-NXX once the prefix is
                        // removed. Any other '+' or "011" start is a country-code lookup on the
                        // digits after it, so "+442071234567" becomes "442071234567" with kind 2.
                        if (number.startsWith("+1") && numberLength == 12) {
                            lookupKind = 1;
                            skip = 2;
                        } else if (number.startsWith("0111") && numberLength == 14) {
                            lookupKind = 1;
                            skip = 4;
                        } else if (number.charAt(0) == '+') {
                            lookupKind = 2;
                            skip = 1;
                        } else if (number.startsWith("011")) {
                            lookupKind = 2;
                            skip = 3;
                        } else {
                            // With no prefix, one leading 1 is dropped. Ten digits left means
                            // NPA-NXX, and more than ten means country code unless rejectLong is
                            // set. Shorter numbers leave kind 0.
                            if (number.charAt(0) == '1') {
                                number = number.substring(1);
                            }
                            int nationalLength = number.length();
                            if (nationalLength == 10) {
                                lookupKind = 1;
                            } else if (nationalLength > 10 && !rejectLong) {
                                lookupKind = 2;
                            }
                        }
                        // skip is 0 in the no-prefix branch, where the leading 1 has already been
                        // removed.
                        normalizedNumber[0] = skip > 0 ? number.substring(skip) : number;
                    }
                }
            }
        }

        String normalized= normalizedNumber[0];

        switch(lookupKind) {
            case 1: // NPA-NXX
            case 2: // country code
                // lookupKind is set here because the lookup methods don't fill it.
                loc = lookupCityState(normalized, lookupKind);
                if(loc != null)
                {
                    loc.lookupKind = lookupKind;
                }
                break;
            case 3: // VoIP
                // Fixed results are built without the database, with their label taken from string
                // resources.
                loc = new CityLocation();
                loc.countryName = context.getString(R.string.voip);
                loc.lookupKind = lookupKind;
                loc.npa = 1;
                break;
            case 4: // 411
                loc = new CityLocation();
                loc.countryName = context.getString(R.string.search411);
                loc.lookupKind = lookupKind;
                loc.npa = 411;
                break;
        }

        return loc;
    }

    /** see {@link CityIdBase} */
    public final boolean openWithRetry() {
        // openReader is tried up to three times, and each attempt builds a new CdlReader.
        boolean ok = false;
        int retry = 3;

        while (!ok && retry > 0) {
            ok = openReader();
            retry--;
        }
        return ok;
    }

    /** see {@link CityIdBase} */
    public final void close() {
        //! Guard against unexpected error while closing DB to prevent an exception in GUI
        try {
            // Setting reader to null makes a second close do nothing; anything thrown while
            // closing is swallowed.
            if (reader != null) {
                reader.close();
                reader = null;
            }
        }
        catch(Throwable e) {
        }
    }

    /** see {@link CityIdBase} */
    public final String getVersion() {
        // Header bytes 8 and 9 must be 'C' and 'q'. Bytes 10 and 11 are printed as signed numbers
        // joined by a dot, so 2 and 5 give "2.5". A short read, a missing marker or any error
        // leaves "0.0".
        String version = "0.0";

        try {
            reader.seek(0);
            byte[] buffer = new byte[12];

            if(reader.read(
                    buffer,
                    0,
                    buffer.length) == buffer.length)
            {
                if(buffer[8] == 'C' && buffer[9] == 'q') {
                    version = ""+buffer[10]+"."+buffer[11];
                }
            }
        }
        catch(Throwable e) {
            // Just ensure no GUI terminating exception
        }



        return version;
    }

    /**
     * The 12 bytes at offset 36 hold a format value and a title offset. Only format 0 with a
     * non-zero offset leads to a length-prefixed title, decoded with the default charset. A short
     * read or any exception leaves the title empty.
     */
    public final String getDbTitle() {
        String title = "";

        try {
            byte[] buffer = new byte[12];

            reader.seek(36);
            if (reader.read(buffer, 0, buffer.length) == buffer.length)
            {
                int version = readInt32LE(buffer, 0);
                int offset = readInt32LE(buffer, 4);

                if(version == 0 && offset != 0) {
                    reader.seek(offset);
                    if(reader.read(buffer, 0, 4) == 4){
                        int len = readInt32LE(buffer, 0);
                        if(len > 0) {
                            byte[] titleBuffer = new byte[len];
                            if(reader.read(titleBuffer, 0, len) == len) {
                                title = new String(titleBuffer, 0, len);
                            }
                        }
                    }
                }
            }
        }
        catch(IOException e) {
            // Just pass empty title for display
        }
        catch(Exception e) {
            // Just pass empty title for display
        }

        return title;
    }
}
