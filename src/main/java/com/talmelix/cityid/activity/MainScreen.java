/*
 * An empty class that other screens pass to CityIdResponse as a navigation target.
 */
package com.talmelix.cityid.activity;

public class MainScreen {
}
