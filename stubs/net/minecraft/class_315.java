// Stand-in for Minecraft's GameOptions (host); the stand-in has no options to keep.
package net.minecraft;

public class class_315 {
}
