/*
 * Holds an API response's code, a Korean and English message, and untyped data.
 */
package com.cyriro.module.network

class ApiResponse {
    lateinit var code: String
    lateinit var msg : Msg
    lateinit var data: Any

    inner class Msg {
        lateinit var ko: String
        lateinit var en: String
    }
}
