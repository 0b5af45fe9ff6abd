/*
 * Receives Firebase Cloud Messaging data messages and either informs the running app or shows a
 * system notification. onMessageReceived converts the message's data map into an FCMData and
 * passes it to sendNotification. When the app is running, it only posts an event through
 * EventManager and shows no notification. Otherwise an intent to MainActivity carries the
 * message's type, post index and URL, and the type picks the channel, the request code and the
 * notification id.
 */
package com.cyriro.graffiti.module

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.cyriro.graffiti.App
import com.cyriro.graffiti.R
import com.cyriro.graffiti.event.NotificationEvent
import com.cyriro.graffiti.event.NotificationNewPostEvent
import com.cyriro.graffiti.manager.EventManager
import com.cyriro.graffiti.model.FCMData
import com.cyriro.graffiti.utils.Utils
import com.cyriro.graffiti.view.activity.MainActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

class FCMMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        remoteMessage.data?.let {
            // The map is serialized to JSON and parsed back so that Gson fills FCMData's fields by
            // matching key names.
            val data = Gson().fromJson(Gson().toJson(it), FCMData::class.java)
            sendNotification(data)
        }
    }

    /**
     * fcm 토큰이 새롭게 생성되었을 경우
     */
    override fun onNewToken(token: String) {

    }

    /**
     * FCM 데이터 수신시 처리
     */
    private fun sendNotification(data: FCMData) {
        //서비스 시스템 매니저 인스턴스 생성
        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Utils.isAppRunning(applicationContext)) {
            // Type 2 gets its own event; every other type, including unknown ones, posts a plain
            // NotificationEvent.
            if (data.type == "2") EventManager.post(NotificationNewPostEvent())
            else EventManager.post(NotificationEvent())
        }
        else {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("notification", true)
            intent.putExtra("notification_type", data.type)
            intent.putExtra("notification_post_idx", data.post_idx)
            intent.putExtra("notification_url", data.url)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Types outside 1 to 4 fall into the comment channel, but the type must still parse as
            // an integer for the request code and id below, or parseInt throws.
            val channelId = when (data.type) {
                "1"  -> App.NOTIFICATION_CHANNEL_ID_REACTION
                "2"  -> App.NOTIFICATION_CHANNEL_ID_NEW_POST
                "3"  -> App.NOTIFICATION_CHANNEL_ID_REPORT
                "4"  -> App.NOTIFICATION_CHANNEL_ID_NOTICE
                else -> App.NOTIFICATION_CHANNEL_ID_COMMENT
            }
            // The request code is the type, as the notification id below is, so each shown
            // notification keeps its own intent; a newer one of the same type updates its extras.
            val pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(data.type), intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

            var contentText = data.title
            if (data.type == "1") {
                // Reaction pushes append a character given as a hex code point; for example,
                // 0x1F600 loses its prefix, parses as 128512 and becomes a two-char surrogate
                // pair.
                val hexCodeList = data.reaction_character.replace("0x", "")
                val resultStr = String(Character.toChars(Integer.parseInt(hexCodeList, 16)))
                contentText += resultStr
            }
            NotificationCompat.Builder(this, channelId).apply {
                setContentText(contentText)
                setWhen(System.currentTimeMillis())
                setShowWhen(true)
                setSmallIcon(R.mipmap.ic_notification)
                setAutoCancel(true)
                setContentIntent(pendingIntent)
                setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
            }.also {
                // notify runs on the main thread after the work already queued there. The id is
                // the type, so a newer notification of the same type replaces the one already
                // shown.
                Handler(Looper.getMainLooper()).postDelayed({
                    mNotificationManager.notify(Integer.parseInt(data.type), it.build())
                }, 0)
            }
        }
    }
}
