/*
 * ObjectBox cursor that writes TrackPlay entities into the native store. put reads the entity's
 * track, trackId and createdAt, passes them with their property ids to the native collect call,
 * and writes the returned id back into the entity. Factory builds this cursor for the store from a
 * transaction and a native cursor handle.
 */
package com.dorvivia.songflip.Model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

import java.util.Date;

public final class TrackPlayCursor extends Cursor<TrackPlay> {
    /**
     * Converts the Track object into the value that is stored; each cursor has its own instance.
     */
    private final TrackConverter trackConverter = new TrackConverter();
    private static final TrackPlay_.TrackPlayIdGetter ID_GETTER = TrackPlay_.__ID_GETTER;

    private static final int __ID_track = TrackPlay_.track.id;
    private static final int __ID_trackId = TrackPlay_.trackId.id;
    private static final int __ID_createdAt = TrackPlay_.createdAt.id;

    @Override
    public final long getId(TrackPlay entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(TrackPlay entity) {
        Track track = entity.getTrack();
        // Each property id drops to 0 when its value is null, and the value passed beside it below
        // is then null or 0L.
        int __id_track = track != null ? __ID_track : 0;
        String trackId = entity.getTrackId();
        int __id_trackId = trackId != null ? __ID_trackId : 0;
        Date createdAt = entity.getCreatedAt();
        int __id_createdAt = createdAt != null ? __ID_createdAt : 0;

        // The collect slots come in a fixed order: the converted track value, then trackId, then
        // createdAt as epoch milliseconds in a long slot. Every slot left unused gets id 0.
        long id = collect313311(cursor, entity.getId(), 3, __id_track, __id_track != 0 ? trackConverter.convertToDatabaseValue(track) : null, __id_trackId, trackId, 0, null, 0, null, __id_createdAt, __id_createdAt != 0 ? createdAt.getTime() : 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // The entity keeps the id that the collect call returned.
        entity.setId(id);

        return id;
    }

    public TrackPlayCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TrackPlay_.__INSTANCE, boxStore);
    }

    static final class Factory implements io.objectbox.internal.CursorFactory<TrackPlay> {
        @Override
        public Cursor<TrackPlay> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new TrackPlayCursor(tx, cursor, boxStore);
        }

    }
}
