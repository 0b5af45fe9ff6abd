/*
 * Declares the HTTP endpoints the app calls, with one Retrofit interface per endpoint and a single
 * addParams method in each. A caller builds a Retrofit instance, creates the interface it needs,
 * and executes or enqueues the returned Call; nothing is sent until then. Most endpoints POST
 * form-encoded fields to a PHP script and parse an ApiResponse. Two send multipart bodies, and
 * GetCurrentAddress issues a GET to the geocoding API and parses a GoogleApiResponse. The server
 * receives the field names given in the annotations, not the Kotlin parameter names.
 */
package com.cyriro.graffiti.module

import com.cyriro.graffiti.model.ApiResponse
import com.cyriro.graffiti.model.GoogleApiResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Holds no state; the class only groups the interfaces and the geocoding base URL.
 */
class RetrofitApi {
    //BASE_URL 이외의 상수는 여기에
    companion object {
        /**
         * This base URL is used only for geocoding; all other interfaces are resolved against the
         * app's own base URL. The system property graffiti.server, when set, replaces it.
         */
        val GOOGLE_API_BASE_URL get() = System.getProperty("graffiti.server")?.plus("/") ?: "https://maps.googleapis.com/"
    }

    /**
     * [ API ]
     * 인증번호 확인
     */
    interface DeleteAuthCode {
        /**
         * Posts the phone number and the entered code to checkAuthCode.php.
         */
        @FormUrlEncoded
        @POST("checkAuthCode.php")
        fun addParams (
                @Field("phone_number") phone_number: String,
                @Field("auth_code") auth_code: String
        ) : Call<ApiResponse>
    }

    /**
     * [ API ]
     * 인증번호 생성
     */
    interface GetAuthCode {
        /**
         * The Kotlin parameter is named auth_code, but its value goes out as the phone_number
         * field.
         */
        @FormUrlEncoded
        @POST("getAuthCode.php")
        fun addParams (
                @Field("phone_number") auth_code: String
        ) : Call<ApiResponse>
    }

    /**
     * [ API ]
     * 개인정보 업데이트
     */
    interface UpdateUser {
        /**
         * Every setting travels as a string, so the caller must already have formatted the push
         * flags and push_time.
         */
        @FormUrlEncoded
        @POST("updateUser.php")
        fun addParams (
            @Field("uuid"         ) uuid         : String,
            @Field("user_idx"     ) user_idx     : String,
            @Field("birthday"     ) birthday     : String,
            @Field("gender"       ) gender       : String,
            @Field("push_reaction") push_reaction: String,
            @Field("push_comment" ) push_comment : String,
            @Field("push_new_post") push_new_post: String,
            @Field("push_time"    ) push_time    : String
        ) : Call<ApiResponse>
    }

    /**
     * [ API ]
     * 게시글 상세보기
     */
    interface GetDetailPost {
        /**
         * Sends post_idx and user_idx, with no uuid.
         */
        @FormUrlEncoded
        @POST("getDetailPost.php")
        fun addParams (
                @Field("post_idx") post_idx: String,
                @Field("user_idx") user_idx: String
        ) : Call<ApiResponse>
    }

    /**
     * [ API ]
     * 게시물 지역 태그 목록 생성
     */
    interface GetTag {
        /**
         * Coordinates are sent as strings under the short names lat and lng.
         */
        @FormUrlEncoded
        @POST("getLocationTag.php")
        fun addParams (
            @Field("lat") latitude : String,
            @Field("lng") longitude: String
        ) : Call<ApiResponse>
    }

    /**
     * [ API ]
     * 닉네임 변경
     */
    interface UpdateNickname {
        /**
         * Sends user_idx, the phone number, birthday and gender; no uuid is included.
         */
        @FormUrlEncoded
        @POST("updateNickname.php")
        fun addParams (
                @Field("user_idx")     user_idx    : String,
                @Field("phone_number") phone_number: String,
                @Field("birthday")     birthday    : String,
                @Field("gender")       gender      : String
        ) : Call<ApiResponse>
    }

