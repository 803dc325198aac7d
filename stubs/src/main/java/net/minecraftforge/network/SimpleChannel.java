// Stand-in for Forge's net.minecraftforge.network.SimpleChannel: between the stand-in server and its one client.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public final class SimpleChannel {
    /**
     * The sending player toward the server, null toward the client.
     */
    public record Context(ServerPlayer getSender) { }

    private final Map<Class<?>, MessageBuilder<?>> messages = new HashMap<>();

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) { return new MessageBuilder<>(type); }

    /**
     * Encodes the message, decodes it again and runs its consumer on the receiving side: the server, with the
     * client's player as sender, or the client, when the target player is the one it plays.
     */
    public <M> void send(M message, PacketDistributor.PacketTarget target) {
        @SuppressWarnings("unchecked")
        MessageBuilder<M> builder = (MessageBuilder<M>) messages.get(message.getClass());
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        builder.encoder.accept(message, buffer);
        M received = builder.decoder.apply(buffer);
        ServerPlayer client = (ServerPlayer) Minecraft.getInstance().player;
        if (target.distributor() == PacketDistributor.SERVER && client != null) builder.consumer.accept(received, new Context(client));
        if (target.distributor() == PacketDistributor.PLAYER && target.player() == client) builder.consumer.accept(received, new Context(null));
    }

    public final class MessageBuilder<M> {
        private final Class<M> type;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Context> consumer;

        private MessageBuilder(Class<M> type) { this.type = type; }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Context> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() { messages.put(type, this); }
    }
}
