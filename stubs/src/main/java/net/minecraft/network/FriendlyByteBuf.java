// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: the packet reader and writer over a netty buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

/**
 * Wraps a netty buffer instead of extending ByteBuf as the real class does; string length failures
 * throw IllegalArgumentException or IndexOutOfBoundsException where the real class throws netty's
 * EncoderException and DecoderException.
 */
public final class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalArgumentException("VarInt too big");
    }

    /**
     * At most maxLength characters, written as a VarInt byte count and UTF-8.
     */
    public void writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
    }

    public String readUtf(int maxLength) {
        int bytes = readVarInt();
        if (bytes < 0 || bytes > maxLength * 3) throw new IllegalArgumentException("The received encoded string buffer length is not valid: " + bytes);
        if (bytes > source.readableBytes()) throw new IndexOutOfBoundsException("String longer than the packet");
        String text = source.readCharSequence(bytes, StandardCharsets.UTF_8).toString();
        if (text.length() > maxLength) throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        return text;
    }

    public void writeIdentifier(Identifier id) { writeUtf(id.toString(), 32767); }

    public Identifier readIdentifier() { return Identifier.parse(readUtf(32767)); }

    /**
     * Packed into a long: x in the top 26 bits, z in the next 26, y in the low 12.
     */
    public void writeBlockPos(BlockPos pos) {
        source.writeLong(((long) pos.getX() & 0x3FFFFFFL) << 38 | ((long) pos.getZ() & 0x3FFFFFFL) << 12 | pos.getY() & 0xFFFL);
    }

    public BlockPos readBlockPos() {
        long packed = source.readLong();
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public void writeEnum(Enum<?> value) { writeVarInt(value.ordinal()); }

    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }

    public void writeLong(long value) { source.writeLong(value); }

    public long readLong() { return source.readLong(); }

    public void writeDouble(double value) { source.writeDouble(value); }

    public double readDouble() { return source.readDouble(); }

    public void writeBoolean(boolean value) { source.writeBoolean(value); }

    public boolean readBoolean() { return source.readBoolean(); }
}
