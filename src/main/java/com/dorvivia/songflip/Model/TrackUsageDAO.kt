/*
 * Records song plays in ObjectBox and uses them to manage the download cache and the special
 * browser categories. Each play becomes a TrackPlay row, and each track keeps one TrackStat
 * counter. Removing a play lowers that counter, and when decrementCount reports true the stat and
 * the track's download are dropped. Callers feed cacheSize, and trimCacheToSize compares it with
 * remote-config limits to evict the least-played track. The most-played list seeds
 * checkSpecialGenres and getForYou, which share the forYouTracks, fetchingFromApi and
 * forYouTracksUpdated state in this singleton.
 */
package com.dorvivia.songflip.Model

import android.content.Context
import android.os.Environment
import android.os.StatFs

import logging.Logger

import com.dorvivia.songflip.Util.Networking.ApiManager

import app.core.AnalyticsLogger
import app.core.AppState
import app.core.BoxStoreHolder
import app.core.RemoteConfigManager
import app.downloads.DownloadTracker

import io.objectbox.Box
import io.objectbox.query.QueryBuilder

import java.util.ArrayList
import java.util.Date

import io.objectbox.android.ObjectBoxLiveData

object TrackUsageDAO {

    /**
     * Caps getMostPlayed at 100 tracks, which in turn bounds how many seeds getForYou can pick
     * from.
     */
    private const val MOST_PLAYED_RESULTS_LIMIT = 100L

    const val DEFAULT_MAX_CACHE_SIZE_MB = 4096L
    const val DEFAULT_MIN_FREE_SPACE_MB = 64L
    const val DEFAULT_MAX_TRACK_STAT_PLAY_COUNT = 10
    const val DEFAULT_MAX_TRACK_PLAYS = 500
    const val DEFAULT_LIT_FACTOR = 5 * 1000
    const val DEFAULT_REC_TOTAL_ITERATIONS = 3
    /**
     * 24*60*60*1000 = 86,400,000 milliseconds, one day; forYouTracksExpired also works in
     * milliseconds.
     */
    const val DEFAULT_REC_TRACKS_EXPIRATION = 24 * 60 * 60 * 1000
    const val DEFAULT_REC_TRACK_MAX_AGE = 180

    /**
     * Running total in bytes, changed only by appendCacheSize, decrementCacheSize and
     * resetCacheSize. It starts at 0 each process and is compared with getMaxCacheSize, also in
     * bytes.
     */
    private var cacheSize: Long = 0

    /**
     * Lazy, so the box store is requested on first use rather than when the object is loaded.
     */
    private val trackPlayBox: Box<TrackPlay> by lazy {
        BoxStoreHolder.getBoxStore().boxFor(TrackPlay::class.java)
    }

    internal val trackStatBox: Box<TrackStat> by lazy {
        BoxStoreHolder.getBoxStore().boxFor(TrackStat::class.java)
    }

    /**
     * Same ordering as getMostPlayed but with no result limit.
     */
    val mostPlayedLiveData: ObjectBoxLiveData<TrackStat> by lazy {
        val builder = trackStatBox.query()
        builder.orderDesc(TrackStat_.playCount)
        builder.orderDesc(TrackStat_.lastPlayed)
        val query = builder.build()

        ObjectBoxLiveData<TrackStat>(query)
    }

    var forYouTracks: MutableList<Track> = ArrayList()
        private set
    /**
     * Set for the duration of a getForYou fetch so overlapping calls do not start a second fetch.
     */
    private var fetchingFromApi: Boolean = false
    /**
     * Milliseconds of the last completed related-tracks fetch; 0 makes forYouTracksExpired true.
     */
    private var forYouTracksUpdated: Long = 0

    /**
     * *** PRIVATE METHODS
     */

    private fun getFreeSpace(): Long {
        // Measures available bytes on the data partition, where the app's storage lives.
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val availableBytes = stat.availableBytes
        Logger.log("AVAILABLE BYTES: %s, %s", availableBytes, availableBytes / 1024 / 1024)
        return availableBytes
    }

    private fun getMaxCacheSize(): Long {
        // The config value is in megabytes; for example 4096 becomes 4096*1024*1024 =
        // 4,294,967,296 bytes.
        return RemoteConfigManager.getValue("cSize").asLong() * 1024 * 1024
    }

    private fun getMinFreeSpace(): Long {
        return RemoteConfigManager.getValue("minFreeSpace").asLong() * 1024 * 1024
    }

