// Stand-in for Minecraft's Util (host): opening a link or a folder prints it instead of starting
// a browser or a file manager.
package net.minecraft;

import java.io.File;
import java.net.URI;

public final class class_156 {
    private static final OperatingSystem OPERATING_SYSTEM = new OperatingSystem();

    private class_156() {}

    public static OperatingSystem method_668() { return OPERATING_SYSTEM; }

    public static class OperatingSystem {
        public void method_673(URI uri) { System.out.println("open " + uri); }
        public void method_672(File file) { System.out.println("open " + file.getAbsolutePath()); }
    }
}
