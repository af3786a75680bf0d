/*
 * Extends Build with static fields copied by reflection from android.os.Build and Build.VERSION
 * when the running platform has them. When it does not, they fall back to fixed strings or the
 * older SDK string. It also loads a platform configuration class by name and reads manufacturer,
 * carrier, model and handset parameter type from the Bundle it returns. Every value keeps its
 * "not-initialized" or default content until initalize runs from CityIdApplication.onCreate.
 */
package com.talmelix.cityid;

import android.os.Build;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TalmelixBuild extends Build {
/** Current generation of opened handsets, no obvious backward compatibility issues, since its the first.
  */
  public static final int BASE = 1;
/** Base plus some minor updates required to support the devices coming after it.
  */
  public static final int BASE_1_1 = 2;
/** First Google branded platform for manufacturers, no obvious backward compatibility issues.
  */
  public static final int CUPCAKE = 3;
/** New APIs, no obvious backward compatability issues
  */
  public static final int DONUT = 4;
  public static final int ECLAIR = 5;
  
/** Midway between Eclair and Eclair_MR1. Not expected to be useful, but
  * we're leaving room for potential oddities.
  */
  public static final int ECLAIR_0_1 = ECLAIR + 1;
/** Updated SDK, Android 2.1 update 1.
  */
  public static final int ECLAIR_MR1 = ECLAIR_0_1 + 1;

  private static final String platformName = "com.talmelix.platform.TalmelixConfig";

  /**
   * These hide Build's fields of the same names, so reads through TalmelixBuild get the copies
   * filled by initalize.
   */
  public static String MANUFACTURER   = "not-initialized" ;
  public static String CPU_ABI        = "not-initialized" ;
  public static int    SDK            = -1 ;
  public static String CODENAME       = "not-initialized" ;
  public static String HSPARAMTYPE    = "1";
  
  public static String MAN            = "noPlatformJar";
  /**
   * Empty until configureItemID runs, and "ERROR" if the platform class cannot be used;
   * AdminMessageService compares it with "att".
   */
  public static String CAR            = "";
  public static String MOD            = "noPlatformJar";
  /**
   * Read by initGlobalParams, where "2" or "3" turn blind trial mode on.
   */
  public static String HS_PARAM_TYPE  = "1";
  
  
  /**
   * getDeclaredField throws when the platform lacks the field, leaving buildField null and
   * choosing the fallback text. Field.get ignores its argument for a static field, so passing
   * CPU_ABI has no effect.
   */
  private static final void InitCPU_ABI()
  {
    Field buildField = null;

    try {
      buildField = android.os.Build.class.getDeclaredField( "CPU_ABI" );
    } catch (Exception e) {
      buildField = null; 
    }
    
    try {
      Field ownField = TalmelixBuild.class.getDeclaredField( "CPU_ABI");
      ownField.setAccessible( true );

      if( buildField != null )
        ownField.set( null, ( (String) buildField.get( CPU_ABI ) ) );
      else
        ownField.set( null, "CPU_ABI Unavailable" );
    } catch ( Exception ex ) {
      ex.printStackTrace();
    }
  }
  /**
   * Same pattern as InitCPU_ABI; the value is joined onto "" so the field always gets a string,
   * "No Codename" when the platform lacks it.
   */
  private static final void InitCodename()
  {
    Field buildField = null;
    
    try {
      buildField = android.os.Build.VERSION.class.getDeclaredField( "CODENAME" );
    } catch (Exception e) {
      buildField = null; 
    }
    
    try {
      Field ownField = TalmelixBuild.class.getDeclaredField( "CODENAME");
      ownField.setAccessible( true );

      if( buildField != null )
        ownField.set( null, ( "" + buildField.get( CODENAME ) ) );
      else
        ownField.set( null, "No Codename" );
    } catch ( Exception ex ) {
      ex.printStackTrace();
    }
  }
  private static final void InitManufacturer()
  {
    Field buildField = null;
    
    try {
      buildField = android.os.Build.class.getDeclaredField( "MANUFACTURER" );
    } catch (Exception e) {
      buildField = null; 
    }
    
    try {
      Field ownField = TalmelixBuild.class.getDeclaredField( "MANUFACTURER");
      ownField.setAccessible( true );

      if( buildField != null )
        ownField.set( null, ( (String) buildField.get( MANUFACTURER ) ) );
      else
        ownField.set( null, "API3_MANUFACTURER" );
    } catch ( Exception ex ) {
      ex.printStackTrace();
    }
  }
  
  /**
   * SDK_INT is used when present; otherwise the string VERSION.SDK is parsed, so both paths store
   * an int.
   */
  private static final void InitSDK()
  {
    Field buildField = null;
    
    try {
      buildField = android.os.Build.VERSION.class.getDeclaredField( "SDK_INT" );
    } catch (Exception e) {
      buildField = null; 
    }
    
    try {
      Field ownField = TalmelixBuild.class.getDeclaredField( "SDK");
      ownField.setAccessible( true );

      if( buildField != null )
        ownField.set( null, ( new Integer( "" + buildField.get( "SDK_INT" ) ).intValue() ) );
      else
        ownField.set( null, new Integer( android.os.Build.VERSION.SDK ).intValue() );
    } catch ( Exception ex ) {
      ex.printStackTrace();
    }
  }
  
  /**
   * Any failure to find the class, call getConfigurationBundle or read the bundle prints the trace
   * and sets CAR to "ERROR"; fields assigned before the failure keep their new values. A missing
   * "hsparamtype" entry falls back to "1".
   */
  private static final void configureItemID()
  { 
    try
    { 
      Class<?> confClass = Class.forName( platformName );
      Method method = confClass.getMethod( "getConfigurationBundle" );
      Object confInstance = confClass.newInstance();
      Bundle platformBundle = ( Bundle )method.invoke( confInstance ); 
      
      MAN = platformBundle.getString("man");
      CAR = platformBundle.getString("car");
      MOD = platformBundle.getString("model");
      
      HS_PARAM_TYPE = platformBundle.getString("hsparamtype");      
      if( HS_PARAM_TYPE == null )
        HS_PARAM_TYPE = "1";
    }    
    catch (Exception e) 
    {
      e.printStackTrace();
      CAR = "ERROR";
    }
             
  }
  
  /**
   * Each step catches its own exceptions, so one missing field or class does not stop the steps
   * after it.
   */
  public static final void initalize()
  {
      InitManufacturer();
      InitCPU_ABI();
      InitSDK();
      InitCodename();
      configureItemID(); 
  }
}
