/*
 * Rebuilds LicenseRequestParams from a Parcel and allocates typed arrays for Android's Parcelable
 * unmarshalling.
 */
package com.talmelix.cityid;

import android.os.Parcel;
import android.os.Parcelable;

final class LicenseRequestParamsCreator implements Parcelable.Creator {
  
  @Override
  public final Object createFromParcel(Parcel in) {
    return new LicenseRequestParams(in);
  }

  @Override
  public final Object[] newArray(int size) {
    return new LicenseRequestParams[size];
  }
  
}
