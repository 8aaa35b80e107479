// Stand-in for Cobblemon's NPCClasses: the loaded NPC classes, of which the stand-in knows cobblemon:standard.
package com.cobblemon.mod.common.api.npc;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

public final class NPCClasses {
    public static final NPCClasses INSTANCE = new NPCClasses();

    private static final Map<class_2960, NPCClass> CLASSES = new LinkedHashMap<>();

    static {
        NPCClass standard = new NPCClass();
        standard.setId(class_2960.method_60654("cobblemon:standard"));
        standard.setResourceIdentifier(standard.getId());
        CLASSES.put(standard.getId(), standard);
    }

    private NPCClasses() {
    }

    public static NPCClass getByIdentifier(class_2960 id) {
        return CLASSES.get(id);
    }

    public NPCClass getByName(String name) {
        return getByIdentifier(class_2960.method_60654("cobblemon:" + name));
    }

    public static Collection<NPCClass> getClasses() {
        return List.copyOf(CLASSES.values());
    }
}
