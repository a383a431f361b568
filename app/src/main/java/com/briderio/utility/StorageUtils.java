/*
 * getStorageList puts the primary external storage directory first, marked internal when it is not
 * removable. It then scans /storage for readable directories other than emulated, self and the
 * primary itself, and marks each of these as not internal. StorageInfo carries each path and its
 * flag, and is Parcelable so the list can be kept in a Bundle.
 */
package com.briderio.utility;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the storage volumes: the primary external storage first, then each other mounted volume
 * found under /storage.
 */
public class StorageUtils {

	public static class StorageInfo implements Parcelable {
		public final String path;
		public final boolean internal;

		StorageInfo(String path, boolean internal) {
			this.path = path;
			this.internal = internal;
		}

		public String getDisplayName() {
			// A volume that is not internal is named by the last part of its path; for example,
			// /storage/usbdisk is shown as "SD card (usbdisk)".
			return internal ? "Internal storage" : "SD card (" + new File(path).getName() + ")";
		}

		protected StorageInfo(Parcel in) {
			path = in.readString();
			// The flag is stored as a single byte, 1 or 0; any value other than 1 reads back as
			// false.
			internal = in.readByte() == 1;
		}

		public static final Creator<StorageInfo> CREATOR = new Creator<StorageInfo>() {
			@Override
			public StorageInfo createFromParcel(Parcel in) {
				return new StorageInfo(in);
			}

			@Override
			public StorageInfo[] newArray(int size) {
				return new StorageInfo[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(path);
			dest.writeByte(internal ? (byte) 1 : (byte) 0);
		}
	}

	public static ArrayList<StorageInfo> getStorageList() {
		ArrayList<StorageInfo> list = new ArrayList<>();
		File primary = Environment.getExternalStorageDirectory();
		list.add(new StorageInfo(primary.getAbsolutePath(), !Environment.isExternalStorageRemovable()));
		// Removable volumes are mounted as /storage/<id>; "emulated" and "self" hold the primary.
		File[] volumes = new File("/storage").listFiles();
		// listFiles returns null when /storage cannot be listed, and then the result holds only
		// the primary entry.
		if (volumes != null) {
			for (File volume : volumes) {
				String name = volume.getName();
				if (volume.isDirectory() && volume.canRead() && !name.equals("emulated")
						&& !name.equals("self") && !volume.equals(primary))
					list.add(new StorageInfo(volume.getAbsolutePath(), false));
			}
		}
		return list;
	}
}
