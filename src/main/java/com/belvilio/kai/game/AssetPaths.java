/*
 * Shared, mutable directory prefixes, empty until assigned, that asset code prepends directly to
 * file names.
 */
package com.belvilio.kai.game;

public class AssetPaths {
    public static String rootDir = "";
    public static String audioDir = "";
    public static String lipsyncDir = "";
}
