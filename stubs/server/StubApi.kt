// Stand-in for the app's API server: the endpoints of module/RetrofitApi.kt over in-memory users, posts, comments,
// reactions, reports, blocks, notifications and media, answering in the ApiResponse envelope {code, msg{ko,en}, data}
// with code "1" on success. Used by StubServer.
package com.cyriro.graffiti.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.ceil

class StubApi(data: JsonObject) {
    class ApiError(val code: String, val ko: String, val en: String) : Exception(en)

    class Place(val name: String, val lat: Double, val lng: Double, val number: String, val road: String,
                val district: String, val city: String, val postal: String)

    class User(val idx: Int, val phone: String) {
        var uuid = ""
        var fcmToken = ""
        var nickname = ""
        var birthday = ""
        var gender = ""
        var updateInfo = "Y"
        var pushNewPost = "Y"
        var pushReaction = "Y"
        var pushComment = "Y"
        var pushTime = "0"
        val blocked = HashSet<Int>()
        var seenNotification = 0
    }

    class Comment(val idx: Int, val user: Int, val text: String, val time: Long)

    class Post(val idx: Int, val user: Int, val lat: Double, val lng: Double, val address: String, val text: String,
               val bgColor: String, val locationTag: String?, val type: String, val media: String?,
               val videoPreview: String?, val thumbnail: String?, val time: Long) {
        var deleted = false
        val reactions = HashMap<Int, HashSet<Int>>()
        val reports = HashMap<Int, String>()
        val comments = ArrayList<Comment>()
    }

    class Notice(val idx: Int, val user: Int, val from: Int, val type: String, val title: String, val post: Int,
                 val time: Long, val reaction: Int?)

    private val gson = Gson()
    private val versions = data.getAsJsonObject("version")
    private val words = data.getAsJsonObject("nickname_words")
    private val filters = data.getAsJsonArray("filters").mapIndexed { i, it ->
        JsonObject().apply {
            addProperty("idx", "${i + 1}")
            addProperty("path", "filter_${i + 1}.png")
            data.getAsJsonObject("filter_defaults").entrySet().forEach { (k, v) -> add(k, v) }
            it.asJsonObject.entrySet().forEach { (k, v) -> add(k, v) }
        }
    }
    val places = data.getAsJsonArray("places").map { gson.fromJson(it, Place::class.java) }
    private val users = LinkedHashMap<Int, User>()
    private val posts = LinkedHashMap<Int, Post>()
    private val notices = ArrayList<Notice>()
    private val authCodes = HashMap<String, String>()
    private val feedTop = HashMap<String, Int>()
    private val media = HashMap<String, Pair<String, ByteArray>>()
    private var lastIdx = 0

    init {
        for (u in data.getAsJsonArray("users").map { it.asJsonObject }) {
            newUser(u.get("phone_number").asString).apply {
                nickname = u.get("nickname").asString
                birthday = u.get("birthday").asString
                gender = u.get("gender").asString
            }
        }
        val now = System.currentTimeMillis()
        for (p in data.getAsJsonArray("posts").map { it.asJsonObject }.sortedByDescending { it.get("minutes_ago").asLong }) {
            val place = places.first { it.name == p.get("place").asString }
            val time = now - p.get("minutes_ago").asLong * 60000
            val post = Post(++lastIdx, p.get("user").asInt, place.lat, place.lng, address(place), p.get("text").asString,
                p.get("bg_color").toString(), p.get("location_tag")?.asString, "TEXT", null, null, null, time)
            posts[post.idx] = post
            p.getAsJsonArray("reactions")?.forEach { toggleReaction(post, users.getValue(it.asJsonArray[0].asInt), it.asJsonArray[1].asInt, time) }
            p.getAsJsonArray("comments")?.forEach { addComment(post, users.getValue(it.asJsonArray[0].asInt), it.asJsonArray[1].asString, time) }
        }
    }

    fun filter(path: String): JsonObject? = filters.firstOrNull { it.get("path").asString == path }

    @Synchronized
    fun media(path: String): Pair<String, ByteArray>? = media[path]

