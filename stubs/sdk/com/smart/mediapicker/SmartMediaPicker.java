// Replacement for SmartMediaPicker (com.smart.mediapicker), the image/video picker library: show()
// starts the platform's camera intent (offered with the video camera when a video may be taken) or
// content picker; getResultData reads the chosen files back from the activity result. getFileType
// reads the type from the file's first bytes (else from its name) and getVideoPhoto takes a frame
// of the video.
package com.smart.mediapicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.smart.mediapicker.config.MediaPickerEnum;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.utils.MediaFiles;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, which shows its own picker screen with its own limits, show() hands off to
 * platform intents and caps no selection count: maxImageSelectable only turns on multiple choice
 * when above one, and maxVideoSelectable only lets videos be offered when above zero.
 */
public class SmartMediaPicker {
    private static final int REQUEST_CODE = 0x1a2b;

    private final Builder builder;

    private SmartMediaPicker(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private int maxImageSelectable = 1;
        private int maxVideoSelectable;
        private int maxVideoLength;
        private int maxVideoSize;
        private MediaPickerEnum type = MediaPickerEnum.PHOTO_PICKER;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withMaxImageSelectable(int count) {
            maxImageSelectable = count;
            return this;
        }

        public Builder withMaxVideoSelectable(int count) {
            maxVideoSelectable = count;
            return this;
        }

        /**
         * Ignored in this stub, as are the height, width, image size, engine and mirror settings
         * below, because the platform intents take no such options; the library applies these
         * settings in its own picker.
         */
        public Builder withCountable(boolean countable) {
            return this;
        }

        /** In milliseconds. */
        public Builder withMaxVideoLength(int length) {
            maxVideoLength = length;
            return this;
        }

        /** In MB. */
        public Builder withMaxVideoSize(int size) {
            maxVideoSize = size;
            return this;
        }

        public Builder withMaxHeight(int height) {
            return this;
        }

        public Builder withMaxWidth(int width) {
            return this;
        }

        public Builder withMaxImageSize(int size) {
            return this;
        }

        public Builder withImageEngine(ImageEngine imageEngine) {
            return this;
        }

        public Builder withIsMirror(boolean mirror) {
            return this;
        }

        public Builder withMediaPickerType(MediaPickerEnum type) {
            this.type = type;
            return this;
        }

        public SmartMediaPicker build() {
            return new SmartMediaPicker(this);
        }
    }

    public void show() {
        Activity activity = builder.activity;
        Intent intent;
        if (builder.type == MediaPickerEnum.CAMERA) {
            intent = MediaFiles.captureIntent(activity, activity.getPackageName() + ".fileprovider");
            if (builder.maxVideoSelectable > 0) {
                Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                        .putExtra(MediaStore.EXTRA_DURATION_LIMIT, builder.maxVideoLength / 1000)
                        .putExtra(MediaStore.EXTRA_SIZE_LIMIT, builder.maxVideoSize * 1024L * 1024L);
                intent = Intent.createChooser(intent, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{video});
            }
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, builder.maxImageSelectable > 1);
            if (builder.maxVideoSelectable > 0) {
                intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            } else {
                intent.setType("image/*");
            }
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The chosen files' paths; empty for another request or a cancelled one. */
    public static List<String> getResultData(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK) {
            return new ArrayList<>();
        }
        return MediaFiles.paths(activity, data);
    }

    /** The MIME type ("image/jpeg", "video/mp4", ...), or null when it cannot be told. */
    public static String getFileType(String path) {
        byte[] head = new byte[12];
        int read = 0;
        try (InputStream in = new FileInputStream(path)) {
            read = Math.max(in.read(head), 0);
        } catch (IOException e) {
            // unreadable: told by the name alone
        }
        String s = new String(head, 0, read, StandardCharsets.ISO_8859_1);
        if (s.startsWith("\u00ff\u00d8\u00ff")) {
            return "image/jpeg";
        } else if (s.startsWith("\u0089PNG")) {
            return "image/png";
        } else if (s.startsWith("GIF8")) {
            return "image/gif";
        } else if (s.startsWith("BM")) {
            return "image/bmp";
        } else if (s.startsWith("RIFF") && s.startsWith("WEBP", 8)) {
            return "image/webp";
        } else if (s.startsWith("ftyp", 4)) {
            return s.startsWith("3g", 8) ? "video/3gpp" : "video/mp4";
        } else if (s.startsWith("\u001a\u0045\u00df\u00a3")) {
            return "video/webm";
        }
        return URLConnection.guessContentTypeFromName(path);
    }

    /** A frame of the video, or null when the video has none to give. */
    public static Bitmap getVideoPhoto(String path) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
