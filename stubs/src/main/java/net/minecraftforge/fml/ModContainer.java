// Stand-in for Forge's net.minecraftforge.fml.ModContainer.
package net.minecraftforge.fml;

public final class ModContainer {
    public record Info(String modId, String displayName) {
        public String getDisplayName() { return displayName; }
    }

    private final Info info;

    /**
     * Only an id and display name, not Forge's full mod info.
     */
    public ModContainer(String modId, String displayName) { info = new Info(modId, displayName); }

    public Info getModInfo() { return info; }
}
