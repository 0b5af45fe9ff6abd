/*
 * No-argument callback that only writes a debug "onFailure" log entry.
 */
package com.cyriro.graffiti.view.activity

import android.util.Log

object GetFeedListFailure : () -> Unit {
    override fun invoke() {
        Log.d("MainActivity", "onFailure")
    }
}