    /** Answers one endpoint (name without ".php") as JSON, or null when there is no such endpoint. */
    @Synchronized
    fun call(name: String, p: Map<String, String>, files: List<StubServer.Part>): String? {
        val answer: Any = try {
            val data = endpoint(name, p, files) ?: return null
            mapOf("code" to "1", "msg" to mapOf("ko" to "성공", "en" to "OK"), "data" to data)
        } catch (e: ApiError) {
            mapOf("code" to e.code, "msg" to mapOf("ko" to e.ko, "en" to e.en))
        }
        return gson.toJson(answer)
    }

    private fun endpoint(name: String, p: Map<String, String>, files: List<StubServer.Part>): Any? = when (name) {
        "getVersion" -> versions.get(p["os"] ?: "") ?: throw ApiError("-1", "지원하지 않는 OS입니다.", "Unknown OS.")
        "getAuthCode" -> {
            val phone = phone(p)
            val code = (100000..999999).random().toString()
            authCodes[phone] = code
            // In this stub the code only goes to standard output and is never texted to the phone.
            println("SMS to $phone: 인증번호 [$code]")
            emptyMap<String, Any>()
        }
        "checkAuthCode" -> {
            val phone = phone(p)
            if (authCodes[phone] == null || authCodes[phone] != p["auth_code"]) throw ApiError("-1", "인증번호가 일치하지 않습니다.", "Wrong code.")
            authCodes.remove(phone)
            emptyMap<String, Any>()
        }
        "login" -> {
            val phone = phone(p)
            val known = users.values.firstOrNull { it.phone == phone }
            if (p["auto"] == "Y" && known?.uuid != p["uuid"]) throw anotherDevice()
            val user = known ?: newUser(phone)
            user.uuid = p["uuid"] ?: ""
            user.fcmToken = p["fcm_token"] ?: ""
            // Birthday and gender are taken at sign-up; later they change only through updateUser.
            if (user.birthday.isBlank() && !p["birthday"].isNullOrBlank() && !p["gender"].isNullOrBlank()) {
                user.birthday = p.getValue("birthday")
                user.gender = p.getValue("gender")
            }
            mapOf("new_notification" to if (notices.any { it.user == user.idx && it.idx > user.seenNotification && visible(it) }) "Y" else "N",
                "login" to if (user.nickname.isBlank()) "N" else "Y", "user_info" to userInfo(user))
        }
        "checkUser" -> {
            if (p["user_idx"] != "-1") user(p)
            emptyMap<String, Any>()
        }
        "updateUser" -> {
            val user = user(p)
            if (!p["birthday"].isNullOrBlank() && !p["gender"].isNullOrBlank()) {
                user.birthday = p.getValue("birthday")
                user.gender = p.getValue("gender")
                user.updateInfo = "N"
            }
            p["push_reaction"]?.takeIf { it.isNotBlank() }?.let { user.pushReaction = it }
            p["push_comment"]?.takeIf { it.isNotBlank() }?.let { user.pushComment = it }
            p["push_new_post"]?.takeIf { it.isNotBlank() }?.let { user.pushNewPost = it }
            p["push_time"]?.takeIf { it.isNotBlank() }?.let { user.pushTime = it }
            userInfo(user)
        }
        "updateNickname" -> {
            val user = users[p["user_idx"]?.toIntOrNull()] ?: throw noUser()
            val first = words.getAsJsonArray("first").map { it.asString }
            val second = words.getAsJsonArray("second").map { it.asString }
            var nickname: String
            do {
                nickname = first.random() + second.random() + (if (users.size > 50) (10..99).random().toString() else "")
            } while (users.values.any { it !== user && it.nickname == nickname })
            user.nickname = nickname
            mapOf("nickname" to nickname)
        }
        "logout" -> {
            val user = user(p)
            user.uuid = ""
            user.fcmToken = ""
            emptyMap<String, Any>()
        }
        "deleteUser" -> {
            val user = user(p)
            users.remove(user.idx)
            posts.values.filter { it.user == user.idx }.forEach { it.deleted = true }
            emptyMap<String, Any>()
        }
        "savePost" -> {
            val user = user(p)
            val idx = ++lastIdx
            fun store(part: StubServer.Part?, kind: String): String? = part?.let {
                val name = "${idx}_${it.name}.${(it.filename ?: "").substringAfterLast('.', "bin")}"
                media["$kind/$name"] = Pair(StubServer.contentType(name), it.body)
                name
            }
            val file = files.firstOrNull { it.name == "media_file" }
            val video = file != null && (file.type?.startsWith("video") == true || file.filename?.endsWith(".mp4") == true)
            val post = Post(idx, user.idx, number(p, "lat"), number(p, "lng"), p["address"] ?: "", p["text"] ?: "",
                p["bg_color"] ?: """{"angle":0,"colors":[-16777216,-16777216]}""", p["location_tag"],
                if (file == null) "TEXT" else if (video) "VIDEO" else "PHOTO", store(file, if (video) "video" else "image"),
                store(files.firstOrNull { it.name == "video_preview_file" }, "video-preview"),
                store(files.firstOrNull { it.name == "thumbnail_file" }, "thumbnail"), System.currentTimeMillis())
            posts[idx] = post
            postJson(post, user.idx, post.lat, post.lng)
        }
        "saveMedia" -> {
            val file = files.firstOrNull() ?: throw ApiError("-1", "파일이 없습니다.", "No file.")
            val name = "${++lastIdx}_${file.name}.${(file.filename ?: "").substringAfterLast('.', "bin")}"
            val kind = if (StubServer.contentType(name).startsWith("video")) "video" else "image"
            media["$kind/$name"] = Pair(StubServer.contentType(name), file.body)
            mapOf("media_filename" to name)
        }
        "getFeed" -> {
            val viewer = viewer(p)
            val last = p["last_idx"]?.toIntOrNull() ?: -1
            val page = nearby(p, viewer).filter { last < 0 || it.idx < last }.take(10)
            if (last < 0) feedTop[p["user_idx"] ?: "-1"] = page.firstOrNull()?.idx ?: 0
            page.map { postJson(it, viewer?.idx, number(p, "lat"), number(p, "lng")) }
        }
        "getNewFeed" -> {
            val viewer = users[p["user_idx"]?.toIntOrNull()]
            val top = feedTop[p["user_idx"] ?: "-1"] ?: lastIdx
            nearby(p, viewer).filter { it.idx > top && it.user != viewer?.idx }.map { postJson(it, viewer?.idx, number(p, "lat"), number(p, "lng")) }
        }
        "getDetailPost" -> {
            val post = post(p)
            val viewer = users[p["user_idx"]?.toIntOrNull()]
            mapOf("detail_info" to mapOf("media" to (post.media ?: ""), "text" to post.text, "nickname" to nickname(post.user),
                "user_idx" to "${post.user}", "datetime" to format("yyyy-MM-dd HH:mm", post.time), "location_tag" to (post.locationTag ?: ""),
                "type" to when (post.type) { "PHOTO" -> "image"; "VIDEO" -> "video"; else -> "text" }, "comment_count" to post.comments.size),
                "comment" to post.comments.filter { viewer == null || it.user !in viewer.blocked }.map {
                    mapOf("idx" to "${it.idx}", "user_idx" to "${it.user}", "text" to it.text,
                        "datetime" to format("yyyy-MM-dd HH:mm", it.time), "nickname" to nickname(it.user))
                })
        }
        "saveComment" -> {
            val user = user(p)
            val post = post(p)
            if (p["text"].isNullOrBlank()) throw ApiError("-1", "댓글 내용이 없습니다.", "Empty comment.")
            mapOf("comment_idx" to "${addComment(post, user, p.getValue("text"), System.currentTimeMillis()).idx}")
        }
        "deleteComment" -> {
            val user = user(p)
            val post = posts.values.firstOrNull { post -> post.comments.any { "${it.idx}" == p["comment_idx"] && it.user == user.idx } }
                ?: throw ApiError("-1", "삭제할 수 없는 댓글입니다.", "Cannot delete this comment.")
            post.comments.removeAll { "${it.idx}" == p["comment_idx"] }
            emptyMap<String, Any>()
        }
        "updateReaction" -> {
            val user = user(p)
            val post = post(p)
            val type = p["reaction_type"]?.toIntOrNull()?.takeIf { it in 1..6 } ?: throw ApiError("-1", "잘못된 반응입니다.", "Unknown reaction.")
            val checked = toggleReaction(post, user, type, System.currentTimeMillis())
            mapOf("isChecked" to if (checked) "Y" else "N", "count" to "${post.reactions[type]?.size ?: 0}")
        }
        "saveReport" -> {
            val user = user(p)
            val post = post(p)
            if (post.reports.containsKey(user.idx)) throw ApiError("-9", "이미 신고한 게시물입니다.", "Already reported.")
            post.reports[user.idx] = p["type"] ?: ""
            mapOf("result" to "1")
        }
        "saveReportUser" -> {
            val user = user(p)
            val blocked = p["block_user_idx"]?.toIntOrNull()?.takeIf { it in users && it != user.idx } ?: throw noUser()
            user.blocked.add(blocked)
            mapOf("result" to "1")
        }
        "deletePost" -> {
            val user = user(p)
            val post = post(p)
            if (post.user != user.idx) throw ApiError("-1", "삭제할 수 없는 게시물입니다.", "Not your post.")
            post.deleted = true
            emptyMap<String, Any>()
        }
        "getNotificationList" -> {
            val user = user(p)
            val last = p["last_idx"]?.toIntOrNull() ?: -1
            val mine = notices.filter { it.user == user.idx && visible(it) }.sortedByDescending { it.idx }
            if (last < 0) user.seenNotification = mine.firstOrNull()?.idx ?: user.seenNotification
            mine.filter { last < 0 || it.idx < last }.take(10).map {
                mapOf("idx" to "${it.idx}", "title" to it.title, "type" to it.type, "date" to format("yyyy-MM-dd HH:mm:ss", it.time),
                    "pretty_time" to prettyTime(it.time), "group_date" to groupDate(it.time), "post_idx" to "${it.post}", "url" to "",
                    "thumbnail_filename" to posts[it.post]?.thumbnail, "reaction_type" to it.reaction?.toString(),
                    "reaction_character" to it.reaction?.let { r -> REACTION_CHARACTERS[r - 1] })
            }
        }
        "getLocationTag" -> {
            val lat = number(p, "lat")
            val lng = number(p, "lng")
            places.filter { StubServer.distance(lat, lng, it.lat, it.lng) <= 2000 }
                .sortedBy { StubServer.distance(lat, lng, it.lat, it.lng) }
                .map { mapOf("name" to it.name, "address" to address(it)) }
        }
        "getMediaFilter" -> filters
        else -> null
    }

