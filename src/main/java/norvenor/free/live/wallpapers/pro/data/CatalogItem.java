/*
 * An immutable set of four strings that can travel between activities in an Intent as a
 * Parcelable. writeToParcel and CREATOR must keep the same field order.
 */
package norvenor.free.live.wallpapers.pro.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One wallpaper of the catalog in assets/catalog.json.
 */
public class CatalogItem implements Parcelable {

    private final String id;
    private final String title;
    private final String author;
    private final String site;

    public CatalogItem(String id, String title, String author, String site) {
        this.id = id;
        this.title = title;
        this.author = author;
        this.site = site;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getSite() {
        return site;
    }

    @Override
    public int describeContents() {
        // Nothing inside is a file descriptor, so no flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Written as id, title, author, site; createFromParcel reads them back in exactly this
        // order.
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(author);
        parcel.writeString(site);
    }

    public static final Creator<CatalogItem> CREATOR = new Creator<CatalogItem>() {
        @Override
        public CatalogItem createFromParcel(Parcel parcel) {
            // Java evaluates the arguments left to right, so the four reads land in id, title,
            // author and site as written.
            return new CatalogItem(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public CatalogItem[] newArray(int size) {
            return new CatalogItem[size];
        }
    };
}
