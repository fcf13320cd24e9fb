package com.obmevo.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * JSON to beans and back with Gson: bean field names are the JSON keys.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T jsonToBean(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    /** type is the list's full type, e.g. new TypeToken&lt;List&lt;X&gt;&gt;(){}.getType(). */
    public static <T> List<T> jsonToList(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String objectToJson(Object obj) {
        return GSON.toJson(obj);
    }
}
