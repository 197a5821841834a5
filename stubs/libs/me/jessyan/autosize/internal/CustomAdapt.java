// Stand-in for AndroidAutoSize's CustomAdapt (me.jessyan.autosize.internal), written from this app's callers.
package me.jessyan.autosize.internal;

/**
 * A page that gives its own design size for AutoSize.
 */
public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
