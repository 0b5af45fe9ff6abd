/*
 * Shows a bottom sheet with a message and two buttons for block, delete or report confirmations.
 * Views are bound in onViewCreated. For the REPORT type, four choice labels appear and the
 * positive button stays disabled until one is picked, and that label's tag becomes selectedType.
 * Either button calls its optional listener, the positive one with selectedType, and then
 * dismisses the sheet.
 */
package com.cyriro.graffiti.view.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Every argument defaults to empty or null, so a sheet built with no arguments shows blank texts
 * and buttons that only dismiss it.
 */
class BottomAlertDialog(
    private val type: String = "",
    private val message: String = "",
    private val positiveButtonText: String = "",
    private val positiveButtonListener: ((String) -> Unit)? = null,
    private val negativeButtonText: String = "",
    private val negativeButtonListener: (() -> Unit)? = null
) : BottomSheetDialogFragment() {

    lateinit var llReportType: LinearLayout
    lateinit var btnOk: Button
    lateinit var btnClose: Button
    lateinit var tvMessage: TextView
    lateinit var tvReportType1: TextView
    lateinit var tvReportType2: TextView
    lateinit var tvReportType3: TextView
    lateinit var tvReportType4: TextView


    /**
     * This stays empty until a report label is tapped, so non-report sheets pass an empty value to
     * the positive listener.
     */
    private var selectedType: String = ""

    companion object {
        const val ALERT_TYPE_BLOCK = "BLOCK"
        const val ALERT_TYPE_DELETE = "DELETE"
        const val ALERT_TYPE_REPORT = "REPORT"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Rebuilt by the fragment manager after a rotation or a restored process, the sheet has
        // lost its listeners, so it closes.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_alert_bottom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lateinit views are assigned only here, so nothing may touch them before
        // onViewCreated has run.
        llReportType  = requireView().findViewById(R.id.ll_report_type)
        btnOk = requireView().findViewById(R.id.btn_ok)
        btnClose = requireView().findViewById(R.id.btn_close)
        tvMessage = requireView().findViewById(R.id.tv_message)
        tvReportType1 = requireView().findViewById(R.id.tv_report_type_1)
        tvReportType2 = requireView().findViewById(R.id.tv_report_type_2)
        tvReportType3 = requireView().findViewById(R.id.tv_report_type_3)
        tvReportType4 = requireView().findViewById(R.id.tv_report_type_4)

        tvMessage.text = message
        btnOk.text = positiveButtonText
        btnClose.text = negativeButtonText

        // Report sheets open with OK disabled and recolored, and tapping a choice label is the
        // only thing that re-enables it.
        if (type == ALERT_TYPE_REPORT) {
            btnOk.isEnabled = false
            btnOk.setTextColor(App.app.convertRGBToColor("c8c8c8"))
        }

        // The listener runs before dismiss, so the caller still receives the current selectedType
        // while the sheet is shown.
        btnOk.setOnClickListener {
            positiveButtonListener?.invoke(selectedType)
            dismiss()
        }
        btnClose.setOnClickListener {
            negativeButtonListener?.invoke()
            dismiss()
        }

        // Any type other than REPORT, including the empty default, hides the choice labels.
        if (type != ALERT_TYPE_REPORT) {
            llReportType.visibility = View.GONE
        }
        else {
            llReportType.visibility = View.VISIBLE
            tvReportType1.setOnClickListener(onClickListener)
            tvReportType2.setOnClickListener(onClickListener)
            tvReportType3.setOnClickListener(onClickListener)
            tvReportType4.setOnClickListener(onClickListener)
        }
    }

    /**
     * This acts as a single-choice group: all four labels are reset to unselected dark text, and
     * then only the tapped one is marked selected in light text.
     */
    private val onClickListener  = View.OnClickListener { view ->
        tvReportType1.isSelected = false
        tvReportType2.isSelected = false
        tvReportType3.isSelected = false
        tvReportType4.isSelected = false

        tvReportType1.setTextColor(App.app.getColor(R.color.txt_dark))
        tvReportType2.setTextColor(App.app.getColor(R.color.txt_dark))
        tvReportType3.setTextColor(App.app.getColor(R.color.txt_dark))
        tvReportType4.setTextColor(App.app.getColor(R.color.txt_dark))

        view as TextView
        view.setTextColor(App.app.getColor(R.color.txt_light))
        view.isSelected = true
        btnOk.isEnabled = true
        btnOk.setTextColor(App.app.getColor(R.color.txt_light))
        // The tapped label's tag, turned into a string, is what the positive listener receives.
        selectedType = view.tag.toString()
    }
}
