/*
 * Runs a post composer that swaps one container between a camera screen (photo or video) and an
 * edit screen (text), keeping three type tabs in step with it. Tab clicks build a fragment with
 * its arguments and pass it to replaceFragment. That method either tells the camera already on
 * screen to change type, asks before discarding unsaved text, or swaps directly through
 * replaceFragmentWithBtn, which records curFragment and postType. Event bus handlers show or hide
 * the tabs, place them under the card and remember the camera mode. The back button asks the
 * current fragment first, then confirms deleting the temporary upload files.
 */
package com.cyriro.graffiti.view.activity

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.cyriro.graffiti.event.CameraModeChanged
import com.cyriro.graffiti.event.GetCardSizeEvent
import com.cyriro.graffiti.event.MediaActivityResultEvent
import com.cyriro.graffiti.event.MediaEditStateEvent
import com.cyriro.graffiti.event.MediaTypeChangeEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.utils.DialogUtils
import com.cyriro.graffiti.utils.Utils
import com.cyriro.graffiti.view.fragment.BaseFragment
import com.cyriro.graffiti.view.fragment.CameraFragment
import com.cyriro.graffiti.view.fragment.MediaEditFragment

import java.io.File

import org.greenrobot.eventbus.Subscribe

class PostWriteActivity : BaseActivity() {
    /**
     * Filled once in onCreate and read by stickyNavigation, which divides height by width.
     */
    private var deviceWidth = 0f
    private var deviceHeight = 0f
    lateinit var tvTypeText: TextView
    lateinit var tvTypePhoto: TextView
    lateinit var tvTypeRecord: TextView
    lateinit var groupMediaType: Group

    /**
     * Guards onGetCardSizeEvent so the tabs are positioned only for the first card size received.
     */
    private var positionChanged = false

    /**
     * The fragment last passed to replaceFragmentWithBtn, or null before the first swap;
     * onBackPressed and replaceFragment branch on its type.
     */
    private var curFragment: BaseFragment? = null

