/*
 * Failure callback whose only action is logging "onFailure" at debug level.
 */
package com.cyriro.graffiti.view.activity

import android.util.Log

object CheckUserStateFailure : () -> Unit {
    override fun invoke() {
        Log.d("MainActivity", "onFailure")
    }
}
