/*
 * Lets ObjectBox store a nullable Track as a String column; null maps to null in both directions.
 */
package com.dorvivia.songflip.Model

import io.objectbox.converter.PropertyConverter

class TrackConverter : PropertyConverter<Track?, String?> {

    override fun convertToDatabaseValue(entityProperty: Track?): String? {
        return entityProperty?.serialize()
    }
    override fun convertToEntityProperty(databaseValue: String?): Track? {
        return if (databaseValue==null) {
            null
        } else {
            // Rebuilds the Track by passing the stored string and Track's class to
            // BaseModel.create.
            BaseModel.create<Track>(databaseValue, Track::class.java)
        }
    }
}
