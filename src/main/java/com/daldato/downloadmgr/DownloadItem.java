/*
 * Carries a listed file between components as a Parcelable; DownloadManager fills it from provider
 * rows and sends an array of them in its success broadcast.
 */
package com.daldato.downloadmgr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file on storage as the screens list it: a row of the downloads provider, or (id -1) a file
 * found on storage that the manager does not know.
 */
public class DownloadItem implements Parcelable {

    /** Provider row id; -1 when the file is not a managed download. */
    public long id = -1;

    public String title;

    /** File name. */
    public String name;

    /** Full path of the file on storage. */
    public String path;

    /** Full path of the file's thumbnail, once made. */
    public String thumbPath;

    /** Provider status code of the download (2xx success); 0 when not managed. */
    public int status;

    public String url;

    public String referer;

    public DownloadItem() {
    }

    /**
     * Reads the same fields in the same order and types that writeToParcel writes them; adding a
     * field means changing both in step, or every later field is read shifted.
     */
    private DownloadItem(Parcel in) {
        id = in.readLong();
        title = in.readString();
        name = in.readString();
        path = in.readString();
        thumbPath = in.readString();
        status = in.readInt();
        url = in.readString();
        referer = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(title);
        out.writeString(name);
        out.writeString(path);
        out.writeString(thumbPath);
        out.writeInt(status);
        out.writeString(url);
        out.writeString(referer);
    }

    /**
     * Android looks this static field up by name when unparcelling, so the success broadcast's
     * extra can only be rebuilt while it exists under this name.
     */
    public static final Parcelable.Creator<DownloadItem> CREATOR = new Parcelable.Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel in) {
            return new DownloadItem(in);
        }

        @Override
        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };
}
