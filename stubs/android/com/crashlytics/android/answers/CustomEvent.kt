// Stand-in for the unavailable Answers service: a named event with its attributes.
package com.crashlytics.android.answers

class CustomEvent(val eventName: String?) {

    val customAttributes: MutableMap<String, Any> = LinkedHashMap()

    fun putCustomAttribute(key: String, value: String?): CustomEvent = apply {
        if (value != null) customAttributes[key] = value
    }

    fun putCustomAttribute(key: String, value: Number?): CustomEvent = apply {
        if (value != null) customAttributes[key] = value
    }

    override fun toString() = "CustomEvent($eventName, $customAttributes)"
}
