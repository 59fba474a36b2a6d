package com.facebook.appevents;

/** Stand-in for the Facebook SDK's AppEventsConstants: event and parameter names. */
public final class AppEventsConstants {
    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
    public static final String EVENT_PARAM_LEVEL = "fb_level";
    public static final String EVENT_NAME_ACHIEVED_LEVEL = "fb_mobile_level_achieved";
}
