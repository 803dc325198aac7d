// Stand-in for Forge's net.minecraftforge.network.ChannelBuilder.
package net.minecraftforge.network;

import net.minecraft.resources.Identifier;

public final class ChannelBuilder {
    public static ChannelBuilder named(Identifier name) { return new ChannelBuilder(); }

    /**
     * Version ignored; Forge checks it against the remote side.
     */
    public ChannelBuilder networkProtocolVersion(int version) { return this; }

    public SimpleChannel simpleChannel() { return new SimpleChannel(); }
}
