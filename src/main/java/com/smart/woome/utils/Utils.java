package com.smart.woome.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The folders for recordings and compressed videos of the signed-in user. Screens set the
 * context before use and clear it when they go.
 */
public class Utils {

    private static Context context;
    private static final Utils instance = new Utils();

    public static void setContext(Context context) {
        Utils.context = context;
    }

    public static Utils getInstance() {
        return instance;
    }

    /**
     * woome/audio/&lt;user_id&gt;, emptied by PersonalAnchorActivity's "clear recording cache".
     */
    public File getAudioFile() {
        return getDir("audio");
    }

    /**
     * woome/video/&lt;user_id&gt;, emptied by MeFragment on start.
     */
    public File getRecordFile() {
        return getDir("video");
    }

    private File getDir(String name) {
        String root = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                Environment.getExternalStorageDirectory().toString() :
                Environment.getRootDirectory().getPath();
        File dir = new File(root + "/woome/" + name + "/" + SharedPrefsUtil.getValue(context, "user_id", ""));
        dir.mkdirs();
        return dir;
    }
}
