// Stand-in for Minecraft's Text (host); only what the mod and the stand-in use.
package net.minecraft;

public interface class_2561 {
    String getString();
}
