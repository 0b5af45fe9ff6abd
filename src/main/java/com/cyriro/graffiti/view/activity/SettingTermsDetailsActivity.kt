/*
 * Shows one terms document: it reads two string resource ids and an asset file name from the
 * launching intent and resolves the titles into its public fields. It then binds them to the
 * toolbar and layout and loads the file into a WebView.
 */
package com.cyriro.graffiti.view.activity

import android.os.Bundle

import androidx.databinding.DataBindingUtil

import com.cyriro.graffiti.R
import com.cyriro.graffiti.databinding.ActivitySettingTermsDetailsBinding

class SettingTermsDetailsActivity : BaseActivity() {

    private lateinit var binding: ActivitySettingTermsDetailsBinding

    var mainTitle: String = ""
    var subTitle: String = ""
    var termsUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_setting_terms_details)

        mainTitle = getString(intent.getIntExtra("mainTitle", 0))
        subTitle = getString(intent.getIntExtra("subTitle", 0))
        termsUrl = intent.getStringExtra("path")

        binding.activity = this
        binding.subTitle = subTitle

        binding.layoutToolbar.tvToolbarTitle.text = mainTitle

        binding.wvTerms.loadUrl("file:///android_asset/$termsUrl")

        binding.layoutToolbar.ibBack.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        finishActivitySlide()
    }
}
