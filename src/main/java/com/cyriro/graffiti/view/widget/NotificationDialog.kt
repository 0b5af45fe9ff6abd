/*
 * Shows a bottom-anchored dialog that lists notifications in a paged list with sticky headers.
 * onCreate sizes the container and wires a LivePagedListBuilder over the shared factory. Each
 * emitted page list is observed against the activity's lifecycle and handed to the adapter. show
 * and the swipe gesture both reload by invalidating the factory's current postData value.
 * EventManager registration spans onStart to onStop; during that window, a load-complete event
 * switches between the list and the empty group, and a login from another device closes the
 * dialog.
 */
package com.cyriro.graffiti.view.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cyriro.graffiti.R
import com.cyriro.graffiti.event.AnotherDeviceLoginEvent
import com.cyriro.graffiti.event.NotificationLoadCompleteEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.model.NotificationDataFactory
import com.cyriro.graffiti.utils.Utils
import com.cyriro.graffiti.view.activity.BaseActivity
import com.cyriro.graffiti.view.adapter.NotificationAdapter
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration

import org.greenrobot.eventbus.Subscribe

class NotificationDialog(
    val activity: BaseActivity,
    context: Context
) : Dialog(context, R.style.NotificationDialogTheme) {

    lateinit var swipeNotification: SwipeRefreshLayout
    lateinit var rvNotification: RecyclerView
    lateinit var groupNoResult: Group

    /**
     * One instance per dialog, shared by the paged list builder and both refresh paths, so
     * invalidating its postData value reloads the same list.
     */
    val factory = NotificationDataFactory(activity)

    override fun onStart() {
        super.onStart()

        EventManager.register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_notification)
        swipeNotification = findViewById(R.id.swipe_notification)
        rvNotification = findViewById(R.id.rv_notification)
        groupNoResult = findViewById(R.id.group_no_result)
        window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            attributes?.gravity = Gravity.BOTTOM
            // Dialog container takes three quarters of the screen height
            findViewById<ConstraintLayout>(R.id.cl_noti_container).layoutParams.height =
                (Utils.getDeviceSize(context, Utils.SizeOption.HEIGHT) * 0.75f).toInt()
        }

        initNotificationList()
    }

    override fun show() {
        super.show()

        // The safe-call chain does nothing while postData or its value is null.
        factory.postData?.value?.invalidate()
    }

    override fun onStop() {
        super.onStop()

        EventManager.unregister(this)
    }


    private fun initNotificationList() {
        // Loads start at 10 items and continue in pages of 10. The next page is requested once
        // scrolling comes within 3 items of the loaded end. With placeholders off, the list holds
        // only loaded items.
        val pagedListConfig = PagedList.Config.Builder()
            .setInitialLoadSizeHint(10)
            .setPageSize(10)
            .setPrefetchDistance(3)
            .setEnablePlaceholders(false)
            .build()

        val pagedListBuilder =
            LivePagedListBuilder(factory, pagedListConfig)

        val adapter = NotificationAdapter(context)
        val headersDecor = StickyRecyclerHeadersDecoration(adapter)
        // The decoration caches header views, so every adapter change recomputes the decorations
        // and clears that cache. Posting defers the work until the RecyclerView has applied the
        // change.
        val inv = Runnable {
            rvNotification.invalidateItemDecorations()
            headersDecor.invalidateHeaders()
        }
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                rvNotification.post(inv)
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                rvNotification.post(inv)
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                rvNotification.post(inv)
            }


            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                rvNotification.post(inv)
            }
        })

        rvNotification.adapter = adapter
        rvNotification.addItemDecoration(headersDecor)

        // The activity, not the dialog, is the lifecycle owner, so pages keep being submitted
        // after a dismiss while the activity lives.
        pagedListBuilder
            .build()
            .observe(activity, Observer { pagedList ->
                adapter.submitList(pagedList)
            })

        swipeNotification.setProgressViewOffset(false, -100, 100)
        swipeNotification.setOnRefreshListener {
            factory.postData?.value?.invalidate()
            swipeNotification.isRefreshing = false
        }
    }

    @Subscribe
    fun onNotificationLoadCompleteEvent(event: NotificationLoadCompleteEvent) {
        // The group and the list receive opposite flags from noResultChk, so they switch against
        // each other.
        groupNoResult.visibility = Utils.getVisibilityFromBoolean(!event.noResultChk, true)
        rvNotification.visibility = Utils.getVisibilityFromBoolean(event.noResultChk, true)
        swipeNotification.isRefreshing = false
    }

    @Subscribe
    fun onAnotherDeviceLoginEvent(event: AnotherDeviceLoginEvent) {
        dismiss()
    }
}
