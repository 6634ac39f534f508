/*
 * Wraps the shared remote config instance: defaults are set once when the object is first used.
 * fetch activates new values, pushes them into AppState and reports whether anything changed.
 */
package app.core

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import com.hypermedia.songflip.R

/**
 * The remote config: its defaults ship in res/xml/remote_config_defaults.xml. New values that a
 * fetch activates are applied to AppState as at the start.
 */
object RemoteConfigManager {
    val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    init {
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
    }

    fun getValue(key: String): FirebaseRemoteConfigValue = remoteConfig.getValue(key)

    fun fetch(onComplete: (Boolean) -> Unit) {
        remoteConfig.fetchAndActivate().addOnCompleteListener { task ->
            val updated = task.isSuccessful && task.result == true
            // True only when the fetch succeeded and fetchAndActivate reported newly activated
            // values; a failure or an unchanged config gives false and skips AppState.
            if (updated) {
                AppState.getInstance().applyRemoteConfig()
            }
            onComplete(updated)
        }
    }
}
