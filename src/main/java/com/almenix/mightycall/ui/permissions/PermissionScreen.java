/*
 * Two permission screen kinds: mandatory and optional.
 */
package com.almenix.mightycall.ui.permissions;

public enum PermissionScreen {
    MANDATORY,
    OPTIONAL
}
