// Stand-in for Minecraft's ServerWorld (intermediary class_3218): spawns entities and keeps the particles and sounds
// that it would send to nearby players, as lines the host can show.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.server.MinecraftServer;

public final class class_3218 extends class_1937 {
    private final List<String> effects = new ArrayList<>();

    public class_3218(MinecraftServer server, class_5321<class_1937> key, long seed, int seaLevel, int minY, int maxY) {
        super(server, key, seed, seaLevel, minY, maxY);
    }

    public boolean method_8649(class_1297 entity) {
        return entity.getWorld() == this && add(entity);
    }

    public int method_14199(class_2398 particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        this.effects.add(String.format(Locale.ROOT, "%d particles at %.1f %.1f %.1f", count, x, y, z));
        return count;
    }

    public void method_43128(class_1297 except, double x, double y, double z, class_3417 sound, class_3419 category, float volume, float pitch) {
        this.effects.add(String.format(Locale.ROOT, "a sound at %.1f %.1f %.1f, volume %.1f", x, y, z, volume));
    }

    public List<String> getEffects() {
        return this.effects;
    }
}
