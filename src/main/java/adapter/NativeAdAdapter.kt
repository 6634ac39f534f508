/*
 * Sits between a RecyclerView and a track-list adapter and mixes AdMob native ads into its rows.
 * All position math runs through getAdsBefore, which counts the loaded ads at or before a
 * position; toOriginalPosition and toAdapterPosition convert between outer and wrapped rows with
 * it, and getItemCount, getItemViewType and onBindViewHolder rely on it. loadAds sends a batch of
 * nativeAdLimit requests. Each result comes back through onNativeAdLoaded, which appends the ad,
 * announces its row and counts pendingAds down. refreshAds clears the ads once the stored per-mode
 * time is older than the remote interval. The owner must call destroy to free ads and stop
 * observing the wrapped adapter.
 */
package adapter

import android.app.Activity
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core.AppState
import app.core.ItemMoveAdapter
import app.core.NativeAdHolder
import app.core.RemoteConfigManager
import data.ListManager
import logging.Logger
import com.google.ads.mediation.facebook.FacebookAdapter
import com.google.ads.mediation.facebook.FacebookExtras
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.hypermedia.songflip.R
import java.util.Collections

/**
 * Wraps another adapter and inserts loaded native ads at slot positions firstIndex, firstIndex +
 * interval, firstIndex + 2·interval, and so on. The wrapped adapter's last row is treated as a
 * footer and never becomes an ad slot.
 */
