/*
 * Runs the main feed screen: a collapsing location header, a feed list that snaps one post per
 * swipe, a map panel that slides up over the feed, one badge view shared by the new-post and
 * back-to-top prompts, and a strip shown while a post uploads. onCreate binds views, starts
 * location updates once permission is granted, logs the stored user in and shows first-run and
 * notification dialogs. After that, events delivered through EventManager (registered in onStart,
 * unregistered in onDestroy) drive feed reloads, deletions, location changes and upload progress.
 * Feed pages come from getFeedList, which uses the shared latitude, longitude and lastIdx, while
 * touch, scroll and fling listeners share local gesture state to decide which post to snap to.
 */
package com.cyriro.graffiti.view.activity

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Point
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.cyriro.graffiti.event.AnotherDeviceLoginEvent
import com.cyriro.graffiti.event.FeedDeleteEvent
import com.cyriro.graffiti.event.FeedRefreshEvent
import com.cyriro.graffiti.event.NotificationEvent
import com.cyriro.graffiti.event.NotificationNewPostEvent
import com.cyriro.graffiti.event.PostUploadCompletedEvent
import com.cyriro.graffiti.event.PostUploadStartEvent
import com.cyriro.graffiti.event.UpdateLocationEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.model.CommentUpdateEvent
import com.cyriro.graffiti.model.FeedLoadCompleteEvent
import com.cyriro.graffiti.model.Post
import com.cyriro.graffiti.model.User
import com.cyriro.graffiti.model.VideoSeekToEvent
import com.cyriro.graffiti.module.RetrofitApi
import com.cyriro.graffiti.module.RetrofitBuilder
import com.cyriro.graffiti.module.UpdateLocationService
import com.cyriro.graffiti.utils.DialogUtils
import com.cyriro.graffiti.utils.Utils
import com.cyriro.graffiti.view.adapter.FeedListAdapter
import com.cyriro.graffiti.view.adapter.FeedLoadListAdapter
import com.cyriro.graffiti.view.widget.FeedLayoutManager
import com.cyriro.graffiti.view.widget.NotificationDialog
import com.cyriro.graffiti.view.widget.RoundMapLayout
import com.baoyz.widget.PullRefreshLayout
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.io.File

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.greenrobot.eventbus.Subscribe

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MainActivity : BaseActivity() {

    /**
     * Each view field here except feedLayoutManager is bound with findViewById in onCreate;
     * reading one before that throws UninitializedPropertyAccessException.
     */
    lateinit var clToolbarParallax: ConstraintLayout
    lateinit var llPostUploading: ConstraintLayout
    lateinit var clFeedBack: ConstraintLayout
    lateinit var llNewPost: ConstraintLayout
    lateinit var clMapContainer: ConstraintLayout
    lateinit var tvNewPost: TextView
    lateinit var ivNotificationBadge: ImageView
    lateinit var ibNewPostCancel: ImageButton
    lateinit var ibNotification: ImageButton
    lateinit var ibSettings: ImageButton
    lateinit var swipeFeed: PullRefreshLayout
    lateinit var tvNoFeedResult: TextView
    lateinit var rvFeedList: RecyclerView
    lateinit var rvLoadingShimmer: RecyclerView
    lateinit var tvFeedBackTitle: TextView
    lateinit var tvFeedBackDesc: TextView
    lateinit var tvLocation: TextView
    lateinit var tvLocationSmall: TextView
    lateinit var tvMyLocation: TextView
    lateinit var fabWrite: FloatingActionButton
    lateinit var ablMain: AppBarLayout
    /**
     * Created in onCreate rather than bound; its curPosition is written by the fling listener
     * before each snap scroll.
     */
    lateinit var feedLayoutManager: FeedLayoutManager
    lateinit var rmlContainer: RoundMapLayout
    lateinit var vMaskLocation: View

    /**
     * toggleBadge only compares against BADGE_TYPE_NEW_POST, so any other type string, not just
     * BADGE_TYPE_TOP, selects the back-to-top look.
     */
    private val BADGE_TYPE_NEW_POST = "BADGE_TYPE_NEW_POST"
    private val BADGE_TYPE_TOP = "BADGE_TYPE_TOP"

    /**
     * Set when an upload starts and read when it completes, so a text post's strip stays visible
     * for at least 2000 ms.
     */
    private var postUploadStartTime = 0L
    /**
     * Natural height of the upload strip, measured once in onCreate before the strip is collapsed
     * to 0; togglePostUploading animates between 0 and this value.
     */
    private var uploadingProgressHeight = 0
    /**
     * Written only in onNewIntent; a launch from a notification in onCreate reads the intent
     * extras directly instead.
     */
    private var fromNotification = false
    private var fragmentMap: SupportMapFragment? = null
    /**
     * Kept so setCurrentLocationMap can remove the previous circle before adding a new one,
     * leaving one circle on the map.
     */
    private var mapCircle: Circle? = null

    /**
     * Both stay 0.0 until onUpdateLocationEvent reads the saved coordinates; getFeedList sends
     * whatever values they hold at call time.
     */
    var latitude = 0.0
    var longitude = 0.0
    /**
     * Paging cursor sent with each feed request; getFeedList resets it to "-1" for a fresh first
     * page.
     */
    var lastIdx = "-1"
    var feedAdapter: FeedListAdapter? = null
    /**
     * Set to true before a load-more request so later idle scroll states do not start another one
     * while it stays true.
     */
    var isMoreLoading = false
    var locationChanged = false

    /**
     * Lazy, so the client is built on first use: either in the permission callback or, if that
     * never ran, in onDestroy.
     */
    internal val locationClient by lazy { LocationServices.getFusedLocationProviderClient(context) }
    private val locationRequest by lazy { createLocationRequest() }
    /**
     * Receives the updates requested in onCreate and holds this activity, which is why onDestroy
     * removes it.
     */
    private val locationCallback = LocationCallbackImpl(this)
    private var fromNotificationUrl = ""
    private var fromNotificationType = ""
    private var fromNotificationPostIdx = ""

    /**
     * Lazy so the dialog is built only when a notification launch or new intent first needs it.
     */
    internal val notiDialog by lazy { NotificationDialog(this, context) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        clToolbarParallax = findViewById(R.id.cl_toolbar_parallax)
        llPostUploading = findViewById(R.id.ll_post_uploading)
        clFeedBack = findViewById(R.id.cl_feed_back)
        llNewPost = findViewById(R.id.ll_new_post)
        clMapContainer = findViewById(R.id.cl_map_container)
        ablMain = findViewById(R.id.abl_main)
        rvLoadingShimmer = findViewById(R.id.rv_loading_shimmer)
        rvFeedList = findViewById(R.id.rv_feed_list)
        swipeFeed = findViewById(R.id.swipe_feed)
        fabWrite = findViewById(R.id.fab_write)
        ibSettings = findViewById(R.id.ib_settings)
        ibNotification = findViewById(R.id.ib_notification)
        ibNewPostCancel = findViewById(R.id.ib_new_post_cancel)
        ivNotificationBadge = findViewById(R.id.iv_notification_badge)
        tvFeedBackTitle = findViewById(R.id.tv_feedback_title)
        tvFeedBackDesc = findViewById(R.id.tv_feedback_desc)
        tvLocation = findViewById(R.id.tv_location)
        tvLocationSmall = findViewById(R.id.tv_location_small)
        tvNoFeedResult = findViewById(R.id.tv_no_feed_result)
        tvNewPost = findViewById(R.id.tv_new_post)
        tvMyLocation = findViewById(R.id.tv_my_location)
        vMaskLocation = findViewById(R.id.v_mask_location)
        rmlContainer = findViewById(R.id.rml_container)

        // The callback runs only after checkPermission approves; updates are delivered on the
        // looper of the calling thread, which is the main thread here because this is onCreate.
        App.app.checkPermission(context, {
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

        // The same font asset is loaded separately for each label.
        tvFeedBackTitle.typeface = Typeface.createFromAsset(context.assets, "NotoSansKR-Medium.otf")
        tvFeedBackDesc.typeface = Typeface.createFromAsset(context.assets, "NotoSansKR-Medium.otf")

        clFeedBack.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://forms.example/feedback")))
        }

        // With no outline provider the app bar casts no elevation shadow.
        ablMain.outlineProvider = null
        ablMain.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val raiseValue = Math.abs(verticalOffset.toFloat() / appBarLayout.totalScrollRange)

            // When fully collapsed, pull-to-refresh is turned off so a downward drag scrolls the
            // list instead of starting a refresh.
            if (Math.abs(verticalOffset) - appBarLayout.totalScrollRange == 0) {
                // Collapsed
                swipeFeed.isEnabled = false
                tvLocationSmall.visibility = View.VISIBLE
            } else {
                // Expanded
                swipeFeed.isEnabled = true
                tvLocationSmall.visibility = View.GONE
            }

            // This overrides the visibility set just above, so the small label actually appears
            // once raiseValue passes 0.5; at -200 of 300 it is 0.67, so the label shows at alpha
            // 0.67 and the header at 0.33.
            if(raiseValue > 0.5f) {
                tvLocationSmall.visibility = View.VISIBLE
            } else {
                tvLocationSmall.visibility = View.GONE
            }
            tvLocationSmall.alpha = raiseValue
            clToolbarParallax.alpha = 1 - raiseValue
        })

        // The layout must contain fragment_map as a SupportMapFragment, because this non-null cast
        // throws otherwise.
        fragmentMap = supportFragmentManager.findFragmentById(R.id.fragment_map) as SupportMapFragment
        fragmentMap?.view?.setBackgroundColor(App.app.getColor(context, android.R.color.transparent))

        feedLayoutManager = FeedLayoutManager(context, RecyclerView.VERTICAL, false)
        val loadAdapter = FeedLoadListAdapter(context)
        // Gesture state captured by the three listeners below: the touch-down and touch-up Y
        // values, the post on screen at touch-down, and whether the current gesture has already
        // been snapped.
        var touchY = 0f
        var moveY = 0f
        var touchPosition = 0
        var moveFlag = true

        rvFeedList.layoutManager = feedLayoutManager

        rvFeedList.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                when(e.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // The same swipeFeed.y plus 48 dp offset is added to moveY, so it cancels
                        // out in touchY - moveY and only the raw finger travel remains.
                        touchY = e.rawY + swipeFeed.y + Utils.dpToPx(context, 48f)
                        touchPosition = feedLayoutManager.findFirstVisibleItemPosition()
                        moveFlag = true
                    }
                    MotionEvent.ACTION_UP -> {
                        moveY = e.rawY + swipeFeed.y + Utils.dpToPx(context, 48f)
                    }
                }
                // Always returning false leaves every touch to the RecyclerView, so this listener
                // only records positions.
                return false
            }
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) { onInterceptTouchEvent(rv, e) }
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) { }
        })

        rvFeedList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // If the fling listener has not already snapped this gesture, a fling is
                    // simulated from finger travel. A travel over 80 dp gives ±501, just above
                    // onFling's 500 threshold. For example, down at 900 px and up at 600 px gives
                    // 300; if that exceeds 80 dp, the value is 501 and the list moves to the next
                    // post. A shorter travel gives 0 and snaps back.
                    if (moveFlag) {
                        val swipeDirection = touchY - moveY
                        val state = if (
                            Math.abs(swipeDirection) > Utils.dpToPx(context, 80f)) {
                            if(swipeDirection > 0) { 501 } else { -501 }
                        } else { 0 }
                        rvFeedList.onFlingListener?.onFling(0, state)
                    }

                    val currentPosition = feedLayoutManager.findLastVisibleItemPosition()
                    val maxSize = feedAdapter?.itemCount ?: 0

                    // Loads more when the last visible post is within 5 of the end: with 20 items,
                    // position 15 meets 15 >= 15 and triggers getFeedList(true).
                    if (!isMoreLoading) {
                        if (feedAdapter != null && currentPosition >= maxSize - 5) {
                            isMoreLoading = true
                            getFeedList(true)
                        }
                    }

                    // If either holder is null or not a FeedListAdapter.ViewHolder, the cast
                    // throws and is swallowed, and both video calls are skipped.
                    try {
                        val firstVisibleView = rvFeedList.findViewHolderForAdapterPosition(feedLayoutManager.findFirstVisibleItemPosition())
                        val lastVisibleView = rvFeedList.findViewHolderForAdapterPosition(feedLayoutManager.findLastVisibleItemPosition())

                        FeedListAdapter.startVideo(firstVisibleView as FeedListAdapter.ViewHolder)
                        FeedListAdapter.stopVideo(lastVisibleView as FeedListAdapter.ViewHolder)
                    } catch (e: Exception) { }
                }
            }
        })

        // Returning false tells RecyclerView the fling was not consumed; the snapping is done here
        // through smoothScrollToPosition.
        rvFeedList.onFlingListener = object : RecyclerView.OnFlingListener() {
            override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                // moveFlag is set back to true on each touch-down and cleared at the end of this
                // block, so only the first of a real fling or the simulated idle fling acts per
                // gesture.
                if (moveFlag) {
                    val firstVisiblePosition = feedLayoutManager.findFirstVisibleItemPosition()

                    // A positive velocity moves to the post after the first visible one. A
                    // negative velocity moves to the first visible one, which is the post partly
                    // scrolled off above. With first visible 3: velocity 800 goes to 4 and -800
                    // goes to 3.
                    if (Math.abs(velocityY) > 500) {
                        val feedPosition = if (velocityY > 0) { firstVisiblePosition + 1 }
                        else if (firstVisiblePosition > 0) { firstVisiblePosition }
                        else { 0 }

                        // The back-to-top badge is shown for any target at position 1 or later.
                        if (feedPosition < 1) { toggleBadge(false, BADGE_TYPE_TOP) }
                        else { toggleBadge(true, BADGE_TYPE_TOP) }

                        touchPosition = feedPosition

                        feedLayoutManager.curPosition = touchPosition
                        feedLayoutManager.smoothScrollToPosition(rvFeedList, null, feedPosition)

                        // Flinging down while already at the first post re-expands the header;
                        // every other fast fling collapses it at once without animation.
                        if(velocityY < 0 && firstVisiblePosition == 0) {
                            ablMain.setExpanded(true)
                        } else {
                            ablMain.setExpanded(false, false)
                        }

                    } else {
                        // A slow gesture snaps back to the post at touch-down.
                        // findFirstCompletelyVisibleItemPosition below 1 covers both 0 and -1,
                        // when no post is fully visible.
                        if (firstVisiblePosition == 0 && feedLayoutManager.findFirstCompletelyVisibleItemPosition() < 1) {
                            ablMain.setExpanded(true)
                        }
                        feedLayoutManager.smoothScrollToPosition(rvFeedList, null, touchPosition)
                        feedLayoutManager.curPosition = touchPosition
                    }

                    moveFlag = false
                }

                return false
            }
        }

        // Integer math truncates before scaling: a width of 1080 with padding_large 48 gives 984 /
        // 26 = 37, then 37 * 35 = 1295.
        tvNoFeedResult.layoutParams.height = (Utils.getDeviceSize(context, Utils.SizeOption.WIDTH) - Utils.getDimenSize(
            context, R.dimen.padding_large
        ) * 2) / 26 * 35

        // Each click handler receives this activity so it can call back into it.
        fabWrite.setOnClickListener(WriteButtonClickListener(this))
        ibNotification.setOnClickListener(NotificationButtonClickListener(this))
        ibSettings.setOnClickListener(SettingButtonClickListener(this))

        setViewMyLocationMap()

        // The shimmer list is shown here as a loading placeholder before any feed data arrives.
        rvLoadingShimmer.visibility = View.VISIBLE
        rvLoadingShimmer.adapter = loadAdapter

        // App 진입 직후 User login 수행
        userLogin()

        // 최초 진입 시 인증 안내 다이얼로그 노출
        if(App.app.loadData("PREF_FIRST_ENTER").isBlank() || App.app.loadData("PREF_FIRST_ENTER") == "Y") {
            // Shown when the preference is blank or "Y"; the positive action opens the auth-code
            // screen and the negative one shows a confirm dialog handled by SignUpConfirmAction.
            showAuthenticationDialog(
                {
                    startActivitySlide(UserInfoAuthCodeActivity::class.java)
                },
                {
                    DialogUtils.setConfirmDialog(
                        context,
                        R.string.notification_settings_alert_title,
                        R.string.notification_settings_alert_message,
                        R.string.notification_settings_alert_button_positive,
                        SignUpConfirmAction,
                        R.string.notification_settings_alert_button_negative,
                        null
                    )
                }
            )
            // Saved right after the dialog is shown, whatever the user picks, so the dialog
            // appears only on the first launch.
            App.app.saveData("PREF_FIRST_ENTER", "N")
        }

        // Post uploading, new post badge 영역 초기화

        llPostUploading.measure(0, 0)
        // measure(0, 0) measures with UNSPECIFIED specs to get the strip's natural height, then
        // the strip is collapsed to 0 so it can later be animated open.
        uploadingProgressHeight = llPostUploading.measuredHeight
        llPostUploading.layoutParams.height = 0

        llNewPost.measure(0, 0)
        // Places the badge just below the screen; the measure above gives toggleBadge the
        // measuredHeight it uses for the hidden offset.
        llNewPost.y = Utils.getDeviceSize(context, Utils.SizeOption.HEIGHT).toFloat()

        // 푸시로 진입한 경우 처리
        if (intent.getBooleanExtra("notification", false)) {
            // Unlike onNewIntent, a launch here only opens an optional URL and does not branch on
            // notification type.
            if (!notiDialog.isShowing) { notiDialog.show() }
            if (!intent.getStringExtra("notification_url").isNullOrBlank()) {
                startActivity(Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(intent.getStringExtra("notification_url"))
                ))
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Needed for the @Subscribe methods below to receive events.
        EventManager.register(this)
    }

    override fun onResume() {
        super.onResume()

        // Starts the location service only if its static isStarted flag says it is not already
        // running.
        if (!UpdateLocationService.isStarted) {
            startService(Intent(this, UpdateLocationService::class.java))
        }
    }

    /**
     * Handles a notification intent delivered to an existing instance. Types "1" and "5" open the
     * post detail for the given index; every other type opens the URL if there is one. Blank
     * values skip the navigation.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            fromNotification = intent.getBooleanExtra("notification", false)
            fromNotificationUrl = intent.getStringExtra("notification_url") ?: ""
            fromNotificationType = intent.getStringExtra("notification_type") ?: ""
            fromNotificationPostIdx = intent.getStringExtra("notification_post_idx") ?: ""

            if (fromNotification) {
                if (!notiDialog.isShowing) { notiDialog.show() }
                when (fromNotificationType) {
                    "1", "5" -> {
                        if (fromNotificationPostIdx.isNotBlank()) {
                            val postDetailIntent = Intent(this, PostDetailActivity::class.java)
                            // The post is identified only by post_idx; position and media path are
                            // sent empty and the video starts at 0.
                            postDetailIntent.putExtra("post_position", "")
                            postDetailIntent.putExtra("post_idx", fromNotificationPostIdx)
                            postDetailIntent.putExtra("post_media_path", "")
                            postDetailIntent.putExtra("video_seek_time", 0)
                            startActivity(postDetailIntent)
                        }
                    }
                    else -> {
                        if (fromNotificationUrl.isNotBlank()) {
                            startActivity(Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(fromNotificationUrl)
                            ))
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stopping updates drops the reference LocationCallbackImpl holds to this activity.
        EventManager.unregister(this)
        locationClient.removeLocationUpdates(locationCallback)
    }

    /**
     * The first back press shows a toast and arms this flag for 2000 ms; a second press inside
     * that window exits.
     */
    private var backToExitPressed = false
    override fun onBackPressed() {
        // While the map panel is open, back closes it through showMapAnimation instead of counting
        // toward exit.
        if (clMapContainer.visibility == View.VISIBLE) {
            showMapAnimation()
        } else {
            if (backToExitPressed) {
                super.onBackPressed()
            } else {
                backToExitPressed = true
                Utils.toastMsg(context, R.string.feed_toast_back_to_exit)
                Handler().postDelayed({ backToExitPressed = false }, 2000)
            }
        }
    }

    private fun feedScrollToTop() {
        // The scroll is posted 100 ms later, while the header expands right away.
        Handler().postDelayed({
            feedLayoutManager.smoothScrollToPosition(rvFeedList, null, 0)
        }, 100)
        // Hides the badge only when it currently shows the back-to-top text, so a new-post prompt
        // stays up.
        if (tvNewPost.text.toString() == getString(R.string.feed_to_top)) { toggleBadge(false, BADGE_TYPE_TOP) }
        ablMain.setExpanded(true)
    }

    internal fun feedRefresh() {
        // Called without moreLoad, so lastIdx resets and the first page is requested again.
        getFeedList()
        ablMain.setExpanded(true)
    }

    private fun feedDelete(position: Int) {
        feedAdapter?.removePost(position)
    }

    private fun setViewMyLocationMap() {
        // Measured here so showMapAnimation can use measuredHeight; the map frame is made square,
        // as tall as the screen is wide.
        clMapContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        rmlContainer.layoutParams.height = Utils.getDeviceSize(context, Utils.SizeOption.WIDTH)
        vMaskLocation.setOnClickListener {
            showMapAnimation()
        }
    }

    internal fun showMapAnimation() {
        // Visibility picks the direction. When hidden, the panel slides up. When the container is
        // shorter than the map, it moves by -(half its height + map height + half of
        // padding_mini); for 800, 1080 and 16 that is -(400 + 1080 + 8) = -1488. Otherwise it
        // moves by its full height.
        if (clMapContainer.visibility == View.GONE) {
            clMapContainer.animate()
                .translationYBy(Utils.getDeviceSize(context, Utils.SizeOption.HEIGHT).toFloat())
                .translationY(
                    ((if (clMapContainer.measuredHeight < rmlContainer.layoutParams.height) {
                        ((clMapContainer.measuredHeight / 2) + rmlContainer.layoutParams.height
                            + Utils.getDimenSize(context, R.dimen.padding_mini) / 2)
                    } else {
                        clMapContainer.measuredHeight
                    }) * -1).toFloat())
                .setDuration(500).setStartDelay(0)
                .setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.decelerate_interpolator))
                .withStartAction {
                    clMapContainer.visibility = View.VISIBLE
                    vMaskLocation.visibility = View.VISIBLE
                    vMaskLocation.animate().alpha(1.0f).setDuration(700).setStartDelay(0).start()
                }
                .start()
        } else {
            // Closing slides the panel down by its measured height over 500 ms while the mask
            // fades over 700 ms; both views are set to GONE only when the slide ends.
            clMapContainer.animate()
                .translationY(clMapContainer.measuredHeight.toFloat()).setDuration(500).setStartDelay(0)
                .setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.accelerate_interpolator))
                .withStartAction {
                    vMaskLocation.animate().alpha(0.0f).setDuration(700).setStartDelay(0).start()
                }
                .withEndAction { clMapContainer.visibility = View.GONE; vMaskLocation.visibility = View.GONE }
                .start()
        }
    }

    /**
     * One view serves both badge types, so each call rebinds its text, icon, rotation and click
     * actions before animating. Showing moves translationY to 0. Hiding moves it to measuredHeight
     * plus padding_large below, for example 120 + 48 = 168 px. The view becomes visible when a
     * show animation starts and GONE when a hide animation ends.
     */
    private fun toggleBadge(isShowing: Boolean, type: String = BADGE_TYPE_NEW_POST) {
        if (type == BADGE_TYPE_NEW_POST) {
            // New Post 노출
            tvNewPost.text = getString(R.string.feed_notification_new_post)
            ibNewPostCancel.setImageResource(R.drawable.btn_new_post_close)
            ibNewPostCancel.rotation = 0f
            ibNewPostCancel.setOnClickListener {
                toggleBadge(false)
            }
            llNewPost.setOnClickListener {
                feedRefresh()
                toggleBadge(false)
            }
        } else {
            // Top 노출
            tvNewPost.text = getString(R.string.feed_to_top)
            ibNewPostCancel.setImageResource(R.drawable.btn_drop_up)
            ibNewPostCancel.rotation = 180f
            ibNewPostCancel.setOnClickListener {
                feedScrollToTop()
                toggleBadge(false, BADGE_TYPE_TOP)
            }
            llNewPost.setOnClickListener {
                feedScrollToTop()
                toggleBadge(false, BADGE_TYPE_TOP)
            }
        }

        var transitionY = 0f
        if (!isShowing) {
            transitionY = (llNewPost.measuredHeight + Utils.getDimenSize(context, R.dimen.padding_large)).toFloat()
        }

        val animator = llNewPost.animate().translationY(transitionY).setDuration(300)
            .setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.accelerate_interpolator))
        if(isShowing) { animator.withStartAction { llNewPost.visibility = View.VISIBLE } }
        else { animator.withEndAction { llNewPost.visibility = View.GONE } }

        animator.start()
    }

    private fun togglePostUploading(isShowing: Boolean) {

        // Starts from the current height rather than from 0 or the full height, so a toggle during
        // a running animation continues from where the strip is.
        val animator = ValueAnimator.ofFloat(
            llPostUploading.layoutParams.height.toFloat(),
            if(isShowing) { uploadingProgressHeight.toFloat() } else { 0f }
        )
        animator.interpolator = AnimationUtils.loadInterpolator(context, android.R.anim.accelerate_interpolator)
        animator.duration = 300
        animator.addUpdateListener {
            // Each frame writes the height into the layout params, and requestLayout is needed for
            // the change to take effect.
            llPostUploading.layoutParams.height = (it.animatedValue as Float).toInt()
            llPostUploading.requestLayout()
        }

        if(isShowing) { animator.addListener(PostUploadingAnimationListener(this, isShowing)) }
        else {
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) { }

                override fun onAnimationEnd(animation: Animator) {
                    try {
                        // If listFiles returns null because the path is not a directory,
                        // isNotEmpty throws and the catch skips the cleanup, but the strip is
                        // still hidden.
                        val listFile = File(App.uploadFilePath).listFiles()
                        if (listFile.isNotEmpty()) {
                            for(file in listFile) { file.delete() }
                        }
                    } catch(e: Exception) { }

                    llPostUploading.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) { }

                override fun onAnimationStart(animation: Animator) { }
            })
        }

        animator.start()
    }

    internal fun setMyLocationToAddress(street: Boolean = true) {
        // Builds a new Retrofit client on every call. It sends "lat,lng", the API key string
        // resource, language "ko", and "street_address" or an empty type; the reply goes to
        // MyLocationAddressCallback.
        Retrofit.Builder()
            .baseUrl(RetrofitApi.GOOGLE_API_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
            .client(OkHttpClient.Builder().addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)).build())
            .build().create(RetrofitApi.GetCurrentAddress::class.java)
            .addParams("${latitude},${longitude}", getString(R.string.common_google_api_key), "ko", if(street) "street_address" else "")
            .enqueue(MyLocationAddressCallback(this))
    }

    /**
     * body runs only on a successful check. Error code "-8" leads to anotherDeviceLogin, other
     * codes are only logged, and network failures go to CheckUserStateFailure.
     */
    internal fun checkUserState(body: () -> Unit) {
        val builder = RetrofitBuilder()
        builder.setCall(
            builder.create(RetrofitApi.CheckUser::class.java)
                .addParams(Utils.getDeviceUUID(context), App.app.loadData("PREF_USER_IDX"))
        )
        builder.onSuccess { body() }
        builder.onError { code: String, msg: String ->
            Log.d("MainActivity", "onError code: $code, msg: $msg")
            when(code) {
                "-8" -> { anotherDeviceLogin() }
            }
        }
        builder.onFailure(CheckUserStateFailure)
        builder.execute()
    }

    private fun userLogin() {
        // A stored user is restored into App.user and logged in again only if its user_idx is not
        // "-1". With nothing stored, App.user becomes a default user whose index is "-1", and no
        // request is made.
        if(!App.app.loadData("PREF_USER_INFO").isBlank()) {
            App.user = Gson().fromJson(App.app.loadData("PREF_USER_INFO"), User::class.java)
            if(App.user.user_idx != "-1") {
                val builder = RetrofitBuilder()
                builder.setCall(
                    builder.create(RetrofitApi.Login::class.java)
                        .addParams(Utils.getDeviceUUID(context), App.user.phone_number, "AOS", App.user.gender, App.user.birthday,
                            App.app.loadData("PREF_FCM_TOKEN"), "Y")
                )
                builder.onSuccess(UserLoginSuccessHandler(builder, this))
                builder.onError { code: String, msg: String ->
                    Log.d("MainActivity", "onError code: $code, msg: $msg")
                    when(code) {
                        "-8" -> { anotherDeviceLogin() }
                    }
                }
                builder.onFailure(LoginFailureAction)
                builder.executeWithProgress(context)
            }
        } else {
            App.user = User("-1", "", "N", "Y", "N", "N",
                "0", "", "", "")
        }
    }

    internal fun getFeedList(moreLoad: Boolean = false) {

        // A fresh load resets the cursor; a load-more keeps the current lastIdx so the next page
        // follows the last one.
        if (!moreLoad) { lastIdx = "-1" }

        val builder = RetrofitBuilder()
        builder.setCall(
            builder.create(RetrofitApi.GetFeed::class.java)
                .addParams(Utils.getDeviceUUID(context), App.user.user_idx, latitude.toString(), longitude.toString(),
                    lastIdx, if (App.app.loadData("PREF_LOCATION_RADIUS") == "Y") { "500000" } else { "2000" })
        )
        // The moreLoad flag is passed on so the handler knows whether to replace the list or
        // append to it.
        builder.onSuccess(FeedListResponseHandler(builder, this, moreLoad))
        builder.onError { code: String, msg: String ->
            Log.d("MainActivity", "onError code: $code, msg: $msg")
            when(code) {
                "-8" -> { anotherDeviceLogin() }
            }
        }
        builder.onFailure(GetFeedListFailure)
        builder.execute()
    }

    internal fun setCurrentLocationMap(lat: Double, lng: Double) {
        // The map work runs when the map is ready, but reDraw below runs immediately. Enabling
        // my-location needs a granted location permission, or the map throws SecurityException.
        fragmentMap?.getMapAsync { googleMap: GoogleMap ->
            mapCircle?.remove()
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 13.1f))
            val circleOption = CircleOptions()
            circleOption.center(LatLng(lat, lng))
            // CircleOptions radius is in meters, so this draws a 2000 m circle around the point.
            circleOption.radius(2000.0)
            circleOption.strokeWidth(0f)
            circleOption.fillColor(App.app.getColor(context, R.color.color_map_circle_mask))
            mapCircle = googleMap.addCircle(circleOption)
            googleMap.uiSettings.setAllGesturesEnabled(false)
            googleMap.uiSettings.isScrollGesturesEnabled = false
            googleMap.uiSettings.isZoomControlsEnabled = false
            googleMap.uiSettings.isMyLocationButtonEnabled = false
            googleMap.isMyLocationEnabled = true
        }
        rmlContainer.reDraw(Point(clMapContainer.width / 2, clMapContainer.height / 2), 380f)
    }

    @Subscribe
    fun onFeedLoadCompleteEvent(event: FeedLoadCompleteEvent) {
        // The list and the no-result label get opposite flags from noResultChk, and the refresh
        // spinner stops in either case.
        tvNoFeedResult.visibility = Utils.getVisibilityFromBoolean(!event.noResultChk, true)
        rvFeedList.visibility = Utils.getVisibilityFromBoolean(event.noResultChk, true)
        swipeFeed.isRefreshing = false
    }

    @Subscribe
    fun onNotificationNewPostEvent(event: NotificationNewPostEvent) {
        // Event methods without a thread mode run on the posting thread, so view changes are moved
        // to the UI thread.
        runOnUiThread {
            tvNewPost.text = getString(R.string.feed_notification_new_post)
            toggleBadge(true)
            ivNotificationBadge.visibility = View.VISIBLE
        }
    }

    @Subscribe
    fun onNotificationEvent(event: NotificationEvent) {
        runOnUiThread {
            ivNotificationBadge.visibility = View.VISIBLE
        }
    }

    @Subscribe
    fun onAnotherDeviceLoginEvent(event: AnotherDeviceLoginEvent) {
        anotherDeviceLogin()
    }

    @Subscribe
    fun onFeedRefreshEvent(event: FeedRefreshEvent) {
        runOnUiThread { feedRefresh() }
    }

    @Subscribe
    fun onFeedDeleteEvent(event: FeedDeleteEvent) {
        runOnUiThread { feedDelete(event.position) }
    }

    @Subscribe
    fun onUpdateLocationEvent(event: UpdateLocationEvent) {
        latitude = App.app.loadData("PREF_LATITUDE").toDouble()
        longitude = App.app.loadData("PREF_LONGITUDE").toDouble()
        setCurrentLocationMap(latitude, longitude)
        setMyLocationToAddress()
        when(event.action) {
            "com.cyriro.graffiti.action.ACTION_FEED_REFRESH" -> { feedRefresh() }
            else -> {
                // A move of more than 1000 shows the new-location badge instead of reloading the
                // feed; its text goes after toggleBadge, which sets the new-post text.
                if (event.distance > 1000f) {
                    toggleBadge(true)
                    tvNewPost.text = getString(R.string.feed_notification_new_location)
                }
            }
        }
    }

    @Subscribe
    fun onPostUploadStartEvent(event: PostUploadStartEvent) {
        runOnUiThread {
            // The write button stays disabled until uploadCompleted turns it back on.
            fabWrite.isEnabled = false
            togglePostUploading(true)
            feedScrollToTop()
            postUploadStartTime = System.currentTimeMillis()
        }
    }

    @Subscribe
    fun onPostUploadCompletedEvent(event: PostUploadCompletedEvent) {

        // 텍스트 게시글은 업로드 시작 후 최소 2초가 지난 뒤 완료 처리
        val hideTime = if (event.postType == "TEXT"
            && System.currentTimeMillis() - postUploadStartTime < 2000) {
            // Pads text posts to at least 2000 ms after start: a completion 600 ms after start
            // waits another 1400 ms, while other post types proceed at once.
            2000 - (System.currentTimeMillis() - postUploadStartTime)
        } else { 0L }

        Handler().postDelayed({ uploadCompleted(event.postData) }, hideTime)
    }

    private fun uploadCompleted(postData: Post) {
        // The new post goes into the list first; 350 ms later, just after the 300 ms collapse of
        // the strip, the feed scrolls to the top and the button is enabled again.
        feedAdapter?.addPost(postData)
        togglePostUploading(false)
        Handler().postDelayed({
            feedScrollToTop()
            fabWrite.isEnabled = true
        }, 350)
    }

    @Subscribe
    fun onCommentUpdateEvent(event: CommentUpdateEvent) {
        // -1 marks an event with no feed position and is ignored; the list adapter must be a
        // FeedListAdapter or the cast throws.
        if(event.position != -1) {
            (rvFeedList.adapter as FeedListAdapter).updateCommentCount(event.position, event.value)
        }
    }

    @Subscribe
    fun onVideoSeekToEvent(event: VideoSeekToEvent) {
        // The seek time is applied only when the event's post is the first visible one, the same
        // post the scroll listener starts playing.
        if(event.position != -1 && event.position == feedLayoutManager.findFirstVisibleItemPosition()) {
            val holder = rvFeedList.findViewHolderForAdapterPosition(event.position)
            (rvFeedList.adapter as FeedListAdapter).updateVideoTime(holder as FeedListAdapter.ViewHolder, event.time)
        }
    }

    /**
     * Supplies the value for the lazy locationRequest field, so it is built only when updates are
     * first requested.
     */
    private fun createLocationRequest() = LocationRequestProvider()

}