    private fun newUser(phone: String) = User(++lastIdx, phone).also { users[it.idx] = it }

    private fun phone(p: Map<String, String>) =
        p["phone_number"]?.replace("-", "")?.takeIf { it.isNotBlank() } ?: throw ApiError("-1", "전화번호가 없습니다.", "No phone number.")

    private fun number(p: Map<String, String>, key: String) =
        p[key]?.toDoubleOrNull() ?: throw ApiError("-1", "위치 정보가 없습니다.", "No location.")

    private fun noUser() = ApiError("-1", "회원 정보가 없습니다.", "No such user.")

    private fun anotherDevice() = ApiError("-8", "다른 기기에서 로그인되었습니다.", "Logged in on another device.")

    // The signed-in user of a request; "-8" when the user's latest login came from another device (uuid).
    private fun user(p: Map<String, String>): User {
        val user = users[p["user_idx"]?.toIntOrNull()] ?: throw noUser()
        if (user.uuid != p["uuid"]) throw anotherDevice()
        return user
    }

    // Like user(), for requests a guest (user_idx "-1") may also make.
    private fun viewer(p: Map<String, String>): User? = if (p["user_idx"]?.toIntOrNull() in users) user(p) else null

    private fun post(p: Map<String, String>): Post =
        posts[p["post_idx"]?.toIntOrNull()]?.takeIf { !it.deleted } ?: throw ApiError("-10", "삭제되었거나 없는 게시물입니다.", "Invalid post.")

