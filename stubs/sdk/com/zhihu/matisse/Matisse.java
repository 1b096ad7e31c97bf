// Replacement for Matisse (com.zhihu.matisse), the image picker library: the selection it builds
// starts the platform's picker (and camera) intent, and obtainPathResult reads the chosen files
// back from the activity result.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zhihu.matisse.internal.utils.MediaFiles;

import java.util.List;
import java.util.Set;

public final class Matisse {
    private static Context context;

    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        context = activity.getApplicationContext();
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(activity, mimeTypes);
    }

    public static List<String> obtainPathResult(Intent data) {
        return MediaFiles.paths(context, data);
    }
}
