// Stand-in for Fabric Loader's ModMetadata (host): the fields of one fabric.mod.json.
package net.fabricmc.loader.api.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.fabricmc.loader.api.Version;

public class ModMetadata {
    private final JsonObject json;

    public ModMetadata(JsonObject json) { this.json = json; }

    public String getId() { return string(json, "id"); }

    public String getName() {
        String name = string(json, "name");
        return name.isEmpty() ? getId() : name;
    }

    public String getDescription() { return string(json, "description"); }

    public Version getVersion() {
        String version = string(json, "version");
        return () -> version;
    }

    /** Each author is given as a name or as an object with a name. */
    public Collection<Person> getAuthors() {
        List<Person> authors = new ArrayList<>();
        for (JsonElement author : array(json, "authors")) {
            String name = author.isJsonObject() ? string(author.getAsJsonObject(), "name") : author.getAsString();
            authors.add(() -> name);
        }
        return authors;
    }

    public ContactInformation getContact() {
        JsonObject contact = json.has("contact") ? json.getAsJsonObject("contact") : new JsonObject();
        return key -> contact.has(key) ? Optional.of(contact.get(key).getAsString()) : Optional.empty();
    }

    /**
     * The size is ignored here, and icon must be a single path; Fabric also takes a map of sizes
     * and picks by size.
     */
    public Optional<String> getIconPath(int size) {
        String icon = string(json, "icon");
        return icon.isEmpty() ? Optional.empty() : Optional.of(icon);
    }

    /** The class names under an entrypoint key, each given as a name or as an object with a value. */
    public List<String> entrypoints(String key) {
        List<String> names = new ArrayList<>();
        JsonObject entrypoints = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
        for (JsonElement entry : array(entrypoints, key)) {
            names.add(entry.isJsonObject() ? string(entry.getAsJsonObject(), "value") : entry.getAsString());
        }
        return names;
    }

    /** The paths of the jars nested in this mod's jar, from its "jars" list. */
    public List<String> jars() {
        List<String> files = new ArrayList<>();
        for (JsonElement jar : array(json, "jars")) files.add(string(jar.getAsJsonObject(), "file"));
        return files;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonArray array(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }
}
