/*
 * Carries a share title and text through a Parcel, so it can travel in an Intent or Bundle.
 * writeToParcel writes title then text, and the Parcel constructor reads them back in that same
 * order; changing either order alone would swap the two fields. CREATOR is the static field
 * Android uses to rebuild instances and arrays.
 */
package com.lordavia.musictracker.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the share sheet shares: a title and a text.
 */
public class ShareData implements Parcelable {
    private String title;
    private String text;

    protected ShareData(Parcel in) {
        title = in.readString();
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
        @Override
        public ShareData createFromParcel(Parcel in) {
            return new ShareData(in);
        }

        @Override
        public ShareData[] newArray(int size) {
            return new ShareData[size];
        }
    };
}
