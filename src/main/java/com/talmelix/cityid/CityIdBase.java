package com.talmelix.cityid;

/**
 * Empty interface that brings the shared constants of CityIdConstants into scope
 * of the implementing class.
 */
public interface CityIdBase extends CityIdConstants {}
