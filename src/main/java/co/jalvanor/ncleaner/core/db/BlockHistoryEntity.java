/*
 * Database entity for a history record with an id, a time, a uuid, a package, a title and a
 * description, described to the requery library through static attribute metadata. The static
 * block builds one attribute per column, each with a Property that reads and writes the public
 * field and a second Property that holds that column's PropertyState, then registers them in TYPE,
 * from which the Parcelable helper is made. Each instance owns an EntityProxy over TYPE, and
 * equality, hashing, toString and parcelling all go through the proxy or the helper.
 */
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

public class BlockHistoryEntity implements BlockHistory, Parcelable {
    /**
     * Column "_time"; nullable and indexed as time_index, though stored in a primitive long.
     */
    public static final NumericAttribute<BlockHistoryEntity, Long> TIME;

    /**
     * Column "uuid", nullable and indexed as uuid_index; not unique, so repeated values are
     * allowed.
     */
    public static final StringAttribute<BlockHistoryEntity, String> UUID;

    public static final StringAttribute<BlockHistoryEntity, String> PKG;

    public static final StringAttribute<BlockHistoryEntity, String> TITLE;

    /**
     * Column "des", backed by the Java field description rather than a field of the same name.
     */
    public static final StringAttribute<BlockHistoryEntity, String> DES;

    /**
     * Entity metadata named "BlockHistory"; built last among the attributes because it needs every
     * one of them.
     */
    public static final Type<BlockHistoryEntity> TYPE;

    /**
     * Assigned before PARCEL_HELPER, which works because the helper is only looked up when
     * createFromParcel runs, after class initialisation.
     */
    public static final Parcelable.Creator<BlockHistoryEntity> CREATOR;

    public static final EntityParceler<BlockHistoryEntity> PARCEL_HELPER;

    /**
     * Per-column PropertyState slots, each read and written only through its column's
     * setPropertyState accessor in the static block.
     */
    public PropertyState idProp;

    public PropertyState timeProp;

    public PropertyState uuidProp;

    public PropertyState pkgProp;

    public PropertyState titleProp;

    public PropertyState desProp;

    /**
     * Key column, marked generated and read-only in its attribute, and never nullable.
     */
    public long id;

    public long time;

    public String uuid;

    public String pkg;

    public String title;

    public String description;

    /**
     * Created per instance from TYPE; class initialisation assigns TYPE before any instance
     * exists, since the factory and parceller only create entities after the static block ends.
     */
    public final transient EntityProxy<BlockHistoryEntity> modelProxy =
            new EntityProxy<>(this, BlockHistoryEntity.TYPE);

