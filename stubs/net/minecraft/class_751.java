// Stand-in for Minecraft's CubeMapRenderer (host); it only keeps the faces' identifier.
package net.minecraft;

public class class_751 {
    final class_2960 faces;

    public class_751(class_2960 faces) { this.faces = faces; }
}
