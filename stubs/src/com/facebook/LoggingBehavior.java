package com.facebook;

/** Stand-in for the Facebook SDK's LoggingBehavior enum. */
public enum LoggingBehavior {
    APP_EVENTS
}
