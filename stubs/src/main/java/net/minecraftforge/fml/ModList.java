// Stand-in for Forge's net.minecraftforge.fml.ModList: the mods loaded, by id.
package net.minecraftforge.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class ModList {
    private static final Map<String, ModContainer> MODS = new HashMap<>();

    public static void add(ModContainer mod) { MODS.put(mod.getModInfo().modId(), mod); }

    /**
     * Static here; Forge calls it on ModList.get().
     */
    public static Optional<ModContainer> getModContainerById(String id) { return Optional.ofNullable(MODS.get(id)); }

    private ModList() { }
}
