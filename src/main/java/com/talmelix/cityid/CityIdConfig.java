/*
 * Maps each carrier build variant to the license server endpoint it contacts and the city database
 * file it downloads, next to fixed defaults such as feature flags and item id parts. Both lookups
 * switch on the enum constant, so a new constant needs a case in each. getDatabaseUrl falls back
 * to DEFAULT_DB_URL, while getLicenseUrl falls back to the string "Invalid URL" rather than null.
 */
package com.talmelix.cityid;

public interface CityIdConfig extends Config
{

	/*** projects values*/
	public enum ItemIDCarrier
	{
		VZW ,
		VZW_PREPROD ,
		USC,
		USCC,
		USC_PREPROD,
		ALT,
		ALT_PREPROD,
		ATT,
		ATT_PREPROD,
		TMOBILE,
		TMOBILE_PREPROD,
		CLR,
		CLR_PREPROD,
		VANILLA,
		VANILLAHTTP,
		TEST	        //TEST server
		;

		/**
		 * Every current constant has its own case, so the default is reached only by a constant
		 * added without one. Several constants share an endpoint: USC and USCC give the same one,
		 * as do VZW_PREPROD, CLR and CLR_PREPROD. VANILLAHTTP and TEST use plain http on port
		 * 8080, while the rest use https.
		 */
		public String getLicenseUrl()
		{
			switch(this)
			{
			case VZW:
				return "https://license1.example:443/CityIdLicenseServer/CityIDServlet";

			case VZW_PREPROD:
				return "https://license2.example:443/CityIdLicenseServer/CityIDServlet";

			case USC:
				return "https://license3.example:443/CityIdLicenseServer/CityIDServlet";

			case USCC:
				return "https://license3.example:443/CityIdLicenseServer/CityIDServlet";

			case USC_PREPROD:
				return "https://license4.example:443/CityIdLicenseServer/CityIDServlet";

			case ALT:
				return "https://license5.example:8443/CityIdLicenseServer/CityIDServlet";

			case ALT_PREPROD:
				return "https://license6.example:8443/CityIdLicenseServer/CityIDServlet";

			case ATT:
				return "https://license7.example:443/CityIdLicenseServer/CityIDServlet";

			case ATT_PREPROD:
				return "https://license8.example:443/CityIdLicenseServer/CityIDServlet";

			case TMOBILE:
				return "https://license9.example:443/CityIdLicenseServer/CityIDServlet";

			case TMOBILE_PREPROD:
				return "https://license10.example:443/CityIdLicenseServer/CityIDServlet";

			case CLR:
				return "https://license2.example:443/CityIdLicenseServer/CityIDServlet";

			case CLR_PREPROD:
				return "https://license2.example:443/CityIdLicenseServer/CityIDServlet";

			case VANILLA:
				return "https://license11.example:443/CityIdLicenseServer/CityIDServlet";

			case VANILLAHTTP:
				return "http://license11.example:8080/CityIdLicenseServer/CityIDServlet";

			case TEST:
				return "http://192.168.10.120:8080/CityIdLicenseServer/CityIDServlet";

			default:
				return "Invalid URL";
			}
		}

		public String getDatabaseUrl()
		{
			// Carriers with no case here get DEFAULT_DB_URL, the same as VZW. These include CLR, the
			// VANILLA pair and TEST.
			switch(this)
			{
			case VZW:
			case VZW_PREPROD:
				return DEFAULT_DB_URL;

			// Each production carrier and its preprod variant share one database file, so a
			// preprod build downloads the same data as production.
			case USC:
			case USCC:
			case USC_PREPROD:
				return "http://db.example/cdldb/uscc/cityid.cdl";

			case ALT:
			case ALT_PREPROD:
				return "http://db.example/cdldb/alltel/cityid.cdl";

			case ATT:
			case ATT_PREPROD:
				return "http://db.example/cdldb/attv2/cityid.cdl";

			case TMOBILE:
			case TMOBILE_PREPROD:
				return "http://db.example/cdldb/tmo/cityid.cdl";

			default:
				return DEFAULT_DB_URL;
			}
		}
	}

	/**
	 *  Default values
	 */
	public static final boolean enableTrace = false;  // must be set to true for trace to be turned on
	/**
	 * Interface fields are implicitly static final, so these flags are compile-time constants and
	 * changing one needs a rebuild.
	 */
	public static final boolean ENABLE_CHECK_FOR_SMS_SHORTCODE = false;
	public static final boolean ENABLE_FREETMPHAND_RETRY_FAIL_OPEN = false;
	public static final boolean ENABLE_SUBTMPHAND_RETRY_FAIL_OPEN = false;
	public static final boolean ENABLE_DELAYED_UNSUBSCRIBE = false;
	public static final boolean ENABLE_STANDARD_DATA_CHARGES = false;
	public static final String ITEM_ID_PLATFORM = "AND";
	public static final String ITEM_ID_PRODUCT = "CTY";
	public static final String DEFAULT_ADMIN_SMS_ORIGINATION_FILTER = "47205";
	public static final String DEFAULT_DB_URL = "http://db.example/cdldb/vzw/cityid.cdl";


}
