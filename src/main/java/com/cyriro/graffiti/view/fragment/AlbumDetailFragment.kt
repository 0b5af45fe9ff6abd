/*
 * Loads photos or videos from the device MediaStore on a worker thread and shows them in a
 * RecyclerView through AlbumAdapter. onCreateView reads the media type and album from the
 * arguments. onViewCreated then loads either the whole library or one bucket, and AlbumSelectEvent
 * posts received through EventManager start a new load. Each load sorts newest first, skips GIF
 * names and turns every row into a MediaFile of path and duration. The list is handed to the
 * adapter on the UI thread. Event registration begins in onViewCreated and ends in onDestroy.
 */
package com.cyriro.graffiti.view.fragment

import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cyriro.graffiti.R
import com.cyriro.graffiti.event.AlbumSelectEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.model.MediaFile
import com.cyriro.graffiti.view.adapter.AlbumAdapter
import org.greenrobot.eventbus.Subscribe

class AlbumDetailFragment : BaseFragment() {
    lateinit var rvAlbum: RecyclerView

    var mediaList: ArrayList<MediaFile> = ArrayList()

    /**
     * "PHOTO" selects the image store; "VIDEO", and any other value including the empty default,
     * selects the video store. It is lowercased when passed to the adapter.
     */
    var postType: String = ""
    var bucket: String = ""

    /**
     * Id of the album last chosen through an event. An event carrying the same id is ignored, and
     * it starts empty.
     */
    var bucketId: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        arguments?.let {
            it.getString("postType")?.let {
                postType = it
            }
        }
        arguments?.let {
            it.getString("bucket")?.let {
                bucket = it
            }
        }

        return inflater.inflate(R.layout.fragment_album_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rvAlbum = requireView().findViewById(R.id.rv_album)
        // Registering after rvAlbum is assigned means an event-triggered load never reaches the
        // lateinit field before it is set.
        EventManager.register(this)

        // A blank bucket, or one equal to the localized "all" album title, means the whole library
        // with no bucket filter.
        if(bucket.isBlank() || bucket == getString(R.string.album_title_all)) {
            getAllMedia()
        } else {
            // The bucket argument is the album's bucket id, bound against BUCKET_ID.
            getMediaByBucket(bucket)
        }
    }