class NativeAdAdapter(
    private val activity: Activity,
    private val originalAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
    val type: ListMode
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemMoveAdapter {

    companion object {
        /**
         * Negative, so it stays apart from the wrapped adapters' view types 100 and 101.
         */
        const val AD_VIEW_TYPE = -101
    }

    /**
     * Beyond supplying type.name as a preferences key, the mode does not change how ads are placed
     * here.
     */
    enum class ListMode {
        PLAYLIST,
        SEARCH,
        RELATED
    }

    private var recyclerView: RecyclerView? = null
    /**
     * Assigned by createAdLoader from init, so it is ready before any loadAds call.
     */
    private lateinit var adLoader: AdLoader
    /**
     * Set to nativeAdLimit when a batch starts. It is decremented on each load or failure, and a
     * new batch can start only after it drops to zero.
     */
    private var pendingAds = 0
    /**
     * Ordered by arrival. The ad at index i fills slot firstIndex + i·interval. It grows only in
     * onNativeAdLoaded and is emptied only by clearAds.
     */
    private val ads = mutableListOf<NativeAd>()
    /**
     * The same instance is registered in init and unregistered in destroy; unregistering needs the
     * identical object.
     */
    private val dataObserver by lazy {
        AdDataObserver()
    }

    /**
     * createAdLoader reads admobNativeId from remote config here, so remote values must be
     * available when this adapter is built.
     */
    init {
        createAdLoader()
        originalAdapter.registerAdapterDataObserver(dataObserver)
    }

    /**
     * Every row after the first ad shifts when ads vanish, so a full data-set change is sent
     * instead of per-row removals.
     */
    private fun clearAds() {
        destroyNativeAds()
        ads.clear()
        notifyDataSetChanged()
    }

    private fun hasPendingAds() = pendingAds > 0

    private fun destroyNativeAds() {
        Logger.log("NATIVE ADS: DESTROY")
        ads.forEach { it.destroy() }
    }

    /**
     * Read on every call rather than cached, so all position math follows the current remote
     * value.
     */
    private fun getAdInterval(): Int {
        return RemoteConfigManager.getValue("nativeAdInterval").asLong().toInt()
    }

    private fun getFirstAdIndex(): Int {
        return RemoteConfigManager.getValue("nativeAdFirstIndex").asLong().toInt()
    }

    private fun isAd(position: Int): Boolean {
        return if (isAdPosition(position)) {
            // An ad slot counts as an ad only once an ad is loaded for it. With firstIndex 3 and
            // interval 5, position 8 has index 1, so it needs at least 2 ads.
            val index = (position - getFirstAdIndex()) / getAdInterval()

            if (index + 1 <= ads.size)
                true
            else
                false
        } else {
            false
        }
    }

    /**
     * Reached only for AD_VIEW_TYPE holders. getItemViewType gives that type only after isAd has
     * shown the index is within ads.
     */
    private fun getAdAt(position: Int): NativeAd {
        val adIndex = (position - getFirstAdIndex()) / getAdInterval()
        return ads[adIndex]
    }

    private fun saveRefreshTime() {
        val editor = AppState.getInstance().prefsEditor
        // The key is the list mode name, so each ListMode keeps its own refresh time.
        editor.putLong(type.name, System.currentTimeMillis())
        // commit writes synchronously, so the new time is stored before the next isRefreshDue
        // check.
        editor.commit()
    }

    private fun notifyAdInserted() {
        // The newest ad always takes the last filled slot. With firstIndex 3 and interval 5, the
        // second ad lands at 3 + 1·5 = 8.
        val pos = getLastAdPosition()
        // Only ads landing before the final footer row are announced as inserted.
        if (pos in 0 until itemCount - 1) {
            notifyItemInserted(pos)
        }

        Logger.log("NATIVE ADS: TOTAL COUNT ${ads.size}")
    }

    // Number of ads that fit between the wrapped items, excluding the footer row
    private fun getAdCount(): Int {
        // The minus 1 drops the wrapped adapter's footer row. An interval of 1 would divide by
        // zero on the next lines.
        val originalCount = originalAdapter.itemCount - 1

        // No slot exists unless some non-footer row lies past firstIndex. With 3 such rows and
        // firstIndex 3, the count is 0.
        if (originalCount <= getFirstAdIndex()) {
            return 0
        }

        // With firstIndex 3, interval 5 and 10 original rows: (10 - 4) / 4 + 1 = 2. The result is
        // then capped by the number of loaded ads.
        return Math.min(
            ads.size,
            ((originalCount - (getFirstAdIndex() + 1)) / (getAdInterval() - 1)) + 1
        )
    }

    // Number of ads placed at or before the given position
    private fun getAdsBefore(position: Int): Int {
        if (position < getFirstAdIndex()) {
            return 0
        }

        // With firstIndex 3 and interval 5, position 9 gives (9 − 3) / 5 + 1 = 2 ads at or before
        // it. The result is then capped by getAdCount.
        var adCount = ((position - getFirstAdIndex()) / getAdInterval()) + 1
        // The last row is the footer and never holds an ad, even when it falls on a slot.
        if (position == itemCount - 1 && isAdSlot(position)) {
            adCount--
        }

        return Math.min(getAdCount(), adCount)
    }

    fun refreshAds() {
        if (isRefreshDue()) {
            // This only drops the current ads. loadAds fetches the replacements.
            clearAds()
        }
    }

    private fun isAdSlot(position: Int): Boolean {
        // Callers check position ≥ firstIndex first, so the remainder is never negative.
        return (position - getFirstAdIndex()) % getAdInterval() == 0
    }

    /**
     * Positions before firstIndex never have an ad ahead of them, so they pass through unchanged.
     */
    fun toAdapterPosition(position: Int): Int {
        return if (position < getFirstAdIndex()) {
            position
        } else {
            position + getAdsBefore(position)
        }
    }

    // The last row always maps to the wrapped adapter's last row
    fun toOriginalPosition(position: Int): Int {
        return if (position == itemCount - 1) {
            originalAdapter.itemCount - 1
        } else {
            // With firstIndex 3, interval 5 and two ads, outer row 10 has (10 − 3) / 5 + 1 = 2 ads
            // before it, so it maps to wrapped row 8.
            position - getAdsBefore(position)
        }
    }

    /**
     * Returns -1 when no ad is loaded. The range check in notifyAdInserted rejects that value.
     */
    fun getLastAdPosition(): Int {
        return if (ads.size > 0)
            getFirstAdIndex() + ((ads.size - 1) * getAdInterval())
        else
            -1
    }

    private fun createAdLoader() {
        // Every ad from this loader goes through onNativeAdLoaded, and every failure goes to the
        // listener below. Either way pendingAds is counted down once per request.
        adLoader = AdLoader.Builder(
            activity,
            RemoteConfigManager.getValue("admobNativeId").asString()
        )
            .forNativeAd { ad -> onNativeAdLoaded(ad) }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadError: LoadAdError) {
                    Logger.log("NATIVE AD: FAILED $loadError")
                    // A failed request still counts as settled; otherwise loadAds would stay
                    // blocked.
                    pendingAds--
                }
            })
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setAdChoicesPlacement(
                        NativeAdOptions.ADCHOICES_BOTTOM_RIGHT
                    ).build()
            ).build()
    }

    private fun isAdPosition(position: Int): Boolean {
        if (position < getFirstAdIndex()) {
            return false
        }

        if (position == itemCount - 1) {
            return false
        }

        return isAdSlot(position)
    }

    private fun isRefreshDue(): Boolean {
        // A mode with no stored time reads 0L, so the delta is the whole current time.
        val delta = System.currentTimeMillis() -
                AppState.getInstance().prefs.getLong(type.name, 0L)
        return delta > RemoteConfigManager.getValue("playlistNativeAdsRefreshInterval").asLong()
    }

    override fun moveItem(fromPosition: Int, toPosition: Int): Boolean {
        // The active list is indexed without ads, so both adapter positions are mapped first.
        val from = toOriginalPosition(fromPosition)
        val to = toOriginalPosition(toPosition)
        Collections.swap(ListManager.getActiveList(), from, to)

        // Keeps playlistTrackIndex on the playing track. For an adjacent drag from 4 to 5 while 5
        // plays, the swap moves it to 4, and the first branch below sets the index to 4.
        val currentIndex = AppState.getInstance().playlistTrackIndex
        if (currentIndex == from) {
            AppState.getInstance().setPlaylistTrackIndex(to)
        }

        // The playing track shifts one place up when a row above it moves to or past it.
        if (from < currentIndex && to >= currentIndex) {
            AppState.getInstance().setPlaylistTrackIndex(currentIndex - 1)
        }

        // It shifts one place down when a row below it moves to or above it.
        if (from > currentIndex && to <= currentIndex) {
            AppState.getInstance().setPlaylistTrackIndex(currentIndex + 1)
        }

        // RecyclerView knows only outer positions, so the move is announced with the unmapped
        // ones.
        notifyItemMoved(fromPosition, toPosition)

        // Every move is accepted.
        return true
    }

    /**
     * The owner must call this to release the native ads and detach from the wrapped adapter.
     */
    fun destroy() {
        destroyNativeAds()
        originalAdapter.unregisterAdapterDataObserver(dataObserver)
    }

    override fun getItemCount(): Int {
        // The wrapped count includes its footer row. Only loaded ads that fit before that footer
        // are added.
        return getAdCount() + originalAdapter.itemCount
    }

    override fun getItemViewType(position: Int): Int {
        return if (isAd(position))
            AD_VIEW_TYPE
        else
            originalAdapter.getItemViewType(toOriginalPosition(position))
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Non-ad holders were created by the wrapped adapter, so they go back to it with the
        // unwrapped position.
        if (holder.itemViewType == AD_VIEW_TYPE) {
            val ad = getAdAt(position)
            (holder as NativeAdHolder).bindAd(ad)
        } else {
            val originalPosition = toOriginalPosition(position)
            originalAdapter.onBindViewHolder(holder, originalPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == AD_VIEW_TYPE) {
            // The layout root must be a NativeAdView, or this cast throws.
            NativeAdHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.admob_native_ad, parent, false
                ) as NativeAdView
            )
        } else {
            originalAdapter.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    fun loadAds() {
        // Three gates run in order: ads hidden, a batch still in flight, or the maxNativeAds cap
        // reached. Any one of them skips the call.
        if (AppState.getInstance().isNativeHidden()) {
            Logger.log("NATIVE ADS: CURRENTLY LOADING")
            return
        }

        if (hasPendingAds()) {
            Logger.log("NATIVE ADS: CURRENTLY LOADING")
            return
        }

        // Stops fetching once ads.size exceeds maxNativeAds.
        if (ads.size > RemoteConfigManager.getValue("maxNativeAds").asLong()) {
            Logger.log("NATIVE ADS: CURRENTLY LOADING")
            return
        }

        Logger.log("NATIVE ADS: BEGIN LOADING")

        // Set before any request is sent, so callbacks can only count it down.
        pendingAds = RemoteConfigManager.getValue("nativeAdLimit").asLong().toInt()

        val adLimit = RemoteConfigManager.getValue("nativeAdLimit").asLong().toInt()
        // One request per unit of nativeAdLimit, matching the pendingAds value set above.
        for (i in 0 until adLimit) {
            val builder = AdRequest.Builder()
            // The flag is read for each request, so a change in remote config applies within the
            // batch.
            if (RemoteConfigManager.getValue("useFbNativeBanner").asBoolean()) {
                val extrasBundle = FacebookExtras().setNativeBanner(true).build()
                builder.addNetworkExtrasBundle(FacebookAdapter::class.java, extrasBundle)
            }
            val request = builder.build()

            adLoader.loadAd(request)
        }
    }

    private fun onNativeAdLoaded(ad: NativeAd) {
        Logger.log("NATIVE AD: LOADED ${ad.responseInfo}")
        // Activity.isDestroyed exists only from JELLY_BEAN_MR1, so older versions skip that check.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed) {
            if (!activity.isFinishing && !activity.isChangingConfigurations) {
                // The new ad is added before notifyAdInserted, which uses ads.size to find its
                // slot.
                ads.add(ad)
                notifyAdInserted()
                pendingAds--
                saveRefreshTime()
                return
            }
        }

        // Ads that arrive after the activity is gone, finishing or recreating are released instead
        // of shown.
        ad.destroy()
    }

    /**
     * Forwards full data-set changes from the wrapped adapter so ad positions are recomputed.
     */
    private inner class AdDataObserver : RecyclerView.AdapterDataObserver() {
        /**
         * Only the full-change callback is overridden here.
         */
        override fun onChanged() {
            super.onChanged()
            notifyDataSetChanged()
        }
    }
}
