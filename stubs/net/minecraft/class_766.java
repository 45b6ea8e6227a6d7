// Stand-in for Minecraft's RotatingCubeMapRenderer (host): the stand-in renders no 3D panorama and
// fills the window with a plain sky colour instead.
package net.minecraft;

public class class_766 {
    private final class_751 cubeMap;

    public class_766(class_751 cubeMap) { this.cubeMap = cubeMap; }

    /**
     * Delta and alpha are ignored, while the game turns the panorama by delta and fades it by
     * alpha.
     */
    public void method_3317(float delta, float alpha) {
        class_310 client = class_310.method_1551();
        class_332.method_25294(new class_4587(), 0, 0, client.width, client.height, 0xFF5B7FA6);
    }
}
