/*
 * Parcels one application message for the connected-app service: an int type and a byte array.
 * writeToParcel writes them in that order, and CREATOR reads them back in the same order into a
 * fresh instance.
 */
package com.valdelin.mdt.cmfapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An application message exchanged with the connected-app service: a type and its bytes.
 */
public class CmfAppMsg implements Parcelable {
	private int type;
	private byte[] data;

	public static final Parcelable.Creator<CmfAppMsg> CREATOR = new Parcelable.Creator<CmfAppMsg>() {
		public CmfAppMsg createFromParcel(Parcel in) {
			CmfAppMsg msg = new CmfAppMsg();
			// Must follow writeToParcel's order, type before bytes, because a Parcel is read
			// sequentially.
			msg.type = in.readInt();
			msg.data = in.createByteArray();
			return msg;
		}

		public CmfAppMsg[] newArray(int size) {
			return new CmfAppMsg[size];
		}
	};

	public CmfAppMsg() {
	}

	public void setType(int type) {
		this.type = type;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeByteArray(data);
	}
}
