/*
 * Error callback for loading filters that only writes the code and message to the debug log.
 */
package com.cyriro.graffiti.view.fragment

import android.util.Log

object MediaFilterErrorLogger : ((String, String) -> Unit) {

    override fun invoke(code: String, msg: String) {
        Log.d("MediaEditFragment", "onError code: $code, msg: $msg")
    }

}
