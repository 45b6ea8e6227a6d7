// Stand-in for Fabric Loader (host): the game folder, and the mods it lists: each fabric.mod.json on
// the class path, the host's own, and each jar in the game folder's mods/ with the jars nested in it.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    // id, name, version of the mods the host itself brings
    private static final String[][] BUILTIN = {
        {"minecraft", "Minecraft", "1.16.5"},
        {"java", "Java", System.getProperty("java.specification.version")},
        {"fabricloader", "Fabric Loader", "stand-in"},
        {"fabric", "Fabric API", "stand-in"},
        {"modmenu", "Mod Menu", "stand-in"},
    };
    private static FabricLoader instance;

    private final Path gameDir;
    private final List<ModContainer> mods = new ArrayList<>();
    private final List<URL> jars = new ArrayList<>();
    private ClassLoader classLoader;

    private FabricLoader(Path gameDir) { this.gameDir = gameDir.toAbsolutePath().normalize(); }

    /**
     * Gives null until load has run, whereas Fabric Loader's instance exists before any mod
     * starts.
     */
    public static FabricLoader getInstance() { return instance; }

    public static FabricLoader load(Path gameDir) throws Exception {
        FabricLoader loader = new FabricLoader(gameDir);
        Enumeration<URL> found = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
        while (found.hasMoreElements()) loader.add(Paths.get(found.nextElement().toURI()).getParent(), null);
        for (String[] mod : BUILTIN) {
            JsonObject json = new JsonObject();
            json.addProperty("id", mod[0]);
            json.addProperty("name", mod[1]);
            json.addProperty("version", mod[2]);
            json.addProperty("description", "Part of the host stand-in.");
            loader.mods.add(new ModContainer(new ModMetadata(json), null, null));
        }
        Path modsDir = loader.gameDir.resolve("mods");
        if (Files.isDirectory(modsDir)) {
            List<Path> files;
            try (Stream<Path> list = Files.list(modsDir)) {
                files = list.filter(path -> path.toString().endsWith(".jar")).sorted().collect(Collectors.toList());
            }
            for (Path jar : files) {
                try {
                    loader.addJar(jar, null);
                } catch (Exception error) {
                    System.err.println("Skipped " + jar.getFileName() + ": " + error);
                }
            }
        }
        loader.classLoader = new URLClassLoader(loader.jars.toArray(new URL[0]), FabricLoader.class.getClassLoader());
        instance = loader;
        return loader;
    }

    private void addJar(Path jar, ModContainer containing) throws IOException {
        add(FileSystems.newFileSystem(jar, (ClassLoader) null).getPath("/"), containing);
        jars.add(jar.toUri().toURL());
    }

    private void add(Path root, ModContainer containing) throws IOException {
        JsonObject json;
        try (Reader reader = Files.newBufferedReader(root.resolve("fabric.mod.json"), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        ModContainer mod = new ModContainer(new ModMetadata(json), root, containing);
        mods.add(mod);
        for (String file : mod.getMetadata().jars()) {
            // A nested jar is copied out, so that its classes load like those of any other jar.
            Path nested = Files.createTempFile("nested-", ".jar");
            nested.toFile().deleteOnExit();
            Files.copy(root.resolve(file), nested, StandardCopyOption.REPLACE_EXISTING);
            addJar(nested, mod);
        }
    }

    public Path getConfigDir() { return gameDir.resolve("config"); }

    public Path getGameDir() { return gameDir; }

    public Collection<ModContainer> getAllMods() { return Collections.unmodifiableList(mods); }

    public boolean isModLoaded(String id) {
        return mods.stream().anyMatch(mod -> mod.getMetadata().getId().equals(id));
    }

    /** The entrypoints under a key, in the order of the mods and of each mod's list. */
    public <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type) {
        List<EntrypointContainer<T>> entries = new ArrayList<>();
        for (ModContainer mod : mods) {
            for (String name : mod.getMetadata().entrypoints(key)) {
                entries.add(new EntrypointContainer<>(mod,
                    () -> type.cast(Class.forName(name, true, classLoader).getDeclaredConstructor().newInstance())));
            }
        }
        return entries;
    }
}
