/*
 * Hosts a media picker that lists the device's albums and swaps an album-detail fragment and a
 * video-trim fragment inside one container. onCreate binds the views, reads postType, starts a
 * background MediaStore query that fills the album dropdown, and shows the detail fragment. The
 * selected album's title and id, the current fragment and the media path live in fields that
 * EventBus subscribers change while the activity is registered, from onCreate to onDestroy.
 * Picking media or finishing a trim ends the activity with result code 100 and the postType and
 * path extras.
 */
package com.cyriro.graffiti.view.activity

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyriro.graffiti.R
import com.cyriro.graffiti.event.AlbumSelectEvent
import com.cyriro.graffiti.event.MediaSelectEvent
import com.cyriro.graffiti.event.VideoTrimCompletedEvent
import com.cyriro.graffiti.event.VideoTrimEvent
import com.cyriro.graffiti.event.VideoTrimStartEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.model.AlbumTitleModel
import com.cyriro.graffiti.utils.Utils
import com.cyriro.graffiti.view.adapter.AlbumTitleAdapter
import com.cyriro.graffiti.view.fragment.AlbumDetailFragment
import com.cyriro.graffiti.view.fragment.BaseFragment
import com.cyriro.graffiti.view.fragment.VideoTrimFragment

import org.greenrobot.eventbus.Subscribe

class AlbumActivity : BaseActivity() {

    lateinit var rvAlbumTitle: RecyclerView
    lateinit var ibClose: ImageButton
    lateinit var ivDropDown: ImageView
    lateinit var tvCompleted: TextView
    lateinit var tvAlbumTitle: TextView

    /**
     * Filled on the worker thread in getBucket, then handed to the adapter on the UI thread, with
     * the "all" entry at index 0.
     */
    private var albumList = ArrayList<AlbumTitleModel>()

    var postType = ""
    var selectedAlbum = ""
    var selectedAlbumId = ""
    /**
     * Set by replaceFragment; onBackPressed checks it to choose between leaving the trim screen
     * and closing the activity.
     */
    var curFragment: BaseFragment? = null

