// Stand-in for AndroidAutoSize's CustomAdapt (me.jessyan.autosize.internal): the interface a screen
// implements to give its own adaptation size. No AutoSize runs here, so nothing reads it.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
