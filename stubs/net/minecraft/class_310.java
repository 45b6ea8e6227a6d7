// Stand-in for MinecraftClient (host): a window of a fixed scaled size, the open screen, a task
// queue, and frames that run the queued tasks, tick the screen and render it into an image.
package net.minecraft;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static class_310 instance;

    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final int width;
    public final int height;
    public final BufferedImage frame;
    public class_437 screen;
    public boolean running = true;
    public int mouseX, mouseY;
    /** The strings drawn in the last frame, each as "x y text". */
    public final List<String> drawn = new ArrayList<>();
    Graphics2D graphics;
    private final class_1060 textureManager = new class_1060();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310(int width, int height) {
        this.width = width;
        this.height = height;
        this.frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public class_1060 method_1531() { return textureManager; }

    public void method_1507(class_437 next) {
        if (screen != null) screen.method_25432();
        screen = next != null ? next : new class_442();
        screen.method_25423(this, width, height);
    }

    @Override public void execute(Runnable task) { tasks.add(task); }

    public void frame() {
        // Only the tasks queued before this frame run in it; what they queue waits for the next.
        for (int count = tasks.size(); count > 0; count--) tasks.poll().run();
        screen.method_25393();
        drawn.clear();
        graphics = frame.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.clearRect(0, 0, width, height);
        screen.method_25394(new class_4587(), mouseX, mouseY, 0);
        graphics.dispose();
    }
}
