/*
 * Parcelable subtype with no members; BlockHistoryEntity implements it and registers it as its
 * base type.
 */
package co.jalvanor.ncleaner.core.db;

import android.os.Parcelable;

public interface BlockHistory extends Parcelable {

}
