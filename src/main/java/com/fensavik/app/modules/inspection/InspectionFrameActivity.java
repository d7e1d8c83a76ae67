package com.fensavik.app.modules.inspection;

import com.fensavik.app.modules.routing.BaseRoutingActivity;

/**
 * Property inspections. Only opened here; its screen is not part of this build.
 */
public class InspectionFrameActivity extends BaseRoutingActivity {
}
