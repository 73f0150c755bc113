// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks): only the members the app calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