    // Posts within the radius (metres) of lat/lng, newest first, without the viewer's blocked users and reported posts.
    private fun nearby(p: Map<String, String>, viewer: User?): List<Post> {
        val lat = number(p, "lat")
        val lng = number(p, "lng")
        val radius = p["radius"]?.toDoubleOrNull() ?: 2000.0
        return posts.values.filter {
            !it.deleted && StubServer.distance(lat, lng, it.lat, it.lng) <= radius &&
                (viewer == null || (it.user !in viewer.blocked && !it.reports.containsKey(viewer.idx)))
        }.sortedByDescending { it.idx }
    }

    private fun visible(notice: Notice) = posts[notice.post]?.deleted == false

    // Toggles the user's reaction of this type; true when it is now on. Turning one on tells the post's author, turning
    // it off takes that notification back.
    private fun toggleReaction(post: Post, user: User, type: Int, time: Long): Boolean {
        val who = post.reactions.getOrPut(type) { HashSet() }
        if (who.remove(user.idx)) {
            notices.removeAll { it.post == post.idx && it.from == user.idx && it.reaction == type }
            return false
        }
        who.add(user.idx)
        if (post.user != user.idx) notices.add(Notice(++lastIdx, post.user, user.idx, "1", "${user.nickname}님이 회원님의 글에 반응을 남겼어요 ", post.idx, time, type))
        return true
    }

