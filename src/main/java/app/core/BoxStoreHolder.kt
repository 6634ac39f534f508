/*
 * Holds one process-wide ObjectBox store built from the application context; init must run before
 * getBoxStore is called.
 */
package app.core

import android.content.Context
import com.dorvivia.songflip.Model.MyObjectBox
import io.objectbox.BoxStore

object BoxStoreHolder {
    private lateinit var boxStore: BoxStore
    fun getBoxStore(): BoxStore = boxStore

    fun init(context: Context) {
        boxStore = MyObjectBox.builder()
            .androidContext(context.applicationContext)
            .build()
    }
}
