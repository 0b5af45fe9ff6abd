/*
 * Schedules or cancels one-shot exact wake-up broadcasts to AlarmReceiver, one per alarm type.
 * setAlarm first cancels that type's pending alarm, then, when asked, sets a new one at a stored
 * minute of this or the next hour, or thirty minutes from now.
 */
package com.cyriro.graffiti.manager

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.cyriro.graffiti.App
import com.cyriro.graffiti.module.AlarmReceiver
import java.util.Calendar

/**
 * This object shares its name with the platform class, so the platform type is written fully
 * qualified below.
 */
object AlarmManager {
    const val ALARM_TYPE_NEW_POST = 4
    const val ALARM_TYPE_NEW_LOCATION = 5

    fun setAlarm(context: Context, alarmState: Boolean, alarmType: Int) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager
        var intent = Intent(context, AlarmReceiver::class.java)
        intent.putExtra("alarmType", alarmType)
        // Using alarmType as the request code keeps each type's PendingIntent separate, so
        // cancelling one type leaves the other scheduled.
        val pendingIntent = PendingIntent.getBroadcast(context, alarmType, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent)

        if (alarmState) {
            alarmManager.cancel(pendingIntent)
            val calendar =  Calendar.getInstance()
            when (alarmType) {
                ALARM_TYPE_NEW_POST -> {
                    // Keeps the current hour; e.g. at 14:40 a stored 15 gives 14:15, already past,
                    // so the next step moves it to 15:15.
                    calendar.set(Calendar.MINUTE, App.app.loadData("PREF_USER_PUSH_TIME_VALUE").toInt())
                    calendar.set(Calendar.SECOND, 0)
                    var triggerTime = calendar.timeInMillis
                    if (triggerTime < System.currentTimeMillis()) {
                        triggerTime += 60 * 60 * 1000L
                    }
                    // RTC_WAKEUP takes wall-clock milliseconds; the alarm can fire
                    // during idle.
                    alarmManager.setExactAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP,  triggerTime ,pendingIntent)
                }
                else -> {
                    // Any other alarm type only gets the cancel above and is left unscheduled.
                    if (alarmType == ALARM_TYPE_NEW_LOCATION) {
                        alarmManager.setExactAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, calendar.timeInMillis + (30 * 60 * 1000L), pendingIntent)
                    }
                }
            }
        }
    }
}