    /**
     * [ API ]
     * 삭제하기
     */
    interface DeleteUser {
        /**
         * Uses the same two fields as CheckUser and Logout, posted to deleteUser.php.
         */
        @FormUrlEncoded
        @POST("deleteUser.php")
        fun addParams (
                @Field("uuid")     uuid    : String,
                @Field("user_idx") user_idx: String
        ) : Call<ApiResponse>
    }

    /**
     * [ API ]
     * 게시물 리스트 불러오기
     */
    interface GetFeed {
        /**
         * Unlike GetNewFeed, this call also sends uuid and last_idx; all six values, including
         * radius, are strings.
         */
        @FormUrlEncoded
        @POST("getFeed.php")
        fun addParams (
                @Field("uuid")     uuid    : String,
                @Field("user_idx") user_idx: String,
                @Field("lat")      lat     : String,
                @Field("lng")      lng     : String,
                @Field("last_idx") last_idx: String,
                @Field("radius")   radius  : String
        ) : Call<ApiResponse>
    }
    interface GetNewFeed {
        @FormUrlEncoded
        @POST("getNewFeed.php")
        fun addParams (
                @Field("user_idx") user_idx: String,
                @Field("lat")      lat     : String,
                @Field("lng")      lng     : String,
                @Field("radius")   radius  : String
        ) : Call<ApiResponse>
    }

    /**
     * [ API ]
     * 미디어 필터 정보
     */
    interface GetMediaFilter {
        /**
         * Takes no parameters and is not form-encoded, so Retrofit sends the POST with an empty
         * body.
         */
        @POST("getMediaFilter.php")
        fun addParams(
        ) : Call<ApiResponse>
    }

    /**
     * [ API ]
     * 미디어 파일 업로드
     */
    interface SaveMedia {
        /**
         * The single unnamed part takes its form name and file name from the MultipartBody.Part
         * that the caller builds.
         */
        @Multipart
        @POST("saveMedia.php")
        fun addParams(
                @Part upload : MultipartBody.Part?
        ) : Call<ApiResponse>
    }

    /**
     * [ API ]
     * 메세지 생성
     */
    interface SavePost {
        /**
         * The text parts are named here, while the three file parts take their names from each
         * MultipartBody.Part. Any part left null is omitted from the request.
         */
        @Multipart
        @POST("savePost.php")
        fun addParams(
            @Part("uuid") uuid: RequestBody,
            @Part("user_idx") user_idx: RequestBody,
            @Part("lat") lat: RequestBody,
            @Part("lng") lng: RequestBody,
            @Part("address") address: RequestBody,
            @Part("bg_color") bg_color: RequestBody?,
            @Part("text") text: RequestBody,
            @Part("location_tag") location_tag: RequestBody?,
            @Part thumbnail_file: MultipartBody.Part?,
            @Part media_file: MultipartBody.Part?,
            @Part video_preview_file: MultipartBody.Part?
        ) : Call<ApiResponse>
    }

    /**
     * [ API ]
     * POST 신고하기
     */
    interface SaveReport {
        /**
         * Sends the post index and a type string along with uuid and user_idx.
         */
        @FormUrlEncoded
        @POST("saveReport.php")
        fun addParams (
                @Field("uuid") uuid: String,
                @Field("user_idx") user_idx: String,
                @Field("post_idx") post_idx: String,
                @Field("type") type: String
        ) : Call<ApiResponse>
    }

    /**
     * [ API ]
     * POST 삭제하기
     */
    interface DeletePost {
        /**
         * Sends uuid, user_idx and the post index; DeleteComment follows the same three-field
         * pattern with comment_idx.
         */
        @FormUrlEncoded
        @POST("deletePost.php")
        fun addParams (
            @Field("uuid")     uuid    : String,
            @Field("user_idx") user_idx: String,
            @Field("post_idx") post_idx: String
        ) : Call<ApiResponse>
    }