    /**
     * Undoes the registration from onViewCreated so that events stop reaching this fragment once
     * it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventManager.unregister(this)
    }
    private fun getAllMedia() {
        Thread(Runnable {
            // A new list is built per load, kept to this thread so that a load started meanwhile
            // cannot mix into it; the adapter receives this instance once the loop finishes.
            val mediaList = ArrayList<MediaFile>()
            // Only an exact "PHOTO" picks images; every other postType falls through to the video
            // URI, projection, order and selection.
            val uri = when (postType) {
                "PHOTO" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                "VIDEO" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                else -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }
            val projection = when (postType) {
                "PHOTO" -> arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME)
                "VIDEO" -> arrayOf(MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION)
                else -> arrayOf(MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION)
            }
            val orderBy = when (postType) {
                "PHOTO" -> MediaStore.Images.Media.DATE_ADDED + " DESC"
                "VIDEO" -> MediaStore.Video.Media.DATE_ADDED + " DESC"
                else -> MediaStore.Video.Media.DATE_ADDED + " DESC"
            }
            // GIF files are left out of the list
            val selection = when (postType) {
                "PHOTO" -> "not " + MediaStore.Images.Media.DISPLAY_NAME + " like '%.gif' and not " + MediaStore.Images.Media.DISPLAY_NAME + " like '%.GIF'"
                "VIDEO" -> "not " + MediaStore.Video.Media.DISPLAY_NAME + " like '%.gif' and not " + MediaStore.Video.Media.DISPLAY_NAME + " like '%.GIF'"
                else -> "not " + MediaStore.Video.Media.DISPLAY_NAME + " like '%.gif' and not " + MediaStore.Video.Media.DISPLAY_NAME + " like '%.GIF'"
            }


            try {
                // A null cursor makes the !! throw, and the catch below swallows it, so the list
                // is simply not shown.
                val cursor = fragmentContext.contentResolver.query(uri, projection, selection, null, orderBy)!!
                // DATA is a MediaColumns constant shared by both stores, so one lookup works for
                // images and videos.
                val columnIndexData = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)

                while (cursor.moveToNext()) {
                    val absolutePathOfImage = cursor.getString(columnIndexData)
                    // Duration stays 0 unless postType is exactly "VIDEO". The else branch queries
                    // the video store but still records 0 for every item.
                    var duration: Long = 0
                    when (postType) {
                        "VIDEO" -> duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION))
                    }
                    mediaList.add(MediaFile(absolutePathOfImage, duration))
                }
                cursor.close()

                // The adapter must be set on the main thread. This hop goes through the host
                // activity, so it needs the fragment to still be attached.
                runOnUiThread {
                    rvAlbum.adapter = AlbumAdapter(fragmentContext, mediaList, postType.lowercase())
                }

            } catch (e: Exception) {
                // Any failure, such as a null cursor, a missing column or a denied query, is only
                // printed. rvAlbum keeps whatever adapter it had before.
                e.printStackTrace()
            }

        }).start()
    }

    private fun getMediaByBucket(bucket: String) {

        Thread(Runnable {
            val mediaList = ArrayList<MediaFile>()
            val uri = when (postType) {
                "PHOTO" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                "VIDEO" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                else -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }

            val projection = when (postType) {
                "PHOTO" -> arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATE_ADDED)
                "VIDEO" -> arrayOf(MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.DATE_ADDED)
                else -> arrayOf(MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.DATE_ADDED)
            }

            val orderBy = when (postType) {
                "PHOTO" -> MediaStore.Images.Media.DATE_ADDED + " DESC"
                "VIDEO" -> MediaStore.Video.Media.DATE_ADDED + " DESC"
                else -> MediaStore.Video.Media.DATE_ADDED + " DESC"
            }
            // only the given bucket, GIF files left out; the bucket is bound as an argument
            val selection = when (postType) {
                "PHOTO" -> MediaStore.Images.Media.BUCKET_ID + " = ? and not " + MediaStore.Images.Media.DISPLAY_NAME + " like '%.gif' and not " + MediaStore.Images.Media.DISPLAY_NAME + " like '%.GIF' "
                "VIDEO" -> MediaStore.Video.Media.BUCKET_ID + " = ? and not " + MediaStore.Video.Media.DISPLAY_NAME + " like '%.gif' and not " + MediaStore.Video.Media.DISPLAY_NAME + " like '%.GIF' "
                else -> MediaStore.Video.Media.BUCKET_ID + " = ? and not " + MediaStore.Video.Media.DISPLAY_NAME + " like '%.gif' and not " + MediaStore.Video.Media.DISPLAY_NAME + " like '%.GIF' "
            }

            try {
                // The bucket is bound to the "?" in the selection, so its value needs no quoting
                // or escaping.
                val cursor = fragmentContext.contentResolver.query(uri, projection, selection, arrayOf(bucket), orderBy)!!
                // projection[0] is the DATA column in all three projection variants.
                val columnIndexData = cursor.getColumnIndexOrThrow(projection[0])

                while (cursor.moveToNext()) {
                    val pathFile = cursor.getString(columnIndexData)

                    var duration: Long = 0
                    when (postType) {
                        "VIDEO" -> duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION))
                    }
                    mediaList.add(MediaFile(pathFile, duration))
                }
                cursor.close()

                runOnUiThread {
                    rvAlbum.adapter = AlbumAdapter(fragmentContext, mediaList, postType.lowercase())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }).start()
    }


    @Subscribe
    fun onAlbumSelectEvent(event: AlbumSelectEvent) {

        // Reloads only when the id changes. For example, choosing album id "42" twice loads it
        // once; switching to "7" loads again.
        if (bucketId != event.id) {
            bucket = event.title
            bucketId = event.id
            // The "all" album is recognized by its title, not its id, by comparing against the
            // same localized string used in onViewCreated.
            if(bucket != getString(R.string.album_title_all)) {
                getMediaByBucket(event.id)
            } else {
                getAllMedia()
            }
        }
    }
}
