// Stand-in for Minecraft's MatrixStack (host); the stand-in renderer draws without transforms.
package net.minecraft;

/**
 * Empty, unlike the game's stack with push, pop, translate and scale.
 */
public class class_4587 {
}
