// Stand-in for Minecraft's Text (intermediary class_2561): a literal, or a translation key with arguments resolved
// against every mod's assets/<mod id>/lang/en_us.json on the classpath (an unknown key shows as itself, as in the game).
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public final class class_2561 {
    private static Map<String, String> language;

    private final String key;
    private final String literal;
    private final Object[] args;

    private class_2561(String key, String literal, Object[] args) {
        this.key = key;
        this.literal = literal;
        this.args = args;
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(key, null, new Object[0]);
    }

    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(key, null, args);
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(null, text, new Object[0]);
    }

    public static class_2561 method_43473() {
        return method_43470("");
    }

    /** The translation key, or null for a literal. */
    public String getKey() {
        return this.key;
    }

    public String getString() {
        if (this.key == null) {
            return this.literal;
        }
        String pattern = language().get(this.key);
        if (pattern == null) {
            return this.key;
        }
        Object[] resolved = Arrays.stream(this.args).map(arg -> arg instanceof class_2561 text ? text.getString() : arg).toArray();
        try {
            // Any java.util.Formatter pattern works here, so %d formats, where the game's
            // translations take only %s and %n$s.
            return String.format(Locale.ROOT, pattern, resolved);
        } catch (IllegalFormatException exception) {
            return pattern;
        }
    }

    @Override
    public String toString() {
        // Gives the resolved string, where the game's text prints its contents and style.
        return getString();
    }

    /**
     * Always en_us, read once and cached, where the game follows the chosen language and reloads
     * with resource packs.
     */
    private static synchronized Map<String, String> language() {
        if (language == null) {
            Map<String, String> loaded = new HashMap<>();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            try {
                for (String modId : FabricLoader.getInstance().getModIds()) {
                    Enumeration<URL> files = loader.getResources("assets/" + modId + "/lang/en_us.json");
                    while (files.hasMoreElements()) {
                        try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                            new Gson().fromJson(reader, JsonObject.class).entrySet()
                                    .forEach(entry -> loaded.put(entry.getKey(), entry.getValue().getAsString()));
                        }
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
            language = loaded;
        }
        return language;
    }
}
