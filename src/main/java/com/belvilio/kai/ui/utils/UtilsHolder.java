/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.belvilio.kai.ui.utils;

public final class UtilsHolder {
}
