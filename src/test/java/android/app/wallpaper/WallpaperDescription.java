package android.app.wallpaper;

/**
 * Host gap: Robolectric 4.18.1's wallpaper shadow names this API 36 class, which android-all 15 lacks;
 * without it every WallpaperManager call fails with NoClassDefFoundError.
 */
public final class WallpaperDescription implements android.os.Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
    }
}
