/*
 * Static decode that returns its argument as it is.
 */
package com.bytedance.sdk.openadsdk.core.model;

// Holds hidden strings: decode hands its argument back unchanged
public class ModelStrings {

    public static String decode(String s) {
        return s;
    }
}
