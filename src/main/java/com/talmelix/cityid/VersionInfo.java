/*
 * Holds fixed build identifiers and timestamps as string constants for other code to reference.
 */
package com.talmelix.cityid;

public interface VersionInfo {

	public static final String CHANGESET = "19554";

	public static final String GUID = "4200";
	
	public static final String CS_DATE = "2011-2-25";
	
	public static final String CS_TIME = "16:33:48";
	
	public static final String DB_DATE = "Thu, 22 Jul 2010 20:38:57 GMT";
	
}
