/*
 * Declares an empty final class with no fields or methods.
 */
package com.almenix.mightycall;

public final class MightyCallApplication_ComponentTreeDeps {
}
