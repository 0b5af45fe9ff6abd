/*
 * Wraps one Retrofit call with its callbacks, so callers must go in order: build a service with
 * create, pass the Call it returns to setCall, register handlers, then execute. Each create builds
 * a new Retrofit and OkHttp client that logs full bodies and posts callbacks to the main looper.
 * The parse helpers turn the untyped data payload into typed objects. That payload may be a String
 * or a structure Gson already built, and both are round-tripped through Gson.
 */
package com.cyriro.graffiti.module

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.cyriro.graffiti.model.ApiResponse
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 서버 API 호출 도우미: create로 API를 만들고 setCall로 요청을 넣은 뒤 onSuccess/onError/onFailure를 등록하고
 * execute(또는 executeWithProgress)로 보낸다. 응답은 ApiResponse(code, msg, data)이며 code "1"이 성공,
 * 그 밖의 code("-8", "-9", "-10" 등)는 onError(code, msg.ko)로 전달된다. 콜백은 메인 스레드에서 실행된다.
 */
class RetrofitBuilder {
    /**
     * Stays null until setCall; executing without it throws at the !! in enqueue.
     */
    private var call: Call<ApiResponse>? = null

    /**
     * All three handlers default to doing nothing, so an outcome with no registered handler is
     * dropped.
     */
    private var successBody: (Any) -> Unit = {}
    private var errorBody: (String, String) -> Unit = { _, _ -> }
    private var failureBody: () -> Unit = {}

    fun setCall(call: Call<ApiResponse>) {
        this.call = call
    }

    fun <T> create(service: Class<T>): T {
        return Retrofit.Builder()
            .baseUrl(App.apiPath)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
            .client(OkHttpClient.Builder().addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)).build())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build().create(service)
    }

    fun onSuccess(body: (Any) -> Unit) {
        successBody = body
    }

    fun onError(body: (String, String) -> Unit) {
        errorBody = body
    }

    fun onFailure(body: () -> Unit) {
        failureBody = body
    }

    fun execute() {
        enqueue(null)
    }

    fun executeWithProgress(context: Context) {
        var owner = context
        // Peels ContextWrapper layers until an Activity turns up; if none does, the dialog uses
        // the original context.
        while (owner !is Activity && owner is ContextWrapper) owner = owner.baseContext
        val dialog = AlertDialog.Builder(if (owner is Activity) owner else context)
            .setView(View.inflate(context, R.layout.dialog_progress, null))
            .setCancelable(false)
            .create().apply {
                // A transparent window with no dimming leaves only the inflated progress layout
                // visible over the screen.
                window?.setBackgroundDrawableResource(android.R.color.transparent)
                window?.setDimAmount(0f)
            }
        dialog.show()
        enqueue(dialog)
    }

    // The dialog closes before the callback runs, since several callbacks finish their activity.
    private fun enqueue(dialog: AlertDialog?) {
        call!!.enqueue(object : Callback<ApiResponse> {
            override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                dialog?.dismiss()
                val body = response.body()
                // Retrofit gives a null body for non-2xx replies and empty bodies, and both count
                // as failure, not error. When the JSON lacked data or msg, reading the unset
                // property throws. Success then gets an empty map and error gets an empty message.
                when {
                    body == null -> failureBody()
                    body.code == "1" -> successBody(try { body.data } catch (e: UninitializedPropertyAccessException) { HashMap<String, Any>() })
                    else -> errorBody(body.code, try { body.msg.ko } catch (e: UninitializedPropertyAccessException) { "" })
                }
            }

            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                dialog?.dismiss()
                failureBody()
            }
        })
    }

    fun <T> parse(data: Any, cls: Class<T>): T {
        // A String is parsed as JSON text, and anything else is first written back to JSON. For
        // example, a map {"idx":"3"} becomes that JSON text and then an instance of cls.
        return Gson().fromJson(if (data is String) data else Gson().toJson(data), cls)
    }

    // A JSON array asked for as Array<T> comes back as a list.
    @JvmName("parseList")
    fun <T> parse(data: Any, cls: Class<out Array<T>>): ArrayList<T> {
        // asList wraps the parsed array, and the ArrayList copy makes the result mutable.
        return ArrayList(Gson().fromJson(if (data is String) data else Gson().toJson(data), cls).asList())
    }

    fun toMap(data: Any): Map<String, Any?> {
        // Gson fills a raw Map with Gson's own defaults, so numbers come back as Double:
        // {"count":3} gives count = 3.0.
        @Suppress("UNCHECKED_CAST")
        return parse(data, Map::class.java) as Map<String, Any?>
    }
}
