/*
 * One expert image record that can travel as a Parcel, through the Parcel constructor and
 * writeToParcel, or by Java serialization.
 */
package afb.expco.job.vakil.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One image of an expert. Parcelable for the gallery's "pics" list, Serializable for
 * GalleryFragment's argument.
 */
public class ImageInfo implements Parcelable, Serializable {
    public int id;
    public int expert_id;
    public String filename;
    public String comment;
    public boolean confirmed;

    public ImageInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other mixes up the values.
     */
    protected ImageInfo(Parcel in) {
        id = in.readInt();
        expert_id = in.readInt();
        filename = in.readString();
        comment = in.readString();
        // The boolean travels as an int: 1 is true, anything else false.
        confirmed = in.readInt() == 1;
    }

    /**
     * Parcelable requires this static CREATOR. Android uses it to rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0, as no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(expert_id);
        dest.writeString(filename);
        dest.writeString(comment);
        dest.writeInt(confirmed ? 1 : 0);
    }

    /** The file name, so that imagesUrl + image gives the image's address. */
    @Override
    public String toString() {
        return filename;
    }
}