    /**
     * Holds "TEXT", "PHOTO" or "VIDEO" as set by replaceFragmentWithBtn, and stays empty until the
     * first swap.
     */
    private var postType : String = ""
    /**
     * Copied into every new CameraFragment's arguments; CameraModeChanged updates it, so a
     * recreated camera opens with the mode last chosen.
     */
    var cameraMode = "BACK"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_write)

        tvTypeText = findViewById(R.id.tv_type_text)
        tvTypePhoto = findViewById(R.id.tv_type_photo)
        tvTypeRecord = findViewById(R.id.tv_type_record)
        groupMediaType = findViewById(R.id.group_media_type)

        // Registered before any fragment is created so events they post reach this activity;
        // onDestroy unregisters it.
        EventManager.register(this)

        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent("com.cyriro.graffiti.action.ACTION_POST_WRITE"))

        // prepare folder for temp files
        File(App.uploadFilePath).mkdirs()
        File(App.mediaSavePath).mkdirs()

        // Size is read once here; stickyNavigation uses it on every focus change.
        deviceWidth = Utils.getDeviceSize(context, Utils.SizeOption.WIDTH).toFloat()
        deviceHeight = Utils.getDeviceSize(context, Utils.SizeOption.HEIGHT).toFloat()

        btnSelected(tvTypePhoto)

        var fragment = CameraFragment()
        var args = Bundle()
        args.putString("postType", "PHOTO")
        args.putString("cameraMode",cameraMode)
        fragment.arguments = args

        // curFragment is still null here, so replaceFragment takes its last camera branch and
        // swaps in this fragment directly.
        replaceFragment(fragment, "PHOTO")

        // A MeasureSpec of 0 means unspecified size, which fills measuredHeight before layout so
        // onGetCardSizeEvent can use it.
        tvTypeText.measure(0,0)

        // replaceFragment ignores this request if an edit fragment is already shown.
        tvTypeText.setOnClickListener {
            var fragment = MediaEditFragment()
            var args = Bundle()
            args.putString("postType", "TEXT")
            args.putString("mediaPath","")
            fragment.arguments = args

            replaceFragment(fragment, "TEXT")
        }

        tvTypePhoto.setOnClickListener {

            var fragment = CameraFragment()
            var args = Bundle()
            args.putString("postType", "PHOTO")
            args.putString("cameraMode",cameraMode)
            fragment.arguments = args

            replaceFragment(fragment, "PHOTO")

        }

        // If a camera is already shown, replaceFragment keeps it and posts MediaTypeChangeEvent
        // instead of swapping fragments.
        tvTypeRecord.setOnClickListener {
            var fragment = CameraFragment()
            var args = Bundle()
            args.putString("postType", "VIDEO")
            args.putString("cameraMode",cameraMode)
            fragment.arguments = args

            replaceFragment(fragment, "VIDEO")

        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplied on each focus change because the system bars can reappear after dialogs or app
        // switches.
        stickyNavigation()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventManager.unregister(this)
    }

    override fun onBackPressed() {
        if (curFragment is CameraFragment) {
            // A false result means the camera handled nothing, so the activity closes.
            val back = (curFragment as CameraFragment).onBackPressed()
            if (!back) {
                finish()
            }
        } else {
            // The fragment gets the first chance; with a null curFragment, back is null rather
            // than false, and nothing happens.
            val back = curFragment?.onBackPressed()
            if(back == false){
                when (postType) {
                    "TEXT" -> {
                        // In this file, postType "TEXT" is only set together with a
                        // MediaEditFragment, so the cast holds for those paths.
                        val isNotEmpty = (curFragment as MediaEditFragment).isContentsNotEmpty()
                        if(isNotEmpty){
                            DialogUtils.setConfirmDialog(
                                    context, R.string.write_alert_cancel_title, R.string.write_alert_cancel_message,
                                    R.string.common_delete,
                                    {
                                        // Deletion runs on a background thread, and finish does
                                        // not wait for it; a null listing throws on isNotEmpty and
                                        // the catch swallows it.
                                        Thread {
                                            try {
                                                val list = File(App.uploadFilePath).listFiles()
                                                if (list.isNotEmpty()) {
                                                    for (tempFile in list) {
                                                        tempFile.delete()
                                                    }
                                                }
                                            } catch (e: Exception) {
                                            }
                                        }.start()
                                        finish()
                                    }, R.string.common_keep, null)
                        }else{
                            finish()
                        }
                    }
                    else -> {
                        // Maps any type other than PHOTO to VIDEO; for example, "VIDEO" stays
                        // "VIDEO". Confirming here returns to a fresh camera of that type instead
                        // of closing.
                        var tempType = if(postType=="PHOTO") "PHOTO" else "VIDEO"
                        DialogUtils.setConfirmDialog(
                                context, R.string.write_alert_cancel_title, R.string.write_alert_cancel_message,
                                R.string.common_delete,
                                {
                                    Thread {
                                        try {
                                            val list = File(App.uploadFilePath).listFiles()
                                            if (list.isNotEmpty()) {
                                                for (tempFile in list) {
                                                    tempFile.delete()
                                                }
                                            }
                                        } catch (e: Exception) {
                                        }
                                    }.start()
                                    var fragment = CameraFragment()
                                    var args = Bundle()
                                    args.putString("postType", tempType)
                                    args.putString("cameraMode",cameraMode)
                                    fragment.arguments = args

                                    // curFragment is a MediaEditFragment and postType is not
                                    // "TEXT", so replaceFragment swaps without another dialog.
                                    replaceFragment(fragment, postType)

                                }, R.string.common_keep, null)
                    }
                }

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results to the bus so the fragment that launched the request can handle them.
        EventManager.post(MediaActivityResultEvent(requestCode, resultCode, data))
    }

    private fun stickyNavigation() {
        // The threshold is about 16:9. For example, 1920/1080 gives 1.7778, which keeps the nav
        // bar, while 1280/800 gives 1.6, which hides it. The listener hides the bar again whenever
        // visibility changes.
        val ratio = deviceHeight / deviceWidth
        if (ratio < 1.77777) {
            window.decorView.setOnSystemUiVisibilityChangeListener {
                window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            }
            window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY  // hide nav bar
        }
    }

    /**
     * Selects only the clicked tab and underlines its label. A view that is none of the three tabs
     * leaves all three deselected and their labels unchanged.
     */
    private fun btnSelected(clickedView: View) {
        tvTypeText.isSelected = false
        tvTypePhoto.isSelected = false
        tvTypeRecord.isSelected = false

        clickedView.isSelected = true

        if(clickedView==tvTypeText){
            tvTypeText.text = Html.fromHtml("<u>" + getString(R.string.media_edit_type_text) + "</u>")
            tvTypePhoto.text = getString(R.string.media_edit_type_photo)
            tvTypeRecord.text = getString(R.string.media_edit_type_video)
        }else if(clickedView==tvTypePhoto){
            tvTypeText.text = getString(R.string.media_edit_type_text)
            tvTypePhoto.text = Html.fromHtml("<u>" + getString(R.string.media_edit_type_photo) + "</u>")
            tvTypeRecord.text = getString(R.string.media_edit_type_video)
        }else if(clickedView==tvTypeRecord){
            tvTypeText.text = getString(R.string.media_edit_type_text)
            tvTypePhoto.text = getString(R.string.media_edit_type_photo)
            tvTypeRecord.text = Html.fromHtml("<u>" + getString(R.string.media_edit_type_video) + "</u>")
        }

    }

    fun replaceFragment(fragment: BaseFragment, type: String) {
        if (fragment is CameraFragment) {
            if (curFragment is CameraFragment) {

                // Camera to camera: no transaction runs, and the existing camera switches mode.
                // Any type except "PHOTO" highlights the record tab.
                EventManager.post(MediaTypeChangeEvent(type))
                var btn = tvTypeRecord
                if(type == "PHOTO"){
                    btn = tvTypePhoto
                }

                btnSelected(btn)

            } else if (curFragment is MediaEditFragment) {

                // Leaving text editing with content asks first; choosing keep leaves the fragment,
                // tabs and postType unchanged.
                if (postType.equals("TEXT")) {
                    val isNotEmpty = (curFragment as MediaEditFragment).isContentsNotEmpty()
                    if (isNotEmpty) {
                        DialogUtils.setConfirmDialog(
                                context, R.string.write_alert_cancel_title, R.string.write_alert_cancel_message,
                                R.string.common_delete,
                                {
                                    replaceFragmentWithBtn(fragment, type)
                                }, R.string.common_keep, null)
                    } else {
                        replaceFragmentWithBtn(fragment, type)
                    }
                } else {
                    replaceFragmentWithBtn(fragment, type)
                }
            } else {
                replaceFragmentWithBtn(fragment, type)
            }

            // Runs for every camera request, even while the discard dialog is still open.
            groupMediaType.visibility = View.VISIBLE
        } else if (fragment is MediaEditFragment) {
            // A request for an edit screen while one is already shown does nothing.
            if (curFragment !is MediaEditFragment) {
                replaceFragmentWithBtn(fragment, type)
                if(type!="TEXT")
                    // Media editing hides the type tabs, while text editing leaves them as they
                    // were.
                    groupMediaType.visibility = View.GONE
            }
        }
    }

    private fun replaceFragmentWithBtn(fragment: BaseFragment, type: String) {
        curFragment = fragment
        postType = type

        // An unrecognised type leaves the text tab as the default selection.
        var btn = tvTypeText

        when(type){
            "TEXT"->{
                btn = tvTypeText
            }
            "PHOTO"->{
                btn = tvTypePhoto
            }
            "VIDEO"->{
                btn = tvTypeRecord
            }
        }

        btnSelected(btn)

        val ft = supportFragmentManager.beginTransaction()
        // Sets fade animations for entering and leaving only. The transaction is not added to the
        // back stack, so back handling stays in onBackPressed.
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, 0, 0)
        ft.replace(R.id.fl_container, fragment)
        ft.commit()
    }

    @Subscribe
    fun onMediaEditStateEvent(event: MediaEditStateEvent) {
        // Posted to the UI thread because the event may be delivered on the poster's thread;
        // editing hides the tabs, and not editing shows them.
        runOnUiThread{
            groupMediaType.visibility = Utils.getVisibilityFromBoolean(!event.isEditing, true)
        }
    }

    @Subscribe
    fun onGetCardSizeEvent(event: GetCardSizeEvent) {
        if (!positionChanged) {
            // place the type buttons just below the vertically centered card
            val btnHalfHeight = (Utils.getDeviceSize(context, Utils.SizeOption.HEIGHT) - event.size) / 2.0f + event.size + (tvTypeText.measuredHeight.toFloat()) / 2.0f
            tvTypeText.y = btnHalfHeight
            tvTypePhoto.y = btnHalfHeight
            tvTypeRecord.y = btnHalfHeight
            positionChanged = true
        }
    }

    @Subscribe
    fun onCameraModeChanged(event: CameraModeChanged) {
        // Only stored here; it takes effect when the next CameraFragment is built.
        cameraMode = event.mode
    }

}
