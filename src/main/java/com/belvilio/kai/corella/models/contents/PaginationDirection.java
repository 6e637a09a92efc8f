/*
 * Defines three pagination directions; name(), Gson and valueOf all use these exact lower-case
 * spellings.
 */
package com.belvilio.kai.corella.models.contents;

public enum PaginationDirection {
    none,
    prev,
    next
}
