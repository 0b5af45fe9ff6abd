/*
 * Response envelope with a string code, an untyped data payload and a message holding ko and en
 * text; each lateinit field throws if read before it is set.
 */
package com.cyriro.graffiti.model

class ApiResponse {
    lateinit var code: String
    lateinit var data: Any
    lateinit var msg: Msg

    inner class Msg {
        lateinit var ko: String
        lateinit var en: String
    }

}
