/*
 * Pairs a share option type with its display label. The type constants defined here run from 0 to
 * 3.
 */
package com.dorvivia.songflip.Model;

public class ShareOption {
    public static final int SHARE_OPTION_FB = 1;
    public static final int SHARE_OPTION_IG = 3;
    public static final int SHARE_OPTION_RATE = 0;
    public static final int SHARE_OPTION_TW = 2;

    public int shareOptionType;
    public String label;

    public ShareOption(int shareOptionType, String label) {
        this.shareOptionType = shareOptionType;
        this.label = label;
    }
}
