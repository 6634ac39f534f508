/*
 * Describes the TrackPlay entity to ObjectBox through its database name, entity id, property
 * descriptors, id property, cursor factory and id getter. The store reads these through the
 * EntityInfo getters. It builds TrackPlayCursor instances from the cursor factory when writing,
 * and reads an object's id through TrackPlayIdGetter, which calls getId on the entity.
 */
package com.dorvivia.songflip.Model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;

import java.util.Date;

import io.objectbox.internal.IdGetter;

public final class TrackPlay_ implements EntityInfo<TrackPlay> {
    public static final String __DB_NAME = "TrackPlay";

    public static final int __ENTITY_ID = 3;

    public static final String __ENTITY_NAME = "TrackPlay";

    public static final Class<TrackPlay> __ENTITY_CLASS = TrackPlay.class;

    public static final io.objectbox.internal.CursorFactory<TrackPlay> __CURSOR_FACTORY = new TrackPlayCursor.Factory();

    static final TrackPlayIdGetter __ID_GETTER = new TrackPlayIdGetter();

    /**
     * Must be created before the Property fields below, because static initializers run in order
     * and each property receives this instance as its owning entity.
     */
    public final static TrackPlay_ __INSTANCE = new TrackPlay_();

    /**
     * In each Property the second argument is the ordinal within __ALL_PROPERTIES and the third is
     * the property id in the stored model; only this one is flagged as the id.
     */
    public final static Property<TrackPlay> id =
            new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * The Track object is kept in a String column, converted both ways by TrackConverter.
     */
    public final static Property<TrackPlay> track =
            new Property<>(__INSTANCE, 1, 3, String.class, "track", false, "track", TrackConverter.class, Track.class);

    public final static Property<TrackPlay> trackId =
            new Property<>(__INSTANCE, 2, 4, String.class, "trackId");

    public final static Property<TrackPlay> createdAt =
            new Property<>(__INSTANCE, 3, 2, Date.class, "createdAt");

    public final static Property<TrackPlay>[] __ALL_PROPERTIES = new Property[]{
            id,
            track,
            trackId,
            createdAt
    };

    public final static Property<TrackPlay> __ID_PROPERTY = id;

    @Override
    public Property<TrackPlay>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<TrackPlay> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.CursorFactory<TrackPlay> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<TrackPlay> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<TrackPlay> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    public String getEntityName() {
        return __ENTITY_NAME;
    }

    static final class TrackPlayIdGetter implements IdGetter<TrackPlay> {
        @Override
        public long getId(TrackPlay object) {
            return object.getId();
        }
    }
}
