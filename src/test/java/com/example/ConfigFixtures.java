/*
 * Supplies the modmenu entrypoint classes that the test jars in ModsActionsTest name in their
 * fabric.mod.json. Provider gives its own config screen plus provided factories for zeta and
 * alpha, Alpha gives only its own, and Broken fails as soon as it is built. Each screen made is a
 * Named that draws its own name, so a test can find it among the drawn strings.
 */
package com.example;

import java.util.HashMap;
import java.util.Map;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;
import net.minecraft.class_2585;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/** The `modmenu` entrypoints that the test mods declare. */
final class ConfigFixtures {
    private ConfigFixtures() {}

    /** A config screen that shows its name and goes back to its parent. */
    public static class Named extends class_437 {
        private final class_437 parent;
        private final String name;

        /**
         * The name goes to super wrapped in class_2585 and is also kept for drawing; parent is
         * what the close override returns to.
         */
        Named(class_437 parent, String name) {
            super(new class_2585(name));
            this.parent = parent;
            this.name = name;
        }

        @Override public void method_25394(class_4587 pose, int mouseX, int mouseY, float delta) {
            method_25300(pose, field_22793, name, field_22789 / 2, 20, 0xFFFFFF);
        }

        /**
         * Returning to parent on close is what lets the config tests press escape and land back on
         * the mods screen.
         */
        @Override public void method_25419() { field_22787.method_1507(parent); }
    }

    public static class Provider implements ModMenuApi {
        @Override public ConfigScreenFactory<?> getModConfigScreenFactory() { return parent -> new Named(parent, "Provider Config"); }

        @Override public Map<String, ConfigScreenFactory<?>> getProvidedConfigScreenFactories() {
            Map<String, ConfigScreenFactory<?>> factories = new HashMap<>();
            // ModsActionsTest expects Alpha's own factory to win over this provided alpha entry,
            // while zeta declares no entrypoint, so this map is its only source.
            factories.put("zeta", parent -> new Named(parent, "Zeta Config"));
            factories.put("alpha", parent -> new Named(parent, "Provided Alpha Config"));
            return factories;
        }
    }

    public static class Alpha implements ModMenuApi {
        @Override public ConfigScreenFactory<?> getModConfigScreenFactory() { return parent -> new Named(parent, "Alpha Config"); }
    }

    public static class Broken implements ModMenuApi {
        /**
         * Throws from its constructor, so no instance can exist; the tests expect the Broken mod's
         * config click to leave the mods screen open.
         */
        public Broken() { throw new IllegalStateException("broken entrypoint"); }
    }
}
