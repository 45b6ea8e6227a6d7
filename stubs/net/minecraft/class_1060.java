// Stand-in for Minecraft's TextureManager (host): dynamic textures by identifier, and resources read
// from assets/<namespace>/<path> on the class path; a missing one is reported once.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class class_1060 {
    private final Map<class_2960, class_1043> dynamic = new HashMap<>();
    private final Map<class_2960, BufferedImage> resources = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();
    BufferedImage bound;

    public void method_22813(class_2960 id) {
        class_1043 texture = dynamic.get(id);
        bound = texture != null ? texture.uploaded : resource(id);
    }

    public class_2960 method_4617(String prefix, class_1043 texture) {
        int number = counters.merge(prefix, 1, Integer::sum);
        class_2960 id = new class_2960("dynamic/" + prefix + "_" + number);
        dynamic.put(id, texture);
        return id;
    }

    public void method_4615(class_2960 id) { dynamic.remove(id); }

    /** How many dynamic textures are registered and not yet released. */
    public int registered() { return dynamic.size(); }

    private BufferedImage resource(class_2960 id) {
        if (resources.containsKey(id)) return resources.get(id);
        // A missing resource binds null here; the game binds its missing-texture pattern instead.
        BufferedImage image = null;
        String name = "assets/" + id.getNamespace() + "/" + id.getPath();
        try (InputStream stream = class_1060.class.getClassLoader().getResourceAsStream(name)) {
            if (stream != null) image = ImageIO.read(stream);
        } catch (Exception ignored) {}
        if (image == null) System.err.println("Missing texture: " + id);
        resources.put(id, image);
        return image;
    }
}
