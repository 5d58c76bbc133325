/*
 * Declares an empty final class with no members.
 */
package com.almenix.mightycall.managers;

public final class ManagersPlaceholder {
}
