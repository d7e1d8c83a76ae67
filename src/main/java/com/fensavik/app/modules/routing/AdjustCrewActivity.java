package com.fensavik.app.modules.routing;

/**
 * Adjusts who works in the crew today. Only opened here; its screen is not part of this build.
 */
public class AdjustCrewActivity extends BaseRoutingActivity {
}
