/*
 * An empty final class that declares no fields or methods.
 */
package org.apache.commons.io.output;

public final class g {
}
