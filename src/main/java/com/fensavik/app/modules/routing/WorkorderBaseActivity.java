package com.fensavik.app.modules.routing;

/**
 * Base of the work order screens.
 */
public class WorkorderBaseActivity extends BaseRoutingActivity {
}
