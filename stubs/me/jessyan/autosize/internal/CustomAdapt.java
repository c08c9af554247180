/*
 * Stand-in for the AutoSize screen-adaptation library (not served by any registry): an activity
 * that implements this is scaled by AutoSize.
 */
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    /**
     * @return true to scale against the screen's width, false against its height
     */
    boolean isBaseOnWidth();

    float getSizeInDp();
}
