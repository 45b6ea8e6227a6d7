// Stand-in for Minecraft's DrawableHelper (host): fills, textures and centred text drawn into the
// stand-in client's frame.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class class_332 {
    /**
     * The pose is ignored here, while the game's fill transforms its corners by the pose's matrix.
     */
    public static void method_25294(class_4587 pose, int x1, int y1, int x2, int y2, int color) {
        Graphics2D graphics = class_310.method_1551().graphics;
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public static void method_25293(class_4587 pose, int x, int y, int width, int height, float u, float v,
                                    int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        class_310 client = class_310.method_1551();
        BufferedImage image = client.method_1531().bound;
        if (image == null) return;
        // The region is given in a texture space of textureWidth x textureHeight, scaled to the image.
        double sx = (double) image.getWidth() / textureWidth, sy = (double) image.getHeight() / textureHeight;
        client.graphics.drawImage(image, x, y, x + width, y + height, (int) Math.round(u * sx), (int) Math.round(v * sy),
            (int) Math.round((u + regionWidth) * sx), (int) Math.round((v + regionHeight) * sy), null);
    }

    public static void method_25300(class_4587 pose, class_327 renderer, String text, int centerX, int y, int color) {
        renderer.method_1729(pose, text, centerX - renderer.method_1727(text) / 2, y, color);
    }

    public static void method_27534(class_4587 pose, class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_25300(pose, renderer, text.getString(), centerX, y, color);
    }
}
