package org.egret.egretframeworknative.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the engine host's game options: the options that the host sets, read by name.
 */
public class GameOptions {
    private static final GameOptions instance = new GameOptions();
    private final Map<String, Object> options = new HashMap<>();

    public static GameOptions getInstance() {
        return instance;
    }

    public Object getOption(String name) {
        return options.get(name);
    }

    public void setOption(String name, Object value) {
        options.put(name, value);
    }
}