    private fun exceedsCacheSize() : Boolean {
        // Uses >=, so a cache exactly at the limit already counts as exceeding it.
        return cacheSize >= getMaxCacheSize()
    }

    private fun lowDiskSpace() : Boolean {
        // Logs a low_space analytics event on every call that finds space low.
        val isLowDiskSpace = getFreeSpace() < getMinFreeSpace()
        if (isLowDiskSpace) {
            AnalyticsLogger.getInstance().logEventName("low_space")
        }
        return isLowDiskSpace
    }

    private fun removeFromDownloads(context: Context, track: Track) {
        DownloadTracker.getInstance(context).removeDownload(track.getMediaItem())
    }

    private fun trimTrackPlayToSize(context: Context) {
        // Runs before a new play is inserted and removes oldest plays until the count is below the
        // limit, leaving room for one. With a limit of 500 and 500 rows, one is removed, and the
        // insert brings the count back to 500.
        while (trackPlayBox.count() >= RemoteConfigManager.getValue("maxTrackPlays").asLong().toInt()) {
            Logger.log("TRACK PLAY COUNT: %s", trackPlayBox.count())
            val builder = trackPlayBox.query()
            builder.order(TrackPlay_.createdAt)
            val query = builder.build()
            val oldestPlay: TrackPlay = query.findFirst() ?: continue
            removeTrackPlay(context, oldestPlay)
        }
    }

    private fun getLeastPopularTrack() : Track? {
        val builder = trackStatBox.query()
        builder.order(TrackStat_.playCount)
        builder.order(TrackStat_.lastPlayed)
        // Only stats last played more than 5 seconds ago qualify, so a track that was just logged
        // is not picked. The ordering puts fewest plays first, then the oldest play.
        val time = Date().time - (5 * 1000)
        builder.less(TrackStat_.lastPlayed, time)
        val query = builder.build()
        val trackStat = query.findFirst()
        return trackStat?.track
    }

    private fun getTrackStat(track: Track) : TrackStat? {
        val builder = trackStatBox.query()
        // Exact, case-sensitive match on the track id.
        builder.equal(TrackStat_.trackId, track.getId(), QueryBuilder.StringOrder.CASE_SENSITIVE)
        val query = builder.build()
        return query.findFirst()
    }

    private fun incrementTrackStat(track: Track) : TrackStat {
        val trackStat = getTrackStat(track)
        if (trackStat == null) {
            // A new stat's starting count comes from TrackStat's own constructor defaults.
            val newStat = TrackStat(track= track, trackId= track.getId())
            trackStatBox.put(newStat)
            return newStat
        } else {
            trackStat.incrementCount()
            trackStatBox.put(trackStat)
            return trackStat
        }
    }

    private fun decrementTrackStat(context: Context, track: Track) {
        val trackStat = getTrackStat(track)
        if (trackStat != null) {
            // A true result deletes the stat and removes the download, so losing a track's last
            // counted play also drops its cached file.
            if (trackStat.decrementCount()) {
                trackStatBox.remove(trackStat)
                removeFromDownloads(context, track)
            } else {
                trackStatBox.put(trackStat)
            }
        }
    }

    /**
     * Each pass removes the track's oldest play, which lowers the stat by one through
     * removeTrackPlay, then checks again. With a max of 10 and a count of 12, two plays are
     * removed. It stops when no play row is left.
     */
    private fun ensureMaxPlayCount(context: Context, track: Track) {
        val trackStat = getTrackStat(track)
        if (trackStat != null) {
            val maxPlayCount = RemoteConfigManager.getValue("maxTrackStatPlayCount").asLong().toInt()
            if (trackStat.playCount > maxPlayCount) {
                val builder = trackPlayBox.query()
                builder.equal(TrackPlay_.trackId, track.getId(), QueryBuilder.StringOrder.CASE_SENSITIVE)
                builder.order(TrackPlay_.createdAt)
                val query = builder.build()
                val oldestPlay: TrackPlay = query.findFirst() ?: return
                removeTrackPlay(context, oldestPlay)
                ensureMaxPlayCount(context, track)
            }
        }
    }

    private fun removeTrackPlay(context: Context, trackPlay: TrackPlay) {
        val track = trackPlay.track
        // Decrements only if the row was actually removed, so a play that is already gone is not
        // counted twice.
        if (trackPlayBox.remove(trackPlay)) {
            decrementTrackStat(context, track)
        }
    }

