package com.fensavik.app.modules.routing;

/**
 * Counts shop work time. Only opened here; its screen is not part of this build.
 */
public class ShopCountdownActivity extends BaseRoutingActivity {
}
