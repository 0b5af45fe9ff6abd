// What other users' phones (and this phone, at an earlier sign-in) send the stub server: form posts to its endpoints.
package com.cyriro.graffiti

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

object Users {
    /** One request as the app makes it; the answer's data (code "1" expected). */
    fun call(endpoint: String, params: Map<String, String>): JsonElement {
        val form = FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v) } }.build()
        val request = Request.Builder().url(System.getProperty("graffiti.server") + "/api/$endpoint.php").post(form).build()
        val json = JsonParser.parseString(OkHttpClient().newCall(request).execute().body()!!.string()).asJsonObject
        check(json["code"].asString == "1") { json.toString() }
        return json["data"]
    }

    private fun login(phone: String, uuid: String) = call("login", mapOf("uuid" to uuid, "phone_number" to phone, "os" to "AOS",
        "gender" to "", "birthday" to "", "fcm_token" to "", "auto" to "N")).asJsonObject["user_info"].asJsonObject

    /** The user of [phone] signs in on the phone [uuid]; the fields that name them on later requests. */
    fun signIn(phone: String, uuid: String) = mapOf("uuid" to uuid, "user_idx" to login(phone, uuid)["user_idx"].asString)

    /** The user of [phone] signed in on this device earlier, stored as UserInfoBasicActivity stores it. */
    fun signInHere(phone: String) {
        val info = login(phone, "9774d56d682e549c")
        App.app.saveData("PREF_USER_IDX", info["user_idx"].asString)
        App.app.saveData("PREF_USER_INFO", info.toString())
    }
}
