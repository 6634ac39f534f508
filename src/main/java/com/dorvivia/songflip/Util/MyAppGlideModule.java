/*
 * Extends Glide's AppGlideModule and overrides nothing, so Glide's defaults apply.
 */
package com.dorvivia.songflip.Util;

import com.bumptech.glide.module.AppGlideModule;

public final class MyAppGlideModule extends AppGlideModule {
}
