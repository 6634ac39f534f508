/*
 * ObjectBox entity recording one play of a track, stamped with its creation time by default.
 */
package com.dorvivia.songflip.Model

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

import java.util.Date

@Entity
data class TrackPlay (
    @Id var id: Long = 0,
    var track: Track,
    var trackId: String? = null,
    var createdAt: Date = Date()

)
