// Stand-in for Minecraft's Identifier (host): a namespace and a path.
package net.minecraft;

public class class_2960 {
    private final String namespace;
    private final String path;

    public class_2960(String namespace, String path) { this.namespace = namespace; this.path = path; }
    /**
     * Unlike Minecraft, this never splits at a colon or checks the characters.
     */
    public class_2960(String path) { this("minecraft", path); }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    @Override public boolean equals(Object other) {
        return other instanceof class_2960 && toString().equals(other.toString());
    }
    @Override public int hashCode() { return toString().hashCode(); }
    @Override public String toString() { return namespace + ":" + path; }
}
