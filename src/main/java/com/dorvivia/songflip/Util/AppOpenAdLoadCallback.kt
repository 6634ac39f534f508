/*
 * Receives the result of an app open ad load started by AppOpenManager.fetchAd. It stores the ad
 * and load time on the manager, clears the shared fetching flag, and on a cold start shows the ad
 * at once. The loading screen is hidden after every outcome.
 */
package com.dorvivia.songflip.Util

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import logging.Logger
import java.util.Date

class AppOpenAdLoadCallback(val appOpenManager: AppOpenManager) :
    AppOpenAd.AppOpenAdLoadCallback() {


    override fun onAdLoaded(appOpenAd: AppOpenAd) {
        // Called when an app open ad has loaded.
        appOpenManager.setLoadedAd(appOpenAd)
        // This load time feeds AppOpenManager's four-hour freshness check.
        appOpenManager.adLoadTime = Date().time
        // Clearing the flag lets the next fetchAd start a new load.
        AppOpenManager.setFetching(false)

        Logger.tag("APP_OPEN").log("Ad loaded")

        // lastShownTime is still 0 only when no ad has shown in this process, so the first ad is
        // shown as soon as it arrives.
        if(AppOpenManager.lastShownTime == 0L) {
            Logger.tag("APP_OPEN").log("cold start show ad. hide loading screen")
            appOpenManager.showAd()
        }
        appOpenManager.postLoadingScreenEvent(false)
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        // Failure does not retry here; the next fetchAd call starts another load.
        AppOpenManager.setFetching(false)
        Logger.tag("APP_OPEN").log("Ad failed to load: %s", loadAdError.toString())
        Logger.tag("APP_OPEN").log("ad failed to load. hide loading screen")
        appOpenManager.postLoadingScreenEvent(false)

    }
}
