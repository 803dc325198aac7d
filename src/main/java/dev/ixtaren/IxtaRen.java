/*
 * Mod entry point: its constructor registers the configuration with the loading context and then
 * registers the performance network, in that order.
 */
package dev.ixtaren;

import dev.ixtaren.config.ConfigHandler;
import dev.ixtaren.network.PerformanceNetwork;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("ixtaren")
public final class IxtaRen {
    public static final String MOD_ID = "ixtaren";

    public IxtaRen(FMLJavaModLoadingContext context) {
        ConfigHandler.register(context);
        PerformanceNetwork.register();
    }
}
