package app.anchor;

import com.google.gson.Gson;

/**
 * Turns a JSON answer into its data class.
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
