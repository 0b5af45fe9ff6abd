package com.cyriro.graffiti.view.activity

import android.view.View
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.model.FeedLoadCompleteEvent
import com.cyriro.graffiti.model.Post
import com.cyriro.graffiti.module.RetrofitBuilder
import com.cyriro.graffiti.view.adapter.FeedListAdapter

/**
 * 서버에 요청한 피드 목록의 응답을 받았을 때 수행되는 이벤트
 * @param builder 서버와 통신을 담당하는 {@link RetrofitBuilder}
 * @param activity 피드 목록을 가져오는 {@link MainActivity}
 * @param moreLoad 추가로 1 페이지를 더 받는 요청인지의 여부
 */
internal class FeedListResponseHandler(private val builder: RetrofitBuilder, private val activity: MainActivity, private val moreLoad: Boolean) : (Any) -> Unit {
    override fun invoke(data: Any) {
        //서버로부터 받은 JSON을 파싱
        val list = builder.parse(data, Array<Post>::class.java)

        //마지막 포스트의 post_idx를 lastIdx로 저장
        if(list.size > 0) {
            // The last post's post_idx becomes the cursor for the next page; an empty page leaves
            // the previous cursor untouched.
            activity.lastIdx = list[list.size - 1].post_idx
        }

        // Cleared before either branch so a further page can be requested even when this page came
        // back empty.
        activity.isMoreLoading = false
        if (moreLoad.not()) {
            //새로 불러올 때
            with(activity) {
                rvFeedList.visibility = View.VISIBLE
                rvLoadingShimmer.visibility = View.GONE
                swipeFeed.isRefreshing = false
                // A fresh load replaces the adapter outright instead of appending, which discards
                // any pages loaded before.
                feedAdapter = FeedListAdapter(context, list)
                rvFeedList.adapter = feedAdapter
                // The refresh listener is replaced here, so later pulls reload the feed directly
                // instead of sending the broadcast set on first location.
                swipeFeed.setOnRefreshListener { feedRefresh() }
                // Reports whether the first page had any posts; extra pages never post this event.
                EventManager.post(FeedLoadCompleteEvent(list.isNotEmpty()))
            }
        } else {
            //추가로 불러올 때
            activity.feedAdapter?.addNextPage(list)
        }
    }
}
