/*
 * Static decode that returns its argument as it is.
 */
package com.bytedance.sdk.component.res.common;

// Holds hidden strings: decode hands its argument back unchanged
public class CommonStrings {

    public static String decode(String s) {
        return s;
    }
}
