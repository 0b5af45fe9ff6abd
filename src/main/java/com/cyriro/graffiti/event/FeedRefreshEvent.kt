/*
 * Data-free event; delivery of its type is the whole signal.
 */
package com.cyriro.graffiti.event

class FeedRefreshEvent : BaseEvent() {
}
