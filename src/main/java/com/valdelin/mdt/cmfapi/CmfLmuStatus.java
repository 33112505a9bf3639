package com.valdelin.mdt.cmfapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The LMU status the connected-app service sends with a status update. The app reads none of its
 * fields, so none are kept.
 */
public class CmfLmuStatus implements Parcelable {
	public static final Parcelable.Creator<CmfLmuStatus> CREATOR = new Parcelable.Creator<CmfLmuStatus>() {
		public CmfLmuStatus createFromParcel(Parcel in) {
			return new CmfLmuStatus();
		}

		public CmfLmuStatus[] newArray(int size) {
			return new CmfLmuStatus[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
