package com.talmelix.cityid;

/**
 * Shared constants. Classes pick them up by implementing CityIdBase.
 */
public interface CityIdConstants {

  /** Shared empty int array. */
  public static final int[] EMPTY_INTS = new int[] {};

}
