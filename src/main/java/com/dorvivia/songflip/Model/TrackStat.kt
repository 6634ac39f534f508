/*
 * ObjectBox entity holding a play count and last-played time for a track; a new stat starts at one
 * play.
 */
package com.dorvivia.songflip.Model

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

import java.util.Date

@Entity
data class TrackStat (
    @Id var id: Long = 0,
    var track: Track,
    var trackId: String? = null,
    var playCount : Int = 1,
    var lastPlayed: Date = Date()
)  {

    /**
     * Returns true only when the count reaches exactly zero (1 becomes 0); lastPlayed is not
     * changed here.
     */
    fun decrementCount() : Boolean {
        playCount-=1
        return playCount==0
    }
    fun incrementCount()  {
        playCount+=1
        lastPlayed = Date()
    }
}
