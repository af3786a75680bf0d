/*
 * Lists the build targets and maps each one to two endpoints: getServerUrl gives the license
 * server servlet and getDatabaseUrl gives the database file download. LicenseResetService picks a
 * target by upper-casing a build string and passing it to valueOf, so each constant's name must
 * match that string exactly. A name that does not match makes valueOf throw.
 */
package com.talmelix.cityid;

/**
 * Build targets and their server endpoints
 */
public enum Carrier  {
    /**
     * A constant ending in _PREPROD selects its own preproduction license host. In getDatabaseUrl
     * it shares one database file with its production constant.
     */
    VZW,
    VZW_PREPROD,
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
    TEST;

    /**
     * Every constant has its own case, so the default branch is reached only if a constant is
     * added without one. It then returns a non-URL string, which callers would try to open.
     */
    public final String getServerUrl() {
        String ret ;
        switch(this){
        case VZW: 
            ret = "https://carrier1.license.example:443/CityIdLicenseServer/CityIDServlet";
            break;
        case VZW_PREPROD: 
            ret = "https://carrier1-preprod.license.example:443/CityIdLicenseServer/CityIDServlet";
            break;
        case USC: 
            ret = "https://carrier2.license.example:443/CityIdLicenseServer/CityIDServlet";
            break;
        // USCC returns the same host and port as USC.
        case USCC: 
            ret = "https://carrier2.license.example:443/CityIdLicenseServer/CityIDServlet";
            break;
        case USC_PREPROD: 
            ret = "https://carrier2-preprod.license.example:443/CityIdLicenseServer/CityIDServlet";
            break;
        case ALT: 
            // The ALT targets are the only https entries on port 8443. All others use 443, or 8080
            // for plain http.
            ret = "https://carrier3.license.example:8443/CityIdLicenseServer/CityIDServlet";
            break;
        case ALT_PREPROD: 
            ret = "https://carrier3-preprod.license.example:8443/CityIdLicenseServer/CityIDServlet";
            break;
        case ATT: 
            ret = "https://carrier4.license.example:443/CityIdLicenseServer/CityIDServlet";
            break;
        case ATT_PREPROD: 
            ret = "https://carrier4-preprod.license.example:443/CityIdLicenseServer/CityIDServlet";
            break;
        case TMOBILE: 
            ret = "https://carrier5.license.example:443/CityIdLicenseServer/CityIDServlet";
            break;
        case TMOBILE_PREPROD: 
            ret = "https://carrier5-preprod.license.example:443/CityIdLicenseServer/CityIDServlet";
            break;
        case CLR: 
            ret = "https://carrier1-preprod.license.example:443/CityIdLicenseServer/CityIDServlet";
            break;
        case CLR_PREPROD: 
            ret = "https://carrier1-preprod.license.example:443/CityIdLicenseServer/CityIDServlet";
            break;
        case VANILLA:
            ret = "https://generic.license.example:443/CityIdLicenseServer/CityIDServlet";
            break;
        case VANILLAHTTP:
            ret = "http://generic.license.example:8080/CityIdLicenseServer/CityIDServlet";
            break;
        case TEST:
        	ret = "http://192.168.10.120:8080/CityIdLicenseServer/CityIDServlet";
        	break;
        default: 
            ret = "Invalid URL";
        } 
        return ret;
    }

    /**
     * Constants with the same prefix fall through to one shared download path. CLR, CLR_PREPROD,
     * VANILLA, VANILLAHTTP and TEST have no case, so the default gives them the same file as VZW.
     */
    public final String getDatabaseUrl() {
    	String ret ;
        switch(this)
        {
        case VZW: 
        case VZW_PREPROD: 
            ret = "http://downloads.example/cdldb/carrier1/cityid.cdl";
            break;
        case USC: 
        case USCC: 
        case USC_PREPROD:
            ret = "http://downloads.example/cdldb/carrier2/cityid.cdl";
            break;
        case ALT: 
        case ALT_PREPROD:
            ret = "http://downloads.example/cdldb/carrier3/cityid.cdl";
            break;
        case ATT: 
        case ATT_PREPROD:
            ret = "http://downloads.example/cdldb/carrier4/cityid.cdl";
            break;
        case TMOBILE: 
        case TMOBILE_PREPROD:
            ret = "http://downloads.example/cdldb/carrier5/cityid.cdl";
            break;
        default: 
            ret = "http://downloads.example/cdldb/carrier1/cityid.cdl";
        } 
        return ret;
    }
}
