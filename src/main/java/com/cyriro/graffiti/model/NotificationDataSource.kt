/*
 * Loads notifications page by page for an item-keyed pager. loadInitial requests from the fixed
 * key "-1", then loadAfter requests the items after the last loaded idx, which getKey supplies.
 * Both loads build a RetrofitBuilder call with the device UUID and App.user.user_idx. On success
 * they parse an array of Notification, and on error code "-8" they post an
 * AnotherDeviceLoginEvent.
 */
package com.cyriro.graffiti.model

import android.content.Context
import android.util.Log

import androidx.paging.ItemKeyedDataSource

import com.cyriro.graffiti.App
import com.cyriro.graffiti.event.AnotherDeviceLoginEvent
import com.cyriro.graffiti.event.NotificationLoadCompleteEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.module.RetrofitApi
import com.cyriro.graffiti.module.RetrofitBuilder
import com.cyriro.graffiti.utils.Utils

class NotificationDataSource(val context: Context) : ItemKeyedDataSource<String, Notification>() {


    /**
     * params.key is the idx of the last item already loaded, as returned by getKey.
     */
    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<Notification>) {
        val builder = RetrofitBuilder()
        builder.setCall(builder.create(RetrofitApi.GetNotificationList::class.java).addParams(Utils.getDeviceUUID(context), App.user.user_idx, params.key))
        builder.onSuccess {

            val list = builder.parse(it, Array<Notification>::class.java)

            callback.onResult(list)
        }
        builder.onError { code, msg ->
            Log.d("NotificationDialog", "onError code: $code, msg: $msg")
            // Only "-8" is acted on; every other code is just logged.
            when(code) {
                "-8" -> {
                    EventManager.post(AnotherDeviceLoginEvent())
                }
            }
        }
        builder.onFailure {
            Log.d("NotificationDialog", "onFailure")
        }
        builder.execute()
    }

    /**
     * This is left empty, so the list only grows forward and no page is ever loaded before the
     * first item.
     */
    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<Notification>) {
    }


    override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<Notification>) {
        val builder = RetrofitBuilder()
        builder.setCall(builder.create(RetrofitApi.GetNotificationList::class.java).addParams(Utils.getDeviceUUID(context), App.user.user_idx, "-1"))
        builder.onSuccess {

            val list = builder.parse(it, Array<Notification>::class.java)
            // Listeners learn whether the first page held any notifications before the list is
            // handed to the pager.
            EventManager.post(NotificationLoadCompleteEvent(list.size > 0))
            callback.onResult(list)
        }
        builder.onError { code, msg ->
            Log.d("NotificationDialog", "onError code: $code, msg: $msg")
            when(code) {
                "-8" -> {
                    EventManager.post(AnotherDeviceLoginEvent())
                }
            }
        }
        builder.onFailure {
            Log.d("NotificationDialog", "onFailure")
        }
        builder.execute()
    }

    override fun getKey(item: Notification): String {
        return item.idx
    }
}
