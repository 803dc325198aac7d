/*
 * Wraps each block entity tick that Level.tickBlockEntities makes so PerformanceManager can time
 * it. beginObject gets the level, the ticker's position and true, and returns a start value that
 * endBlockEntity later receives with the position and type.
 */
package dev.ixtaren.mixin;

import dev.ixtaren.server.PerformanceManager;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.TickingBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(Level.class)
public abstract class LevelMixin {
    /**
     * Times each block entity's tick on sampled ticks.
     */
    @Redirect(method = "tickBlockEntities", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/entity/TickingBlockEntity;tick()V"))
    private void ixtaren$timeBlockEntity(TickingBlockEntity ticker) {
        Level level = (Level) (Object) this;
        // ServerLevelMixin passes false here for entities.
        long started = PerformanceManager.beginObject(level, ticker.getPos(), true);
        ticker.tick();
        PerformanceManager.endBlockEntity(level, ticker.getPos(), ticker.getType(), started);
    }
}
