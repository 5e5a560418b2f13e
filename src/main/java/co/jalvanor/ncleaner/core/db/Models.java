/*
 * Builds the entity model named "default" holding only the BlockHistory type; BlockHistoryDb opens
 * its database with it.
 */
package co.jalvanor.ncleaner.core.db;

import io.requery.meta.EntityModel;
import io.requery.meta.EntityModelBuilder;

/**
 * The entity model of the app's database (what requery's processor generates as Models).
 */
public class Models {
    public static final EntityModel DEFAULT = new EntityModelBuilder("default")
            .addType(BlockHistoryEntity.TYPE)
            .build();

    private Models() {
    }
}
