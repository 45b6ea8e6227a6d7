// Stand-in for Fabric Loader's ModContainer (host): a mod's metadata, the root of its jar or folder
// (none for the host's own mods), and the mod whose jar holds it, if any.
package net.fabricmc.loader.api;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public class ModContainer {
    private final ModMetadata metadata;
    private final Path root;
    private final ModContainer containing;

    public ModContainer(ModMetadata metadata, Path root, ModContainer containing) {
        this.metadata = metadata;
        this.root = root;
        this.containing = containing;
    }

    public ModMetadata getMetadata() { return metadata; }

    public Optional<ModContainer> getContainingMod() { return Optional.ofNullable(containing); }

    public Optional<Path> findPath(String file) {
        if (root == null) return Optional.empty();
        Path path = root.resolve(file.startsWith("/") ? file.substring(1) : file);
        return Files.exists(path) ? Optional.of(path) : Optional.empty();
    }
}
