/*
 * Checks what the mods screen's buttons do: the website button, each mod's config button, the mods
 * folder button and the settings button. The mods helper writes five test jars whose modmenu
 * entrypoints are ConfigFixtures classes. Tests then check the screen class and the "open ..."
 * lines the game prints, which Game collects in printed when text() reads past them.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModsActionsTest {
    @TempDir Path root;

    private void mods() throws IOException {
        // The provider's jar sorts first, so its factory for alpha comes before alpha's own.
        Game.jar(root, "aaa-provider.jar", "{'id': 'provider', 'name': 'Provider', 'entrypoints': {'modmenu': ['com.example.ConfigFixtures$Provider']}}");
        // The entrypoint in object form with a value field; its class throws when built.
        Game.jar(root, "aab-broken.jar", "{'id': 'broken', 'name': 'Broken', 'entrypoints': {'modmenu': [{'value': 'com.example.ConfigFixtures$Broken'}]}}");
        Game.jar(root, "alpha.jar", "{'id': 'alpha', 'name': 'Alpha Tools', 'contact': {'homepage': 'https://alpha.example/tools'},"
            + " 'entrypoints': {'modmenu': ['com.example.ConfigFixtures$Alpha']}}");
        // Bravo's homepage is not http or https, and zeta declares none, so the website button
        // must not open either.
        Game.jar(root, "bravo.jar", "{'id': 'bravo', 'name': 'Bravo', 'contact': {'homepage': 'ftp://files.example/bravo'}}");
        Game.jar(root, "zeta.jar", "{'id': 'zeta', 'name': 'Zeta'}");
    }

    @Test
    void websiteOpensOnlyHttpHomepages() throws Exception {
        mods();
        try (Game game = new Game(root)) {
            game.click("Моды");
            game.click("Alpha Tools");
            game.click("Сайт");
            game.click("Minecraft");
            game.click("Сайт");
            // Clicking Сайт for Zeta and Bravo must print nothing, leaving only the two opens for
            // Alpha Tools and Minecraft.
            for (String name : new String[] {"Zeta", "Bravo"}) {
                game.click(name);
                game.click("Сайт");
            }
            // text() drains the output, moving every open line printed so far into printed before
            // the comparison.
            game.text();
            assertEquals("[open https://alpha.example/tools, open https://www.minecraft.net/]", game.printed.toString());
        }
    }

    @Test
    void configButtonOpensTheModsOwnOrProvidedScreen() throws Exception {
        mods();
        try (Game game = new Game(root)) {
            game.click("Моды");
            // Minecraft opens the game's Options, Alpha Tools uses its own factory over the
            // provided one, Zeta gets only the provided one, and Provider uses its own; escape
            // must return to the mods screen each time.
            String[][] cases = {{"Minecraft", "Options"}, {"Alpha Tools", "Alpha Config"}, {"Zeta", "Zeta Config"}, {"Provider", "Provider Config"}};
            for (String[] mod : cases) {
                game.click(mod[0]);
                game.click("Настройки");
                assertTrue(game.shows(mod[1]), mod[0]);
                game.key("escape");
                assertEquals(Game.MODS, game.screen());
            }
            // For these three mods the config click must leave the mods screen up; Bravo declares
            // no entrypoint and Broken's entrypoint throws.
            for (String mod : new String[] {"Mod Menu+", "Bravo", "Broken"}) {
                game.click(mod);
                game.click("Настройки");
                assertEquals(Game.MODS, game.screen(), mod);
            }
        }
    }

    @Test
    void modsFolderButtonCreatesAndOpensTheFolder() throws Exception {
        try (Game game = new Game(root)) {
            game.click("Моды");
            game.click("Папка с модами");
            game.text();
            // No jar was written, so the mods folder is absent before the click; the button must
            // both create it and print an open of its absolute path.
            Path folder = root.resolve("game/mods").toAbsolutePath();
            assertEquals("[open " + folder + "]", game.printed.toString());
            assertTrue(Files.isDirectory(folder));
        }
    }

    @Test
    void settingsButtonOpensSettingsAndDoneComesBack() throws Exception {
        try (Game game = new Game(root)) {
            game.click("Моды");
            // clickSettings takes the second Настройки, because the selected row's config button
            // carries the same label.
            game.clickSettings();
            assertEquals(Game.SETTINGS, game.screen());
            game.click("Готово");
            assertEquals(Game.MODS, game.screen());
        }
    }
}
