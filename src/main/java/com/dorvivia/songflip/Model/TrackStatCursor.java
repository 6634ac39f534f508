/*
 * Writes TrackStat objects into an ObjectBox store. The factory creates one cursor for each
 * transaction and cursor handle. put gathers the entity's fields into a single native collect
 * call, then stores the returned id back on the entity.
 */
package com.dorvivia.songflip.Model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

import java.util.Date;

public final class TrackStatCursor extends Cursor<TrackStat> {
    private static final TrackStat_.TrackStatIdGetter ID_GETTER = TrackStat_.__ID_GETTER;

    /**
     * Each cursor holds its own converter, which turns a Track into the String that is stored.
     */
    private final TrackConverter trackConverter = new TrackConverter();

    private static final int __ID_track = TrackStat_.track.id;
    private static final int __ID_trackId = TrackStat_.trackId.id;
    private static final int __ID_playCount = TrackStat_.playCount.id;
    private static final int __ID_lastPlayed = TrackStat_.lastPlayed.id;

    static final class Factory implements io.objectbox.internal.CursorFactory<TrackStat> {
        @Override
        public Cursor<TrackStat> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new TrackStatCursor(tx,cursorHandle,boxStoreForEntities);
        }
    }

    public TrackStatCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TrackStat_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(TrackStat entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(TrackStat entity) {
        Track track = entity.getTrack();
        // A property id of 0 tells the collect call to ignore that slot, so null fields are not
        // written; the same goes for trackId and lastPlayed below.
        int __id_track = track != null ? __ID_track : 0;

        String trackId = entity.getTrackId();
        int __id_trackId = trackId != null ? __ID_trackId : 0;

        Date lastPlayed = entity.getLastPlayed();
        int __id_lastPlayed = lastPlayed != null ? __ID_lastPlayed : 0;

        // An entity id of 0 makes ObjectBox insert a new object and assign it an id. playCount is
        // always written, since an int cannot be null, and lastPlayed is passed as epoch
        // milliseconds.
        long id = Cursor.collect313311(cursor, entity.getId(), 3,
                __id_track, __id_track != 0 ? trackConverter.convertToDatabaseValue(track) : null, __id_trackId, trackId,  0, null, 0, null,
                __id_lastPlayed, __id_lastPlayed != 0 ? lastPlayed.getTime() : 0, __ID_playCount, entity.getPlayCount(), 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0);

        entity.setId(id);

        return id;
    }
}
