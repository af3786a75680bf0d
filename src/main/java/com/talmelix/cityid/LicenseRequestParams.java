/*
 * Carries the parameters of a license request across a Parcel, for example between Android
 * components. The Parcel constructor must read the fields in the same order and with the same
 * types that writeToParcel writes them.
 */
package com.talmelix.cityid;

import android.os.Parcel;
import android.os.Parcelable;

public class LicenseRequestParams implements Parcelable
{
    public int operation;
    public String sku;
    public int licenseID;
    public int actionSource;
    public boolean virginLicense;
    
    public LicenseRequestParams()
    {
        operation = 0;
        sku = "";
        licenseID = 0;
        actionSource = 0;
        virginLicense = false;
    }
    
    /**
     * virginLicense travels as an int, with 1 for true, because Parcel has no single-boolean write
     * here.
     */
    LicenseRequestParams(Parcel in)
    {
        operation = in.readInt();
        sku = in.readString();
        licenseID = in.readInt();
        actionSource = in.readInt();
        virginLicense = (in.readInt() == 1);
    }
    
    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<LicenseRequestParams> CREATOR = new Parcelable.Creator<LicenseRequestParams>()
    {
        public LicenseRequestParams createFromParcel(Parcel p)
        {
            return new LicenseRequestParams(p);
        }

        public LicenseRequestParams[] newArray(int size)
        {
            return new LicenseRequestParams[size];
        }
    };

    public int describeContents()
    {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(operation);
        dest.writeString(sku);
        dest.writeInt(licenseID);
        dest.writeInt(actionSource);
        dest.writeInt(virginLicense ? 1 : 0);
    }
}
