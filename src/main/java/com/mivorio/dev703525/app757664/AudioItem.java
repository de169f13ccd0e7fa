/*
 * A Parcelable item for the audio service's state broadcasts that carries no fields: writeToParcel
 * writes nothing and the creator reads nothing back, so every unparcelled item is a new, empty
 * one.
 */
package com.mivorio.dev703525.app757664;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item of the audio service, handed over in its state broadcasts.
 */
public class AudioItem implements Parcelable {

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel source) {
            return new AudioItem();
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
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
