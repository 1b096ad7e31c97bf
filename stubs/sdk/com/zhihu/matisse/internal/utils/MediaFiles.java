// Part of the Matisse / SmartMediaPicker replacements (not an API of either library): the camera
// intent both start, and the reading of the chosen files back from a picker or camera result.
package com.zhihu.matisse.internal.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class MediaFiles {
    /** The file the last camera intent asked the camera to write the photo to. */
    private static File captureFile;

    private MediaFiles() {
    }

    /** A camera intent that writes the photo to a new file in the cache folder, shared through the FileProvider. */
    public static Intent captureIntent(Context context, String authority) {
        captureFile = new File(context.getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(context, authority, captureFile);
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * The files a result names: its URIs (a file URI is the file itself, any other is copied into
     * the cache folder); a result naming none is the camera's, whose photo is in the capture file.
     */
    public static List<String> paths(Context context, Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            paths.add(path(context, uri));
        }
        if (paths.isEmpty() && captureFile != null && captureFile.length() > 0) {
            paths.add(captureFile.getPath());
        }
        captureFile = null;
        return paths;
    }

    private static String path(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File copy = new File(context.getCacheDir(),
                "picked_" + System.nanoTime() + "_" + uri.getLastPathSegment().replaceAll("[^\\w.-]", "_"));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Files.copy(in, copy.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return copy.getPath();
    }
}