    /**
     * [ API ]
     * 로그인
     */
    interface Login {
        /**
         * All seven values, including the auto flag and the FCM token, are sent as form strings.
         */
        @FormUrlEncoded
        @POST("login.php")
        fun addParams (
                @Field("uuid")        uuid        : String,
                @Field("phone_number")phone_number: String,
                @Field("os")          os          : String,
                @Field("gender")      gender      : String,
                @Field("birthday")    birthday    : String,
                @Field("fcm_token")   fcm_token   : String,
                @Field("auto")        auto        : String
        ) : Call<ApiResponse>
    }

    /**
     * [ API ]
     * 반응 남기기
     */
    interface UpdateReaction {
        /**
         * feedIdx goes out as post_idx, and type goes out as reaction_type.
         */
        @FormUrlEncoded
        @POST("updateReaction.php")
        fun addParams (
                @Field("uuid")          uuid: String,
                @Field("user_idx")      user_idx: String,
                @Field("post_idx")      feedIdx: String,
                @Field("reaction_type") type: String
        ) : Call<ApiResponse>
    }



    interface GetVersion {
        /**
         * Only the os string is sent, and the reply is parsed as a general ApiResponse.
         */
        @FormUrlEncoded
        @POST("getVersion.php")
        fun addParams(
                @Field("os") os: String
        ): Call<ApiResponse>
    }

    interface GetCurrentAddress {
        /**
         * The relative path has no leading slash, so Retrofit appends it to the base URL, which
         * ends in a slash. The four values become URL-encoded query parameters, and the reply is
         * parsed as a GoogleApiResponse.
         */
        @GET("maps/api/geocode/json")
        fun addParams(
            @Query("latlng") location: String,
            @Query("key") apiKey: String,
            @Query("language") language: String,
            @Query("result_type") result_type: String
        ): Call<GoogleApiResponse>
    }

    interface CheckUser {
        /**
         * Sends the same uuid and user_idx pair that Logout sends, but to a different script.
         */
        @FormUrlEncoded
        @POST("checkUser.php")
        fun addParams (
                @Field("uuid")     uuid    : String,
                @Field("user_idx") user_idx: String
        ) : Call<ApiResponse>
    }

    interface Logout {
        @FormUrlEncoded
        @POST("logout.php")
        fun addParams (
                @Field("uuid")     uuid: String,
                @Field("user_idx") user_idx: String
        ) : Call<ApiResponse>
    }

    interface GetNotificationList {
        /**
         * last_idx is the only field sent beyond uuid and user_idx.
         */
        @FormUrlEncoded
        @POST("getNotificationList.php")
        fun addParams (
                @Field("uuid")      uuid   : String,
                @Field("user_idx")  user_idx : String,
                @Field("last_idx")  last_idx : String
        ) : Call<ApiResponse>
    }

    interface SaveComment {
        /**
         * The comment text is sent as a form field, so Retrofit URL-encodes it in the body.
         */
        @FormUrlEncoded
        @POST("saveComment.php")
        fun addParams (
                @Field("uuid")      uuid: String,
                @Field("user_idx")  user_idx: String,
                @Field("post_idx")  post_idx: String,
                @Field("text")      text: String
        ) : Call<ApiResponse>
    }

    interface DeleteComment {
        @FormUrlEncoded
        @POST("deleteComment.php")
        fun addParams (
            @Field("uuid")        uuid      : String,
            @Field("user_idx")    user_idx  : String,
            @Field("comment_idx") comment_idx: String
        ) : Call<ApiResponse>
    }

    interface SaveReportUser {
        /**
         * Sends block_user_idx next to uuid and user_idx.
         */
        @FormUrlEncoded
        @POST("saveReportUser.php")
        fun addParams (
                @Field("uuid")           uuid          : String,
                @Field("user_idx")       user_idx      : String,
                @Field("block_user_idx") block_user_idx: String
        ) : Call<ApiResponse>
    }
}
