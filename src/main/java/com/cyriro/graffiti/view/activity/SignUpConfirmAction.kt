package com.cyriro.graffiti.view.activity

/**
 * Positive-button action for the sign-up notification-settings dialog.
 */
internal object SignUpConfirmAction : () -> Unit {
    override fun invoke() {
        // The positive button only closes the dialog
    }
}
