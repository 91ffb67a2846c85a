/*
 * Static decode that returns its argument as it is.
 */
package com.bytedance.sdk.component.res;

// Holds hidden strings: decode hands its argument back unchanged
public class ResStrings {

    public static String decode(String s) {
        return s;
    }
}
