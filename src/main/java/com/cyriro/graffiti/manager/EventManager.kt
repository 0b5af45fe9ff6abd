/*
 * Wraps one shared greenrobot EventBus so every BaseEvent subclass travels through a single bus,
 * with subscriber exceptions rethrown to the poster. Sticky events stay cached per class until
 * removed, so subscribers registering later still receive them.
 */
package com.cyriro.graffiti.manager

import com.cyriro.graffiti.event.BaseEvent
import org.greenrobot.eventbus.EventBus

object EventManager {
    // 구독자가 없어도 무시한다.
    private val eventBus: EventBus = EventBus
            .builder()
            .logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false)
            .throwSubscriberException(true)
            .build()

    fun post(baseEvent: BaseEvent) {
        eventBus.post(baseEvent)
    }

    fun postSticky(baseEvent: BaseEvent) {
        eventBus.postSticky(baseEvent)
    }

    fun removeSticky(baseEvent: BaseEvent) {
        eventBus.removeStickyEvent(baseEvent)
    }

    fun register(obj: Any) {
        // The guard skips repeat registration, which EventBus would otherwise reject with an
        // exception.
        if (!eventBus.isRegistered(obj)) {
            eventBus.register(obj)
        }
    }

    fun unregister(obj: Any) {
        eventBus.unregister(obj)
    }

    /**
     * Null when no sticky event of that type exists.
     */
    fun <T : BaseEvent> getStickyEvent(eventType: Class<T>): T? {
        return eventBus.getStickyEvent(eventType)
    }

    fun removeAllStickyEvents() {
        eventBus.removeAllStickyEvents()
    }

    /**
     * Removes by class; with no arguments nothing is removed, unlike the no-argument overload that
     * clears every sticky event.
     */
    fun removeAllStickyEvents(vararg events: Class<out BaseEvent>) {
        events.forEach {
            eventBus.removeStickyEvent(it)
        }
    }
}
