// Stand-in for Minecraft's World (intermediary class_1937): a dimension of a stand-in server with no blocks, a seeded
// random and its entities by id; below its sea level lies water, and entities stand only within its build height.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

public class class_1937 {
    public final class_5819 field_9229;

    private final MinecraftServer server;
    private final class_5321<class_1937> key;
    private final int seaLevel;
    private final int minY;
    private final int maxY;
    private final Map<Integer, class_1297> entities = new LinkedHashMap<>();

    protected class_1937(MinecraftServer server, class_5321<class_1937> key, long seed, int seaLevel, int minY, int maxY) {
        this.server = server;
        this.key = key;
        this.field_9229 = new class_5819(seed);
        this.seaLevel = seaLevel;
        this.minY = minY;
        this.maxY = maxY;
    }

    public class_5321<class_1937> method_27983() {
        return this.key;
    }

    public class_1297 method_8469(int id) {
        return this.entities.get(id);
    }

    public MinecraftServer getServer() {
        return this.server;
    }

    public Collection<class_1297> getEntities() {
        return List.copyOf(this.entities.values());
    }

    public boolean isWater(double y) {
        return y < this.seaLevel;
    }

    public boolean isInBuildLimit(double y) {
        return y >= this.minY && y < this.maxY;
    }

    boolean add(class_1297 entity) {
        return entity.method_5805() && this.entities.putIfAbsent(entity.method_5628(), entity) == null;
    }

    void remove(class_1297 entity) {
        this.entities.remove(entity.method_5628());
    }
}
