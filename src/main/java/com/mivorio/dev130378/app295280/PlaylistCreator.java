/*
 * Parcelable creator that rebuilds a Playlist from a parcel and makes typed Playlist arrays.
 */
package com.mivorio.dev130378.app295280;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		// The extra byte argument selects Playlist's parcel constructor; its value plays no other
		// part here.
		return new Playlist(parcel, (byte)0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new Playlist[size];
	}
}
