/*
 * Sets up process-wide state when the application starts and gives the rest of the app shared
 * helpers through the companion's static `app` reference. onCreate must run first: it assigns
 * `app`, opens the private SharedPreferences, computes the two media paths, seeds default
 * preference values, requests the FCM token in the background and creates notification channels on
 * Android O and later. The instance helpers wrap string-only preference storage, Y/N and
 * colour-hex conversions, OkHttp multipart parts, TedPermission checks and MIME lookup. The guest
 * user index "-1" links onCreate, userDataReset and isAuthenticatedUser.
 */
package com.cyriro.graffiti

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Environment
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import com.cyriro.graffiti.manager.AlarmManager
import com.cyriro.graffiti.model.User
import com.cyriro.graffiti.utils.DialogUtils
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

open class App : Application() {
    /**
     * Assigned only in onCreate, so calling saveData, loadData or removeData before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences

    override fun onCreate() {
        super.onCreate()
        // Set before the steps below because they go through `app.saveData` and `app.loadData`.
        app = this
        prefs = getSharedPreferences(getString(R.string.common_app_name), Context.MODE_PRIVATE)

        // Both paths end in "/" so that callers can append a file name directly.
        uploadFilePath =
            "${Environment.getExternalStorageDirectory()}/Android/data/${applicationContext.packageName}/uploadMedia/"
        mediaSavePath =
            "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)}/끄담/"

        val instance = FirebaseInstanceId.getInstance()
        // The listener runs later, after onCreate has returned. On failure nothing is stored, so
        // loadData(PREF_FCM_TOKEN) keeps returning "" until a later launch succeeds.
        instance.getInstanceId().addOnSuccessListener { result ->
            val token = result.getToken()
            app.saveData(PREF_FCM_TOKEN, token)
        }

        // No stored user JSON means nobody is logged in, so the index gets the "-1" sentinel that
        // isAuthenticatedUser treats as a guest. App.user itself is not assigned here.
        if (app.loadData(PREF_USER_INFO).isBlank()) {
            app.saveData(PREF_USER_IDX, "-1")
        }

        // Only seeds a default on first run and leaves any existing "Y" or "N" as it is.
        if (app.loadData(PREF_SIGN_UP).isBlank()) {
            app.saveData(PREF_SIGN_UP, "N")
        }

        // Runs on every start, but re-creating a channel with an existing ID updates it rather
        // than adding a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager: NotificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(
                NotificationChannel(
                    NOTIFICATION_CHANNEL_ID_REACTION,
                    getString(R.string.notification_name_reaction),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
            manager.createNotificationChannel(
                NotificationChannel(
                    NOTIFICATION_CHANNEL_ID_NEW_POST,
                    getString(R.string.notification_name_new_post),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
            manager.createNotificationChannel(
                NotificationChannel(
                    NOTIFICATION_CHANNEL_ID_REPORT,
                    getString(R.string.notification_name_report),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
            manager.createNotificationChannel(
                NotificationChannel(
                    NOTIFICATION_CHANNEL_ID_NOTICE,
                    getString(R.string.notification_name_notice),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
            manager.createNotificationChannel(
                NotificationChannel(
                    NOTIFICATION_CHANNEL_ID_COMMENT,
                    getString(R.string.notification_name_comment),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
        }
    }

    // Looks up the activity with the same simple name; falls back to the given class
    fun getActivityClass(cls: Class<*>): Class<*> {
        return try {
            // For example, a class whose simple name is MainActivity resolves to
            // "<packageName>.view.activity.MainActivity".
            Class.forName("$packageName.view.activity.${cls.simpleName}")
        } catch (e: ClassNotFoundException) {
            cls
        }
    }

    fun saveData(key: String, data: String) {
        val editor = prefs.edit()
        editor.putString(key, data)
        // apply() writes to disk asynchronously, but a later loadData in this process already sees
        // the new value.
        editor.apply()
    }

    fun loadData(key: String): String {
        // A missing key yields "", never null, which is why callers test isBlank().
        return prefs.getString(key, "") ?: ""
    }

    fun removeData(key: String) {
        val editor = prefs.edit()
        editor.remove(key)
        editor.apply()
    }

    fun getColor(context: Context, colorResId: Int): Int {
        return ContextCompat.getColor(context, colorResId)
    }

    fun ynToBoolean(yn: String): Boolean {
        // Only the exact string "Y" gives true, and "y", "" or any other value gives false.
        // booleanToYN is its inverse.
        return when (yn) {
            "Y" -> {
                true
            }
            else -> {
                false
            }
        }
    }

    fun booleanToYN(yn: Boolean): String {
        return when (yn) {
            true -> "Y"
            false -> "N"
        }
    }

    fun convertColorToRGB(color: Int): String {
        // The mask drops the alpha byte, so 0xFF3366CC becomes "3366CC". A negative colour int
        // still gives six digits.
        return String.format("%06X", 0xFFFFFF and color)
    }

    fun convertRGBToColor(rgb: String): Int {
        // Prefixes "#", so "3366CC" parses as an opaque colour. Alpha lost in convertColorToRGB
        // does not come back, and a malformed string makes Color.parseColor throw
        // IllegalArgumentException.
        return Color.parseColor("#$rgb")
    }

    fun toRequestBody(text: String): RequestBody {
        // Wraps plain form fields so they can be sent next to the file parts built by
        // toMultipartBody.
        return RequestBody.create(MediaType.parse("multipart/form-data"), text)
    }

    fun toMultipartBody(multipartFile: File, name: String, type: String): MultipartBody.Part {
        val contentsBody =
            RequestBody.create(MediaType.parse("$type/*"), multipartFile)

        return MultipartBody.Part.createFormData(
            name,
            multipartFile.name,
            contentsBody
        )
    }

    fun checkPermission(
        context: Context,
        body: () -> Unit,
        vararg permission: String
    ) {
        // The outcome arrives asynchronously. `body` runs only once every listed permission is
        // granted, and otherwise an alert is shown and `body` is never called.
        TedPermission.with(context)
            .setPermissionListener(object : PermissionListener {
                override fun onPermissionGranted() {
                    body()
                }

                override fun onPermissionDenied(deniedPermissions: ArrayList<String>?) {
                    DialogUtils.setAlertDialog(
                        context,
                        R.string.permission_denied_alert_title,
                        R.string.permission_denied_alert_message,
                        null
                    )
                }
            })
            .setPermissions(*permission)
            .check()
    }

    fun getMimeTypeFromUrl(url: String): String? {
        var type: String? = null
        // Returns null whenever the extension is unknown or the lookup finds no MIME type.
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
        return type
    }

    fun userDataReset() {
        // Replaces the current user with a guest whose index is "-1" and whose flags are "N".
        App.user = User("-1", "", "N", "N", "N", "N", "0", "", "", "")
        val gson = Gson()

        // Writes both the JSON and the separate index, so a later onCreate finds PREF_USER_INFO
        // non-blank and does not reseed the index.
        app.saveData(PREF_USER_INFO, gson.toJson(App.user))
        app.saveData(PREF_USER_IDX, App.user.user_idx)

        // Calls setAlarm with false for the new-post alarm type when the user is reset.
        AlarmManager.setAlarm(applicationContext, false, AlarmManager.ALARM_TYPE_NEW_POST)
    }

    fun isAuthenticatedUser(): Boolean {
        // Throws if App.user has not been assigned yet, for example before userDataReset or
        // another assignment has run.
        return App.user.user_idx != "-1"
    }

    companion object {
        /**
         * The system property graffiti.server (e.g. "http://127.0.0.1:8080") puts the API and media
         * paths below on that server; unset, the given hosts stay.
         */
        private fun onServer(path: String, default: String) =
            System.getProperty("graffiti.server")?.plus(path) ?: default

