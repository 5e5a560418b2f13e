/*
 * Carries one notification into the heads-up window and across a Parcel. Only tag, id, title and
 * text are parcelled: title and text go as plain Strings, so any styling is lost, and pending,
 * visibility and visibilityListener start afresh on the receiving side. setVisibility stores the
 * value and pushes it at once to the bound layout.
 */
package co.jalvanor.ncleaner.ui.notifications.headsup;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A notification shown in the heads-up window: the tag and id it is posted under and the text it
 * shows. The window's layout follows its visibility.
 */
public class HeadsupData implements Parcelable {
    /** Told when the visibility changes (the bound layout). */
    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    public final String tag;
    public final int id;
    public final CharSequence title;
    public final CharSequence text;
    /** True while the window shows this data and it was not hidden yet. */
    public final AtomicBoolean pending = new AtomicBoolean(false);
    /**
     * Also read when a layout binds, so a value set before binding still applies.
     */
    public int visibility = View.VISIBLE;
    public VisibilityListener visibilityListener;

    public HeadsupData(String tag, int id, CharSequence title, CharSequence text) {
        this.tag = tag;
        this.id = id;
        this.title = title;
        this.text = text;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
        // With no layout bound yet the value is only stored.
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility);
        }
    }

    protected HeadsupData(Parcel in) {
        tag = in.readString();
        id = in.readInt();
        title = in.readString();
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tag);
        dest.writeInt(id);
        // Null-checked because toString on a null CharSequence would throw; a null title is
        // written and read back as null.
        dest.writeString(title == null ? null : title.toString());
        dest.writeString(text == null ? null : text.toString());
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<HeadsupData> CREATOR = new Creator<HeadsupData>() {
        @Override
        public HeadsupData createFromParcel(Parcel in) {
            return new HeadsupData(in);
        }

        @Override
        public HeadsupData[] newArray(int size) {
            return new HeadsupData[size];
        }
    };
}
