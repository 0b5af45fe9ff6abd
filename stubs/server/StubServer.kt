// Stand-in for the app's API server (App.apiPath, the *.php endpoints of module/RetrofitApi.kt), its media storage
// (App.data*Path) and Google's reverse-geocoding endpoint (RetrofitApi.GOOGLE_API_BASE_URL + maps/api/geocode/json).
// It serves all three from one in-process HTTP server on 127.0.0.1, with in-memory state started from data.json beside
// this file. Point the app at it with the system property graffiti.server = start().
package com.cyriro.graffiti.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.math.floor

object StubServer {
    private var server: HttpServer? = null
    private var base = ""
    private lateinit var api: StubApi

    /** Starts the server once (later calls return the running one) and returns its base URL, e.g. http://127.0.0.1:40123 */
    @Synchronized
    fun start(): String {
        if (server != null) return base
        val dir = System.getProperty("graffiti.stubData", "stubs/server")
        api = StubApi(JsonParser.parseString(File(dir, "data.json").readText()).asJsonObject)
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            executor = Executors.newCachedThreadPool { Thread(it, "stub-server").apply { isDaemon = true } }
            createContext("/") { handle(it) }
            start()
        }
        base = "http://127.0.0.1:${server!!.address.port}"
        return base
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath
            val query = form(ex.requestURI.rawQuery ?: "")
            when {
                path.startsWith("/api/") && path.endsWith(".php") -> {
                    val body = ex.requestBody.readBytes()
                    val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
                    val params = HashMap(query)
                    val files = ArrayList<Part>()
                    if (type.startsWith("multipart/")) {
                        for (part in multipart(body, type.substringAfter("boundary=").trim('"'))) {
                            if (part.filename == null) params[part.name] = String(part.body, Charsets.UTF_8) else files.add(part)
                        }
                    } else {
                        params.putAll(form(String(body, Charsets.UTF_8)))
                    }
                    val answer = api.call(path.removePrefix("/api/").removeSuffix(".php"), params, files)
                    if (answer == null) send(ex, 404, "text/plain", "no such endpoint".toByteArray())
                    else send(ex, 200, "application/json; charset=utf-8", answer.toByteArray())
                }
                path == "/maps/api/geocode/json" ->
                    send(ex, 200, "application/json; charset=utf-8", Gson().toJson(geocode(query)).toByteArray())
                path.startsWith("/res/filter/") -> {
                    val filter = api.filter(path.removePrefix("/res/filter/"))
                    if (filter == null) send(ex, 404, "text/plain", ByteArray(0)) else send(ex, 200, "image/png", filterThumbnail(filter))
                }
                else -> {
                    val media = api.media(path.removePrefix("/"))
                    if (media == null) send(ex, 404, "text/plain", ByteArray(0)) else send(ex, 200, media.first, media.second)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, "text/plain", e.toString().toByteArray())
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, status: Int, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) ex.responseBody.use { it.write(body) }
    }

    private fun form(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    class Part(val name: String, val filename: String?, val type: String?, val body: ByteArray)

    private fun multipart(body: ByteArray, boundary: String): List<Part> {
        val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        val parts = ArrayList<Part>()
        var at = find(body, delimiter, 0)
        while (at >= 0) {
            val start = at + delimiter.size
            if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
            val next = find(body, delimiter, start)
            if (next < 0) break
            val headersEnd = find(body, "\r\n\r\n".toByteArray(), start)
            val headers = String(body, start + 2, headersEnd - start - 2, Charsets.UTF_8).split("\r\n")
            val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
            parts.add(Part(
                Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: "",
                Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1),
                headers.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim(),
                body.copyOfRange(headersEnd + 4, next - 2)))
            at = next
        }
        return parts
    }

    private fun find(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    fun contentType(name: String): String = when (name.substringAfterLast('.').lowercase()) {
        "mp4" -> "video/mp4"
        else -> URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"
    }

    // Reverse geocoding in Google's JSON shape: with result_type=street_address only a place within 250 m answers;
    // without it the nearest place within 50 km answers at street (if near), district, city and country level.
    private fun geocode(query: Map<String, String>): Map<String, Any> {
        // The key parameter is never read, so a request without one still gets results here,
        // whereas Google's endpoint answers REQUEST_DENIED without a valid key; the language
        // parameter is ignored too, so names always come back as the seed places spell them.
        val lat = query["latlng"]?.substringBefore(',')?.toDoubleOrNull()
        val lng = query["latlng"]?.substringAfter(',')?.toDoubleOrNull()
        if (lat == null || lng == null) return mapOf("results" to emptyList<Any>(), "status" to "INVALID_REQUEST")
        val global = plusCode(lat, lng)
        val place = api.places.minByOrNull { distance(lat, lng, it.lat, it.lng) }
        val metres = place?.let { distance(lat, lng, it.lat, it.lng) } ?: Double.MAX_VALUE
        val results = ArrayList<Map<String, Any>>()
        // A point more than 50 km from every seed place gets ZERO_RESULTS here, where Google would
        // still answer for most points on land, at least at country level.
        if (place != null && metres <= 50000) {
            val country = component("대한민국", "KR", "country", "political")
            val city = component(place.city, place.city, "administrative_area_level_1", "political")
            val district = component(place.district, place.district, "political", "sublocality", "sublocality_level_1")
            val levels = listOf(
                Triple(listOf("street_address"), "대한민국 ${place.city} ${place.district} ${place.road} ${place.number}",
                    listOf(component(place.number, place.number, "premise"), component(place.road, place.road, "political", "sublocality", "sublocality_level_4"),
                        district, city, country, component(place.postal, place.postal, "postal_code"))),
                Triple(listOf("political", "sublocality", "sublocality_level_1"), "대한민국 ${place.city} ${place.district}", listOf(district, city, country)),
                Triple(listOf("administrative_area_level_1", "political"), "대한민국 ${place.city}", listOf(city, country)),
                Triple(listOf("country", "political"), "대한민국", listOf(country)))
            for ((types, address, components) in levels) {
                if (types[0] == "street_address" && metres > 250) continue
                val wanted = query["result_type"].orEmpty()
                if (wanted.isNotEmpty() && wanted.split('|').none { it in types }) continue
                // Both viewport corners are this one point, while Google gives a box around the
                // address or area.
                val at = if (types[0] == "street_address") mapOf("lat" to place.lat, "lng" to place.lng) else mapOf("lat" to lat, "lng" to lng)
                results.add(mapOf(
                    "address_components" to components, "formatted_address" to address,
                    "geometry" to mapOf("location" to at, "location_type" to if (types[0] == "street_address") "ROOFTOP" else "APPROXIMATE",
                        "viewport" to mapOf("northeast" to at, "southwest" to at)),
                    "place_id" to "stub-" + Integer.toHexString(address.hashCode()),
                    "plus_code" to mapOf("compound_code" to "${global.substring(4)} ${place.city} ${place.district}", "global_code" to global),
                    "types" to types))
            }
        }
        return mapOf(
            "plus_code" to mapOf("compound_code" to "${global.substring(4)} " + (place?.let { "${it.city} ${it.district}" } ?: ""), "global_code" to global),
            "results" to results, "status" to if (results.isEmpty()) "ZERO_RESULTS" else "OK")
    }

    private fun component(long: String, short: String, vararg types: String) =
        mapOf("long_name" to long, "short_name" to short, "types" to types.toList())

    // Open Location Code (plus code) of a point, 10 digits: pairs of base-20 digits at 20°, 1°, 0.05°, 0.0025°, 0.000125°.
    private fun plusCode(lat: Double, lng: Double): String {
        val digits = "23456789CFGHJMPQRVWX"
        var la = (lat.coerceIn(-90.0, 90.0) + 90).coerceAtMost(179.9999999)
        var lo = ((lng + 180) % 360 + 360) % 360
        var step = 20.0
        val code = StringBuilder()
        for (i in 0 until 5) {
            val a = floor(la / step).toInt()
            val b = floor(lo / step).toInt()
            code.append(digits[a]).append(digits[b])
            la -= a * step
            lo -= b * step
            if (i == 3) code.append('+')
            step /= 20
        }
        return code.toString()
    }

    // A sample picture (sky over ground) with the filter's colour settings applied, as the editor's thumbnail.
    private fun filterThumbnail(filter: JsonObject): ByteArray {
        fun f(key: String) = filter.get(key).asString.toDouble()
        val image = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until 96) for (x in 0 until 96) {
            val rgb = if (y < 60) doubleArrayOf(0.45 + x / 400.0, 0.65, 0.95 - y / 300.0) else doubleArrayOf(0.35, 0.6 - (y - 60) / 200.0, 0.25)
            val scaled = doubleArrayOf(rgb[0] * f("red"), rgb[1] * f("green"), rgb[2] * f("blue"))
            val luma = 0.2125 * scaled[0] + 0.7154 * scaled[1] + 0.0721 * scaled[2]
            var pixel = 0
            for (c in 0 until 3) {
                val v = ((luma + (scaled[c] - luma) * f("saturation")) - 0.5) * f("contrast") + 0.5 + f("brightness")
                pixel = pixel shl 8 or (v.coerceIn(0.0, 1.0) * 255).toInt()
            }
            image.setRGB(x, y, pixel)
        }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** Great-circle distance in metres. */
    fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val p1 = Math.toRadians(lat1)
        val p2 = Math.toRadians(lat2)
        val a = Math.sin((p2 - p1) / 2).let { it * it } +
            Math.cos(p1) * Math.cos(p2) * Math.sin(Math.toRadians(lng2 - lng1) / 2).let { it * it }
        return 2 * 6371000 * Math.asin(Math.sqrt(a))
    }
}