    /**
     * Deletes the plays straight from the box rather than through removeTrackPlay, so there is no
     * decrement and no download removal here; trimCacheToSize removes the download itself.
     */
    private fun removeTrackStat(track: Track) {
        val trackStat = getTrackStat(track)
        if (trackStat != null) {
            trackStatBox.remove(trackStat)
            val builder = trackPlayBox.query()
            builder.equal(TrackPlay_.trackId, track.getId(), QueryBuilder.StringOrder.CASE_SENSITIVE)
            val query = builder.build()
            val trackPlays = query.find()
            trackPlayBox.remove(trackPlays)
        }
    }

    fun getMostPlayed() : List<Track> {
        val result = ArrayList<Track>()
        val builder = trackStatBox.query()
        builder.orderDesc(TrackStat_.playCount)
        builder.orderDesc(TrackStat_.lastPlayed)
        val query = builder.build()
        // Offset 0, at most MOST_PLAYED_RESULTS_LIMIT rows.
        val trackStats = query.find(0, MOST_PLAYED_RESULTS_LIMIT)
        result.addAll(convertTrackStatsToTracks(trackStats))
        return result
    }

    private fun convertTrackStatsToTracks(trackList: List<TrackStat>) : ArrayList<Track> {
        val result = ArrayList<Track>()
        for (trackStat in trackList) {
            result.add(trackStat.track)
        }
        return result
    }

    private fun genresContain(genreKey: String) : Int {
        val genres = AppState.getInstance().browserCategories
        // Returns the index of the first category whose key matches, or -1.
        for (i in 0..AppState.getInstance().browserModes.size-1) {
            if (genreKey.equals(genres[i].categoryKey)) {
                return i
            }
        }
        return -1
    }

    private fun removeGenre(genreKey: String) : Boolean {
        val pos = genresContain(genreKey)
        if (pos > -1) {
            // Removes only the first match; checkSpecialGenres calls this once per key.
            AppState.getInstance().browserCategories.removeAt(pos)
            return true
        }
        return false
    }

    /**
     * *** PUBLIC METHODS
     */

    fun logTrackPlay(context: Context, track: Track) {
        // Plays are recorded only when useProdServer is set.
        if (!AppState.getInstance().useProdServer) {
            return
        }

        // Order matters: make room, insert the play, count it, then cap that track's plays.
        trimTrackPlayToSize(context)
        val trackPlay = TrackPlay(track = track, trackId = track.getId())
        trackPlayBox.put(trackPlay)
        incrementTrackStat(track)
        ensureMaxPlayCount(context, track)
    }

    fun appendCacheSize(size: Long) {
        // A size of -1 means unknown and leaves the total unchanged.
        if (size != -1L) {
            cacheSize += size
            Logger.log("CACHE SIZE: %s, ADDED: %s, SONGS: %s, TRACK PLAYS: %s", cacheSize / (1024 * 1024), size / (1024 * 1024), trackStatBox.count(), trackPlayBox.count())
        } else {
            Logger.log("CACHE ADD SIZE UNKNOWN")
        }
    }

    fun decrementCacheSize(size: Long) {
        if (size != -1L) {
            cacheSize -= size
            Logger.log("CACHE SIZE: %s, REMOVED: %s, SONGS: %s, TRACK PLAYS: %s", cacheSize / (1024 * 1024), size / (1024 * 1024), trackStatBox.count(), trackPlayBox.count())
        } else {
            Logger.log("CACHE REMOVE SIZE UNKNOWN")
        }
    }

    fun resetCacheSize() {
        cacheSize = 0
    }

    fun trimCacheToSize(context: Context) {
        // Evicts at most one track per call, and the candidate is chosen before the limits are
        // checked. This method never changes cacheSize.
        val trackToRemove = getLeastPopularTrack()
        if (trackToRemove != null) {
            // Short-circuits, so free space is checked, and low_space logged, only when the cache
            // limit is not already exceeded.
            if (exceedsCacheSize() || lowDiskSpace()) {
                Logger.log("DOWNLOAD TO REMOVE: %s", trackToRemove.title)
                removeTrackStat(trackToRemove)
                removeFromDownloads(context, trackToRemove)
            }
        }
        Logger.log("TRIM CACHE TO SIZE")
    }

    fun getMostPlayedTrackStats() : List<TrackStat> {
        val builder = trackStatBox.query()
        builder.orderDesc(TrackStat_.playCount)
        builder.orderDesc(TrackStat_.lastPlayed)
        val query = builder.build()
        return query.find()
    }

