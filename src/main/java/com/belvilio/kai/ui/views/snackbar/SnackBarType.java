/*
 * Maps each snackbar type to opaque ARGB colour ints for the text, the action text and the
 * background. Each lookup is a static switch on the enum, so a null type throws.
 */
package com.belvilio.kai.ui.views.snackbar;

/**
 * Enum class for customizing snackbar
 */
public enum SnackBarType {
    SUCCESS, ERROR, UPDATE, WARNING, CUSTOM;

    public static int getTextColorCode(SnackBarType type) {
        switch (type) {
            case SUCCESS:
                return 0xFFFFFFFF;
            case ERROR:
                return 0xFFFFFFFF;
            case CUSTOM:
                return 0xFFFFFFFF;
            case WARNING:
                return 0xFF000000;
            case UPDATE:
                return 0xFFFFFF00;
            default:
                return 0xFF676767;
        }
    }

    /**
     * Covers all five constants. UPDATE and WARNING mirror their text colours.
     */
    public static int getActionTextColorCode(SnackBarType type) {
        switch (type) {
            case SUCCESS:
                return 0xFFFFFFFF;
            case ERROR:
                return 0xFFFFFFFF;
            case CUSTOM:
                return 0xFFFFFFFF;
            case UPDATE:
                return 0xFFFFFF00;
            case WARNING:
                return 0xFF000000;
            default:
                return 0xFF676767;
        }
    }

    /**
     * UPDATE has no case here, so it falls to the default grey 0xFF676767.
     */
    public static int getBackgroundColorCode(SnackBarType type) {
        switch (type) {
            case SUCCESS:
                return 0xFF6EC071;
            case ERROR:
                return 0xFFC41930;
            case WARNING:
                return 0xFFFFC107;
            case CUSTOM:
                return 0xFF2195F3;
            default:
                return 0xFF676767;
        }
    }

}
