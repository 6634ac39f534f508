package com.dorvivia.songflip.Model;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
    /**
     * Creates a store builder with all known entity classes registered.
     */
    public static BoxStoreBuilder builder() {
        // TrackStat and TrackPlay must each be registered here and also described in getModel(). A
        // new entity needs both.
        final BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(TrackStat_.__INSTANCE);
        builder.entity(TrackPlay_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.d(3, 4442982209351194668L);
        modelBuilder.e(0, 0L);
        modelBuilder.f(0, 0L);
        // Each entity is described inside the model built above before the model bytes are
        // produced.
        buildEntityTrackStat(modelBuilder);
        buildEntityTrackPlay(modelBuilder);
        return modelBuilder.a();
    }

    private static void buildEntityTrackStat(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("TrackStat");
        entityBuilder.d(2, 7343800175435176204L).e(5, 1020064621257642712L);
        entityBuilder.f("id", 6).d(1, 1886546090733958953L).c(1);
        entityBuilder.f("track", 9).d(4, 1539687780157738543L);
        entityBuilder.f("trackId", 9).d(5, 1020064621257642712L);
        entityBuilder.f("playCount", 5).d(2, 1870805242310795685L).c(4);
        entityBuilder.f("lastPlayed", 10).d(3, 5770244846712259883L);
        entityBuilder.c();
    }

    private static void buildEntityTrackPlay(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.c("TrackPlay");
        entityBuilder.d(3, 4442982209351194668L).e(4, 1400296908851780744L);
        // These property names must match the ones TrackPlayCursor writes: track, trackId and
        // createdAt.
        entityBuilder.f("id", 6).d(1, 8615094619281378011L).c(1);
        entityBuilder.f("track", 9).d(3, 5401670654114040844L);
        entityBuilder.f("trackId", 9).d(4, 1400296908851780744L);
        entityBuilder.f("createdAt", 10).d(2, 2537110462411744468L);
        entityBuilder.c();
    }
}
