/*
 * Runs the screen where a new post is composed before upload, in one of three modes picked by the
 * postType argument: text on a gradient background, a photo, or a video. onCreateView reads
 * postType and mediaPath. onViewCreated binds the views, sizes the card, sets up the mode's
 * widgets and listeners, and starts the filter-list and address lookups. For video, the player is
 * built in onResume and torn down in onPause. The text, pen, location-tag and filter buttons
 * switch tools, each first closing the open tool with editCompleted. Filter and tag choices arrive
 * through EventBus subscribers, and uploadPost packs the shared fields into one multipart request.
 */
package com.cyriro.graffiti.view.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.cyriro.graffiti.event.GetCardSizeEvent
import com.cyriro.graffiti.event.LocationTagSelectEvent
import com.cyriro.graffiti.event.MediaEditStateEvent
import com.cyriro.graffiti.event.MediaFilterSelectEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.model.GoogleApiResponse
import com.cyriro.graffiti.model.ImageFilter
import com.cyriro.graffiti.model.PostBackground
import com.cyriro.graffiti.model.VideoFilter
import com.cyriro.graffiti.module.RetrofitApi
import com.cyriro.graffiti.module.RetrofitBuilder
import com.cyriro.graffiti.utils.SnapShotUtils
import com.cyriro.graffiti.utils.Utils
import com.cyriro.graffiti.view.Canvas
import com.cyriro.graffiti.view.adapter.MediaFilterAdapter
import com.cyriro.graffiti.view.widget.CustomEditText
import com.cyriro.graffiti.view.widget.FilterVideoView
import com.cyriro.graffiti.view.widget.LocationTagDialog
import com.cyriro.module.image.GlideApp
import com.daasuu.gpuv.composer.FillMode
import com.daasuu.gpuv.composer.GPUMp4Composer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBarWrapper
import com.otaliastudios.zoom.ZoomEngine
import com.otaliastudios.zoom.ZoomImageView

import java.io.File
import java.util.ArrayList

import jp.co.cyberagent.android.gpuimage.GPUImage

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler
import nl.bravobit.ffmpeg.FFmpeg

