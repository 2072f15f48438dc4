/*
 * Empty class with no fields or methods; each SmartLinkUiManager creates one.
 */
package com.honeywell.hch.swdinstaller.ui.enroll.manager;

public class EnrollSession {
}
