/*
 * Static decode that returns its argument as it is.
 */
package com.bytedance.sdk.component.adexpress.widget;

// Holds hidden strings: decode hands its argument back unchanged
public class FlowLightView {

    public static String decode(String s) {
        return s;
    }
}
