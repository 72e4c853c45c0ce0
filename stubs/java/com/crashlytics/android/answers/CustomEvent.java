// Stand-in for Fabric Answers' CustomEvent (not served by Maven): a named analytics event.
package com.crashlytics.android.answers;

public class CustomEvent {
    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getCustomType() {
        return eventName;
    }
}
