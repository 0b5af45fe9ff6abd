/*
 * Help screen under settings: it inflates its data-bound layout, titles the toolbar and wires the
 * back button. It also offers two public handlers that take a View: one composes an email to the
 * address shown on screen, and one shows the app's version code in an alert.
 */
package com.cyriro.graffiti.view.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.databinding.DataBindingUtil

import com.cyriro.graffiti.R
import com.cyriro.graffiti.databinding.ActivitySettingHelpBinding
import com.cyriro.graffiti.utils.DialogUtils

class SettingHelpActivity : BaseActivity() {

    private lateinit var binding: ActivitySettingHelpBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_setting_help)
        // Hands this activity to the layout binding so layout expressions can refer to its public
        // handlers.
        binding.activity = this

        binding.layoutToolbar.tvToolbarTitle.text = getString(R.string.settings_item_help)
        binding.layoutToolbar.ibBack.setOnClickListener {
            onBackPressed()
        }
    }

    fun sendEmail(view: View) {
        // The recipient is the text currently shown in tvEmailAddress, so the mailto URI follows
        // whatever the layout displays.
        val uri = Uri.parse("mailto:" + binding.tvEmailAddress.text)

        startActivity(Intent.createChooser(Intent(Intent.ACTION_SENDTO, uri), getString(R.string.help_app_chooser_title)))
    }

    fun showVersionCode(view: View) {

        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        DialogUtils.setAlertDialog(context, "", "code: ${info.versionCode}", null)
    }

    override fun onBackPressed() {
        finishActivitySlide()
    }
}
