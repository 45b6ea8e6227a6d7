// Stand-in for the host's RenderSystem: the stand-in renderer always blends and draws textures
// untinted, so both calls do nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {}
    public static void color4f(float red, float green, float blue, float alpha) {}
}
