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

/**
 * A row of the "BlockHistory" table, with columns id, _time, uuid, pkg, title and des. Equality,
 * hashing, toString and parceling all go through modelProxy and PARCEL_HELPER, not the raw fields.
 */
public class BlockHistoryEntity implements BlockHistory, Parcelable {
    public static final LongProperty<BlockHistoryEntity, Long> TIME;

    public static final StringProperty<BlockHistoryEntity, String> UUID;

    public static final StringProperty<BlockHistoryEntity, String> PKG;

    public static final StringProperty<BlockHistoryEntity, String> TITLE;

    public static final StringProperty<BlockHistoryEntity, String> DES;

    public static final EntityTypeHolder<BlockHistoryEntity> TYPE;

    public static final Parcelable.Creator<BlockHistoryEntity> CREATOR;

    public static final EntityParcelHelper<BlockHistoryEntity> PARCEL_HELPER;

    /**
     * These hold the per-column state, read and written by each builder's propertyState accessor.
     */
    public PropertyValue idProp;

    public PropertyValue timeProp;

    public PropertyValue uuidProp;

    public PropertyValue pkgProp;

    public PropertyValue titleProp;

    public PropertyValue desProp;

    public long id;

    public long time;

    public String uuid;

    public String pkg;

    public String title;

    /**
     * This field is stored in the column "des", not "description".
     */
    public String description;

    /**
     * This reads TYPE, which the static block has already set before any instance exists. Being
     * transient, it is skipped by Java serialization.
     */
    public final transient EntityProxy<BlockHistoryEntity> modelProxy =
            new EntityProxy<>(this, BlockHistoryEntity.TYPE);

