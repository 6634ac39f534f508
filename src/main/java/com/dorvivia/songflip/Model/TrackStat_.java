/*
 * Describes the TrackStat entity to ObjectBox through its database name, entity id, five property
 * descriptors, id property, cursor factory and id getter. The store reads these through the
 * EntityInfo getters. It creates TrackStatCursor instances from the factory when writing, and
 * reads ids through TrackStatIdGetter, which TrackStatCursor also reuses as its own getter.
 */
package com.dorvivia.songflip.Model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

import java.util.Date;

import io.objectbox.internal.IdGetter;

public final class TrackStat_ implements EntityInfo<TrackStat> {
    public static final String __DB_NAME = "TrackStat";

    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "TrackStat";

    public static final Class<TrackStat> __ENTITY_CLASS = TrackStat.class;

    public static final io.objectbox.internal.CursorFactory<TrackStat> __CURSOR_FACTORY = new TrackStatCursor.Factory();

    static final TrackStatIdGetter __ID_GETTER = new TrackStatIdGetter();

    /**
     * Must be initialized before the Property fields, because static initializers run top to
     * bottom and every property takes this instance as its owner.
     */
    public final static TrackStat_ __INSTANCE = new TrackStat_();

    public final static Property<TrackStat> id =
            new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Stored as a String column; TrackConverter converts between it and Track.
     */
    public final static Property<TrackStat> track =
            new Property<>(__INSTANCE, 1, 4, String.class, "track", false, "track", TrackConverter.class, Track.class);

    public final static Property<TrackStat> trackId =
            new Property<>(__INSTANCE, 2, 5, String.class, "trackId");

    public final static Property<TrackStat> playCount =
            new Property<>(__INSTANCE, 3, 2, int.class, "playCount");

    /**
     * Date property; the cursor writes it as epoch milliseconds.
     */
    public final static Property<TrackStat> lastPlayed =
            new Property<>(__INSTANCE, 4, 3, Date.class, "lastPlayed");

    /**
     * Listed in ordinal order 0 to 4, while the model property ids run 1, 4, 5, 2, 3.
     */
    public final static Property<TrackStat>[] __ALL_PROPERTIES = new Property[]{
            id,
            track,
            trackId,
            playCount,
            lastPlayed
    };

    public final static Property<TrackStat> __ID_PROPERTY = id;

    @Override
    public Property<TrackStat>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<TrackStat> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.CursorFactory<TrackStat> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<TrackStat> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<TrackStat> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    public String getEntityName() {
        return __ENTITY_NAME;
    }

    static final class TrackStatIdGetter implements IdGetter<TrackStat> {
        @Override
        public long getId(TrackStat object) {
            return object.getId();
        }
    }
}
