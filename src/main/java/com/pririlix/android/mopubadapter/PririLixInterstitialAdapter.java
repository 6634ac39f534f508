/*
 * Acts as a MoPub custom interstitial event backed by AdMarvel, in two steps. loadInterstitial
 * follows the same path as the banner adapter. It requires API level 14, initializes AdMarvel once
 * through its own static flag, reads pid, sid and targetParams from the server extras and merges
 * targeting. It then requests an AdMarvelInterstitialAds, whose events go to an
 * InterstitialAdListener holding both MoPub's listener and this adapter. showInterstitial later
 * displays that ad using the context stored by the load, together with the adNetwork and ad
 * fields. Failures are reported as NETWORK_NO_FILL.
 */
package com.pririlix.android.mopubadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.internal.util.Logging;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PririLixInterstitialAdapter extends CustomEventInterstitial{
	private Context context;
	private AdMarvelInterstitialAds interstitialAd;
	AdMarvelUtils.SDKAdNetwork adNetwork = null;
	/**
	 * Separate from the banner adapter's flag, so each adapter class runs AdMarvel initialization
	 * once on its own. It stays false after a load whose context is not an Activity.
	 */
	static boolean adInitialized = false;
	/**
	 * Public and never assigned in this class. showInterstitial passes whatever it holds at
	 * display time, as it does with adNetwork, which starts null.
	 */
	public AdMarvelAd ad; 
	
	
	public PririLixInterstitialAdapter()
	{
	}

	
	/**
	 * Splits the string on '|' and keeps only pairs with exactly two non-empty parts, so
	 * "a:1|b|c:2:3" yields {a=1}. The OMW_TargetParams map from the local extras is added
	 * afterwards and wins on equal keys. Returns an empty map, not null, when nothing is usable.
	 */
	private Map<String, Object> generateTargetParams(Map<String,Object> localExtras, String targetParamString)
    {
		Logging.log("PririLixMoPubAdapter : generateTargetParams");
    	Map<String, Object> targetParams = new HashMap<String, Object>();
    	
    	// Generate target params from target params string passed as a server extra info
    	if(targetParamString != null && targetParamString.length() > 0)
    	{
    		String[] paramNameValueArray = targetParamString.split("\\|");
    		if(paramNameValueArray != null && paramNameValueArray.length > 0)
    		{
    			for(int i=0; i<paramNameValueArray.length; i++)
    			{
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
	    			// A non-Map value throws ClassCastException here. The exception is printed,
	    			// and the parsed pairs stay.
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
	protected void loadInterstitial(Context context,
			CustomEventInterstitialListener customEventInterstitialListener,
			Map<String, Object> localExtras, Map<String, String> serverExtras) 
	{
		Logging.log("PririLixMoPubAdapter : loadInterstital");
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
        			Logging.log("PririLixMoPubAdapter: Initalizing AdMarvel SDK with Adapter Version - "+AdapterVersion.VERSION); 
		    		HashMap<com.admarvel.android.ads.AdMarvelUtils.SDKAdNetwork, String> networkNames = new HashMap<com.admarvel.android.ads.AdMarvelUtils.SDKAdNetwork, String>();
			    	// Initialize the AdMarvel SDK 	
					AdMarvelUtils.initialize(((Activity)context), networkNames);
					adInitialized = true;
    	    	}
	    	}
        	
        	try {
				// Passing this lets the handler reach the adapter instance as well as MoPub's
				// listener.
				InterstitialAdListener adHandler = new InterstitialAdListener(customEventInterstitialListener, this);
				
				if ((serverExtras != null) && (serverExtras.size() > 0)) 
				{
					String targetParams = null;
					Set<Map.Entry<String, String>> set = serverExtras.entrySet();
					Iterator<Map.Entry<String, String>> it = set.iterator();
					while (it.hasNext()) 
					{
						Map.Entry<String, String> entry = it.next();
						// Keys are trimmed and matched ignoring case. A later matching key in
						// iteration order overwrites an earlier one.
						if (entry.getKey().trim().equalsIgnoreCase("pid")) 
						{
							pid = entry.getValue().trim();
						} else if (entry.getKey().trim().equalsIgnoreCase("sid")) 
						{
							sid = entry.getValue().trim();
						} else if (entry.getKey().trim().equalsIgnoreCase("targetParams")) 
						{
							targetParams = entry.getValue().trim();
						}
					}

					if ((pid == null) || (pid.length() == 0) || (sid == null) || (sid.length() == 0)) 
					{
						customEventInterstitialListener	.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
					} else 
					{
						Map<String, Object> targetParameters = generateTargetParams(localExtras, targetParams);

						// Interstitial display options passed as raw values
						interstitialAd = new AdMarvelInterstitialAds(context, 0, 7499117, 65280, 0);
						// Set the listener on the ad view object
						interstitialAd.setListener(adHandler);
						interstitialAd.setEnableClickRedirect(true);
						// Success is not signalled here; the result must come back through
						// adHandler before showInterstitial is useful.
						interstitialAd.requestNewInterstitialAd(context,targetParameters, pid, sid);
					}
				}
				else 
				{
					customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
				}
   	 
			} catch (Exception e) 
			{
				e.printStackTrace();
				// Any exception in the steps above ends the load as NETWORK_NO_FILL. This includes
				// a null key or value in the extras, which fails on trim.
				customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
			}
        }
        else
        {
        	Logging.log("MoPub not supported for Android verdsion < 14. Current version is "+sdkInt);
        	if(customEventInterstitialListener != null)
			{
        		customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
			}
        }
        

	}

	@Override
	protected void onInvalidate() 
	{
		Logging.log("PririLixMoPubAdapter: onInvalidate");
	}

	@Override
	protected void showInterstitial() 
	{
		Logging.log("PririLixMoPubAdapter: showInterstitial");
		// Only an Activity context can display the ad. A null or other context, for instance when
		// no load has run, makes this call do nothing.
		if((context != null) && (context instanceof Activity))
		{
			Logging.log("PririLixMoPubAdapter: Displaying Interstitial Ad");
			interstitialAd.displayInterstitial((Activity)context, adNetwork, ad);
		}
		
	}

}
