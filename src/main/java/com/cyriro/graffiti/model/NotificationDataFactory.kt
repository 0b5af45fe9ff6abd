/*
 * Gives the pager a new NotificationDataSource on each create call and exposes that source through
 * postData.
 */
package com.cyriro.graffiti.model

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

class NotificationDataFactory(val context: Context): DataSource.Factory<String, Notification>() {

    var postData: MutableLiveData<NotificationDataSource>? = null

    override fun create(): DataSource<String, Notification> {
        val postDataSource = NotificationDataSource(context)
        // This replaces the LiveData on every create, so observers of an earlier instance never
        // see later sources.
        postData = MutableLiveData()
        postData?.postValue(postDataSource)

        return postDataSource
    }
}
