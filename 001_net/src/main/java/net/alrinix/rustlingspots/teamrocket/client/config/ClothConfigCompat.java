/*
 * Opens the Cloth Config screen without a compile-time link to the library. isAvailable probes for
 * the library's builder class by name without initialising it. createScreen runs only when that
 * probe succeeds: it loads TeamRocketClothConfigScreen by name and calls its static
 * create(class_437) reflectively. It returns null when the library is missing, the call fails or
 * the result is not a class_437.
 */
package net.alrinix.rustlingspots.teamrocket.client.config;

import java.lang.reflect.Method;

import net.alrinix.rustlingspots.teamrocket.TeamRocketAddonCommon;
import net.minecraft.class_437;

public final class ClothConfigCompat {

    private static final String CLOTH_CONFIG_BUILDER_CLASS = "me.shedaniel.clothconfig2.api.ConfigBuilder";

    private static final String SCREEN_FACTORY_CLASS =
            "net.alrinix.rustlingspots.teamrocket.client.config.TeamRocketClothConfigScreen";

    private ClothConfigCompat() {
    }

    public static boolean isAvailable() {
        try {
            // Passing false loads the class without running its static initialisers. A
            // LinkageError is treated the same as an absent class.
            Class.forName(CLOTH_CONFIG_BUILDER_CLASS, false, ClothConfigCompat.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ignored) {
            return false;
        }
    }

    public static class_437 createScreen(class_437 parent) {
        if (!isAvailable()) {
            return null;
        }

        try {
            // The factory is named only as a string, so this class never imports the Cloth Config
            // types that the factory uses.
            Class<?> screenFactoryClass =
                    Class.forName(SCREEN_FACTORY_CLASS, true, ClothConfigCompat.class.getClassLoader());

            Method createMethod =
                    screenFactoryClass.getMethod("create", class_437.class);

            Object screen =
                    createMethod.invoke(null, parent);

            return screen instanceof class_437 castScreen ? castScreen : null;
        } catch (ReflectiveOperationException | LinkageError exception) {
            // Failures are logged and turned into null, so callers check for null instead of
            // catching.
            TeamRocketAddonCommon.LOGGER.warn("Failed to build Cloth Config screen.", exception);
            return null;
        }
    }

}
