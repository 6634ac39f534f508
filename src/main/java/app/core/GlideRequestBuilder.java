/*
 * Subclasses the request builder from the Glide package so that each chained option call returns
 * GlideRequestBuilder instead of the superclass type. Each override calls the superclass method of
 * the same name with the same arguments and casts the result, so a caller's chain keeps this type
 * from start to finish. typedD and typedJ expose super.d and super.j under new names instead of
 * overriding them. GlideRequestManager.c constructs these builders.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.g_2;
import com.bumptech.glide.j_2;

import h4.e_2;

import o3.f_2;

public class GlideRequestBuilder<TranscodeType> extends j_2<TranscodeType> {

    /**
     * Package-private, so builders are made from inside app.core, as GlideRequestManager does; all
     * arguments go to the superclass unchanged.
     */
    GlideRequestBuilder(com.bumptech.glide.c_2 glide, com.bumptech.glide.k_2 requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> l0(e_2<TranscodeType> e) {
        // Each cast checks only the raw class GlideRequestBuilder at run time; if the superclass
        // returned another builder type, a ClassCastException would be thrown here.
        return (GlideRequestBuilder<TranscodeType>) super.l0(e);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(h4.a_2<?> n) {
        return (GlideRequestBuilder<TranscodeType>) super.a(n);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> c() {
        return (GlideRequestBuilder<TranscodeType>) super.c();
    }

    /**
     * Not an override: it adds a new name that returns the typed builder from super.d, while d
     * itself keeps its inherited return type.
     */
    public GlideRequestBuilder<TranscodeType> typedD() {
        return (GlideRequestBuilder<TranscodeType>) super.d();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // Overrides clone with a covariant return, so a copy can continue a chain as
        // GlideRequestBuilder without a cast at the call site.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> f(Class<?> n) {
        return (GlideRequestBuilder<TranscodeType>) super.f(n);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> h(r3.j_2 strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.h(strategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> i(y3.m_2 strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.i(strategy);
    }

    /**
     * Same pattern as typedD, wrapping super.j under a new name.
     */
    public GlideRequestBuilder<TranscodeType> typedJ() {
        return (GlideRequestBuilder<TranscodeType>) super.j();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> y0(Uri n) {
        return (GlideRequestBuilder<TranscodeType>) super.y0(n);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> z0(Object n) {
        return (GlideRequestBuilder<TranscodeType>) super.z0(n);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> A0(String n) {
        return (GlideRequestBuilder<TranscodeType>) super.A0(n);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> Q() {
        return (GlideRequestBuilder<TranscodeType>) super.Q();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> R() {
        return (GlideRequestBuilder<TranscodeType>) super.R();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> S() {
        return (GlideRequestBuilder<TranscodeType>) super.S();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> V(int n, int n2) {
        return (GlideRequestBuilder<TranscodeType>) super.V(n, n2);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> W(int n) {
        return (GlideRequestBuilder<TranscodeType>) super.W(n);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> X(g_2 option) {
        return (GlideRequestBuilder<TranscodeType>) super.X(option);
    }

    /**
     * The type parameter T ties the option to its value, so a mismatched option and value pair
     * fails to compile.
     */
    @Override
    public <T> GlideRequestBuilder<TranscodeType> c0(o3.g_2<T> option, T t) {
        return (GlideRequestBuilder<TranscodeType>) super.c0(option, t);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> d0(f_2 key) {
        return (GlideRequestBuilder<TranscodeType>) super.d0(key);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> e0(float n) {
        return (GlideRequestBuilder<TranscodeType>) super.e0(n);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> f0(boolean n) {
        return (GlideRequestBuilder<TranscodeType>) super.f0(n);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> h0(o3.l_2<Bitmap> option) {
        return (GlideRequestBuilder<TranscodeType>) super.h0(option);
    }

    /**
     * The wildcard bound lets D0 take options whose result type is TranscodeType or any supertype
     * of it.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> D0(com.bumptech.glide.l_2<?, ? super TranscodeType> options) {
        return (GlideRequestBuilder<TranscodeType>) super.D0(options);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> k0(boolean n) {
        return (GlideRequestBuilder<TranscodeType>) super.k0(n);
    }
}
