// Stand-in for Minecraft's net.minecraft.world.entity.EntityType.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;

/**
 * Not generic, unlike the real EntityType<T>.
 */
public final class EntityType {
    private final MobCategory category;
    private final String descriptionId;

    public EntityType(MobCategory category, String descriptionId) {
        this.category = category;
        this.descriptionId = descriptionId;
    }

    public MobCategory getCategory() { return category; }

    public Component getDescription() { return Component.translatable(descriptionId); }
}
