/*
 * Handles an alarm broadcast by starting UpdateLocationService and, five seconds later, sending a
 * local broadcast so the screen can refresh. For the new-post alarm type it also re-arms the same
 * alarm after one second.
 */
package com.cyriro.graffiti.module

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cyriro.graffiti.manager.AlarmManager

class AlarmReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val type = intent.getIntExtra("alarmType", 0)

        //알람 재설정 (새 게시물 알람 타입 4)
        if (type == AlarmManager.ALARM_TYPE_NEW_POST) {
            Handler().postDelayed({
                AlarmManager.setAlarm(context, true, type)
            }, 1000)
        }

        //위치정보 업데이트 시작
        val intent = Intent(context, UpdateLocationService::class.java)
        context.startService(intent)

        //업데이트 완료후 5초후에 화면 새로고침
        Handler().postDelayed({
            // Any type other than new post, including the default 0 for a missing extra, maps to
            // ACTION_NEW_LOCATION.
            val act = if (type != AlarmManager.ALARM_TYPE_NEW_POST) UpdateLocationService.ACTION_NEW_LOCATION else UpdateLocationService.ACTION_NEW_POST
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(act))
        }, 5000)
    }
}
