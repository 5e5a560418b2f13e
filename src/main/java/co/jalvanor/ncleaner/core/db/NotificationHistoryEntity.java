/*
 * Entity for a notification history record with three columns, id, pkg and _time, described by
 * static metadata in the same shape as BlockHistoryEntity but through builder fields instead of
 * setter calls. The static block fills a PropertyBuilder per column with a value accessor, a
 * per-column PropertyValue accessor and flags, wraps it in a LongProperty or StringProperty, and
 * adds the three to an EntityTypeBuilder that becomes TYPE. PARCEL_HELPER is made from TYPE, and
 * equality, hashing, toString and parcelling go through modelProxy or that helper.
 */
package co.jalvanor.ncleaner.core.db;

import android.os.Parcel;
import android.os.Parcelable;

import meta.EntityTypeBuilder;
import meta.EntityTypeHolder;
import meta.LongProperty;
import meta.PropertyBuilder;
import meta.StringProperty;
import meta.TableEntityType;

import parcel.EntityParcelHelper;

import proxy.EntityProxy;
import proxy.PropertyAccessor;
import proxy.PropertyGetterSetter;
import proxy.PropertyValue;

import app.func.ValueMapper;
import app.func.ValueSupplier;

public class NotificationHistoryEntity implements NotificationHistory, Parcelable {
    /**
     * Column "pkg", nullable, not unique and indexed as pkg_index.
     */
    public static final StringProperty<NotificationHistoryEntity, String> PKG;

    /**
     * Column "_time", nullable and not indexed, yet stored in a primitive long.
     */
    public static final LongProperty<NotificationHistoryEntity, Long> TIME;

    /**
     * Named "NotificationHistory"; assigned only after TIME, idProperty and PKG exist.
     */
    public static final EntityTypeHolder<NotificationHistoryEntity> TYPE;

    public static final Parcelable.Creator<NotificationHistoryEntity> CREATOR;

    public static final EntityParcelHelper<NotificationHistoryEntity> PARCEL_HELPER;

    /**
     * Per-column PropertyValue slots, each reached only through its column's propertyState
     * accessor.
     */
    public PropertyValue idProp;

    public PropertyValue pkgProp;

    public PropertyValue timeProp;

    public long id;

    public String pkg;

    public long time;

    /**
     * Per-instance proxy over TYPE; TYPE is set during class initialisation, before the factory or
     * the parcel helper builds any instance.
     */
    public final transient EntityProxy<NotificationHistoryEntity> modelProxy =
            new EntityProxy<>(this, NotificationHistoryEntity.TYPE);

