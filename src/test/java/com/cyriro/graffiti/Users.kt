// What a user has done before a test's start, through the app's own calls: signed in on a device (login.php as the
// sign-in screen sends it, the user stored as UserInfoBasicActivity stores it) and posted near the fix (savePost.php
// as the editor sends it, with a small file standing for the photo or video); what other users' phones send the stub
// server (form posts to its endpoints); and what is left open at a test's end.
package com.cyriro.graffiti

import android.app.Activity
import androidx.test.platform.app.InstrumentationRegistry
import com.cyriro.graffiti.model.Login
import com.cyriro.graffiti.model.Post
import com.cyriro.graffiti.module.RetrofitApi
import com.cyriro.graffiti.module.RetrofitBuilder
import com.cyriro.graffiti.utils.Utils
import com.google.gson.Gson
import org.robolectric.RuntimeEnvironment
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

object Users {
    /**
     * This blocks until onSuccess leaves an answer; an error code fails the test at once. read
     * gets the builder so it can parse with it.
     */
    private fun <T> call(make: (RetrofitBuilder) -> retrofit2.Call<com.cyriro.graffiti.model.ApiResponse>, read: (RetrofitBuilder, Any) -> T): T {
        Device.serve()
        var answer: T? = null
        val builder = RetrofitBuilder()
        builder.setCall(make(builder))
        builder.onSuccess { answer = read(builder, it) }
        builder.onError { code, msg -> throw AssertionError("$code $msg") }
        builder.execute()
        // If read returns null the wait never ends, so read must return non-null.
        Device.idleUntil { answer != null }
        return answer!!
    }

    /** Android destroys what a test left open (they would stay on the app's event bus for the tests after it). */
    fun close(vararg activities: Activity) = activities.forEach {
        if (!it.isDestroyed) InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(it)
    }

    /** Signs [phone] in on this device (or on [uuid], another one) and, on this device, stores the user. */
    fun signIn(phone: String, uuid: String = Utils.getDeviceUUID(RuntimeEnvironment.getApplication())): Login {
        val login = call({ it.create(RetrofitApi.Login::class.java).addParams(uuid, phone, "AOS", "F", "1990-1-1", "", "N") },
            { b, data -> b.parse(data, Login::class.java) })
        // Only a sign-in on this device's UUID is stored. A sign-in on another UUID leaves
        // App.user and the prefs untouched, which lets a test stage a login from another device.
        if (uuid == Utils.getDeviceUUID(RuntimeEnvironment.getApplication())) {
            App.user = login.user_info
            App.app.saveData("PREF_USER_IDX", login.user_info.user_idx)
            App.app.saveData("PREF_USER_INFO", Gson().toJson(login.user_info))
        }
        return login
    }

    /** The signed-in user posts [text] at the fix, with a [media] file ("x.png" or "x.mp4") and a video's preview. */
    fun post(text: String, media: String? = null): Post {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        // The file holds 64 placeholder bytes (0..63) and is written fresh under cacheDir on each
        // call.
        fun file(name: String) = File(dir, name).apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // Only a name ending in .mp4 counts as video, and null media makes a text-only post.
        val video = media?.endsWith(".mp4") == true
        return call({
            val app = App.app
            // The arguments are positional. A thumbnail goes with any media, but the preview goes
            // only with a video.
            it.create(RetrofitApi.SavePost::class.java).addParams(app.toRequestBody(Utils.getDeviceUUID(app)),
                app.toRequestBody(App.user.user_idx), app.toRequestBody("${Device.LATITUDE}"), app.toRequestBody("${Device.LONGITUDE}"),
                app.toRequestBody(""), null, app.toRequestBody(text), null,
                media?.let { app.toMultipartBody(file("thumb.png"), "thumbnail_file", "image") },
                media?.let { m -> app.toMultipartBody(file(m), "media_file", if (video) "video" else "image") },
                if (video) app.toMultipartBody(file("preview.png"), "video_preview_file", "image") else null)
        }, { b, data -> b.parse(data, Post::class.java) })
    }

    /** [user] deletes their post [post] (from anywhere: the feed here does not know). */
    fun delete(user: String, post: String) = call({ it.create(RetrofitApi.DeletePost::class.java)
        .addParams(Utils.getDeviceUUID(App.app), user, post) }, { _, data -> data })

    /** One request as another phone makes it; the answer's data (code "1" expected). */
    fun call(endpoint: String, params: Map<String, String>): JsonElement {
        val form = FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v) } }.build()
        // The base URL is read from the graffiti.server property at each call, so the property
        // must be set first.
        val request = Request.Builder().url(System.getProperty("graffiti.server") + "/api/$endpoint.php").post(form).build()
        // The request runs synchronously on the test thread, and a missing body throws.
        val json = JsonParser.parseString(OkHttpClient().newCall(request).execute().body()!!.string()).asJsonObject
        // Any code other than "1" fails with the whole JSON in the message.
        check(json["code"].asString == "1") { json.toString() }
        return json["data"]
    }

    /** The user of [phone] signs in on another phone [uuid]; the fields that name them on its later requests. */
    fun other(phone: String, uuid: String) = mapOf("uuid" to uuid, "user_idx" to call("login", mapOf("uuid" to uuid,
        "phone_number" to phone, "os" to "AOS", "gender" to "", "birthday" to "", "fcm_token" to "", "auto" to "N"))
        .asJsonObject["user_info"].asJsonObject["user_idx"].asString)
}
