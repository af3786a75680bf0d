/*
 * Queries the app's content provider with the database shipped in its assets. lookup joins columns
 * 2 to 6 of the first row into one string, so each case is a single comparison. Other tests check
 * the version row and that a disabled handset gives a null cursor. One also checks that the
 * network country decides whether country codes are looked up.
 */
package com.talmelix.cityid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.talmelix.cityid.core.HandsetState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LookupProviderTest {

    private static final Uri LOOKUP = Uri.parse("content://com.talmelix.cityid/lookup");
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        Host.giveSimAndNetwork();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** The row for a number as "city|state|st|country|isnanp", or "" when there is none */
    private String lookup(String number) {
        // The number goes in as the selection, and "NANP" and "user" as the selection arguments.
        Cursor cursor = resolver.query(LOOKUP, null, number, new String[] {"NANP", "user"}, null);
        String row = "";
        // A cursor with no rows gives "", which is how the tests express a number that is not
        // found.
        if (cursor.moveToFirst()) {
            // Concatenation turns a null column into "null", which is why foreign numbers read
            // "||null|United Kingdom|0".
            row = cursor.getString(2) + "|" + cursor.getString(3) + "|" + cursor.getString(4) + "|"
                    + cursor.getString(5) + "|" + cursor.getInt(6);
        }
        cursor.close();
        return row;
    }

    @Test
    public void looksUpNumbersOfTheShippedDatabase() {
        assertEquals("Seattle|Washington|WA||1", lookup("(206) 284-1234"));
        assertEquals("Salt Lake City|Utah|UT||1", lookup("+18013551234"));
        assertEquals("Sedro-Woolley|Washington|WA||1", lookup("13608551234"));
        // An exchange the database lacks still gives the state
        assertEquals("|Washington|WA||1", lookup("2065551234"));
        assertEquals("", lookup("9995551234"));
        assertEquals("||null|United Kingdom|0", lookup("+442071234567"));
        assertEquals("||null|Ireland|0", lookup("011353123456789"));
        assertEquals("", lookup("+51123456789"));
        assertEquals("|||411 Search|0", lookup("411"));
        assertEquals("", lookup("*672065551234"));
        assertEquals("", lookup("206555#1234"));
    }

    @Test
    public void versionAndDisabledLookups() {
        Cursor version = resolver.query(Uri.parse("content://com.talmelix.cityid/version"), null, null, null, null);
        version.moveToFirst();
        assertEquals("2.5", version.getString(2));

        HandsetState hs = CityIdApplication.getHandsetState();
        // The change is saved as well as set before the query runs.
        hs.cityIdEnabled = false;
        hs.save();
        assertNull(resolver.query(LOOKUP, null, "2062841234", new String[] {"NANP", "user"}, null));
    }

    @Test
    public void countryCodesNeedANanpNetworkOnGsm() {
        // Changes the network country that giveSimAndNetwork set to "us", so only the +44 number
        // stops resolving while the local number still does.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager.class))
                .setNetworkCountryIso("de");
        assertEquals("", lookup("+442071234567"));
        assertFalse(lookup("2062841234").isEmpty());
    }
}
