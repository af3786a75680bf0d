/*
 * Answers read-only queries on two URIs: lookup returns at most one row with the city, state,
 * country and NANP flag for a phone number passed as the selection, and version returns the
 * version string of the lookup database. A lookup query first loads HandsetState for the current
 * IMSI and returns no cursor when city ID is disabled, then reads options from selectionArgs.
 * Fixed numbers get hard-coded rows, and every other number goes through a CityIdLookup that is
 * opened, queried and closed within the same call. Insert, update and delete change nothing and
 * report zero or null.
 */
package com.talmelix.cityid;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.talmelix.cityid.core.HandsetState;

/**
 * City ID lookup content provider
 * 
 */
public class CityIdContentProvider extends ContentProvider implements CityIdBase {
	private static Uri lookupUri = Uri.parse("content://com.talmelix.cityid/lookup");
	private static Uri versionUri = Uri.parse("content://com.talmelix.cityid/version");

	/**
	 * The column order here must match the Object arrays passed to addRow in query; _ID holds a
	 * derived numeric key and isnanp holds 1 or 0.
	 */
	private static final String[] lookupColumns = new String[] { "_ID", "_COUNT", "city", "state", "st", "country", "isnanp" };
	private static final String[] versionColumns = new String[] { "_ID", "_COUNT", "version" };

	static final private int LOOKUP = 1;
	static final private int VERSION = 2;

	/**
	 * Maps the two paths under the com.talmelix.cityid authority to LOOKUP and VERSION; any other
	 * URI gets NO_MATCH, and the default branches then throw.
	 */
	private static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.talmelix.cityid", "lookup", LOOKUP);
		uriMatcher.addURI("com.talmelix.cityid", "version", VERSION);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang. String, java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	@Override
	public String getType(Uri uri) {
		String dataTypeString;

		// Both URIs report a single-item type, and an unmatched URI throws rather than returning
		// null.
		switch (uriMatcher.match(uri)) {
		case LOOKUP:
			dataTypeString = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.talmelix.cityid";
			break;
		case VERSION:
			dataTypeString = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.com.talmelix.cityid.version";
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		return dataTypeString;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#onCreate()
	 */
	@Override
	public boolean onCreate() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang. String[], java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor;

		switch (uriMatcher.match(uri)) {
		case LOOKUP:
			HandsetState hs = new HandsetState(getContext());
			hs.loadState(CityIdApplication.getImsi());
			// When city ID is off for the current IMSI, the query returns a null cursor rather
			// than an empty one, so callers must handle null.
			if (!hs.cityIdEnabled) {
				cursor = null;
				break;
			}

			boolean includeSystem = true;
			boolean nanpPriority = false;
			// Options come in selectionArgs, not in selection: an arg starting with "system" turns
			// off includeSystem, an arg equal to "NANP" turns on nanpPriority, and args starting
			// with "incoming", null entries and any other values change nothing.
			if (selectionArgs != null) {
				for (String arg : selectionArgs) {
					if (arg != null) {
						if (arg.startsWith("system")) {
							includeSystem = false;
							continue;
						}

						if (arg.startsWith("incoming")) {
							continue;
						}

						if (arg.equals("NANP")) {
							nanpPriority = true;
							continue;
						}
					}
				}
			}

			// The number to look up is the selection string itself; the cursor holds at most one
			// row and stays empty when the lookup finds nothing.
			cursor = new MatrixCursor(lookupColumns, 1);
			// These fixed rows skip the database; the first applies only when the build's carrier
			// string equals vzw, ignoring case.
			if (selection.equals("411") && TalmelixBuild.CAR.equalsIgnoreCase("vzw")) {
				cursor.addRow(new Object[] { 0, 1, "", "", "", "411 Search", 0 });
			} else if (selection.equals("0000123456") || selection.equals("000-012-3456") || selection.equals("+0000123456")) {
				cursor.addRow(new Object[] { 0, 1, "", "", "", getContext().getString(R.string.voip), 0 });
			} else {
				CityIdLookup cil = new CityIdLookup(getContext());

				cil.openWithRetry();
				TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
				CityLocation cl = cil.lookup(selection, includeSystem, nanpPriority, tm.getLine1Number());
				cil.close();

				if (cl != null) {
					switch (cl.lookupKind) {
					case 1:
					case 2:
						boolean isNANP = true;
						int key;
						// A nonzero countryCode marks a non-NANP record keyed by that code;
						// otherwise area code and exchange are packed together, e.g. npa 212 and
						// nxx 555 give 212*1000 + 1000000 + 555 = 1212555.
						if (cl.countryCode != 0) {
							key = cl.countryCode; // non nanp record
							isNANP = false;
						} else {
							key = cl.npa * 1000 + 1000000 + cl.nxx;
						}

						cursor.addRow(new Object[] { key, 1, CityLocation.normalizeName(cl.cityName),
								CityLocation.normalizeName(cl.stateName), cl.stateAbbreviation,
								CityLocation.normalizeName(cl.countryName), isNANP ? 1 : 0 });
						break;
					default:
						// Any other lookupKind gives only an area-level row: the key is npa +
						// 10000 (npa 212 gives 10212), the state name is not normalized, and
						// isnanp is always 1.
						cursor.addRow(new Object[] { cl.npa + 10000, 1, "", cl.stateName, "", "", 1 });
						break;
					}
				}
			}
			break;

		case VERSION:
			// The version row always has _ID and _COUNT of 1; the version string comes straight
			// from the opened lookup.
			cursor = new MatrixCursor(versionColumns, 1);
			CityIdLookup cil = new CityIdLookup(getContext());

			cil.openWithRetry();
			cursor.addRow(new Object[] { 1, 1, cil.getVersion() });
			cil.close();
			break;

		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}

		return cursor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String,
	 * java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
