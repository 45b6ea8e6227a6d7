/*
 * Drives the settings screen of the mod list through a Game harness rooted at a temporary folder,
 * clicking labels or pixel positions and checking the texts and pixel colours that result. Every
 * test first reaches the screen through openSettings. Tint, background, layout and button style
 * each advance to their next value when their label is clicked, and wrap; the opacity slider takes
 * its value from the mouse x. Two tests check the files under game/config: one runs a second Game
 * on the same folder, and one writes a bad file before starting.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {
    /**
     * The three texts of the file chooser, which only the own photo/video background shows.
     */
    private static final String[] CHOOSER = {"Файл не выбран", "PNG, JPG, JPEG, GIF, MP4", "Выбрать файл..."};

    /**
     * A fresh folder for each test, so no saved settings leak between tests.
     */
    @TempDir Path root;

    /**
     * Every test starts here: the settings are reached from the mod list, so the order of the two
     * clicks matters.
     */
    private static void openSettings(Game game) throws IOException {
        game.click("Моды");
        game.clickSettings();
    }

    @Test
    void tintStepsAndWrapsAndColoursBarAndPanels() throws Exception {
        try (Game game = new Game(root)) {
            openSettings(game);
            game.click("Цвет подложки: Графит");
            assertTrue(game.shows("Цвет подложки: Синий"));
            // After one click the tint is blue, and the pixel at 427, 149 must be exactly
            // 0x102D50.
            assertEquals(0x102D50, game.pixel(427, 149));
            // Blue plus five more clicks lands back on graphite, so the tint cycle has six values
            // and wraps.
            for (int i = 0; i < 5; i++) game.click(game.starting("Цвет подложки: "));
            assertTrue(game.shows("Цвет подложки: Графит"));
            game.click("Цвет подложки: Графит");
            game.click("Готово");
            int panel = game.pixel(200, 400);
            // The panel is the blue tint blended at 165 over the panorama colour; near allows a
            // small rounding gap.
            assertTrue(Game.near(Game.blend(0x102D50, 165, Game.PANORAMA), panel), Integer.toHexString(panel));
        }
    }

    @Test
    void sliderSetsOpacityFromTheMouse() throws Exception {
        try (Game game = new Game(root)) {
            openSettings(game);
            int y = game.find("Непрозрачность: 65%")[1];
            // Clicking at x 427 on the slider's row must give 50%, and x 327 must give 0%.
            game.click(427, y);
            assertTrue(game.shows("Непрозрачность: 50%"));
            game.click(327, y);
            assertTrue(game.shows("Непрозрачность: 0%"));
        }
    }

    @Test
    void backgroundModeCyclesAndShowsTheChooserOnlyForOwnMedia() throws Exception {
        try (Game game = new Game(root)) {
            openSettings(game);
            // By default, the corner is black blended at 0xBB over the panorama colour; Земля
            // swaps in 0x2E2219 underneath.
            assertEquals(Game.blend(0, 0xBB, Game.PANORAMA), game.pixel(2, 2));
            game.click("Фон: Панорама");
            assertTrue(game.shows("Фон: Земля"));
            assertEquals(Game.blend(0, 0xBB, 0x2E2219), game.pixel(2, 2));
            game.click("Фон: Земля");
            assertTrue(game.shows("Фон: Своё фото/видео"));
            for (String string : CHOOSER) assertTrue(game.shows(string), string);
            game.click("Фон: Своё фото/видео");
            assertTrue(game.shows("Фон: Панорама"));
            for (String string : CHOOSER) assertFalse(game.shows(string), string);
        }
    }

    @Test
    void layoutPlacesTheListPanel() throws Exception {
        String[] layouts = {"Слева", "Справа", "Сверху", "Снизу"};
        // Header positions for each layout, in the order of layouts.
        int[][] headers = {{18, 103}, {439, 103}, {18, 103}, {18, 279}};
        try (Game game = new Game(root)) {
            openSettings(game);
            for (int i = 0; i < 4; i++) {
                game.click("Расположение: " + layouts[i]);
                game.click("Готово");
                // Clicking a label advances the layout, so after clicking layouts[i] the header
                // belongs to layouts[(i + 1) % 4]. For example, clicking Снизу at i 3 brings back
                // Слева at 18, 103.
                assertEquals(Arrays.toString(headers[(i + 1) % 4]), Arrays.toString(game.find("Показано 4 модов")));
                // Stacked, the details (the first mod's name) stand below or above the list.
                int details = game.all("Fabric API").get(1)[1];
                // At i 1 the layout becomes Сверху, and at i 2 it becomes Снизу.
                if (i == 1) assertTrue(details > 279);
                if (i == 2) assertTrue(details < 279);
                // Reopens the settings for the next layout.
                game.clickSettings();
            }
        }
    }

    @Test
    void buttonStyleToggles() throws Exception {
        try (Game game = new Game(root)) {
            openSettings(game);
            game.click("Кнопки: Обычные");
            assertTrue(game.shows("Кнопки: Скруглённые"));
            game.click("Кнопки: Скруглённые");
            assertTrue(game.shows("Кнопки: Обычные"));
        }
    }

    @Test
    void everySettingIsKeptAcrossARestart() throws Exception {
        // The value each setting takes after one click from its default.
        String[] labels = {"Цвет подложки: Синий", "Непрозрачность: 50%", "Фон: Земля", "Расположение: Справа", "Кнопки: Скруглённые"};
        try (Game game = new Game(root)) {
            openSettings(game);
            for (String label : new String[] {"Цвет подложки: Графит", "Фон: Панорама", "Расположение: Слева", "Кнопки: Обычные"}) game.click(label);
            // The slider goes from 65% to 50%, which is stored below as alpha=128.
            game.click(427, game.find("Непрозрачность: 65%")[1]);
            for (String label : labels) assertTrue(game.shows(label), label);
        }
        // A second Game on the same folder must read back what the first one saved.
        try (Game game = new Game(root)) {
            openSettings(game);
            for (String label : labels) assertTrue(game.shows(label), label);
        }
        String saved = new String(Files.readAllBytes(root.resolve("game/config/modmenuplus.properties")), StandardCharsets.UTF_8);
        // Each setting is stored as a number, and the file entry is written even when no file was
        // chosen.
        for (String entry : new String[] {"tint=1", "background=1", "layout=1", "alpha=128", "file="}) assertTrue(saved.contains(entry), entry);
        // The button style lives in its own file.
        assertTrue(new String(Files.readAllBytes(root.resolve("game/config/modmenuplus-button-style.properties"))).contains("rounded=true"));
    }

    @Test
    void badSettingsFallBack() throws Exception {
        Files.createDirectories(root.resolve("game/config"));
        // Tint 9 and layout -1 are out of range and alpha is not a number, but background=1 is
        // valid.
        Files.write(root.resolve("game/config/modmenuplus.properties"), "tint=9\nbackground=1\nlayout=-1\nalpha=abc\n".getBytes());
        try (Game game = new Game(root)) {
            openSettings(game);
            // Invalid values fall back to their defaults with a notice, while the valid background
            // stays Земля.
            for (String label : new String[] {"Настройки сброшены", "Цвет подложки: Графит", "Фон: Земля", "Расположение: Слева"}) {
                assertTrue(game.shows(label), label);
            }
        }
    }

    @Test
    void escapeReturnsToTheOpener() throws Exception {
        try (Game game = new Game(root)) {
            openSettings(game);
            game.key("escape");
            // Escape leaves the settings for the mod list, not for the title screen.
            assertEquals(Game.MODS, game.screen());
        }
    }
}
