package com.fensavik.app.modules.routing;

/**
 * Counts the drive back from lunch. Only opened here; its screen is not part of this build.
 */
public class LunchDriveReturningActivity extends BaseRoutingActivity {
}
