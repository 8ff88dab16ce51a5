package com.rensalix.yelli.utility;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Utility class creating GSON objects with customized properties to be used across the entire app.
 */
public class GsonFactory {

    /**
     * Each call returns a new instance that writes null fields as JSON null instead of omitting
     * them.
     */
    public static Gson create() {
        return new GsonBuilder()
                .serializeNulls()
                .create();
    }
}