    // Column attributes and entity type metadata used by the database layer.
    static {
        // idProperty stays local and reaches the type only through attributes.add; both of its
        // accessors share the id field.
        PropertyBuilder idBuilder = new PropertyBuilder<>("id", long.class);
        idBuilder.property = new PropertyAccessor() {
            @Override
            public long getLong(Object target) {
                return ((NotificationHistoryEntity) target).id;
            }

            @Override
            public Object get(Object target) {
                return ((NotificationHistoryEntity) target).id;
            }

            @Override
            public void setLong(Object target, long newValue) {
                ((NotificationHistoryEntity) target).id = newValue;
            }

            @Override
            public void set(Object target, Object newValue) {
                ((NotificationHistoryEntity) target).id = (Long) newValue;
            }
        };
        idBuilder.propertyName = "getId";
        idBuilder.propertyState = new PropertyGetterSetter() {
            @Override
            public Object get(Object target) {
                return ((NotificationHistoryEntity) target).idProp;
            }

            @Override
            public void set(Object target, Object value) {
                ((NotificationHistoryEntity) target).idProp = (PropertyValue) value;
            }
        };
        idBuilder.key = true;
        idBuilder.generated = true;
        idBuilder.readOnly = true;
        idBuilder.lazy = false;
        idBuilder.nullable = false;
        idBuilder.unique = false;
        LongProperty idProperty = new LongProperty<>(idBuilder);

        PropertyBuilder pkgBuilder = new PropertyBuilder<>("pkg", String.class);
        // A plain PropertyGetterSetter with no long-specific methods, since the value is a String.
        pkgBuilder.property = new PropertyGetterSetter() {
            @Override
            public Object get(Object target) {
                return ((NotificationHistoryEntity) target).pkg;
            }

            @Override
            public void set(Object target, Object value) {
                ((NotificationHistoryEntity) target).pkg = (String) value;
            }
        };
        pkgBuilder.propertyName = "getPkg";
        pkgBuilder.propertyState = new PropertyGetterSetter() {
            @Override
            public Object get(Object target) {
                return ((NotificationHistoryEntity) target).pkgProp;
            }

            @Override
            public void set(Object target, Object value) {
                ((NotificationHistoryEntity) target).pkgProp = (PropertyValue) value;
            }
        };
        pkgBuilder.generated = false;
        pkgBuilder.readOnly = false;
        pkgBuilder.lazy = false;
        pkgBuilder.nullable = true;
        pkgBuilder.unique = false;
        // The index flag is set directly, while the index name goes through setIndexNames.
        pkgBuilder.indexed = true;
        pkgBuilder.setIndexNames("pkg_index");
        PKG = new StringProperty<>(pkgBuilder);

        PropertyBuilder timeBuilder = new PropertyBuilder<>("_time", long.class);
        timeBuilder.property = new PropertyAccessor() {
            @Override
            public long getLong(Object target) {
                return ((NotificationHistoryEntity) target).time;
            }

            @Override
            public Object get(Object target) {
                return ((NotificationHistoryEntity) target).time;
            }

            @Override
            public void setLong(Object target, long newValue) {
                ((NotificationHistoryEntity) target).time = newValue;
            }

            // Null is ignored here, so a null _time leaves the field unchanged, which is 0 on a
            // new entity.
            @Override
            public void set(Object target, Object newValue) {
                Long value = (Long) newValue;
                if (value != null) {
                    ((NotificationHistoryEntity) target).time = value;
                }
            }
        };
        timeBuilder.propertyName = "getTime";
        timeBuilder.propertyState = new PropertyGetterSetter() {
            @Override
            public Object get(Object target) {
                return ((NotificationHistoryEntity) target).timeProp;
            }

            @Override
            public void set(Object target, Object value) {
                ((NotificationHistoryEntity) target).timeProp = (PropertyValue) value;
            }
        };
        // Unlike time in BlockHistoryEntity, no index is requested for this column.
        timeBuilder.generated = false;
        timeBuilder.readOnly = false;
        timeBuilder.lazy = false;
        timeBuilder.nullable = true;
        timeBuilder.unique = false;
        TIME = new LongProperty<>(timeBuilder);

        EntityTypeBuilder typeBuilder = new EntityTypeBuilder<>(NotificationHistoryEntity.class, "NotificationHistory");
        typeBuilder.baseType = NotificationHistory.class;
        typeBuilder.cacheable = true;
        typeBuilder.view = false;
        typeBuilder.stateless = false;
        typeBuilder.readOnly = false;
        typeBuilder.immutable = false;
        // Factory for empty instances, each getting its own modelProxy when constructed.
        typeBuilder.factory = new ValueSupplier() {
            @Override
            public Object get() {
                return new NotificationHistoryEntity();
            }
        };
        typeBuilder.proxyProvider = new ValueMapper() {
            @Override
            public Object apply(Object target) {
                return ((NotificationHistoryEntity) target).modelProxy;
            }
        };
        // Three attributes are registered, in the order TIME, id, PKG.
        typeBuilder.attributes.add(TIME);
        typeBuilder.attributes.add(idProperty);
        typeBuilder.attributes.add(PKG);
        TYPE = new TableEntityType<>(typeBuilder);

        // createFromParcel uses PARCEL_HELPER, assigned just below; the helper is read only when a
        // parcel is decoded, after initialisation.
        CREATOR = new Parcelable.Creator<NotificationHistoryEntity>() {
            public NotificationHistoryEntity createFromParcel(Parcel in) {
                return NotificationHistoryEntity.PARCEL_HELPER.read(in);
            }

            public NotificationHistoryEntity[] newArray(int size) {
                return new NotificationHistoryEntity[size];
            }
        };

        PARCEL_HELPER = new EntityParcelHelper<>(TYPE);
    }

    /**
     * Equality and hashing are both proxy-based, so they stay consistent; null or other types are
     * never equal.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof NotificationHistoryEntity &&
                ((NotificationHistoryEntity) object).modelProxy.equals(this.modelProxy);
    }

    @Override
    public int hashCode() {
        return this.modelProxy.hashCode();
    }

    @Override
    public String toString() {
        return this.modelProxy.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not used; PARCEL_HELPER writes the whole entity.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        PARCEL_HELPER.write(this, parcel);
    }
}
