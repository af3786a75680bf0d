/*
 * Rebuilds a CityIdResponse from a Parcel and allocates typed arrays for Android's Parcelable
 * unmarshalling.
 */
package com.talmelix.cityid;

import android.os.Parcel;
import android.os.Parcelable;

final class CityIdResponseCreator implements Parcelable.Creator {
  
  @Override
  public final Object createFromParcel(Parcel in) {
      return new CityIdResponse (in);
  }

  @Override
  public final Object[] newArray(int size) {
      return new CityIdResponse[size];
  }
  
}
