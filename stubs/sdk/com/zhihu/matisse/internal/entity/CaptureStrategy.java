// Replacement for Matisse's CaptureStrategy (com.zhihu.matisse.internal.entity): the FileProvider
// authority the camera gets its output file through.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
