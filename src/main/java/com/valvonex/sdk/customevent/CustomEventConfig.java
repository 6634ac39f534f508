/*
 * Holds the settings for one custom ad event: the class to load, its serialized data string, the
 * impression, click and render tracking URL lists, an optional renderer and a timeout. It also
 * holds a load time and a server token, which are set after construction. Equality compares every
 * field, while the hash uses only the class name and data. So equal configs always hash alike, and
 * neither setter ever changes the hash.
 */
package com.valvonex.sdk.customevent;

import java.util.ArrayList;
import java.util.List;

import ad.core.AdSource;
import util.ViewUtils;

public class CustomEventConfig {
	private String className = null;
	private String data = null;
	/**
	 * Each list is a private copy filled in the constructor. The getters below hand out these same
	 * objects, so changes made through them alter the config and its equality.
	 */
	private List<String> impressionUrls = new ArrayList<String>();
	private List<String> clickUrls = new ArrayList<String>();
	private List<String> renderUrls = new ArrayList<String>();
    private boolean flag = false;
    private String serverToken = null;
	private long lastLoadTime = 0L;
    private long cacheTime = 0L;
    private long timeoutMillis = 6000L;
	private AdSource renderer = null;

    public CustomEventConfig(String className, String data, List<String> impressionUrls, List<String> clickUrls, List<String> renderUrls, AdSource renderer, long timeoutMillis) {
		this.className = className;
		this.data = data;
		// addAll copies the caller's entries, so later changes to the argument lists do not reach
		// this config; a null list throws NullPointerException here.
		this.impressionUrls.addAll(impressionUrls);
		this.clickUrls.addAll(clickUrls);
		this.renderUrls.addAll(renderUrls);
		this.renderer = renderer;
        this.timeoutMillis = timeoutMillis;
	}

	public AdSource getRenderer() {
		return this.renderer;
	}

	public List<String> getClickUrls() {
		return this.clickUrls;
	}

	public List<String> getImpressionUrls() {
		return this.impressionUrls;
	}

    public List<String> getRenderUrls() {
        return this.renderUrls;
    }

	public String getClassName() {
		return this.className;
	}

	@Override
	public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        CustomEventConfig other = (CustomEventConfig) obj;
        if (this.flag != other.flag) {
            return false;
        }
        // Because lastLoadTime and serverToken take part in equality, calling either setter can
        // make two configs that were equal become unequal.
        if (this.lastLoadTime != other.lastLoadTime) {
            return false;
        }
        if (this.cacheTime != other.cacheTime) {
        	return false;
        }
        if (this.timeoutMillis != other.timeoutMillis) {
            return false;
        }
        if (!ViewUtils.equalsSafe(this.className, other.className)) {
            return false;
        }
        if (!ViewUtils.equalsSafe(this.data, other.data)) {
            return false;
        }
        if (!ViewUtils.equalsSafe(this.impressionUrls, other.impressionUrls)) {
        	return false;
        }
        if (!ViewUtils.equalsSafe(this.clickUrls, other.clickUrls)) {
        	return false;
        }
        if (!ViewUtils.equalsSafe(this.renderUrls, other.renderUrls)) {
            return false;
        }
        if (!ViewUtils.equalsSafe(this.serverToken, other.serverToken)) {
        	return false;
        }
        return true;
    }
	
	public String getData() {
		return data;
	}

    public long getLastLoadTime() {
        return lastLoadTime;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }
	
	@Override
	public int hashCode() {
        int prime = 31;
        int result = 7;
        // Worked example: with both className and data null, the result is 31 * (31 * 7 + 0) + 0 =
        // 6727.
        result = prime * result + ((this.className == null) ? 0 : this.className.hashCode());
        result = prime * result + ((this.data == null) ? 0 : this.data.hashCode());
        return result;
    }

    public String getServerToken() {
        return serverToken;
    }

    public void setLastLoadTime(long lastLoadTime) {
        this.lastLoadTime = lastLoadTime;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }
}
