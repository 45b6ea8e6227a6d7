// Stand-in for Minecraft's NativeImageBackedTexture (host): upload copies the image's pixels into
// the picture the stand-in renderer draws.
package net.minecraft;

import java.awt.image.BufferedImage;

public class class_1043 {
    private final class_1011 image;
    final BufferedImage uploaded;

    public class_1043(class_1011 image) {
        this.image = image;
        this.uploaded = new BufferedImage(image.method_4307(), image.method_4323(), BufferedImage.TYPE_INT_ARGB);
        method_4524();
    }

    public class_1043(int width, int height, boolean useStb) { this(new class_1011(width, height, useStb)); }

    public class_1011 method_4525() { return image; }
    public void method_4524() { image.copyTo(uploaded); }
}