    // Column attributes and entity type metadata used by the database layer.
    static {
        // Both the long-specific and the boxed accessors target the same field, so either path
        // sees one value.
        AttributeBuilder idBuilder = new AttributeBuilder<>("id", long.class);
        idBuilder.setProperty(new LongProperty() {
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
        });
        idBuilder.setPropertyName("getId");
        idBuilder.setPropertyState(new Property() {
            @Override
            public Object get(Object target) {
                return ((BlockHistoryEntity) target).idProp;
            }

            @Override
            public void set(Object target, Object value) {
                ((BlockHistoryEntity) target).idProp = (PropertyState) value;
            }
        });
        // Marked as the generated key; idProperty stays local and reaches the type only through
        // addAttribute, unlike the other five attributes.
        idBuilder.setKey(true);
        idBuilder.setGenerated(true);
        idBuilder.setReadOnly(true);
        idBuilder.setLazy(false);
        idBuilder.setNullable(false);
        idBuilder.setUnique(false);
        NumericAttribute idProperty = idBuilder.buildNumeric();

        AttributeBuilder timeBuilder = new AttributeBuilder<>("_time", long.class);
        timeBuilder.setProperty(new LongProperty() {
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

            // A null value leaves time unchanged, because a primitive field cannot hold null; a
            // fresh entity therefore keeps 0.
            @Override
            public void set(Object target, Object newValue) {
                Long value = (Long) newValue;
                if (value != null) {
                    ((BlockHistoryEntity) target).time = value;
                }
            }
        });
        timeBuilder.setPropertyName("getTime");
        timeBuilder.setPropertyState(new Property() {
            @Override
            public Object get(Object target) {
                return ((BlockHistoryEntity) target).timeProp;
            }

            @Override
            public void set(Object target, Object value) {
                ((BlockHistoryEntity) target).timeProp = (PropertyState) value;
            }
        });
        timeBuilder.setGenerated(false);
        timeBuilder.setReadOnly(false);
        timeBuilder.setLazy(false);
        timeBuilder.setNullable(true);
        timeBuilder.setUnique(false);
        // Indexed under time_index, as uuid is under uuid_index; pkg, title and des get no index.
        timeBuilder.setIndexed(true);
        timeBuilder.setIndexNames("time_index");
        TIME = timeBuilder.buildNumeric();

        // The uuid, pkg, title and des columns follow one pattern: a plain Property for the value
        // and another for its PropertyState.
        AttributeBuilder uuidBuilder = new AttributeBuilder<>("uuid", String.class);
        uuidBuilder.setProperty(new Property() {
            @Override
            public Object get(Object target) {
                return ((BlockHistoryEntity) target).uuid;
            }

            @Override
            public void set(Object target, Object value) {
                ((BlockHistoryEntity) target).uuid = (String) value;
            }
        });
        uuidBuilder.setPropertyName("getUuid");
        uuidBuilder.setPropertyState(new Property() {
            @Override
            public Object get(Object target) {
                return ((BlockHistoryEntity) target).uuidProp;
            }

            @Override
            public void set(Object target, Object value) {
                ((BlockHistoryEntity) target).uuidProp = (PropertyState) value;
            }
        });
        uuidBuilder.setGenerated(false);
        uuidBuilder.setReadOnly(false);
        uuidBuilder.setLazy(false);
        uuidBuilder.setNullable(true);
        uuidBuilder.setUnique(false);
        uuidBuilder.setIndexed(true);
        uuidBuilder.setIndexNames("uuid_index");
        UUID = uuidBuilder.buildString();

        AttributeBuilder pkgBuilder = new AttributeBuilder<>("pkg", String.class);
        pkgBuilder.setProperty(new Property() {
            @Override
            public Object get(Object target) {
                return ((BlockHistoryEntity) target).pkg;
            }

            @Override
            public void set(Object target, Object value) {
                ((BlockHistoryEntity) target).pkg = (String) value;
            }
        });
        pkgBuilder.setPropertyName("getPkg");
        pkgBuilder.setPropertyState(new Property() {
            @Override
            public Object get(Object target) {
                return ((BlockHistoryEntity) target).pkgProp;
            }

            @Override
            public void set(Object target, Object value) {
                ((BlockHistoryEntity) target).pkgProp = (PropertyState) value;
            }
        });
        pkgBuilder.setGenerated(false);
        pkgBuilder.setReadOnly(false);
        pkgBuilder.setLazy(false);
        pkgBuilder.setNullable(true);
        pkgBuilder.setUnique(false);
        PKG = pkgBuilder.buildString();

        AttributeBuilder titleBuilder = new AttributeBuilder<>("title", String.class);
        titleBuilder.setProperty(new Property() {
            @Override
            public Object get(Object target) {
                return ((BlockHistoryEntity) target).title;
            }

            @Override
            public void set(Object target, Object value) {
                ((BlockHistoryEntity) target).title = (String) value;
            }
        });
        titleBuilder.setPropertyName("getTitle");
        titleBuilder.setPropertyState(new Property() {
            @Override
            public Object get(Object target) {
                return ((BlockHistoryEntity) target).titleProp;
            }

            @Override
            public void set(Object target, Object value) {
                ((BlockHistoryEntity) target).titleProp = (PropertyState) value;
            }
        });
        titleBuilder.setGenerated(false);
        titleBuilder.setReadOnly(false);
        titleBuilder.setLazy(false);
        titleBuilder.setNullable(true);
        titleBuilder.setUnique(false);
        TITLE = titleBuilder.buildString();

        // Column name "des" and property name getDes differ from the Java field description; the
        // accessors bridge the two.
        AttributeBuilder desBuilder = new AttributeBuilder<>("des", String.class);
        desBuilder.setProperty(new Property() {
            @Override
            public Object get(Object target) {
                return ((BlockHistoryEntity) target).description;
            }

            @Override
            public void set(Object target, Object value) {
                ((BlockHistoryEntity) target).description = (String) value;
            }
        });
        desBuilder.setPropertyName("getDes");
        desBuilder.setPropertyState(new Property() {
            @Override
            public Object get(Object target) {
                return ((BlockHistoryEntity) target).desProp;
            }

            @Override
            public void set(Object target, Object value) {
                ((BlockHistoryEntity) target).desProp = (PropertyState) value;
            }
        });
        desBuilder.setGenerated(false);
        desBuilder.setReadOnly(false);
        desBuilder.setLazy(false);
        desBuilder.setNullable(true);
        desBuilder.setUnique(false);
        DES = desBuilder.buildString();

        // Type "BlockHistory" with base type BlockHistory, cacheable and mutable; stateless is
        // false, which is why each column carries a PropertyState slot.
        TypeBuilder typeBuilder = new TypeBuilder<>(BlockHistoryEntity.class, "BlockHistory");
        typeBuilder.setBaseType(BlockHistory.class);
        typeBuilder.setCacheable(true);
        typeBuilder.setView(false);
        typeBuilder.setStateless(false);
        typeBuilder.setReadOnly(false);
        typeBuilder.setImmutable(false);
        // The library creates instances through this factory, then fills them via the property
        // accessors.
        typeBuilder.setFactory(new Supplier() {
            @Override
            public Object get() {
                return new BlockHistoryEntity();
            }
        });
        // Lets the library reach each entity's modelProxy, where its state is kept.
        typeBuilder.setProxyProvider(new Function() {
            @Override
            public Object apply(Object target) {
                return ((BlockHistoryEntity) target).modelProxy;
            }
        });
        // Six attributes are registered; idProperty comes only from the local variable, not a
        // static field.
        typeBuilder.addAttribute(DES);
        typeBuilder.addAttribute(TIME);
        typeBuilder.addAttribute(TITLE);
        typeBuilder.addAttribute(idProperty);
        typeBuilder.addAttribute(UUID);
        typeBuilder.addAttribute(PKG);
        TYPE = typeBuilder.build();

        // CREATOR and writeToParcel both go through PARCEL_HELPER, so parcelled data follows the
        // attribute list of TYPE.
        CREATOR = new Parcelable.Creator<BlockHistoryEntity>() {
            public BlockHistoryEntity createFromParcel(Parcel in) {
                return BlockHistoryEntity.PARCEL_HELPER.readFromParcel(in);
            }

            public BlockHistoryEntity[] newArray(int size) {
                return new BlockHistoryEntity[size];
            }
        };

        // Built after TYPE because the parceller takes the finished type.
        PARCEL_HELPER = new EntityParceler<>(TYPE);
    }

    /**
     * Equality and hashing both come from modelProxy, so they agree with each other; a
     * non-BlockHistoryEntity, including null, is never equal.
     */
    @Override
    public boolean equals(Object object) {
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

    /**
     * 0 means the parcel carries no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument i is ignored; all writing is left to PARCEL_HELPER.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        PARCEL_HELPER.writeToParcel(this, parcel);
    }
}
