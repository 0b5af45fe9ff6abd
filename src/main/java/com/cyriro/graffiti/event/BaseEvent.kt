/*
 * Empty base type every event must extend to pass through EventManager.
 */
package com.cyriro.graffiti.event

abstract class BaseEvent {
}
