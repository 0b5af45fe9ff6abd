/*
 * Failure callback for loading filters that only writes a fixed debug log line.
 */
package com.cyriro.graffiti.view.fragment

import android.util.Log

object MediaFilterFailureLogger : (() -> Unit) {

    override fun invoke() {
        Log.d("MediaEditFragment", "onFailure")
    }

}
