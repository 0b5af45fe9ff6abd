/*
 * Pages the post feed for the Paging library. Each load builds a GetFeed request from the device
 * UUID, the current user index, the saved latitude and longitude, a start key and a radius. It
 * then hands the parsed Post array to the paging callback. For the next page, getKey supplies the
 * post_idx of the last loaded item, so loadAfter asks for posts after that one. An error with code
 * "-8" posts an AnotherDeviceLoginEvent; other errors and failures are only logged.
 */
package com.cyriro.graffiti.model

import android.content.Context
import android.util.Log
import androidx.paging.ItemKeyedDataSource
import com.cyriro.graffiti.App
import com.cyriro.graffiti.event.AnotherDeviceLoginEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.module.RetrofitApi
import com.cyriro.graffiti.module.RetrofitBuilder
import com.cyriro.graffiti.utils.Utils

class FeedDataSource(val context: Context): ItemKeyedDataSource<String, Post>() {
    override fun loadInitial(
        params: LoadInitialParams<String>,
        callback: ItemKeyedDataSource.LoadInitialCallback<Post> ) {

        val builderFeed = RetrofitBuilder()
        builderFeed.create(RetrofitApi.GetFeed::class.java)
            .run {
                // The first page passes "-1" as the start key because no item key exists yet. The
                // radius is "500000" only when PREF_LOCATION_RADIUS is exactly "Y", and "2000" for
                // any other saved value.
                builderFeed.setCall(addParams(Utils.getDeviceUUID(context), App.user.user_idx,
                App.app.loadData("PREF_LATITUDE"), App.app.loadData("PREF_LONGITUDE"), "-1",
                        if(App.app.loadData("PREF_LOCATION_RADIUS") == "Y") "500000" else "2000"))
                builderFeed.onSuccess { response -> builderFeed.parse<Array<Post>>(response, Array<Post>::class.java).also {

                    // Subscribers get true when the first page holds at least one post and false
                    // for an empty array.
                    EventManager.post(FeedLoadCompleteEvent(it.size > 0))
                    callback.onResult(builderFeed.parse(response, Array<Post>::class.java))
                } }
                builderFeed.onError { code, msg ->
                    Log.d("FeedDataSource", "onError code: $code, msg: $msg")
                    if (code == "-8") {
                        EventManager.post(AnotherDeviceLoginEvent())
                    }
                }
                builderFeed.onFailure {
                    Log.d("FeedDataSource", "onFailure")
                }
                builderFeed.execute()

            }
    }

    override fun loadAfter(
        params: LoadParams<String>,
        callback: ItemKeyedDataSource.LoadCallback<Post> ) {

        val builderFeed = RetrofitBuilder()
        builderFeed.create(RetrofitApi.GetFeed::class.java)
            .run {
                // Here params.key is the post_idx of the last loaded post, and the radius follows
                // the same rule as in loadInitial.
                builderFeed.setCall(addParams(Utils.getDeviceUUID(context), App.user.user_idx,
                    App.app.loadData("PREF_LATITUDE"), App.app.loadData("PREF_LONGITUDE"),
                    params.key, if(App.app.loadData("PREF_LOCATION_RADIUS") == "Y") "500000" else "2000"))
                builderFeed.onSuccess { callback.onResult(builderFeed.parse(it, Array<Post>::class.java)) }
                builderFeed.onError { code, msg ->
                    Log.d("FeedDataSource", "onError code: $code, msg: $msg")
                    if (code == "-8") {
                        EventManager.post(AnotherDeviceLoginEvent())
                    }
                }
                builderFeed.onFailure {
                    Log.d("FeedDataSource", "onFailure")
                }
                builderFeed.execute()

            }
    }

    /**
     * Left empty, so the feed never loads items before its first one.
     */
    override fun loadBefore(
        params: LoadParams<String>,
        callback: ItemKeyedDataSource.LoadCallback<Post> ) {

    }

    override fun getKey(item: Post): String {
        return item.post_idx
    }
}
