/*
 * Holds the one Gson instance used for request logging, request bodies and response parsing. It
 * leaves HTML characters such as < and = unescaped and writes null fields as JSON null. It also
 * skips any field or class annotated with JsonIgnore, in both directions.
 */
package cn.veltanix.netmaster.net;

import cn.veltanix.netmaster.entity.JsonIgnore;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SpeedProGsonHolder {
    private static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                    return fieldAttributes.getAnnotation(JsonIgnore.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> aClass) {
                    return aClass.getAnnotation(JsonIgnore.class) != null;
                }
            })
            .serializeNulls()
            .create();
    public static Gson getGson() {
        return GSON;
    }
}
