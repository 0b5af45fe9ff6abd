/*
 * Shows a dialog that offers either a birth-date picker or a 0 to 59 number picker, chosen by the
 * type fixed at construction, and passes the chosen value as a string to the listener when OK is
 * pressed. onCreate inflates the layout, binds the lateinit views and shows only the picker for
 * that type. setDate and setMinute preset the picker through those views, so they must run after
 * onCreate. Before then, the lateinit access throws. Cancel dismisses without calling the
 * listener.
 */
package com.cyriro.graffiti.view.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.NumberPicker
import androidx.constraintlayout.widget.Group
import com.cyriro.graffiti.R
import java.util.Calendar

class CommonPickerDialog(
    context: Context,
    val type: Int,
    private val listener: (value: String)->Unit

): Dialog(context){

    companion object {
        const val PICKER_TYPE_DATE = 0
        const val PICKER_TYPE_NUMBER = 1
    }

    lateinit var btnCancel: Button
    lateinit var btnOk: Button
    lateinit var dpBirth: DatePicker
    lateinit var npPushTime: NumberPicker
    lateinit var groupNumberPicker: Group

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_picker)
        dpBirth = findViewById(R.id.dp_birth)
        npPushTime = findViewById(R.id.np_push_time)
        btnCancel = findViewById(R.id.btn_cancel)
        btnOk  = findViewById(R.id.btn_ok)
        groupNumberPicker = findViewById(R.id.group_number_picker)

        // A type other than the two constants leaves both pickers as the layout defines them, and
        // OK then dismisses without calling the listener.
        when(type){
            PICKER_TYPE_DATE -> {
                dpBirth.visibility = View.VISIBLE
                groupNumberPicker.visibility = View.GONE
                // Latest selectable birth date: Dec 31 of the year 14 years ago
                val today = Calendar.getInstance()
                today.add(Calendar.YEAR, -14)
                today.set(Calendar.MONTH, 11)
                today.set(Calendar.DAY_OF_MONTH, 31)
                dpBirth.maxDate = today.timeInMillis
            }
            PICKER_TYPE_NUMBER -> {
                groupNumberPicker.visibility = View.VISIBLE
                dpBirth.visibility = View.GONE
                npPushTime.minValue = 0
                npPushTime.maxValue = 59
            }
        }

        btnOk.setOnClickListener {
            when(type){
                PICKER_TYPE_DATE -> {
                    val year = dpBirth.year.toString()
                    // DatePicker months are zero-based, so adding one gives 1 to 12. Parts are not
                    // zero-padded, so the fifth of March becomes "year/3/5".
                    val month = (dpBirth.month + 1).toString()
                    val day = dpBirth.dayOfMonth.toString()
                    listener("$year/$month/$day")
                }
                PICKER_TYPE_NUMBER -> listener(npPushTime.value.toString())
            }
            dismiss()
        }

        btnCancel.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Takes a 1-based month, matching the string OK produces, and converts it to DatePicker's
     * zero-based month. It does nothing for the number type.
     */
    fun setDate(year: Int, month: Int, day: Int){
        if(type == PICKER_TYPE_DATE)
            dpBirth.updateDate(year, month - 1, day)
    }

    /**
     * It does nothing for the date type.
     */
    fun setMinute(minute: Int){
        if(type == PICKER_TYPE_NUMBER)
            npPushTime.value = minute
    }
}
