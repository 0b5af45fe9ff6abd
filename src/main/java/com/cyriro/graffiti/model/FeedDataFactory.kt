/*
 * Paging factory that builds a new FeedDataSource on each create call and exposes that source
 * through postData.
 */
package com.cyriro.graffiti.model

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

class FeedDataFactory(val context: Context) : DataSource.Factory<String, Post>() {
    var postData : MutableLiveData<FeedDataSource>? = null

    override fun create(): DataSource<String, Post> {
        val source = FeedDataSource(context)

        postData = MutableLiveData()
        // postValue dispatches to the main thread, so observers see the source after create
        // returns.
        postData?.postValue(source)

        return source
    }


}
