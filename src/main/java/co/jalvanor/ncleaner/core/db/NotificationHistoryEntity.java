package co.jalvanor.ncleaner.core.db;

import android.os.Parcel;
import android.os.Parcelable;

import io.requery.meta.TypeBuilder;
import io.requery.meta.Type;
import io.requery.meta.NumericAttribute;
import io.requery.meta.AttributeBuilder;
import io.requery.meta.StringAttribute;

import io.requery.android.EntityParceler;

import io.requery.proxy.EntityProxy;
import io.requery.proxy.LongProperty;
import io.requery.proxy.Property;
import io.requery.proxy.PropertyState;

import io.requery.util.function.Function;
import io.requery.util.function.Supplier;

/**
 * A row of the "NotificationHistory" table, with columns id, pkg and _time. Equality, hashing,
 * toString and parceling go through modelProxy and PARCEL_HELPER.
 */
public class NotificationHistoryEntity implements NotificationHistory, Parcelable {
    public static final StringAttribute<NotificationHistoryEntity, String> PKG;

    public static final NumericAttribute<NotificationHistoryEntity, Long> TIME;

    public static final Type<NotificationHistoryEntity> TYPE;

    public static final Parcelable.Creator<NotificationHistoryEntity> CREATOR;

    public static final EntityParceler<NotificationHistoryEntity> PARCEL_HELPER;

    /**
     * These hold the per-column state, read and written by each builder's propertyState accessor.
     */
    public PropertyState idProp;

    public PropertyState pkgProp;

    public PropertyState timeProp;

    public long id;

    public String pkg;

    public long time;

    /**
     * This reads TYPE, which the static block has already set before any instance exists. Being
     * transient, it is skipped by Java serialization.
     */
    public final transient EntityProxy<NotificationHistoryEntity> modelProxy =
            new EntityProxy<>(this, NotificationHistoryEntity.TYPE);

    // Column attributes and entity type metadata used by the database layer.
    static {
        // The id is the key and is generated, read-only and not nullable.
        AttributeBuilder idBuilder = new AttributeBuilder<>("id", long.class);
        idBuilder.setProperty(new LongProperty() {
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
        });
        idBuilder.setPropertyName("getId");
        idBuilder.setPropertyState(new Property() {
            @Override
            public Object get(Object target) {
                return ((NotificationHistoryEntity) target).idProp;
            }

            @Override
            public void set(Object target, Object value) {
                ((NotificationHistoryEntity) target).idProp = (PropertyState) value;
            }
        });
        idBuilder.setKey(true);
        idBuilder.setGenerated(true);
        idBuilder.setReadOnly(true);
        idBuilder.setLazy(false);
        idBuilder.setNullable(false);
        idBuilder.setUnique(false);
        NumericAttribute idProperty = idBuilder.buildNumeric();

        AttributeBuilder pkgBuilder = new AttributeBuilder<>("pkg", String.class);
        pkgBuilder.setProperty(new Property() {
            @Override
            public Object get(Object target) {
                return ((NotificationHistoryEntity) target).pkg;
            }

            @Override
            public void set(Object target, Object value) {
                ((NotificationHistoryEntity) target).pkg = (String) value;
            }
        });
        pkgBuilder.setPropertyName("getPkg");
        pkgBuilder.setPropertyState(new Property() {
            @Override
            public Object get(Object target) {
                return ((NotificationHistoryEntity) target).pkgProp;
            }

            @Override
            public void set(Object target, Object value) {
                ((NotificationHistoryEntity) target).pkgProp = (PropertyState) value;
            }
        });
        pkgBuilder.setGenerated(false);
        pkgBuilder.setReadOnly(false);
        pkgBuilder.setLazy(false);
        pkgBuilder.setNullable(true);
        pkgBuilder.setUnique(false);
        pkgBuilder.setIndexed(true);
        // pkg is indexed here, unlike in BlockHistory; it is not unique, so repeated packages are
        // allowed.
        pkgBuilder.setIndexNames("pkg_index");
        PKG = pkgBuilder.buildString();

        // Its column name is "_time"; unlike in BlockHistory, it has no index here.
        AttributeBuilder timeBuilder = new AttributeBuilder<>("_time", long.class);
        timeBuilder.setProperty(new LongProperty() {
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

            @Override
            public void set(Object target, Object newValue) {
                // The column is nullable but the field is a primitive, so a null leaves the
                // previous time unchanged.
                Long value = (Long) newValue;
                if (value != null) {
                    ((NotificationHistoryEntity) target).time = value;
                }
            }
        });
        timeBuilder.setPropertyName("getTime");
        timeBuilder.setPropertyState(new Property() {
            @Override
            public Object get(Object target) {
                return ((NotificationHistoryEntity) target).timeProp;
            }

            @Override
            public void set(Object target, Object value) {
                ((NotificationHistoryEntity) target).timeProp = (PropertyState) value;
            }
        });
        timeBuilder.setGenerated(false);
        timeBuilder.setReadOnly(false);
        timeBuilder.setLazy(false);
        timeBuilder.setNullable(true);
        timeBuilder.setUnique(false);
        TIME = timeBuilder.buildNumeric();

        // "NotificationHistory" is the table name; NotificationHistory is the interface it is
        // exposed as.
        TypeBuilder typeBuilder = new TypeBuilder<>(NotificationHistoryEntity.class, "NotificationHistory");
        typeBuilder.setBaseType(NotificationHistory.class);
        typeBuilder.setCacheable(true);
        typeBuilder.setView(false);
        typeBuilder.setStateless(false);
        typeBuilder.setReadOnly(false);
        typeBuilder.setImmutable(false);
        typeBuilder.setFactory(new Supplier() {
            @Override
            public Object get() {
                return new NotificationHistoryEntity();
            }
        });
        typeBuilder.setProxyProvider(new Function() {
            @Override
            public Object apply(Object target) {
                return ((NotificationHistoryEntity) target).modelProxy;
            }
        });
        // The attribute set must include idProperty, which has no public constant.
        typeBuilder.addAttribute(TIME);
        typeBuilder.addAttribute(idProperty);
        typeBuilder.addAttribute(PKG);
        TYPE = typeBuilder.build();

        // createFromParcel reads PARCEL_HELPER only when called, so assigning it afterwards is
        // fine as long as nothing unparcels during class initialization.
        CREATOR = new Parcelable.Creator<NotificationHistoryEntity>() {
            public NotificationHistoryEntity createFromParcel(Parcel in) {
                return NotificationHistoryEntity.PARCEL_HELPER.readFromParcel(in);
            }

            public NotificationHistoryEntity[] newArray(int size) {
                return new NotificationHistoryEntity[size];
            }
        };

        // This must follow TYPE, because the helper is built from it.
        PARCEL_HELPER = new EntityParceler<>(TYPE);
    }

    @Override
    public boolean equals(Object object) {
        // Two instances are equal when their proxies are equal.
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
        // The parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The flags are ignored; the helper writes all columns through TYPE.
        PARCEL_HELPER.writeToParcel(this, parcel);
    }
}
