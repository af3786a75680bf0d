/*
 * Carries a subscription response across process or component boundaries: the activity class to
 * show, error and pending codes, days, price, two flags and four strings. Parcelling writes the
 * class as its name and the booleans as single bytes, and the Parcel constructor reads the fields
 * back in exactly the same order. toString builds a single-line summary of every field for
 * logging.
 */
package com.talmelix.cityid;

import android.os.Parcel;
import android.os.Parcelable;

public class CityIdResponse implements Parcelable {
	/**
	 * Travels as a class name when parcelled; null is written as an empty name.
	 */
	public Class activityClass = null;

	// ErrorCodes
	private int error = 0;
	public int pending = 0;
	public int days = 0;
	public int price = 0;
	public boolean remindMeLater = false;
	public boolean allowUnsubscribe = false;
	public String db = "";
	public String message = "";

	private String smsCode = "";
	private String context = "";

	/**
	 * Android looks up this static CREATOR field when it rebuilds instances from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new CityIdResponseCreator();

	public CityIdResponse() {
	}

	public CityIdResponse(Class activity) {
		activityClass = activity;
	}

	/**
	 * The fields must be read in the same order writeToParcel writes them; changing one side
	 * without the other misaligns every field after the change.
	 */
	CityIdResponse(Parcel in) {
		this();

		try {
			// The empty name written for a null class makes Class.forName throw, and the catch
			// turns that back into null; any name that cannot be loaded here ends the same way.
			activityClass = Class.forName(in.readString());
		} catch (Exception e) {
			activityClass = null;
		}

		error = in.readInt();
		pending = in.readInt();
		days = in.readInt();
		price = in.readInt();
		// Each boolean is read from one byte, and any nonzero value counts as true.
		remindMeLater = (in.readByte() != 0) ? true : false;
		allowUnsubscribe = (in.readByte() != 0) ? true : false;

		db = in.readString();
		message = in.readString();
		smsCode = in.readString();
		context = in.readString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#describeContents ()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String s = "";

		s = "{ ";

		s += "activity : " + (activityClass != null ? activityClass.getSimpleName() : "null");
		s += ", error : " + error;
		s += ", pending : " + pending;
		s += ", days : " + days;
		s += ", price : " + price;
		s += ", remindMeLater : " + remindMeLater;
		s += ", allowUnsubscribe : " + allowUnsubscribe;
		s += ", db : \"" + db + "\"";
		s += ", message : \"" + message + "\"";
		s += ", smsCode : \"" + smsCode + "\"";
		s += ", context : \"" + context + "\"";

		s += " }";

		return s;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#writeToParcel(android .os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// An empty string stands for a null class, so the reading side never receives a null name.
		dest.writeString(activityClass != null ? activityClass.getName() : "");

		dest.writeInt(error);

		dest.writeInt(pending);
		dest.writeInt(days);
		dest.writeInt(price);
		dest.writeByte((byte) (remindMeLater ? 1 : 0));
		dest.writeByte((byte) (allowUnsubscribe ? 1 : 0));

		dest.writeString(db);
		dest.writeString(message);
		dest.writeString(smsCode);
		dest.writeString(context);
	}
}
