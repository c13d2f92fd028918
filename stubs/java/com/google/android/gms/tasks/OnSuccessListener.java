// Stand-in for Google Play services' tasks API: listener for a Task's result.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