    fun checkSpecialGenres(onComplete: () -> Unit) {
        // Clears earlier entries first so repeated calls do not add duplicates.
        removeGenre("frequent")
        removeGenre("for_you")

        val mostPlayed = getMostPlayed()
        if (mostPlayed.isNotEmpty()) {
            val showSpecGenres = RemoteConfigManager.getValue("showSpecGenres").asBoolean()
            if (showSpecGenres && AppState.getInstance().useProdServer) {
                if (AppState.getInstance().shouldShowForYou()) {
                    AppState.getInstance().browserCategories.add(0,
                        BrowserCategory(
                            "for_you",
                            "for_you",
                            RemoteConfigManager.getValue("recTitle").asString()
                        )
                    )
                }
                if (AppState.getInstance().shouldShowMostPlayed()) {
                    // Both categories are inserted at index 0, so "frequent", added last, ends up
                    // before "for_you".
                    AppState.getInstance().browserCategories.add(0,
                        BrowserCategory(
                            "frequent",
                            "frequent",
                            RemoteConfigManager.getValue("mostPlayedTitle").asString()
                        )
                    )
                }
            }
        }

        // Called synchronously on every path.
        onComplete()
    }

    fun forYouTracksExpired() : Boolean {
        // Example: with an expiration of 86,400,000 and forYouTracksUpdated of 0, the cutoff is
        // far above 0, so the tracks count as expired.
        val forYouTracksOutDated = System.currentTimeMillis() - (RemoteConfigManager.getValue("recTracksExpiration").asLong())
        return (forYouTracksUpdated < forYouTracksOutDated)
    }

    fun getForYou(refresh: Boolean = false, onComplete: (List<Track>) -> Unit) {
        // With refresh set, the current list is returned at once without fetching, even when it is
        // empty. If a fetch is running and the list is empty, a call without refresh returns
        // without calling onComplete.
        if (refresh) {
            onComplete(forYouTracks)
        } else if (forYouTracks.isNotEmpty()) {
            onComplete(forYouTracks)
        } else if (!fetchingFromApi) {
            val startTime = System.currentTimeMillis()
            val mostPlayed = getMostPlayed()
            // Excludes most-played and currently loaded ids. Each added id joins the set, which
            // removes duplicates across responses.
            val excludedTrackIds = mostPlayed.map { it.getId() }.toHashSet()
            excludedTrackIds.addAll(AppState.getInstance().currentTrackIds)
            // Request count is limited to the number of most-played tracks: a config of 3 with 2
            // most-played tracks gives 2 requests. With no play history it is 0, and the
            // default-tracks branch runs.
            val maxRecTotalIterations = RemoteConfigManager.getValue("recTotalIterations").asLong().toInt().coerceAtMost(mostPlayed.size)
            var currentIteration = 0
            forYouTracks.clear()
            fetchingFromApi = true

            if (maxRecTotalIterations > 0) {
                // One related-tracks request per most played track; the list is finished once all have answered
                for (i in 0..(maxRecTotalIterations-1)) {
                    ApiManager.loadRelatedTracks(mostPlayed[i], null, null, null) { response ->
                        currentIteration += 1
                        for (track in response.collection) {
                            val id = track.getId()
                            if (id !in excludedTrackIds) {
                                if (track.isFresh(startTime)) {
                                    track.freshFactor = 1
                                }
                                if (track.isLit()) {
                                    track.litFactor = 1
                                }
                                forYouTracks.add(track)
                                excludedTrackIds.add(id)
                            }
                        }
                        if (currentIteration == maxRecTotalIterations) {
                            forYouTracks.sort()
                            forYouTracks = AppState.getInstance().filterBlockedTracks(forYouTracks)
                            forYouTracksUpdated = System.currentTimeMillis()
                            fetchingFromApi = false
                            onComplete(forYouTracks)
                        }
                    }
                }
            } else {
                // This branch does not set forYouTracksUpdated, so the expiry state stays as it
                // was.
                ApiManager.loadDefaultTracks { response ->
                    response.filterOutBlockedSongs()
                    forYouTracks.addAll(response.collection)
                    fetchingFromApi = false
                    onComplete(forYouTracks)
                }
            }
        }
    }

    fun clearForYouTracks() {
        // Leaves forYouTracksUpdated unchanged, but the empty list makes the next getForYou
        // without refresh fetch again.
        forYouTracks.clear()
    }
}