        val apiPath get() = onServer("/api/", "https://api.example/api/")
        val dataImagePath get() = onServer("/image/", "https://storage.example/image/")
        val dataVideoPreviewPath get() =
            onServer("/video-preview/", "https://storage.example/video-preview/")
        val dataVideoPath get() = onServer("/video/", "https://storage.example/video/")
        val dataMediaFilter get() = onServer("/res/filter/", "http://media.example/res/filter/")
        val dataThumbnailPath get() = onServer("/thumbnail/", "https://storage.example/thumbnail/")

        const val PREF_FCM_TOKEN = "PREF_FCM_TOKEN"

        const val PREF_USER_INFO = "PREF_USER_INFO"
        const val PREF_USER_IDX = "PREF_USER_IDX"
        const val PREF_FIRST_ENTER = "PREF_FIRST_ENTER"
        const val PREF_SIGN_UP = "PREF_SIGN_UP"

        const val PREF_LATITUDE = "PREF_LATITUDE"
        const val PREF_LONGITUDE = "PREF_LONGITUDE"
        const val PREF_LOCATION_RADIUS = "PREF_LOCATION_RADIUS"

        const val PREF_USER_PUSH_TIME_ENABLED = "PREF_USER_PUSH_TIME_ENABLED"
        const val PREF_USER_PUSH_TIME_VALUE = "PREF_USER_PUSH_TIME_VALUE"

        const val PAGE_SIZE = 10
        const val PAGE_LOAD_MORE_SIZE = 3

        const val BASE_RATIO = 1.77777
        const val FEED_CARD_W_RATIO = 26
        const val FEED_CARD_H_RATIO = 35

        const val CODE_YES = "Y"
        const val CODE_NO = "N"

        const val POST_TYPE_TEXT = "TEXT"
        const val POST_TYPE_PHOTO = "PHOTO"
        const val POST_TYPE_VIDEO = "VIDEO"

        const val LOCATION_ALARM_DISTANCE = 1000f

        const val NOTIFICATION_CHANNEL_ID_REACTION = "REACTION"
        const val NOTIFICATION_CHANNEL_ID_NEW_POST = "NEW_POST"
        const val NOTIFICATION_CHANNEL_ID_REPORT = "REPORT"
        const val NOTIFICATION_CHANNEL_ID_NOTICE = "NOTICE"
        const val NOTIFICATION_CHANNEL_ID_COMMENT = "COMMENT"

        /**
         * The error codes are strings, so they must be compared as strings against server
         * responses, not parsed as numbers.
         */
        const val ERROR_CODE_ANOTHER_DEVICE_LOGIN = "-8"
        const val ERROR_CODE_ALREADY_BEEN_REPORTED = "-9"
        const val ERROR_CODE_INVALID_POST = "-10"

        /**
         * `app`, `mediaSavePath` and `uploadFilePath` are assigned in onCreate, and `user` is
         * assigned in userDataReset. Reading any of them before assignment throws.
         */
        lateinit var user: User
        lateinit var mediaSavePath: String
        lateinit var uploadFilePath: String
        lateinit var app: App
    }
}