    var mediaPath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album)

        EventManager.register(this)

        rvAlbumTitle = findViewById(R.id.rv_album_title)
        ibClose = findViewById(R.id.ib_close)
        ivDropDown = findViewById(R.id.iv_drop_down)
        tvCompleted = findViewById(R.id.tv_completed)
        tvAlbumTitle = findViewById(R.id.tv_album_title)

        // postType must be assigned before getBucket runs, because the worker thread reads it to
        // pick the image or video table.
        postType = intent.getStringExtra("postType")
        selectedAlbum = getString(R.string.album_title_all)

        getBucket()

        // Tapping the title toggles the album list and turns the arrow 180 degrees so it matches
        // the list's visibility.
        tvAlbumTitle.setOnClickListener {
            if (Utils.getBooleanFromVisibility(rvAlbumTitle.visibility)) {
                ivDropDown.rotation = 0F
                rvAlbumTitle.visibility = View.GONE
            } else {
                ivDropDown.rotation = 180F
                rvAlbumTitle.visibility = View.VISIBLE
            }
        }

        tvCompleted.setOnClickListener {
            // The completed button only posts an event; the result comes back later through
            // onVideoTrimCompletedEvent.
            EventManager.post(VideoTrimStartEvent())
        }

        ibClose.setOnClickListener {
            onBackPressed()
        }

        replaceFragment(AlbumDetailFragment().apply {
            arguments = Bundle().apply {
                putString("postType", intent.getStringExtra("postType"))
                putString("bucket", "")
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventManager.unregister(this)
    }

    override fun onBackPressed() {
        // On the trim screen, back returns to the detail list for the last selected bucket id
        // instead of closing.
        if (curFragment is VideoTrimFragment) {
            replaceFragment(AlbumDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("postType", intent.getStringExtra("postType"))
                    putString("bucket", selectedAlbumId)
                }
            })
        } else {
            finish()
        }
    }

    private fun replaceFragment(fragment: BaseFragment?) {
        if (fragment == null) return

        curFragment = fragment

        // Trim mode shows the back arrow and the completed button and disables the dropdown by
        // clearing the title listener, so the else branch must set the listener again after a
        // trim.
        if (curFragment is VideoTrimFragment) {
            ibClose.setImageResource(R.drawable.btn_back_arrow_dark)
            tvCompleted.visibility = View.VISIBLE
            tvAlbumTitle.setOnClickListener(null)
            tvAlbumTitle.text = getString(R.string.album_title_video_trim)
            ivDropDown.visibility = View.GONE

        } else {
            ibClose.setImageResource(R.drawable.btn_close)
            tvCompleted.visibility = View.GONE
            ivDropDown.visibility = View.VISIBLE
            tvAlbumTitle.setOnClickListener {
                if (Utils.getBooleanFromVisibility(rvAlbumTitle.visibility)) {
                    ivDropDown.rotation = 0F
                    rvAlbumTitle.visibility = View.GONE
                } else {
                    ivDropDown.rotation = 180F
                    rvAlbumTitle.visibility = View.VISIBLE
                }
            }
            // The underline spans the whole album name, so a six-character name gets a span from 0
            // to 6.
            val builder = SpannableStringBuilder(selectedAlbum)
            builder.setSpan(UnderlineSpan(), 0, selectedAlbum.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvAlbumTitle.text = builder
        }

        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        transaction.replace(R.id.fl_album_container, fragment)
        transaction.commit()
    }

    private fun getBucket() {
        var contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        var query = "images"

        Thread(Runnable {
            // Any postType other than "PHOTO" queries the video table.
            when (postType) {
                "PHOTO" -> {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    query = "images"
                }
                else -> {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    query = "video"
                }
            }

            val projection = arrayOf("count(_id) as cnt", MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA)

            // The selection closes the provider's WHERE clause early so that a latest-item row
            // and per-bucket counts (GIFs excluded) can be unioned into one result
            val queryUrl = "1 = -1) GROUP BY (bucket_display_name) UNION SELECT count(_id) as cnt, -99 as bucket_display_name, _display_name, date_added, bucket_id, _data FROM (SELECT bucket_display_name, _display_name, _id, date_added, bucket_id, _data FROM $query ORDER BY date_added DESC LIMIT 1) UNION SELECT count(bucket_display_name) as cnt, bucket_display_name, _display_name, date_added, bucket_id, _data FROM (SELECT bucket_display_name, _display_name, _id, date_added, bucket_id, _data FROM $query ORDER BY date_added) WHERE _display_name not like '%.gif' AND _display_name not like '%.GIF' GROUP BY bucket_id ORDER BY (bucket_display_name"

            // Because "1 = -1" never holds, the provider's own SELECT adds no rows and every row
            // comes from the unions. The latest-item row carries -99 as its bucket name, and
            // SQLite sorts numbers before text, so ordering by bucket_display_name puts it first.
            val cursor = contentResolver.query(contentUri, projection, queryUrl, null, null)

            var preview: String? = null
            var allAlbumCount = 0

            if (cursor.moveToFirst()) {
                do {
                    val bucketDisplayNameIdx = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                    val bucketIdIdx = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)
                    val fileNameIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA)

                    val cnt = cursor.getString(0)
                    val fileName = cursor.getString(fileNameIdx)
                    val bucketDisplayName = cursor.getString(bucketDisplayNameIdx)
                    val bucketId = cursor.getString(bucketIdIdx)

                    // The first row is the latest item, used as the preview of the "all" album
                    if (preview == null) {
                        preview = fileName
                    } else {

                        // Per-bucket counts are summed for the "all" entry: buckets of 3 and 5
                        // items give a total of 8.
                        allAlbumCount += Integer.parseInt(cnt)

                        albumList.add(AlbumTitleModel(bucketDisplayName, bucketId, cnt, fileName))
                    }
                } while (cursor.moveToNext())

                // preview stays null only when the cursor has no rows, and then no "all" entry is
                // added.
                if(preview != null){
                    albumList.add(0, AlbumTitleModel(getString(R.string.album_title_all), getString(R.string.album_title_all), "${allAlbumCount}", preview))
                }
            }
            cursor.close()

            runOnUiThread {
                // The adapter is attached inside runOnUiThread because views may only be touched
                // from the main thread.
                rvAlbumTitle.adapter = AlbumTitleAdapter(context, albumList)
            }

        }).start()
    }

    @Subscribe
    fun onAlbumSelectEvent(event: AlbumSelectEvent) {
        // Title and id are kept for the underlined title drawn in replaceFragment and for the
        // bucket used by onBackPressed.
        selectedAlbum = event.title
        selectedAlbumId = event.id
        tvAlbumTitle.text = event.title
        // Running the title's click listener while the list is open hides it and resets the arrow,
        // closing the dropdown after a pick.
        tvAlbumTitle.callOnClick()
    }

    @Subscribe
    fun onVideoTrimEvent(event: VideoTrimEvent) {
        mediaPath = event.path

        // The trim fragment replaces the detail fragment and receives the chosen file's path as an
        // argument.
        replaceFragment(VideoTrimFragment().apply {
            arguments = Bundle().apply {
                putString("path", event.path)
            }
        })
    }

    @Subscribe
    fun onMediaSelectEvent(event: MediaSelectEvent) {
        mediaPath = event.path

        Intent().apply {
            putExtra("postType", event.type)
            putExtra("path", event.path)
            // Returns result code 100 with the media type and path extras to the caller, then
            // closes.
            setResult(100, this)
            finish()
        }
    }

    @Subscribe
    fun onVideoTrimCompletedEvent(event: VideoTrimCompletedEvent) {
        Intent().apply {
            // A trimmed result is always reported as "VIDEO", whatever postType the activity was
            // started with.
            putExtra("postType", "VIDEO")
            putExtra("path", event.path)
            setResult(100, this)
            finish()
        }
    }

}
