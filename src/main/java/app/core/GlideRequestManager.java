/*
 * Subclasses the request manager from the Glide package so that the builders it hands out are
 * GlideRequestBuilder instances and the request options it receives are ImageOptions. c creates
 * the builders, and the other factory methods cast what the superclass returns to the typed
 * builder.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import e4.h_2;

import h4.f_2;

public class GlideRequestManager extends com.bumptech.glide.k_2 {
    public GlideRequestManager(com.bumptech.glide.c_2 glide, h_2 lifecycle, e4.m_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> c(Class<ResourceType> resourceType) {
        // Passes the inherited fields a and b with this manager; the casts below succeed only when
        // the superclass builds its result through this method.
        GlideRequestBuilder<ResourceType> imageBuilder = new GlideRequestBuilder<>(a, this, resourceType, b);
        return imageBuilder;
    }

    @Override
    public GlideRequestBuilder<Bitmap> e() {
        return (GlideRequestBuilder<Bitmap>) super.e();
    }

    @Override
    public GlideRequestBuilder<Drawable> k() {
        return (GlideRequestBuilder<Drawable>) super.k();
    }

    public GlideRequestBuilder<Drawable> fromUri(Uri uri) {
        return (GlideRequestBuilder<Drawable>) super.p(uri);
    }

    public GlideRequestBuilder<Drawable> fromObject(Object model) {
        return (GlideRequestBuilder<Drawable>) super.q(model);
    }

    @Override
    public GlideRequestBuilder<Drawable> r(String string) {
        return (GlideRequestBuilder<Drawable>) super.r(string);
    }

    @Override
    protected void w(f_2 requestOptions) {
        // Options that are already ImageOptions pass through as they are; any others are first
        // given to a on a new ImageOptions.
        if (requestOptions instanceof ImageOptions) {
            super.w(requestOptions);
        } else {
            super.w(new ImageOptions().a(requestOptions));
        }
    }
}
