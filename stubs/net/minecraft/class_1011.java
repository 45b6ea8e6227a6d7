// Stand-in for Minecraft's NativeImage (host): pixels kept as ABGR ints in memory.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class class_1011 {
    private final int width;
    private final int height;
    private final int[] pixels;

    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage source = ImageIO.read(stream);
        if (source == null) throw new IOException("Not an image");
        class_1011 image = new class_1011(source.getWidth(), source.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) image.method_4305(x, y, swap(source.getRGB(x, y)));
        }
        return image;
    }

    public int method_4307() { return width; }
    public int method_4323() { return height; }
    public void method_4305(int x, int y, int abgr) { pixels[y * width + x] = abgr; }

    /** Copies the pixels into an ARGB image that the stand-in renderer can draw. */
    void copyTo(BufferedImage target) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) target.setRGB(x, y, swap(pixels[y * width + x]));
        }
    }

    // Red and blue trade places between ARGB and ABGR, both ways.
    private static int swap(int color) {
        return (color & 0xFF00FF00) | ((color & 0x00FF0000) >>> 16) | ((color & 0x000000FF) << 16);
    }
}
