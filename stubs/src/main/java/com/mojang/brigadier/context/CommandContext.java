// Stand-in for Mojang Brigadier's com.mojang.brigadier.context.CommandContext.
package com.mojang.brigadier.context;

public record CommandContext<S>(S getSource) { }
