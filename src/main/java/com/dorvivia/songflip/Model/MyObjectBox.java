/*
 * Builds the ObjectBox store builder from a hand-written model for two entities, TrackStat and
 * TrackPlay. getModel records the last ids in use, adds each entity with its properties, and
 * returns the built model bytes that the BoxStoreBuilder constructor takes. builder then registers
 * the TrackStat_ and TrackPlay_ entity info for those same two entities. Each id call pairs a
 * small model id with a long uid, and the last-id entries repeat the pair of the highest id used.
 */
package com.dorvivia.songflip.Model;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
    /**
     * Creates a store builder with all known entity classes registered.
     */
    public static BoxStoreBuilder builder() {
        final BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(TrackStat_.__INSTANCE);
        builder.entity(TrackPlay_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // These values repeat TrackPlay's entity id pair, which holds the highest entity id in
        // this model (3).
        modelBuilder.lastEntityId(3, 4442982209351194668L);
        // No indexes or relations are declared, so their last ids stay at zero.
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);
        buildEntityTrackStat(modelBuilder);
        buildEntityTrackPlay(modelBuilder);
        return modelBuilder.build();
    }

    private static void buildEntityTrackStat(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TrackStat");
        // lastPropertyId repeats the id pair of trackId, which holds this entity's highest
        // property id (5).
        entityBuilder.id(2, 7343800175435176204L).lastPropertyId(5, 1020064621257642712L);
        // Property ids do not have to follow declaration order; here they run 1, 4, 5, 2, 3.
        entityBuilder.property("id", 6).id(1, 1886546090733958953L).flags(1);
        entityBuilder.property("track", 9).id(4, 1539687780157738543L);
        entityBuilder.property("trackId", 9).id(5, 1020064621257642712L);
        entityBuilder.property("playCount", 5).id(2, 1870805242310795685L).flags(4);
        entityBuilder.property("lastPlayed", 10).id(3, 5770244846712259883L);
        entityBuilder.entityDone();
    }

    private static void buildEntityTrackPlay(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TrackPlay");
        // As above, lastPropertyId matches trackId, which holds the highest property id here (4).
        entityBuilder.id(3, 4442982209351194668L).lastPropertyId(4, 1400296908851780744L);
        entityBuilder.property("id", 6).id(1, 8615094619281378011L).flags(1);
        entityBuilder.property("track", 9).id(3, 5401670654114040844L);
        entityBuilder.property("trackId", 9).id(4, 1400296908851780744L);
        entityBuilder.property("createdAt", 10).id(2, 2537110462411744468L);
        entityBuilder.entityDone();
    }
}
