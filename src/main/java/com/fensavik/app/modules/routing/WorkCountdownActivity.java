package com.fensavik.app.modules.routing;

/**
 * Counts work time at a property. Only opened here; its screen is not part of this build.
 */
public class WorkCountdownActivity extends BaseRoutingActivity {
}
