/*
 * Holds one NativeAdView in a RecyclerView row. On each bind it fills the view's headline, body,
 * call-to-action and icon from a NativeAd. The asset views are looked up once in init, so bindAd
 * can run again each time the holder is recycled.
 */
package app.core

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.hypermedia.songflip.R

class NativeAdHolder(adView: NativeAdView) : RecyclerView.ViewHolder(adView) {

    private val nativeAdView = adView
  
    init {
        nativeAdView.headlineView = nativeAdView.findViewById(R.id.native_ad_title)
        nativeAdView.bodyView = nativeAdView.findViewById(R.id.native_ad_text)
        nativeAdView.callToActionView = nativeAdView.findViewById(R.id.native_ad_cta)
        nativeAdView.iconView = nativeAdView.findViewById(R.id.native_ad_icon_image)
    }

    fun bindAd(nativeAd: NativeAd) {
        (nativeAdView.headlineView as TextView).text = nativeAd.headline
        (nativeAdView.bodyView as TextView).text = nativeAd.body
        (nativeAdView.callToActionView as TextView).text = nativeAd.callToAction

        // A recycled holder drops the earlier ad's icon and any icon load still pending for it.
        Glide.with(nativeAdView).clear(nativeAdView.iconView as ImageView)
        // With no icon, the image view stays cleared from the call above.
        nativeAd.icon?.let {
            if (it.drawable != null) {
                (nativeAdView.iconView as ImageView).setImageDrawable(it.drawable)
            } else {
                // No drawable supplied, load the icon from its URI
                Glide.with(nativeAdView)
                    .load(it.uri)
                    .into(nativeAdView.iconView as ImageView)
            }
        }

        // Called after every asset view is filled, which hands the ad to the view for its click
        // and impression handling.
        nativeAdView.setNativeAd(nativeAd)
    }
    
    fun getAdView(): NativeAdView {
        return nativeAdView
    }
}
