/*
 * Handles a successful upload by parsing the raw response into a Post, closing the loading dialog
 * on the UI thread, finishing the hosting activity for TEXT posts, and announcing the result.
 */
package com.cyriro.graffiti.view.fragment

import com.cyriro.graffiti.event.PostUploadCompletedEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.model.Post
import com.cyriro.graffiti.module.RetrofitBuilder
import com.cyriro.graffiti.view.activity.BaseActivity
import okhttp3.MultipartBody

internal class UploadPostSuccessCallback(
    val builder: RetrofitBuilder,
    val fragment: MediaEditFragment,
    val media: MultipartBody.Part?,
    val videoThumb: MultipartBody.Part?
) : (Any) -> Unit {
    override fun invoke(response: Any) {
        val post = builder.parse(response, Post::class.java)
        fragment.runOnUiThread{
            fragment.dismissLoadingDialog()
        }
        if (fragment.postType == "TEXT") {
            (fragment.fragmentContext as BaseActivity).finish()
        }

        // This is posted for every post type, and for TEXT it comes after the activity was asked
        // to finish.
        EventManager.post(PostUploadCompletedEvent(fragment.postType, post))

    }
}
