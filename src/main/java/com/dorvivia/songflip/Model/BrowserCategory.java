/*
 * Holds one category's cache key, title, key and artwork URL.
 */
package com.dorvivia.songflip.Model;

public class BrowserCategory {
    public String cacheKey;
    public String artworkUrl;
    public String categoryTitle;
    public String categoryKey;

    public BrowserCategory(String category, String categoryKey, String categoryTitle) {
        super();
        // The first constructor argument is stored as cacheKey, and artworkUrl stays null until it
        // is assigned directly.
        this.cacheKey = category;
        this.categoryTitle = categoryTitle;
        this.categoryKey = categoryKey;
    }
}
