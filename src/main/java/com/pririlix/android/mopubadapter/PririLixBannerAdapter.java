/*
 * Acts as a MoPub custom banner event that fetches its ad from the AdMarvel SDK. loadBanner
 * requires API level 14 and initializes AdMarvel once per process when it is handed an Activity.
 * It reads pid, sid and targetParams from the server extras and merges targeting built by
 * generateTargetParams. It then creates an AdMarvelView and requests an ad, whose events go to a
 * BannerAdListener built around MoPub's listener. Old API levels, empty server extras, a missing
 * pid or sid, and any exception during the load are each reported as NETWORK_NO_FILL.
 */
package com.pririlix.android.mopubadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.AdSize;
import com.admarvel.android.ads.internal.util.Logging;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PririLixBannerAdapter extends CustomEventBanner {
    private Context context;
    private AdMarvelView adView;
	/**
	 * Shared by all instances. It becomes true only after initialize has run with an Activity, so
	 * a load with any other context leaves it false and the next load tries again.
	 */
	static boolean adInitialized = false;
	
	/**
	 * Builds the targeting map from a pipe-separated list of name:value pairs, then adds the map
	 * stored under OMW_TargetParams in the local extras. For example, "age:30|gender:m|x" gives
	 * {age=30, gender=m}, and a local entry with key age would then replace the 30. Never returns
	 * null; with no usable input the map is empty.
	 */
	private Map<String, Object> generateTargetParams(Map<String,Object> localExtras, String targetParamString)
    {
		Logging.log("PririLixBannerAdapter - generateTargetParams");
    	Map<String, Object> targetParams = new HashMap<String, Object>();
    	
    	// Generate target params from target params string passed as a server extra info
    	if(targetParamString != null && targetParamString.length() > 0)
    	{
    		String[] paramNameValueArray = targetParamString.split("\\|");
    		if(paramNameValueArray != null && paramNameValueArray.length > 0)
    		{
    			for(int i=0; i<paramNameValueArray.length; i++)
    			{
    				// A pair is kept only when the split gives exactly two non-empty parts. So
    				// "a:b:c" is dropped, and so is "a:", because split removes the trailing empty
    				// part.
    				String[] paramNameValue = paramNameValueArray[i].split("\\:");
    				if(paramNameValue != null && paramNameValue.length == 2 && paramNameValue[0].length() > 0 && paramNameValue[1].length() > 0)
    				{
    					targetParams.put(paramNameValue[0], paramNameValue[1]);
    				}
    			}
    		}
    	}
    	
    	// Add target params from the OMW_TargetParams map passed in local extras
    	if(localExtras != null && localExtras.size() > 0)
    	{
    		try
    		{
	    		Object obj = localExtras.get("OMW_TargetParams");
	    		if(obj != null)
	    		{
	    			// A value under OMW_TargetParams that is not a Map throws ClassCastException.
	    			// That exception is printed, and the pairs parsed above stay in place.
	    			@SuppressWarnings("unchecked")
					Map<String, Object> tObj = (Map<String, Object>)obj;
	    			if(tObj.size() > 0)
	    			{
	    				targetParams.putAll(tObj);
	    			}
	    		}
    		}
    		catch(Exception ex)
    		{
    			ex.printStackTrace();
    		}
    	}
		return targetParams;
    }
	
    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        Logging.log("PririLixBannerAdapter - loadBanner");
        String pid =null;
        String sid=null;
        int sdkInt = Build.VERSION.SDK_INT;
        if(sdkInt >= 14)
        {
        	this.context = context;
        	if(!adInitialized)
    	    {
        		if(context instanceof Activity)
    	    	{
        			Logging.log("PririLixBannerAdapter: Initalizing AdMarvel SDK with Adapter Version - "+AdapterVersion.VERSION); 
		    		HashMap<com.admarvel.android.ads.AdMarvelUtils.SDKAdNetwork, String> networkNames = new HashMap<com.admarvel.android.ads.AdMarvelUtils.SDKAdNetwork, String>();
			    	// Initialize the AdMarvel SDK 	
					AdMarvelUtils.initialize(((Activity)context), networkNames);
					adInitialized = true;
    	    	}
	    	}
        	
        	try {
				// With a null listener or context, nothing is requested and no callback is made.
				if ((customEventBannerListener != null)
						&& (this.context != null)) {
					if ((serverExtras != null) && (serverExtras.size() > 0)) {
						String targetParams = null;
						Set<Map.Entry<String, String>> set = serverExtras
								.entrySet();
						Iterator<Map.Entry<String, String>> it = set
								.iterator();
						while (it.hasNext()) {
							Map.Entry<String, String> entry = it.next();
							// Keys are matched after trimming and ignoring case. If two keys match
							// the same name, the one met last in the map's iteration order wins.
							if (entry.getKey().trim()
									.equalsIgnoreCase("pid")) {
								pid = entry.getValue().trim();
							} else if (entry.getKey().trim()
									.equalsIgnoreCase("sid")) {
								sid = entry.getValue().trim();
							} else if (entry.getKey().trim()
									.equalsIgnoreCase("targetParams")) {
								targetParams = entry.getValue().trim();
							}
						}

						if ((pid == null) || (pid.length() == 0)
								|| (sid == null) || (sid.length() == 0)) {
							customEventBannerListener
									.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
						} else {
							Map<String, Object> targetParameters = generateTargetParams(localExtras, targetParams);

							BannerAdListener adHandler = new BannerAdListener(customEventBannerListener);

							// Create the ad view with the stored context
							adView = new AdMarvelView(this.context,AdSize.HEIGHT_AUTO);

							// Set the listener on the ad view object
							adView.setListener(adHandler);
							adView.setEnableClickRedirect(true);

							// Success is not reported here; the outcome of the request has to
							// arrive through adHandler.
							adView.requestNewAd(targetParameters, pid, sid);
						}
					} else {
						customEventBannerListener
								.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
					}
				}
			} catch (Exception e) 
			{
				// Any exception ends the load here, reported as a failed load.
				e.printStackTrace();
				customEventBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
			}
        }
        else
        {
        	Logging.log("MoPub not supported for Android verdsion < 14. Current version is "+sdkInt);
        	if(customEventBannerListener != null)
			{
				customEventBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
			}
        }
    }

    /**
     * Only logs; adView is kept as it is.
     */
    @Override
    protected void onInvalidate() {
        Logging.log("PririLixBannerAdapter - onInvalidate");
    }
}
