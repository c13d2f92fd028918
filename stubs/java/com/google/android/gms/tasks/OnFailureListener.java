// Stand-in for Google Play services' tasks API: listener for a Task's failure.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