    // Column attributes and entity type metadata used by the database layer.
    static {
        // The id is the key and is generated, read-only and not nullable.
        PropertyBuilder idBuilder = new PropertyBuilder<>("id", long.class);
        idBuilder.property = new PropertyAccessor() {
            @Override
            public long getLong(Object target) {
                return ((BlockHistoryEntity) target).id;
            }

            @Override
            public Object get(Object target) {
                return ((BlockHistoryEntity) target).id;
            }

            @Override
            public void setLong(Object target, long newValue) {
                ((BlockHistoryEntity) target).id = newValue;
            }

            @Override
            public void set(Object target, Object newValue) {
                ((BlockHistoryEntity) target).id = (Long) newValue;
            }
        };
        idBuilder.propertyName = "getId";
        idBuilder.propertyState = new PropertyGetterSetter() {
            @Override
            public Object get(Object target) {
                return ((BlockHistoryEntity) target).idProp;
            }

            @Override
            public void set(Object target, Object value) {
                ((BlockHistoryEntity) target).idProp = (PropertyValue) value;
            }
        };
        idBuilder.key = true;
        idBuilder.generated = true;
        idBuilder.readOnly = true;
        idBuilder.lazy = false;
        idBuilder.nullable = false;
        idBuilder.unique = false;
        LongProperty idProperty = new LongProperty<>(idBuilder);

        // Its column name is "_time", while the field and getter name use "time".
        PropertyBuilder timeBuilder = new PropertyBuilder<>("_time", long.class);
        timeBuilder.property = new PropertyAccessor() {
            @Override
            public long getLong(Object target) {
                return ((BlockHistoryEntity) target).time;
            }

            @Override
            public Object get(Object target) {
                return ((BlockHistoryEntity) target).time;
            }

            @Override
            public void setLong(Object target, long newValue) {
                ((BlockHistoryEntity) target).time = newValue;
            }

            @Override
            public void set(Object target, Object newValue) {
                // The column is nullable but the field is a primitive, so a null leaves the
                // previous time in place instead of throwing.
                Long value = (Long) newValue;
                if (value != null) {
                    ((BlockHistoryEntity) target).time = value;
                }
            }
        };
        timeBuilder.propertyName = "getTime";
        timeBuilder.propertyState = new PropertyGetterSetter() {
            @Override
            public Object get(Object target) {
                return ((BlockHistoryEntity) target).timeProp;
            }

            @Override
            public void set(Object target, Object value) {
                ((BlockHistoryEntity) target).timeProp = (PropertyValue) value;
            }
        };
        timeBuilder.generated = false;
        timeBuilder.readOnly = false;
        timeBuilder.lazy = false;
        timeBuilder.nullable = true;
        timeBuilder.unique = false;
        timeBuilder.indexed = true;
        // Time is indexed in this table; in NotificationHistory it is not.
        timeBuilder.setIndexNames("time_index");
        TIME = new LongProperty<>(timeBuilder);

        PropertyBuilder uuidBuilder = new PropertyBuilder<>("uuid", String.class);
        // String columns use a plain getter/setter, since they need no primitive long path like id
        // and time.
        uuidBuilder.property = new PropertyGetterSetter() {
            @Override
            public Object get(Object target) {
                return ((BlockHistoryEntity) target).uuid;
            }

            @Override
            public void set(Object target, Object value) {
                ((BlockHistoryEntity) target).uuid = (String) value;
            }
        };
        uuidBuilder.propertyName = "getUuid";
        uuidBuilder.propertyState = new PropertyGetterSetter() {
            @Override
            public Object get(Object target) {
                return ((BlockHistoryEntity) target).uuidProp;
            }

            @Override
            public void set(Object target, Object value) {
                ((BlockHistoryEntity) target).uuidProp = (PropertyValue) value;
            }
        };
        uuidBuilder.generated = false;
        uuidBuilder.readOnly = false;
        uuidBuilder.lazy = false;
        uuidBuilder.nullable = true;
        uuidBuilder.unique = false;
        uuidBuilder.indexed = true;
        // uuid is indexed but not unique, so duplicate uuids are allowed.
        uuidBuilder.setIndexNames("uuid_index");
        UUID = new StringProperty<>(uuidBuilder);

        PropertyBuilder pkgBuilder = new PropertyBuilder<>("pkg", String.class);
        pkgBuilder.property = new PropertyGetterSetter() {
            @Override
            public Object get(Object target) {
                return ((BlockHistoryEntity) target).pkg;
            }

            @Override
            public void set(Object target, Object value) {
                ((BlockHistoryEntity) target).pkg = (String) value;
            }
        };
        pkgBuilder.propertyName = "getPkg";
        pkgBuilder.propertyState = new PropertyGetterSetter() {
            @Override
            public Object get(Object target) {
                return ((BlockHistoryEntity) target).pkgProp;
            }

            @Override
            public void set(Object target, Object value) {
                ((BlockHistoryEntity) target).pkgProp = (PropertyValue) value;
            }
        };
        pkgBuilder.generated = false;
        pkgBuilder.readOnly = false;
        pkgBuilder.lazy = false;
        pkgBuilder.nullable = true;
        pkgBuilder.unique = false;
        PKG = new StringProperty<>(pkgBuilder);

        PropertyBuilder titleBuilder = new PropertyBuilder<>("title", String.class);
        titleBuilder.property = new PropertyGetterSetter() {
            @Override
            public Object get(Object target) {
                return ((BlockHistoryEntity) target).title;
            }

            @Override
            public void set(Object target, Object value) {
                ((BlockHistoryEntity) target).title = (String) value;
            }
        };
        titleBuilder.propertyName = "getTitle";
        titleBuilder.propertyState = new PropertyGetterSetter() {
            @Override
            public Object get(Object target) {
                return ((BlockHistoryEntity) target).titleProp;
            }

            @Override
            public void set(Object target, Object value) {
                ((BlockHistoryEntity) target).titleProp = (PropertyValue) value;
            }
        };
        titleBuilder.generated = false;
        titleBuilder.readOnly = false;
        titleBuilder.lazy = false;
        titleBuilder.nullable = true;
        titleBuilder.unique = false;
        TITLE = new StringProperty<>(titleBuilder);

        PropertyBuilder desBuilder = new PropertyBuilder<>("des", String.class);
        desBuilder.property = new PropertyGetterSetter() {
            @Override
            public Object get(Object target) {
                return ((BlockHistoryEntity) target).description;
            }

            @Override
            public void set(Object target, Object value) {
                ((BlockHistoryEntity) target).description = (String) value;
            }
        };
        desBuilder.propertyName = "getDes";
        desBuilder.propertyState = new PropertyGetterSetter() {
            @Override
            public Object get(Object target) {
                return ((BlockHistoryEntity) target).desProp;
            }

            @Override
            public void set(Object target, Object value) {
                ((BlockHistoryEntity) target).desProp = (PropertyValue) value;
            }
        };
        desBuilder.generated = false;
        desBuilder.readOnly = false;
        desBuilder.lazy = false;
        desBuilder.nullable = true;
        desBuilder.unique = false;
        DES = new StringProperty<>(desBuilder);

        // "BlockHistory" is the table name; BlockHistory is the interface it is exposed as.
        EntityTypeBuilder typeBuilder = new EntityTypeBuilder<>(BlockHistoryEntity.class, "BlockHistory");
        typeBuilder.baseType = BlockHistory.class;
        typeBuilder.cacheable = true;
        typeBuilder.view = false;
        typeBuilder.stateless = false;
        typeBuilder.readOnly = false;
        typeBuilder.immutable = false;
        // Supplies blank instances for the database layer to fill in.
        typeBuilder.factory = new ValueSupplier() {
            @Override
            public Object get() {
                return new BlockHistoryEntity();
            }
        };
        // Each instance hands back its own proxy, the same object used by equals and hashCode.
        typeBuilder.proxyProvider = new ValueMapper() {
            @Override
            public Object apply(Object target) {
                return ((BlockHistoryEntity) target).modelProxy;
            }
        };
        // The attribute set must include every column, including idProperty, which has no public
        // constant.
        typeBuilder.attributes.add(DES);
        typeBuilder.attributes.add(TIME);
        typeBuilder.attributes.add(TITLE);
        typeBuilder.attributes.add(idProperty);
        typeBuilder.attributes.add(UUID);
        typeBuilder.attributes.add(PKG);
        TYPE = new TableEntityType<>(typeBuilder);

        // createFromParcel reads PARCEL_HELPER only when called, so assigning it afterwards is
        // fine as long as nothing unparcels during class initialization.
        CREATOR = new Parcelable.Creator<BlockHistoryEntity>() {
            public BlockHistoryEntity createFromParcel(Parcel in) {
                return BlockHistoryEntity.PARCEL_HELPER.read(in);
            }

            public BlockHistoryEntity[] newArray(int size) {
                return new BlockHistoryEntity[size];
            }
        };

        // This must follow TYPE, because the helper is built from it.
        PARCEL_HELPER = new EntityParcelHelper<>(TYPE);
    }

    @Override
    public boolean equals(Object object) {
        // Two instances are equal when their proxies are equal; an identical field layout alone is
        // not enough.
        return object instanceof BlockHistoryEntity &&
                ((BlockHistoryEntity) object).modelProxy.equals(this.modelProxy);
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
    public void writeToParcel(Parcel parcel, int i) {
        // The flags are ignored; the helper writes all columns through TYPE.
        PARCEL_HELPER.write(this, parcel);
    }
}
