/*
 * A full-screen dialog that requests location tags for one latitude/longitude pair, lists them,
 * and filters them case-insensitively as the user types. onCreate binds the views, registers on
 * the event bus and starts the request. The success callback stores tagList and attaches the
 * adapter. Closing posts a LocationTagSelectEvent with an empty name, and the subscriber below
 * answers it by dismissing. dismiss then posts a MediaEditStateEvent and unregisters.
 */
package com.cyriro.graffiti.view.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyriro.graffiti.R
import com.cyriro.graffiti.event.AnotherDeviceLoginEvent
import com.cyriro.graffiti.event.LocationTagSelectEvent
import com.cyriro.graffiti.event.MediaEditStateEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.model.LocationTag
import com.cyriro.graffiti.module.RetrofitApi
import com.cyriro.graffiti.module.RetrofitBuilder
import com.cyriro.graffiti.view.adapter.LocationTagAdapter
import java.util.Locale
import org.greenrobot.eventbus.Subscribe

class LocationTagDialog(context: Context, private val latitude : String, private val longitude : String, private val postType : String) : Dialog(context, R.style.FullScreenDialog) {
    lateinit var btnClose : Button
    lateinit var rvLocationTag : RecyclerView
    lateinit var tvNoResult : TextView
    lateinit var etSearchTag : EditText

    /**
     * Starts empty and is replaced whole by the parsed response. Filtering never changes it, so
     * clearing the search restores the full list.
     */
    var tagList = ArrayList<LocationTag>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_location_tag)
        rvLocationTag = findViewById(R.id.rv_location_tag)
        btnClose = findViewById(R.id.btn_close)
        etSearchTag = findViewById(R.id.et_search_tag)
        tvNoResult = findViewById(R.id.tv_no_result)

        // Pairs with the unregister in dismiss, and lets onLocationTagSelectEvent receive the
        // event that onBackPressed posts.
        EventManager.register(this)
        window?.attributes?.windowAnimations = R.style.LocationTagDialogAnimStyle
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        btnClose.setOnClickListener {
            onBackPressed()
        }

        etSearchTag.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        etSearchTag.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Blank input, such as spaces only, resets to the full list instead of filtering
                // on whitespace.
                if (!s.isBlank()) {
                    // The keyword is lowercased with the ENGLISH locale, the same as the names in
                    // filter, so "Cafe" matches "CAFE".
                    filter(s.toString().lowercase(Locale.ENGLISH))
                } else {
                    if (tagList.size > 0) showList() else showNotResult()
                    // The adapter is only attached once the tag request returned results
                    (rvLocationTag.adapter as? LocationTagAdapter)?.updateList(tagList)
                }
            }
        })

        getLocationTag()
    }

    /**
     * Does not call super, so back never dismisses directly. The empty tag goes through the bus,
     * and the subscriber below dismisses.
     */
    override fun onBackPressed() {
        EventManager.post(LocationTagSelectEvent(""))
    }

    /**
     * Example: with tags "Seoul Tower" and "Busan", the keyword "se" keeps only "Seoul Tower".
     * With no match, only the visibility changes and the adapter keeps its previous list hidden.
     */
    fun filter(keyword : String) {
        val filterList = ArrayList<LocationTag>()
        tagList.forEach {
            if (it.name.lowercase(Locale.ENGLISH).contains(keyword)) {
                filterList.add(it)
            }
        }
        if (filterList.size > 0) {
            showList()
            (rvLocationTag.adapter as? LocationTagAdapter)?.updateList(filterList)
        } else {
            showNotResult()
        }
    }

    private fun getLocationTag() {
        val retrofitBuilder = RetrofitBuilder()
        // Only the coordinates are sent; postType plays no part in the request.
        retrofitBuilder.setCall(retrofitBuilder.create(RetrofitApi.GetTag::class.java).addParams(latitude, longitude))
        retrofitBuilder.onSuccess {
            // Replaces tagList so that later filters and resets work on these results.
            tagList = retrofitBuilder.parse(it, Array<LocationTag>::class.java)
            if (tagList.size > 0) {
                showList()
                // Until this line the adapter is null, so the safe casts in filter and the watcher
                // do nothing.
                rvLocationTag.adapter = LocationTagAdapter(tagList)
            } else {
                showNotResult()
            }
        }
        retrofitBuilder.onError { code, msg ->
            Log.d("LocationTagDialog", "onError code: $code, msg: $msg")
            // Only code "-8" triggers an event. Other errors and failures are just logged, leaving
            // both views in their layout default.
            if (code == "-8") {
                EventManager.post(AnotherDeviceLoginEvent())
            }
        }
        retrofitBuilder.onFailure {
            Log.d("LocationTagDialog", "onFailure")
        }
        retrofitBuilder.executeWithProgress(context)
    }

    internal fun showList() {
        rvLocationTag.visibility = View.VISIBLE
        tvNoResult.visibility = View.GONE
    }

    internal fun showNotResult() {
        tvNoResult.visibility = View.VISIBLE
        rvLocationTag.visibility = View.GONE
    }

    override fun dismiss() {
        super.dismiss()
        // "TEXT" posts false; any other postType posts true.
        when(postType) {
            "TEXT" -> EventManager.post(MediaEditStateEvent(false))
            else -> EventManager.post(MediaEditStateEvent(true))
        }
        EventManager.unregister(this)
    }

    /**
     * Fires for any LocationTagSelectEvent on the bus, including the empty one from onBackPressed.
     */
    @Subscribe
    fun onLocationTagSelectEvent(event : LocationTagSelectEvent) {
        dismiss()
    }
}
