package com.fensavik.app.modules.routing;

/**
 * Chooses the crew for shop work. Only opened here; its screen is not part of this build.
 */
public class AdjustShopCrewActivity extends BaseRoutingActivity {
}
