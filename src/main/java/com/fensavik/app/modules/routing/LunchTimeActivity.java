package com.fensavik.app.modules.routing;

/**
 * Counts lunch time. Only opened here; its screen is not part of this build.
 */
public class LunchTimeActivity extends BaseRoutingActivity {
}