import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MediaEditFragment : BaseFragment() {

    lateinit var clWriteContainer: ConstraintLayout // 전체 컨테이너
    lateinit var clPenWidthContainer: ConstraintLayout // 펜 굵기
    lateinit var clColorContainer: ConstraintLayout // 색 컨테이너
    lateinit var clFilter: ConstraintLayout // 필터 컨테이너
    lateinit var clFilterSelected: ConstraintLayout // 필터 선택 안함
    lateinit var llVideo: LinearLayout // 비디오 컨테이너
    lateinit var btnText: ImageButton // 글씨
    lateinit var btnLocationTag: ImageButton // 위치태그
    lateinit var btnDraw: ImageButton // 펜
    lateinit var btnFilter: ImageButton // 필터
    lateinit var ivFilterNone: ImageView // 필터 선택 안함
    lateinit var ivSbBg: ImageView // 펜 굵기 사이드바 색
    lateinit var ivColorSelected: ImageView // 현재 선택된 색
    lateinit var ivPhotoOverlay: ZoomImageView // 사진 오버레이(글씨, 펜)
    lateinit var ivPhoto: ZoomImageView // 사진
    lateinit var cvContents: CardView // 내용
    lateinit var cvDraw: Canvas // 펜
    lateinit var etContents: CustomEditText // 글씨
    lateinit var tvCancel: TextView // 취소
    lateinit var tvUpload: TextView // 업로드
    lateinit var tvNickname: TextView // 닉네임
    lateinit var tvLocation: TextView // 위치

    lateinit var vPenWidthArea: View // 펜 영역 터치용 뷰
    lateinit var groupIcon: Group // 아이콘 모음
    lateinit var rvFilter: RecyclerView // 필터 리사이클러뷰
    /**
     * Holds the vertical pen-width slider; togglePenWidthControl slides it together with ivSbBg.
     */
    lateinit var sbWrapper: VerticalSeekBarWrapper

    lateinit var sbPenWidth: VerticalSeekBar // 펜 굵기 지정 사이드바
    lateinit var vBackgroundArea: View // 텍스트 배경색 적용 영역

    /**
     * Exists only between onResume and onPause of a video post: initVideoView creates it and
     * releaseVideoView releases it and sets it back to null.
     */
    var videoPlayer: SimpleExoPlayer? = null
    /**
     * Rebuilt on every resume, like videoPlayer, and removed from llVideo on every pause.
     */
    var vvPostReverseVideo: FilterVideoView? = null

    // 변수 모음
    var postType: String = ""

    /**
     * Starts as the path from the arguments. resizeVideo's success callback replaces it with the
     * resized file, and videoFilterEncoding replaces it with the filtered file just before
     * uploading, so uploadPost sends whichever assignment came last.
     */
    var mediaPath: String = ""
    /**
     * Attached as thumbnail_file by uploadPost for every post type.
     */
    var mediaThumbnail: File = File("")
    /**
     * Sent as video_preview_file only when non-null; otherwise that part is passed as null.
     */
    var videoThumbnailFile: File? = null
    /**
     * Set to the first palette gradient when setTextBgColorPalette first shows the background
     * area. It is sent as JSON by uploadPost and left out when null.
     */
    var bgColor: PostBackground? = null
    /**
     * Sent as the post text by uploadPost.
     */
    var postContents: String = ""
    /**
     * Set only from a location event with a non-blank title; the upload leaves it out while it is
     * null.
     */
    var locationTag: String? = null

    /**
     * The last filter picked for a video. initVideoView applies it to each rebuilt player view,
     * and videoFilterEncoding renders it into the output file.
     */
    var curVideoFilter: VideoFilter? = null
    /**
     * Holds the EXIF-upright copy of the photo that filters are applied to; it is only created for
     * photo posts.
     */
    var resultImage: GPUImage? = null

    /**
     * Set once in onViewCreated from the device width and used to size the recorded and scaled
     * video views.
     */
    var cardWidth = 0
    var cardHeight = 0
    /**
     * True after a filter event and false after the no-filter choice; initVideoView checks it to
     * decide whether to reapply curVideoFilter.
     */
    var filterSelected = false
    var doubleTouch = false
    @Volatile var thumbnailsFlag = false
    /**
     * Starts true. Video mode sets it false in onViewCreated, and only resizeVideo's success
     * callback sets it true again.
     */
    @Volatile var uploadFlag = true
    var isKeyboardShowing = false
    /**
     * Written by the address lookup callback and read by uploadPost; it keeps its initial value
     * until a lookup returns at least one result.
     */
    @Volatile var address: String = ""
    /**
     * Copied from ivPhoto's zoom engine on each overlay touch, and reset to 1 when the no-filter
     * option is chosen.
     */
    var imageZoomLev = 1.0f

    // 버튼 상태
    private var EDIT_MODE_IMAGE = 0
    /**
     * Values for editMode, which tells editCompleted which tool to tear down.
     */
    private val EDIT_MODE_TEXT = 1
    private val EDIT_MODE_DRAW = 2

    private val mediaPlayer = MediaPlayer()
    /**
     * Starts in image mode, for which editCompleted's mode switch has no branch. startInputText
     * and startDraw change it, and it keeps the last tool's value until another tool starts.
     */
    private var editMode = EDIT_MODE_IMAGE

    /**
     * If the arguments lack either key, the field keeps its initializer, and the postType switches
     * in onViewCreated fall to their else branches.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let {
            it.getString("postType")?.let { type -> postType = type }
            it.getString("mediaPath")?.let { path -> mediaPath = path }
        }
        return inflater.inflate(R.layout.fragment_media_edit, container, false)
    }

    /**
     * All views are bound first because every later step touches them. postType, read in
     * onCreateView, drives btnStateInit, the constraint change and the per-mode setup.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        clWriteContainer = requireView().findViewById(R.id.cl_write_container)
        clPenWidthContainer = requireView().findViewById(R.id.cl_pen_width_container)
        clColorContainer = requireView().findViewById(R.id.cl_color_container)
        clFilter = requireView().findViewById(R.id.cl_filter)
        clFilterSelected = requireView().findViewById(R.id.cl_filter_selected)
        llVideo = requireView().findViewById(R.id.ll_video)
        btnText = requireView().findViewById(R.id.btn_text)
        btnLocationTag = requireView().findViewById(R.id.btn_location_tag)
        btnDraw = requireView().findViewById(R.id.btn_draw)
        btnFilter = requireView().findViewById(R.id.btn_filter)
        ivColorSelected = requireView().findViewById(R.id.iv_color_selected)
        ivFilterNone = requireView().findViewById(R.id.iv_filter_none)
        ivSbBg = requireView().findViewById(R.id.iv_sb_bg)
        ivPhotoOverlay = requireView().findViewById(R.id.iv_photo_overlay)
        ivPhoto = requireView().findViewById(R.id.iv_photo)
        cvContents = requireView().findViewById(R.id.cv_contents)
        cvDraw = requireView().findViewById(R.id.cv_draw)
        etContents = requireView().findViewById(R.id.et_contents)
        tvCancel = requireView().findViewById(R.id.tv_cancel)
        tvUpload = requireView().findViewById(R.id.tv_upload)
        tvNickname = requireView().findViewById(R.id.tv_nickname)
        tvLocation = requireView().findViewById(R.id.tv_location)
        vPenWidthArea = requireView().findViewById(R.id.v_pen_width_area)
        groupIcon = requireView().findViewById(R.id.group_icon)
        rvFilter = requireView().findViewById(R.id.rv_filter)
        sbWrapper = requireView().findViewById(R.id.sb_wrapper)
        sbPenWidth = requireView().findViewById(R.id.sb_pen_width)
        vBackgroundArea = requireView().findViewById(R.id.v_background_area)


        // Registering here, before any tool opens, means the location and filter handlers below
        // receive events for the whole life of the view.
        EventManager.register(this)

        cardWidth = Utils.getDeviceSize(fragmentContext, Utils.SizeOption.WIDTH)
        // The card is full-width with a 26:35 shape, and the division is done first. For example,
        // width 1080 gives 1080 / 26 = 41, times 35 = 1435 px, a little under the exact 1453.
        cardHeight = (Utils.getDeviceSize(fragmentContext, Utils.SizeOption.WIDTH) / 26) * 35
        cvContents.layoutParams.height = cardHeight
        tvNickname.text = App.user.nickname
        // Reports the card's bottom edge, its current y plus the new height, to other subscribers.
        EventManager.post(GetCardSizeEvent(cvContents.y.toInt() + cvContents.layoutParams.height))
        btnStateInit() // 버튼 초기화
        val constraintSet = ConstraintSet()
        // For text posts the colour palette is pinned to the bottom of the whole container; for
        // every other type it sits at the bottom of the card, over the media.
        constraintSet.clone(clWriteContainer)
        when (postType) {
            "TEXT" -> { // 텍스트 일 때
                constraintSet.connect(clColorContainer.id, ConstraintSet.BOTTOM, clWriteContainer.id, ConstraintSet.BOTTOM)
            }

            else -> {
                constraintSet.connect(clColorContainer.id, ConstraintSet.BOTTOM, cvContents.id, ConstraintSet.BOTTOM)
            }
        }
        constraintSet.applyTo(clWriteContainer)
        when (postType) {
            "TEXT" -> { // 텍스트 일 때
                ivPhotoOverlay.visibility = View.GONE
                ivPhoto.visibility = View.GONE
                groupIcon.visibility = View.GONE
                // On a text post, a press on the field reopens text editing: the keyboard flag is
                // set, the palette is rebuilt and shown, and the icons are hidden. Returning false
                // still lets the EditText handle the touch itself.
                etContents.setOnTouchListener { v, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        onKeyboardShowing(true)
                        etContents.isCursorVisible = true
                        clColorContainer.visibility = View.VISIBLE
                        ivColorSelected.visibility = View.VISIBLE
                        groupIcon.visibility = View.GONE
                        setTextBgColorPalette()
                        EventManager.post(MediaEditStateEvent(true))
                    }
                    false
                }
                // Text posts open directly in text mode. setTextBgColorPalette also gives the
                // background its first gradient while the area is still invisible.
                startInputText()
                setTextBgColorPalette()
            }
            "PHOTO" -> {
                ivPhotoOverlay.visibility = View.VISIBLE
                ivPhoto.visibility = View.VISIBLE

                // The overlay's own zoom engine drives the view. Each update copies its matrix
                // onto ivPhoto, so the photo underneath pans and zooms with the overlay.
                ivPhotoOverlay.engine.addListener(object : ZoomEngine.Listener {
                    override fun onIdle(engine: ZoomEngine) {
                        // The photo only follows updates; nothing to do once the gesture settles.
                    }

                    override fun onUpdate(engine: ZoomEngine, matrix: Matrix) {
                        ivPhoto.imageMatrix = matrix
                    }
                })

                // Overlay touches are also handed to ivPhoto's engine, after its zoom level before
                // this event is saved. That engine's answer decides whether the overlay consumes
                // the event.
                ivPhotoOverlay.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        imageZoomLev = ivPhoto.engine.zoom
                        return ivPhoto.engine.onInterceptTouchEvent(event)
                    }
                })

                // Glide shows the unfiltered original file; filters work on the GPUImage copy
                // built below.
                GlideApp.with(fragmentContext)
                        .load(File(mediaPath))
                        .fitCenter()
                        .into(ivPhoto)

                // Decodes the whole image and rotates it by its EXIF orientation, so GPUImage gets
                // an upright bitmap. For example, ORIENTATION_ROTATE_90 gives a 90-degree matrix
                // and a bitmap with width and height swapped. Every other tag value, including the
                // mirrored ones, maps to 0 degrees.
                val exif = ExifInterface(mediaPath)
                val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                val bitmap = BitmapFactory.decodeFile(mediaPath)
                val width = bitmap.width
                val height = bitmap.height

                val rotateDegree = when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                    else -> 0f
                }

                val matrix = Matrix()
                matrix.setRotate(rotateDegree)
                val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
                resultImage = GPUImage(fragmentContext)
                resultImage?.setScaleType(GPUImage.ScaleType.CENTER_INSIDE)
                resultImage?.setImage(rotatedBitmap)
                // The filter list is fetched only for photo and video posts.
                getMediaFilter()
            }
            "VIDEO" -> {
                // The video view itself is added in onResume. Here the container is shown and kept
                // from taking focus, and uploadFlag is cleared.
                ivPhotoOverlay.visibility = View.GONE
                ivPhoto.visibility = View.VISIBLE
                llVideo.visibility = View.VISIBLE
                llVideo.isFocusable = false
                llVideo.isFocusableInTouchMode = false
                uploadFlag = false
                getMediaFilter()
            }
            else -> {
            }
        }

        // The pen-width panel is 40% of the card height; for example, a 1435 px card gives 574 px.
        clPenWidthContainer.layoutParams.height = (cvContents.layoutParams.height * 0.4f).toInt()

        // Press shows the slider and release hides it. Each event is remapped onto the rotated
        // slider, with screen y becoming its x and screen x its y, then forwarded to sbPenWidth.
        // Returning true keeps the rest of the gesture coming to this area.
        vPenWidthArea.setOnTouchListener { _, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    togglePenWidthControl("show")
                }
                MotionEvent.ACTION_UP -> {
                    togglePenWidthControl("hide")
                }
            }

            val containerHeight = clPenWidthContainer.layoutParams.height
            // newX is measured upward from an anchor at the panel top plus 1.5 times its height
            // plus 30dp, so moving the finger up raises the value.
            val newX = clPenWidthContainer.y + containerHeight + (containerHeight / 2) +
                    Utils.dpToPx(fragmentContext, 30f) - event.rawY
            val newY = event.rawX
            event?.setLocation(newX, newY)
            sbPenWidth.onTouchEvent(event)
            true
        }

        // Touches on the wrapper go to the panel container, and its result is returned as this
        // listener's result.
        sbWrapper.setOnTouchListener { _, event ->
            clPenWidthContainer.onTouchEvent(event)
        }

        // The slider range is 0 to 20dp in pixels and starts at half. The stroke is progress plus
        // 3, so progress 0 still draws 3 px. At density 3, max is 60, the start is 30 and drawSize
        // is 33.
        sbPenWidth.max = Utils.dpToPx(fragmentContext, 20f)
        sbPenWidth.progress = Utils.dpToPx(fragmentContext, 20f) / 2
        cvDraw.drawSize = (sbPenWidth.progress + 3).toFloat()

        sbPenWidth.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // The width is applied only when the finger lifts, not on every progress step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                cvDraw.drawSize = (seekBar!!.progress + 3).toFloat()
                cvDraw.refreshPen()
            }
        })

        // The no-filter choice shows the placeholder and clears the adapter's selection and
        // filterSelected. For a photo it reloads the original file and resets the zoom to 1; for a
        // video it clears the GL filter.
        ivFilterNone.setOnClickListener { // 필터 선택 x
            clFilterSelected.visibility = View.VISIBLE
            (rvFilter.adapter as MediaFilterAdapter).resetFilterSelected()
            rvFilter.adapter?.notifyDataSetChanged()
            filterSelected = false
            when (postType) {
                "PHOTO" -> {
                    GlideApp.with(fragmentContext)
                            .load(File(mediaPath))
                            .fitCenter()
                            .into(ivPhoto)

                    imageZoomLev = 1.0f
                    ivPhoto.zoomTo(imageZoomLev, false)

                }
                "VIDEO" -> {
                    vvPostReverseVideo?.setGlFilter(null)
                }
                else -> {
                }
            }
        }

        // Every tool button first closes the open tool with editCompleted, which also restores
        // each button's enabled state, then opens its own tool and marks itself selected.
        btnText.setOnClickListener { // 글씨 버튼
            editCompleted()
            groupIcon.visibility = View.GONE
            startInputText()
            btnStateSelected(it)
        }

        btnDraw.setOnClickListener { // 펜 버튼
            editCompleted()
            groupIcon.visibility = View.GONE
            startDraw()
            btnStateSelected(it)
        }

        btnLocationTag.setOnClickListener { // 위치태그 버튼
            editCompleted()
            // The dialog is given the stored latitude, longitude and post type.
            LocationTagDialog(fragmentContext, App.app.loadData("PREF_LATITUDE"), App.app.loadData("PREF_LONGITUDE"), postType).show()
            btnStateSelected(it)
            EventManager.post(MediaEditStateEvent(true))
        }

        // Opening the filter panel only shows it; filters are applied in onMediaFilterSelectEvent.
        btnFilter.setOnClickListener { // 필터 버튼
            editCompleted()
            btnStateSelected(it)
            clFilter.visibility = View.VISIBLE
        }

        tvCancel.setOnClickListener { // 취소 버튼
            activity?.onBackPressed()
        }

        // The click handler receives this fragment.
        tvUpload.setOnClickListener(PostClickListener(this)) // 업로드 버튼

        // Limits the text to 7 lines. The text before each change is saved, and a change that
        // reaches 8 or more lines is undone by restoring the saved text with the cursor at the
        // end. The restoring setText runs this watcher again.
        etContents.addTextChangedListener(object : TextWatcher {
            private var inputString = ""
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { // 글자 변경이 일어나기 전
                inputString = s.toString() // 글자 수가 초과했을때 변경되기 이전인 7줄로 변경한다.
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any edit hides the tool icons; on text posts it also keeps the background
                // palette visible.
                groupIcon.visibility = View.GONE
                if (postType == "TEXT") {
                    clColorContainer.visibility = View.VISIBLE
                    ivColorSelected.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable?) { // 글자 변경이 일어난 후
                if (etContents.lineCount >= 8) {
                    etContents.setText(inputString, TextView.BufferType.EDITABLE) // 글자수 초과했을때 글씨 변경
                    etContents.setSelection(etContents.length())
                }
            }
        })

        // Consumes the back key only while the keyboard flag is set, passing it to the activity's
        // back handling; every other key goes on to the field.
        etContents.setOnKeyListener { _, i, _ ->
            if (isKeyboardShowing && i == KeyEvent.KEYCODE_BACK) {
                activity?.onBackPressed()
            }
            return@setOnKeyListener isKeyboardShowing && i == KeyEvent.KEYCODE_BACK
        }
        // Any editor action, such as IME done, clears the keyboard flag and hides the cursor.
        // Returning false leaves the default handling of the action in place.
        etContents.setOnEditorActionListener { v, actionId, event ->
            onKeyboardShowing(false)
            etContents.isCursorVisible = false
            return@setOnEditorActionListener false
        }

        // Starts the address lookup with the street-address filter on.
        getLocationAddress()
    }

    override fun onResume() {
        super.onResume()

        // The video player is rebuilt on every resume; filterSelected and curVideoFilter carry a
        // chosen filter over.
        when (postType) {
            "VIDEO" -> {
                initVideoView()
            }
        }
    }

    override fun onPause() {
        super.onPause()

        when (postType) {
            "VIDEO" -> {
                // Releases the player and removes its view on every pause.
                releaseVideoView()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventManager.unregister(this)
        // Releases the MediaPlayer when the fragment is destroyed.
        mediaPlayer.release()
    }

    /**
     * Returns true when the press was used to close the keyboard and finish text editing;
     * otherwise it stops mediaPlayer and returns false, leaving the press to the caller.
     */
    override fun onBackPressed(): Boolean { // 키패드 열려있을 경우 backpress 차단
        var backProcess = false
        if (isKeyboardShowing) {
            onKeyboardShowing(false)
            etContents.isCursorVisible = false
            editCompleted()
            backProcess = true
        } else {
            mediaPlayer.stop()
        }

        return backProcess
    }

    fun isContentsNotEmpty(): Boolean {
        // Text made only of whitespace counts as empty.
        return !etContents.text.isNullOrBlank()
    }

    /**
     * Builds one multipart call. It holds the media file (as image or video for photo and video
     * posts), an optional video preview, the device UUID, user, stored coordinates, address, an
     * optional background, the contents, an optional tag and the thumbnail. Absent parts go in as
     * null. The three callbacks also receive the media parts.
     */
    fun uploadPost() {
        var videoFile: MultipartBody.Part? = null

        when (postType) {
            "PHOTO",
            "VIDEO" -> videoFile = App.app.toMultipartBody(File(mediaPath), "media_file", if (postType == "PHOTO") "image" else "video")
        }

        val thumbnailFile = if (videoThumbnailFile != null) App.app.toMultipartBody(videoThumbnailFile!!, "video_preview_file", "image") else null

        val retrofitBuilder = RetrofitBuilder()
        val api = retrofitBuilder.create(RetrofitApi.SavePost::class.java)
        val uuid = App.app.toRequestBody(Utils.getDeviceUUID(fragmentContext))
        val userIdx = App.app.toRequestBody(App.user.user_idx)
        val latitude = App.app.toRequestBody(App.app.loadData("PREF_LATITUDE"))
        val longitude = App.app.toRequestBody(App.app.loadData("PREF_LONGITUDE"))
        val postAddress = App.app.toRequestBody(address)
        // The background is sent as Gson JSON with every backslash removed.
        val bgColorString = if (bgColor != null) App.app.toRequestBody(Gson().toJson(bgColor).replace("\\", "")) else null
        val contentsString = App.app.toRequestBody(postContents)
        val locationString = if (locationTag != null) App.app.toRequestBody(locationTag!!) else null
        val thumbnail = App.app.toMultipartBody(mediaThumbnail, "thumbnail_file", "image")
        val call = api.addParams(uuid, userIdx, latitude, longitude, postAddress, bgColorString, contentsString, locationString, thumbnail, videoFile, thumbnailFile)

        retrofitBuilder.setCall(call)
        // The success callback gets the builder, this fragment and both media parts.
        retrofitBuilder.onSuccess(UploadPostSuccessCallback(retrofitBuilder, this, videoFile, thumbnailFile))
        retrofitBuilder.onError(UploadPostErrorCallback(this, videoFile, thumbnailFile))
        retrofitBuilder.onFailure(UploadPostFailureCallback(this, videoFile, thumbnailFile))
        retrofitBuilder.execute()
    }

    /**
     * Closes whatever tool editMode names and returns to the icon bar. Buttons get their per-type
     * enabled state again, the overlay returns for photos, and the palette, pen and filter panels
     * are hidden. A text post hides Upload while its text is blank; other types hide the text
     * field instead.
     */
    private fun editCompleted() {
        btnStateInit()
        if (postType == "PHOTO") ivPhotoOverlay.visibility = View.VISIBLE
        groupIcon.visibility = View.VISIBLE
        clPenWidthContainer.visibility = View.GONE
        clColorContainer.visibility = View.INVISIBLE
        ivColorSelected.visibility = View.GONE
        clFilter.visibility = View.GONE

        when (postType) {
            "TEXT" -> {
                tvUpload.visibility = Utils.getVisibilityFromBoolean(!etContents.text.toString().isBlank(), true)
                EventManager.post(MediaEditStateEvent(false))
            }
            else -> {
                tvUpload.visibility = View.VISIBLE
                etContents.visibility = Utils.getVisibilityFromBoolean(!etContents.text.toString().isBlank(), true)
            }
        }

        when (editMode) {
            EDIT_MODE_TEXT -> { // 텍스트 모드 종료
                if (postType != "TEXT") etContents.isEnabled = false // 수정 기능 중단
                // Leaving text mode makes photo and video text read-only and raises the overlay to
                // 6dp, above the 3.5dp it had during editing. IME done and a lost focus then end
                // input.
                ivPhotoOverlay.translationZ = Utils.dpToPx(fragmentContext, 6f).toFloat()
                etContents.onEditorAction(EditorInfo.IME_ACTION_DONE)
                etContents.onWindowFocusChanged(false)
                btnText.isSelected = false
            }
            EDIT_MODE_DRAW -> { // 펜 모드 종료
                // Leaving draw mode restores the text's opacity and lowers the canvas from 8dp to
                // 3dp. SnapShotUtils then gets the photo and canvas, and the width slider slides
                // back into view.
                etContents.alpha = 1f
                cvDraw.translationZ = Utils.dpToPx(fragmentContext, 3f).toFloat()
                SnapShotUtils.snapShotBackground(ivPhoto, cvDraw)
                togglePenWidthControl("show")
                btnDraw.isSelected = false
            }
        }
    }

    /**
     * Builds a new FilterVideoView and ExoPlayer for mediaPath that start playing at once and
     * loop, then adds the view to llVideo and sizes it. Paths containing "_record" fill the card
     * exactly; other videos are scaled to cover the card while keeping their shape.
     */
    private fun initVideoView() {

        vvPostReverseVideo = FilterVideoView(fragmentContext)
        // The data source uses a user agent built from "graffiti" and reads mediaPath as a
        // progressive file source.
        val dataSourceFactory = DefaultDataSourceFactory(fragmentContext, Util.getUserAgent(fragmentContext, "graffiti"), DefaultBandwidthMeter())
        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(mediaPath))
        videoPlayer = SimpleExoPlayer.Builder(fragmentContext).setTrackSelector(DefaultTrackSelector()).build()
        videoPlayer?.prepare(videoSource)
        videoPlayer?.playWhenReady = true
        videoPlayer?.repeatMode = Player.REPEAT_MODE_ALL
        vvPostReverseVideo?.setSimpleExoPlayer(videoPlayer)
        // A filter picked before a pause shows again on the rebuilt view.
        if (filterSelected) vvPostReverseVideo?.setGlFilter(curVideoFilter)

        // The view is added to the container before its size is set below.
        llVideo.addView(vvPostReverseVideo)
        llVideo.visibility = View.VISIBLE

        // onResume only calls this for video posts; the else branch hides the container.
        if (postType == "VIDEO") {
            if (mediaPath.contains("_record")) {
                vvPostReverseVideo?.layoutParams?.width = cardWidth
                vvPostReverseVideo?.layoutParams?.height = cardHeight
            } else {
                val retriever = MediaMetadataRetriever()
                retriever.setDataSource(mediaPath)
                // A video stored turned by 90 or 270 degrees shows with its width and height swapped.
                val rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION).toInt()
                // With rotation 90, a stored 1920x1080 file reads as width 1080 and height 1920.
                val width = retriever.extractMetadata(if (rotation % 180 == 0) MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH else MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
                val height = retriever.extractMetadata(if (rotation % 180 == 0) MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT else MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
                retriever.release()

                // The new params are copied from the view's current ones, then overwritten below.
                val lp = LinearLayout.LayoutParams(vvPostReverseVideo?.layoutParams)
                // A wide video keeps the card height and widens: 1920x1080 with a 1435 px card
                // gives 1435 * 1920 / 1080 = 2551. Otherwise the width stays at the card's:
                // 1080x1920 with a 1080 px card gives a height of 1920. A square video takes the
                // second branch.
                if (width > height) {
                    lp.width = (cardHeight * width) / height
                    lp.height = cardHeight
                } else {
                    lp.height = (cardWidth * height) / width
                    lp.width = cardWidth
                }
                vvPostReverseVideo?.layoutParams = lp
            }
        } else {
            llVideo.visibility = View.GONE
        }
    }

    /**
     * The view is paused, the player released, and then the view detached. Both references become
     * null, so the next initVideoView starts from nothing.
     */
    private fun releaseVideoView() {
        vvPostReverseVideo?.onPause() // fragment 백그라운드로 돌아가면서 비디오 정지
        videoPlayer?.release()
        videoPlayer = null
        llVideo.removeView(vvPostReverseVideo)
        vvPostReverseVideo = null
    }

    /**
     * A text post enables only the location tag, a photo post all four buttons, and a video post
     * all but the pen. Any other postType changes nothing.
     */
    private fun btnStateInit() { // 버튼 초기화

        when (postType) {
            "TEXT" -> {
                btnLocationTag.isEnabled = true
                btnText.isEnabled = false
                btnDraw.isEnabled = false
                btnFilter.isEnabled = false
            }
            "PHOTO" -> {
                btnLocationTag.isEnabled = true
                btnText.isEnabled = true
                btnDraw.isEnabled = true
                btnFilter.isEnabled = true
            }
            "VIDEO" -> {
                btnLocationTag.isEnabled = true
                btnText.isEnabled = true
                btnDraw.isEnabled = false
                btnFilter.isEnabled = true
            }
        }
    }

    /**
     * Works like a radio group: all four are cleared, then only the clicked one is marked.
     */
    private fun btnStateSelected(clickBtn: View) { // 버튼 클릭Event
        btnLocationTag.isSelected = false
        btnText.isSelected = false
        btnDraw.isSelected = false
        btnFilter.isSelected = false
        clickBtn.isSelected = true
    }

    /**
     * Enters text mode. The overlay drops to 3.5dp, and the field is enabled, made focusable and
     * given the bold asset font. The keyboard flag is set at once, but focus and the keyboard
     * request run 100 ms later on the field's queue.
     */
    private fun startInputText() {
        editMode = EDIT_MODE_TEXT

        ivPhotoOverlay.translationZ = Utils.dpToPx(fragmentContext, 3.5f).toFloat() // editText 선택 시 덮어쓰기
        etContents.visibility = View.VISIBLE
        etContents.isEnabled = true
        etContents.isFocusable = true
        etContents.isFocusableInTouchMode = true
        etContents.typeface = Typeface.createFromAsset(etContents.context.assets, "NotoSansKR-Bold.otf")
        etContents.isCursorVisible = true

        val imm = (fragmentContext.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
        onKeyboardShowing(true)
        etContents.postDelayed({
            etContents.requestFocus()
            imm.showSoftInput(etContents, 0)
        }, 100L)

        EventManager.post(MediaEditStateEvent(true))
    }

    /**
     * Only records the flag; it neither shows nor hides the keyboard.
     */
    private fun onKeyboardShowing(showing: Boolean) {
        isKeyboardShowing = showing
    }

    /**
     * Enters draw mode. The overlay is hidden, the canvas is shown at 8dp and given its current
     * colour with the slider width plus 3, and the text is dimmed to half opacity. If the width
     * panel was hidden, it appears and its slider slides away after 500 ms; then the pen palette
     * is built.
     */
    private fun startDraw() {
        editMode = EDIT_MODE_DRAW

        ivPhotoOverlay.visibility = View.GONE
        cvDraw.visibility = View.VISIBLE
        cvDraw.translationZ = Utils.dpToPx(cvDraw.context, 8f).toFloat() // draw 선택 시 덮어쓰기

        cvDraw.setPen(cvDraw.drawColor, sbPenWidth.progress + 3f)
        etContents.alpha = 0.5f
        if (clPenWidthContainer.visibility == View.GONE) {
            clPenWidthContainer.visibility = View.VISIBLE
            Handler().postDelayed({
                togglePenWidthControl("hide")
            }, 500L)
        }
        setDrawColorPalette()

        EventManager.post(MediaEditStateEvent(true))
    }

    /**
     * Rebuilds the palette as seven round gradient swatches chained left to right. Entries 0 and 2
     * run diagonally and the rest top to bottom; entries listing one colour twice look solid.
     */
    private fun setTextBgColorPalette() { // 글씨 배경 색 팔레트
        clColorContainer.removeAllViews()
        clColorContainer.visibility = View.VISIBLE
        ivColorSelected.visibility = View.VISIBLE

        val colors = ArrayList<IntArray>()
        colors.add(intArrayOf(0xFF32C5FF.toInt(), 0xFFB620E0.toInt(), 0xFFF7B500.toInt()))
        colors.add(intArrayOf(0xFF54D398.toInt(), 0xFF82BDC0.toInt()))
        colors.add(intArrayOf(0xFFF95656.toInt(), 0xFFF99959.toInt(), 0xFFF2B154.toInt(), 0xFFD2C666.toInt(), 0xFF84DDA4.toInt()))
        colors.add(intArrayOf(0xFFCA96C7.toInt(), 0xFFCA96C7.toInt()))
        colors.add(intArrayOf(0xFF88B2C2.toInt(), 0xFF88B2C2.toInt()))
        colors.add(intArrayOf(0xFFE38E8E.toInt(), 0xFFE38E8E.toInt()))
        colors.add(intArrayOf(0xFF9C4C73.toInt(), 0xFF9C4C73.toInt()))

        for (i in 0 until colors.size) {
            // The ids are consecutive, so each swatch can be connected to id - 1, the one before
            // it. The first swatch keeps its default constraints.
            val id = 2131296405 + i // 2131296405 ~ 2131296411
            val gradientDrawable = GradientDrawable() // 배경색상 Drawable
            if (i == 0 || i == 2) {
                gradientDrawable.orientation = GradientDrawable.Orientation.TR_BL // 그라디언트 방향
            } else {
                gradientDrawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM // 그라디언트 방향
            }
            gradientDrawable.colors = colors[i]
            gradientDrawable.shape = GradientDrawable.OVAL
            gradientDrawable.setSize(Utils.dpToPx(fragmentContext, 26f), Utils.dpToPx(fragmentContext, 26f))
            gradientDrawable.setStroke(Utils.dpToPx(fragmentContext, 1f), App.app.getColor(fragmentContext, R.color.color_light))

            val bgColorView = ImageView(fragmentContext)
            bgColorView.id = id
            val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            if (i > 0) { // 좌 여백
                layoutParams.leftMargin = Utils.getDimenSize(bgColorView.context, R.dimen.padding_small)
            }

            bgColorView.layoutParams = layoutParams
            bgColorView.translationX = Utils.dpToPx(bgColorView.context, 1f).toFloat()
            bgColorView.foreground = bgColorView.context.getDrawable(R.drawable.bg_circle_light_ripple)
            bgColorView.background = gradientDrawable
            // The tag records the palette index of each swatch.
            bgColorView.tag = i
            // The listener gets the swatch, this fragment, its id and index, its drawable and the
            // whole colour list.
            bgColorView.setOnClickListener(TextBgColorClickListener(bgColorView, this, id, i, gradientDrawable, colors))
            clColorContainer.addView(bgColorView)

            // Each later swatch is pinned to the container's top and bottom and its start to the
            // previous swatch's end. Cloning the current set each time keeps the constraints
            // already applied.
            if (i > 0) {
                val constraintSet = ConstraintSet()
                constraintSet.clone(clColorContainer)
                constraintSet.connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP) // 뷰를 각 부모뷰의 top에 고정
                constraintSet.connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM) // 뷰를 각 부모뷰의 bottom에 고정
                constraintSet.connect(id, ConstraintSet.START, id - 1, ConstraintSet.END) // 이전 뷰의 end에 현재 뷰의 start 연결
                constraintSet.applyTo(clColorContainer)
            }
        }

        // The background area gets the first gradient, and bgColor the first palette entry, only
        // when it is currently invisible; a colour already picked stays.
        if (vBackgroundArea.visibility == View.INVISIBLE) {
            vBackgroundArea.visibility = View.VISIBLE
            val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.TR_BL, colors[0])
            vBackgroundArea.background = gradientDrawable
            bgColor = PostBackground(45, colors[0])
        }
    }

    /**
     * Builds one round swatch per string in R.array.draw_color, chained left to right like the
     * text palette. The last entry shows an eraser icon instead of a colour.
     */
    private fun setDrawColorPalette() { // 펜 색 팔레트
        clColorContainer.removeAllViews()
        clColorContainer.visibility = View.VISIBLE
        ivColorSelected.visibility = View.VISIBLE
        val defaultColors = resources.getStringArray(R.array.draw_color)

        for (i in 0 until defaultColors.size) {
            // These ids also run consecutively, so each swatch links to id - 1.
            val id = 2131296404 + i
            val gradientDrawable = GradientDrawable() // 배경색상 Drawable
            gradientDrawable.setColor(App.app.convertRGBToColor(defaultColors[i]))
            gradientDrawable.shape = GradientDrawable.OVAL
            gradientDrawable.setSize(Utils.dpToPx(fragmentContext, 26f), Utils.dpToPx(fragmentContext, 26f))
            Log.d("size:", Utils.dpToPx(fragmentContext, 26f).toString())
            gradientDrawable.setStroke(Utils.dpToPx(fragmentContext, 1f), App.app.getColor(fragmentContext, R.color.color_light))

            val bgColorView = ImageView(fragmentContext)
            bgColorView.id = id
            val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            if (i > 0) { // 좌 여백
                layoutParams.leftMargin = Utils.getDimenSize(bgColorView.context, R.dimen.padding_small)
            }

            bgColorView.layoutParams = layoutParams
            bgColorView.translationX = Utils.dpToPx(bgColorView.context, 1f).toFloat()
            bgColorView.foreground = bgColorView.context.getDrawable(R.drawable.bg_circle_light_ripple)

            // The eraser swatch drops its background, but its unused gradient is still passed to
            // the listener.
            if (i == defaultColors.size - 1) {
                bgColorView.background = null
                bgColorView.setImageResource(R.drawable.ic_eraser) // 지우개
            } else {
                // Clears any image left on the view before the colour background is set.
                bgColorView.setImageResource(0) // 초기화
                bgColorView.background = gradientDrawable
            }

            bgColorView.tag = i
            // The listener gets the swatch, this fragment, its id and index, the colour strings
            // and its drawable.
            bgColorView.setOnClickListener(ColorPaletteClickListener(bgColorView, this, id, i, defaultColors, gradientDrawable))
            clColorContainer.addView(bgColorView)

            if (i > 0) {
                val constraintSet = ConstraintSet()
                constraintSet.clone(clColorContainer)
                constraintSet.connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP) // 뷰를 각 부모뷰의 top에 고정
                constraintSet.connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM) // 뷰를 각 부모뷰의 bottom에 고정
                constraintSet.connect(id, ConstraintSet.START, id - 1, ConstraintSet.END) // 이전 뷰의 end에 현재 뷰의 start 연결
                constraintSet.applyTo(clColorContainer)
            }
        }
    }

    /**
     * "show" slides to 0; any other value slides 30dp to the left, which is -90 px at density 3.
     * The background image's 500 ms animation starts when the slider's does, so both move
     * together.
     */
    private fun togglePenWidthControl(type: String) {
        val transX = when (type) {
            "show" -> {
                0f
            }
            else -> Utils.dpToPx(fragmentContext, 30f) * -1f
        }
        sbWrapper.animate().translationX(transX).setDuration(500).withStartAction {
            ivSbBg.animate().translationX(transX).setDuration(500).start()
        }.start()
    }

    @Subscribe
    fun onLocationTagSelectEvent(event: LocationTagSelectEvent) { // 위치태그 선택되면
        // A blank title keeps the previous tag and label.
        if (!event.title.isNullOrBlank()) {
            tvLocation.text = String.format(getString(R.string.settings_distance_format), "여기", event.title)
            locationTag = event.title
        }
        // Button states and Upload visibility follow the same rule as in editCompleted.
        btnStateInit()
        when (postType) {
            "TEXT" -> {
                tvUpload.visibility = Utils.getVisibilityFromBoolean(!etContents.text.toString().isBlank(), true)
            }
            else -> {
                tvUpload.visibility = View.VISIBLE
            }
        }
    }

    @Subscribe
    fun onMediaFilterSelectEvent(event: MediaFilterSelectEvent) {
        // For every post type the placeholder is hidden and filterSelected is set; only photo and
        // video posts go on to apply the filter.
        clFilterSelected.visibility = View.GONE
        filterSelected = true

        when (postType) {
            "PHOTO" -> {
                // The photo filter is set on the GPUImage copy at once, then
                // VideoFilterSelectRunnable runs on a new thread with this fragment.
                resultImage?.setFilter(ImageFilter(event.filterData))
                Thread(VideoFilterSelectRunnable(this)).start()
            }
            "VIDEO" -> {
                // The video filter object is built and applied to the player view inside
                // runOnUiThread.
                runOnUiThread {
                    curVideoFilter = VideoFilter(event.filterData)
                    vvPostReverseVideo?.setGlFilter(curVideoFilter)
                }
            }
        }
    }

    /**
     * Looks up an address for the stored coordinates in Korean, first limited to street_address
     * results. If that yields no results it retries once without a result type, and the false
     * argument stops a third call. A null body does nothing, and a failure is only logged.
     */
    private fun getLocationAddress(street: Boolean = true) {
        val latitude = App.app.loadData("PREF_LATITUDE")
        val longitude = App.app.loadData("PREF_LONGITUDE")
        // A separate lenient Retrofit client with logging off is built on each call.
        val api: RetrofitApi.GetCurrentAddress = Retrofit.Builder()
                .baseUrl(RetrofitApi.GOOGLE_API_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
                .client(OkHttpClient.Builder()
                        .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                        .build())
                .build()
                .create(RetrofitApi.GetCurrentAddress::class.java)

        api.addParams("${latitude},${longitude}", fragmentContext.getString(R.string.common_google_api_key), "ko", if (street) "street_address" else "")
                .enqueue(object : Callback<GoogleApiResponse> {
                    override fun onResponse(call: Call<GoogleApiResponse>, response: Response<GoogleApiResponse>) {
                        response.body()?.let {
                            // Only the first result is used. The country name is removed from its
                            // formatted address by deleting "name " first, then ", name", then any
                            // bare remaining "name". For example, "Country City Street" becomes
                            // "City Street".
                            if (it.results.size > 0) {
                                val result = it.results[0]
                                val addressComponentList = result.address_components
                                address = result.formatted_address

                                for (addressComponent in addressComponentList) {
                                    val types = addressComponent.types
                                    if (types.contains("country")) {
                                        address = address.replace("${addressComponent.long_name} ", "").replace(", ${addressComponent.long_name}", "").replace("${addressComponent.long_name}", "")
                                    }
                                }
                            } else if (street) getLocationAddress(false)
                        }
                    }

                    override fun onFailure(call: Call<GoogleApiResponse>, t: Throwable) {
                        Log.d("MainActivity", "setMyLocationToAddress onFailure msg: ${t.message}")
                    }
                })
    }

    /**
     * The filter list reaches the screen through the success handler, which gets the builder and
     * this fragment; errors and failures go to the two logger objects.
     */
    private fun getMediaFilter() { // 미디어 필터 가져오기
        val retrofitBuilder = RetrofitBuilder()
        val api = retrofitBuilder.create(RetrofitApi.GetMediaFilter::class.java)
        val call = api.addParams()
        retrofitBuilder.setCall(call)
        retrofitBuilder.onSuccess(MediaFilterResponseHandler(retrofitBuilder, this))
        retrofitBuilder.onError(MediaFilterErrorLogger)
        retrofitBuilder.onFailure(MediaFilterFailureLogger)
        retrofitBuilder.execute()
    }

    fun videoFilterEncoding() {
        // The output name uses the current millis plus "_filter.mp4" under App.uploadFilePath.
        val resultPath = App.uploadFilePath + System.currentTimeMillis() + "_filter.mp4"
        // Renders curVideoFilter into the new file, keeping the aspect ratio. On completion
        // mediaPath points to the output and uploadPost runs from the composer's callback; a
        // cancel or failure is only logged, so no upload happens.
        GPUMp4Composer(mediaPath, resultPath)
                .fillMode(FillMode.PRESERVE_ASPECT_FIT)
                .filter(curVideoFilter)
                .listener(object : GPUMp4Composer.Listener {
                    override fun onProgress(progress: Double) {
                        Log.d("MediaEditFragment", "videoFilterEncoding onProgress(): $progress")
                    }

                    override fun onCompleted() {
                        Log.d("MediaEditFragment", "videoFilterEncoding onCompleted()")
                        mediaPath = resultPath
                        uploadPost()
                    }

                    override fun onCanceled() {
                        Log.d("MediaEditFragment", "videoFilterEncoding onCanceled()")
                    }

                    override fun onFailed(exception: Exception?) {
                        Log.d("MediaEditFragment", "videoFilterEncoding onFailed()")
                    }

                })
                .start()
    }

    /**
     * Scales videoPath to 720 px wide, with the height following the aspect ratio and kept even
     * ("-2"); 1080x1920 becomes 720x1280. It copies the input's metadata and overwrites the output
     * ("-y"). Only success updates mediaPath and sets uploadFlag.
     */
    fun resizeVideo(videoPath: String) {
        val ffmpeg = FFmpeg.getInstance(fragmentContext)
        val resizeVideo = App.uploadFilePath + System.currentTimeMillis() + "_resize.mp4"
        // The output file is created before ffmpeg runs; "-y" lets ffmpeg overwrite it.
        File(resizeVideo).createNewFile()
        val cmds = arrayOf(
                "-y",
                "-i",
                videoPath,
                "-map_metadata",
                "0",
                "-vf",
                "scale=720:-2",
                resizeVideo
        )
        Log.d("MediaEditFragment", "mediaPath: $mediaPath \n resizeVideo: $resizeVideo")
        // On devices where ffmpeg is unsupported nothing runs, so mediaPath and uploadFlag stay
        // unchanged.
        if (ffmpeg.isSupported) {
            try {
                ffmpeg.execute(cmds, object : ExecuteBinaryResponseHandler() {
                    override fun onFailure(message: String?) {
                        Log.d("MediaEditFragment", "execute() onFailure() : $message")
                    }

                    // The success callback switches uploads to the resized file and sets
                    // uploadFlag.
                    override fun onSuccess(message: String?) {
                        Log.d("MediaEditFragment", "execute() onSuccess() : $message")
                        mediaPath = resizeVideo
                        uploadFlag = true
                    }

                    override fun onProgress(message: String?) {
                        Log.d("MediaEditFragment", "execute() onProgress()  : $message")
                    }

                    override fun onStart() {
                        Log.d("MediaEditFragment", "execute() onStart()")
                    }

                    override fun onFinish() {
                        Log.d("MediaEditFragment", "execute() onFinish()")
                    }
                })
            } catch (e: Exception) {
                // An exception thrown while starting ffmpeg is only logged.
                Log.d("CameraActivity : ", e.toString())
            }
        }
    }

}
