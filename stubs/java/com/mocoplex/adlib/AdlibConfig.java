// Stand-in for the Adlib ad SDK's AdlibConfig: keeps the platform bindings the app registers.
package com.mocoplex.adlib;

import java.util.HashMap;
import java.util.Map;

public class AdlibConfig {
    private static final AdlibConfig INSTANCE = new AdlibConfig();
    private final Map<String, String> platforms = new HashMap<>();

    public static AdlibConfig getInstance() {
        return INSTANCE;
    }

    public void bindPlatform(String name, String classPath) {
        platforms.put(name, classPath);
    }
}
