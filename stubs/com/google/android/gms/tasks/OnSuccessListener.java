/* Stand-in for Google Play services' tasks API (not served). */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
