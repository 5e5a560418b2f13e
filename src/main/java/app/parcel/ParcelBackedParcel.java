/*
 * Stores versioned fields in an Android Parcel as records, each a size int, a field id int, then
 * the value. When writing, p opens a record by reserving a size slot and noting its position in
 * offsets. The next p or a call goes back and fills in that size. When reading, i walks record
 * headers from startPosition towards endPosition and leaves the parcel just past the matching
 * header, so the typed read methods then read that field's value. b builds a nested parcel over
 * the same Parcel.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.b_2;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.versionedparcelable.VersionedParcel;

import cache.CacheMap;

import java.lang.reflect.Method;

/**
 * Implementation of {@link VersionedParcel}, which is backed by an actual {@link Parcel}.
 */
public class ParcelBackedParcel extends VersionedParcel {

	public final Parcel parcel;
	/**
	 * readPosition starts at startPosition, and record scanning in i stops once it reaches
	 * endPosition.
	 */
	public final int startPosition;
	public final int endPosition;
	public final String prefix;

	public int readPosition;
	/**
	 * Id from the last record header read by i. It stays -1 until a header is read.
	 */
	public int currentFieldId;
	/**
	 * Holds the field id of the record being written, not a data position. While it is -1 no
	 * record is open, so a does nothing.
	 */
	public int openPosition;
	/**
	 * Maps each opened field id to the parcel position of its size slot.
	 */
	public final SparseIntArray offsets;

	/**
	 * Creates a parcel backed parcel for the specified {@link Parcel}.
	 *
	 * @param parcel parcel to use as backend of the parcel.
	 */
	public ParcelBackedParcel(Parcel parcel) {
		// Covers the parcel's data from the current position to its end.
		this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new CacheMap<>(), new CacheMap<>(), new CacheMap<>());
	}

	/**
	 * Creates a parcel over the given region of the specified {@link Parcel}.
	 *
	 * @param parcel parcel to use as backend of the parcel.
	 */
	public ParcelBackedParcel(
			Parcel parcel,
			int start,
			int end,
			String prefix,
			CacheMap<String, Method> readCache,
			CacheMap<String, Method> writeCache,
			CacheMap<String, Class> parcelizerCache) {
		super(readCache, writeCache, parcelizerCache);

		this.offsets = new SparseIntArray();

		this.openPosition = -1;
		this.readPosition = 0;
		this.currentFieldId = -1;

		this.parcel = parcel;
		this.startPosition = start;
		this.endPosition = end;
		this.readPosition = this.startPosition;
		this.prefix = prefix;
	}

	@Override
	public void a() {
		if (this.openPosition >= 0) {
			// Backpatches the size slot. For a record opened at 100 with data now at 120, this
			// writes 20, which counts the size and id ints themselves.
			int offsetValue = this.offsets.get(openPosition);
			int position = this.parcel.dataPosition();
			this.parcel.setDataPosition(offsetValue);
			this.parcel.writeInt(position - offsetValue);
			this.parcel.setDataPosition(position);
		}
	}

	@Override
	public VersionedParcel b() {
		// The child starts at the current data position. Its end is readPosition once i has moved
		// it, otherwise this region's end.
		return new ParcelBackedParcel(
				this.parcel,
				this.parcel.dataPosition(),
				this.readPosition == this.startPosition ? this.endPosition : this.readPosition,
				b_2.a(new StringBuilder(), this.prefix, "  "),
				a,
				b,
				c);
	}

	@Override
	public boolean f() {
		return this.parcel.readInt() != 0;
	}

	@Override
	public byte[] g() {
		int arrayLength = this.parcel.readInt();
		// A negative length, which r writes as -1 for null, reads back as null.
		if(arrayLength < 0) {
			return null;
		}
		byte[] arrayValue = new byte[arrayLength];
		this.parcel.readByteArray(arrayValue);
		return arrayValue;
	}

	@Override
	public CharSequence h() {
		return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.parcel);
	}

	@Override
	public boolean i(int fieldId) {
		for (; ; ) {
			if(this.readPosition < this.endPosition) {
				if(this.currentFieldId == fieldId) {
					return true;
				} else if(String.valueOf(this.currentFieldId).compareTo(String.valueOf(fieldId)) > 0) {
					return false;
				} else {
					// Each header is read at readPosition. Afterwards the parcel sits at that
					// record's value, and readPosition advances by size to the next header.
					this.parcel.setDataPosition(this.readPosition);
					int size = this.parcel.readInt();
					this.currentFieldId = this.parcel.readInt();
					this.readPosition += size;
				}
				continue;
			}
			return this.currentFieldId == fieldId;
		}
	}

	@Override
	public int j() {
		return this.parcel.readInt();
	}

	@Override
	public <T extends Parcelable> T l() {
		return this.parcel.readParcelable(ParcelBackedParcel.class.getClassLoader());
	}

	@Override
	public String n() {
		return this.parcel.readString();
	}

	@Override
	public void p(int fieldId) {
		// Closing the previous record first ensures its size slot is filled before the new one
		// begins.
		this.a();
		this.openPosition = fieldId;
		this.offsets.put(fieldId, this.parcel.dataPosition());
		// Placeholder size, overwritten by the following a or p call.
		this.parcel.writeInt(0);
		this.parcel.writeInt(fieldId);
	}

	@Override
	public void q(boolean value) {
		this.parcel.writeInt(value ? 1 : 0);
	}

	@Override
	public void r(byte[] bytes) {
		if(bytes != null) {
			this.parcel.writeInt(bytes.length);
			this.parcel.writeByteArray(bytes);
		} else {
			this.parcel.writeInt(-1);
		}
	}

	@Override
	public void s(CharSequence text) {
		TextUtils.writeToParcel(text, this.parcel, 0);
	}

	@Override
	public void t(int value) {
		this.parcel.writeInt(value);
	}

	@Override
	public void u(Parcelable parcelable) {
		this.parcel.writeParcelable(parcelable, 0);
	}

	@Override
	public void v(String value) {
		this.parcel.writeString(value);
	}

}
