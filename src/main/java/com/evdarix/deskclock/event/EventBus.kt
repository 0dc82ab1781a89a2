/*
 * Forwards register, unregister and post to greenrobot's default EventBus, fetched on each call,
 * so every caller shares one bus.
 */
package com.evdarix.deskclock.event

/**
 * The app's event bus: org.greenrobot's default bus. Subscribers mark handlers with @Subscribe.
 */
object EventBus {
    private val bus get() = org.greenrobot.eventbus.EventBus.getDefault()

    fun register(subscriber: Any) = bus.register(subscriber)

    fun unregister(subscriber: Any) = bus.unregister(subscriber)

    fun post(event: Any) = bus.post(event)
}
