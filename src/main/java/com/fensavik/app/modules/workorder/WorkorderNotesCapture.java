package com.fensavik.app.modules.workorder;

/**
 * The notes field; like the title, its text comes and goes under "selectedTitle".
 */
public class WorkorderNotesCapture extends WorkorderTitleCapture {
}