    private fun addComment(post: Post, user: User, text: String, time: Long): Comment {
        val comment = Comment(++lastIdx, user.idx, text, time)
        post.comments.add(comment)
        if (post.user != user.idx) notices.add(Notice(++lastIdx, post.user, user.idx, "5", "${user.nickname}님이 댓글을 남겼어요: $text", post.idx, time, null))
        return comment
    }

    private fun nickname(idx: Int) = users[idx]?.nickname ?: "(알 수 없음)"

    private fun userInfo(user: User) = mapOf("user_idx" to "${user.idx}", "nickname" to user.nickname, "update_info" to user.updateInfo,
        "push_new_post" to user.pushNewPost, "push_reaction" to user.pushReaction, "push_comment" to user.pushComment,
        "push_time" to user.pushTime, "phone_number" to user.phone, "birthday" to user.birthday, "gender" to user.gender)

    private fun postJson(post: Post, viewer: Int?, lat: Double, lng: Double) = mapOf(
        "post_idx" to "${post.idx}", "post_user_idx" to "${post.user}", "pretty_time" to prettyTime(post.time),
        "step" to step(StubServer.distance(lat, lng, post.lat, post.lng)), "text" to post.text,
        "media_filename" to post.media, "video_preview_filename" to post.videoPreview, "bg_color" to post.bgColor,
        "location_tag" to post.locationTag, "nickname" to nickname(post.user),
        "reaction" to (1..6).map { mapOf("type" to it, "checked" to if (viewer != null && post.reactions[it]?.contains(viewer) == true) "Y" else "N",
            "count" to (post.reactions[it]?.size ?: 0)) },
        "report_count" to post.reports.size, "comment_count" to post.comments.size)

    private fun address(place: Place) = "${place.city} ${place.district} ${place.road} ${place.number}"

    // Distance band shown on a card.
    private fun step(metres: Double) = when {
        metres < 100 -> "100m"
        metres < 500 -> "500m"
        metres < 1000 -> "1km"
        else -> "${ceil(metres / 1000).toInt()}km"
    }

    private fun format(pattern: String, time: Long) =
        SimpleDateFormat(pattern, Locale.KOREA).apply { timeZone = SEOUL }.format(Date(time))

    private fun prettyTime(time: Long): String {
        val minutes = (System.currentTimeMillis() - time) / 60000
        return when {
            minutes < 1 -> "방금 전"
            minutes < 60 -> "${minutes}분 전"
            minutes < 60 * 24 -> "${minutes / 60}시간 전"
            minutes < 60 * 24 * 7 -> "${minutes / (60 * 24)}일 전"
            else -> format("yyyy.MM.dd", time)
        }
    }

    private fun groupDate(time: Long): String {
        val day = format("yyyy-MM-dd", time)
        return when (day) {
            format("yyyy-MM-dd", System.currentTimeMillis()) -> "오늘"
            format("yyyy-MM-dd", System.currentTimeMillis() - 86400000) -> "어제"
            else -> format("M월 d일", time)
        }
    }

    companion object {
        private val SEOUL = TimeZone.getTimeZone("Asia/Seoul")
        // Reaction types 1..6 as the code points the app appends to a reaction notification.
        private val REACTION_CHARACTERS = listOf("0x2764", "0x1F602", "0x1F62E", "0x1F622", "0x1F44D", "0x1F525")
    }
}
