/*
 * Redirects two calls made while ServerLevel ticks so PerformanceManager brackets each one: an
 * entity's tick in tickNonPassenger and a scheduled block tick in tickBlock. Each redirect takes a
 * start value, makes the original call unchanged, then hands that value to the matching end
 * method, so the timed span covers only that one call. Entities start through beginObject with
 * false, block ticks through beginBlockWork.
 */
package dev.ixtaren.mixin;

import dev.ixtaren.server.PerformanceManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(ServerLevel.class)
public abstract class ServerLevelMixin {
    /**
     * Times each entity's tick on sampled ticks.
     */
    @Redirect(method = "tickNonPassenger", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;tick()V"))
    private void ixtaren$timeEntity(Entity entity) {
        long started = PerformanceManager.beginObject((ServerLevel) (Object) this, entity.blockPosition(), false);
        entity.tick();
        PerformanceManager.endEntity(entity, started);
    }

    /**
     * Times each scheduled block tick on sampled ticks, as block work of kind block_tick.
     */
    @Redirect(method = "tickBlock", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;tick(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;)V"))
    private void ixtaren$timeBlock(BlockState state, ServerLevel level, BlockPos pos) {
        long started = PerformanceManager.beginBlockWork(level, pos);
        state.tick(level, pos);
        // The source is the block's registry id as text, such as minecraft:observer.
        PerformanceManager.endBlockWork(level, pos, "block_tick", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString(), started);
    }
}
