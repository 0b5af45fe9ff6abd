package com.cyriro.graffiti.view.activity

/**
 * No-op callback for places where a function is required but nothing should happen.
 */
object OnCreateEmptyAction : () -> Unit {
    override fun invoke() {
        //아무 동작도 하지 않음
    }
}
