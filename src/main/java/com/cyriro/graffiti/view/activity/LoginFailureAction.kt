/*
 * Logs a debug message under the MainActivity tag when invoked.
 */
package com.cyriro.graffiti.view.activity

import android.util.Log

internal object LoginFailureAction : () -> Unit {
    override fun invoke() {
        Log.d("MainActivity", "onFailure")
    }
}
