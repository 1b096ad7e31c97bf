// Replacement for SiliCompressor (com.iceteck.silicompressorr), the video compressor library. No
// served package re-encodes video here, so compressVideo copies the video into the destination
// folder (size and bitrate are not applied) and returns the new file's path.
package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class SiliCompressor {
    private static final SiliCompressor instance = new SiliCompressor();

    public static SiliCompressor with(Context context) {
        return instance;
    }

    public String compressVideo(String videoFilePath, String destinationDir, int outWidth, int outHeight,
                                int bitrate) throws IOException {
        File destination = new File(destinationDir, "VIDEO_" + System.currentTimeMillis() + ".mp4");
        Files.copy(new File(videoFilePath).toPath(), destination.toPath());
        return destination.getPath();
    }
}
