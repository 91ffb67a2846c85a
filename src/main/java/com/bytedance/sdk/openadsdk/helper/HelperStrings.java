/*
 * Static decode that returns its argument as it is.
 */
package com.bytedance.sdk.openadsdk.helper;

// Holds hidden strings: decode hands its argument back unchanged
public class HelperStrings {

    public static String decode(String s) {
        return s;
    }
}
