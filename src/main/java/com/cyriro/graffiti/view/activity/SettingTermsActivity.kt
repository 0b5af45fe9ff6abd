/*
 * Terms menu under settings: each of four rows opens SettingTermsDetailsActivity for one document.
 * The row passes a toolbar title, a subtitle and an HTML file name through startDetailsActivity,
 * while the toolbar's back button leaves via onBackPressed.
 */
package com.cyriro.graffiti.view.activity

import android.content.Intent
import android.os.Bundle

import androidx.databinding.DataBindingUtil

import com.cyriro.graffiti.R
import com.cyriro.graffiti.databinding.ActivitySettingTermsBinding

class SettingTermsActivity : BaseActivity() {

    private lateinit var binding: ActivitySettingTermsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_setting_terms)
        binding.activity = this

        binding.layoutToolbar.tvToolbarTitle.text = getString(R.string.settings_item_terms)
        binding.layoutToolbar.ibBack.setOnClickListener {
            onBackPressed()
        }

        binding.tvUseService.setOnClickListener {
            startDetailsActivity(R.string.settings_item_use_of_service, R.string.settings_terms_sub_title_service, "use_of_service.html")
        }

        binding.tvUseLocation.setOnClickListener {
            startDetailsActivity(R.string.settings_item_use_of_location, R.string.settings_terms_sub_title_location, "use_of_location.html")
        }

        binding.tvUsePersonalInfo.setOnClickListener {
            startDetailsActivity(R.string.settings_item_use_of_personal_information, R.string.settings_terms_sub_title_personal_info, "use_of_personal_info.html")
        }

        binding.tvOpenSourceLicense.setOnClickListener {
            startDetailsActivity(R.string.settings_item_open_source_licenses, R.string.settings_terms_sub_title_open_source_licenses, "open_source_licenses.html")
        }
    }

    override fun onBackPressed() {
        finishActivitySlide()
    }

    /**
     * The extra keys mainTitle, subTitle and path must match those read by
     * SettingTermsDetailsActivity; the titles travel as string resource ids rather than text and
     * are resolved there with getString.
     */
    private fun startDetailsActivity(mTitleRes: Int, sTitleRes: Int, path: String) {

        // For the service row this carries settings_item_use_of_service,
        // settings_terms_sub_title_service and use_of_service.html.
        val intent = Intent(context, SettingTermsDetailsActivity::class.java)
                .putExtra("mainTitle", mTitleRes)
                .putExtra("subTitle", sTitleRes)
                .putExtra("path", path)
        startActivitySlide(intent)
    }
}
