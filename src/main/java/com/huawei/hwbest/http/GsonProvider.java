/*
 * Holds one Gson, built when the class loads and handed out by getGson for both writing and
 * reading JSON.
 */
package com.huawei.hwbest.http;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.huawei.hwbest.entity.JsonIgnore;

/**
 * The engine's one Gson: nulls written, no HTML escaping, members marked JsonIgnore left out.
 */
public class GsonProvider {
    private static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                    // The strategy applies to serialization and deserialization alike, so a
                    // JsonIgnore field is neither written nor filled from a reply.
                    return fieldAttributes.getAnnotation(JsonIgnore.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> aClass) {
                    return false;
                }
            })
            .serializeNulls()
            .create();

    private GsonProvider() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
