/*
 * Serializable holder for a single score multiplier, kept as a string.
 */
package com.belvilio.kai.corella.models.contents;

import java.io.Serializable;

public class Bonus implements Serializable {

    public String scoreMultiplier;

}
