/*
 * Checks how a chosen photo, GIF or video becomes the background by picking files through the
 * browser and sampling screen pixels, mostly at 1, 240 near the left edge. The choose helper
 * drives the browser, and backToMods leaves settings for the mods screen, where the background
 * shows without the dark settings fill. The colours helper samples one pixel over time to detect
 * motion. Other tests cover reloading, a broken file, a config read at start, and
 * MediaBackground.useFile called directly in the test process.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MediaBackgroundTest {
    @TempDir Path root;

    @BeforeEach
    void home() throws IOException {
        Game.media(root.resolve("home"));
        // Wider than the window: cropped around its centre, only the white middle spans the window.
        Files.write(root.resolve("home/Downloads/wide.png"), Game.png(Game.picture(800, 180, 0xFF0000, 0xFFFFFF)));
    }

    /**
     * Starts from the title screen: openBrowser walks there through Моды and settings, then the
     * file is clicked and chosen, which returns to settings.
     */
    private static void choose(Game game, String file) throws IOException {
        game.openBrowser();
        game.waitFor(file);
        game.click(file);
        game.click("Выбрать фон");
    }

    private static void backToMods(Game game) throws IOException { game.click("Готово"); }

    /**
     * Twelve samples of pixel 1, 240 with waits between them; more than one distinct colour means
     * the background is moving.
     */
    private static Set<Integer> colours(Game game) throws IOException {
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            game.send("wait 80");
            colours.add(game.pixel(1, 240));
        }
        return colours;
    }

    @Test
    void photoFillsTheBackgroundCroppedAroundItsCentre() throws Exception {
        try (Game game = new Game(root)) {
            choose(game, "wide.png");
            assertTrue(game.shows("Загрузка фона..."));
            game.waitFor("Фото загружено");
            // On settings the background lies under black at alpha 0xBB, so white becomes blend(0,
            // 0xBB, 0xFFFFFF): each channel is round((0·187 + 255·68) / 255) = 68, giving
            // 0x444444.
            assertEquals(Game.blend(0, 0xBB, 0xFFFFFF), game.pixel(1, 240));
            backToMods(game);
            // Without the fill, the left edge shows the white middle and the top row shows red,
            // which is what a crop around the centre of wide.png gives.
            assertEquals(0xFFFFFF, game.pixel(1, 240));
            assertEquals(0xFF0000, game.pixel(1, 10));
        }
    }

    @Test
    void gifFramesMoveOn() throws Exception {
        try (Game game = new Game(root)) {
            choose(game, "c.gif");
            game.waitFor("GIF загружен");
            backToMods(game);
            assertTrue(colours(game).size() > 1);
        }
    }

    @Test
    void videoPlaysStopsWithTheModeAndStartsAgain() throws Exception {
        try (Game game = new Game(root)) {
            choose(game, "d.mp4");
            assertTrue(game.shows("Загрузка фона..."));
            // Polls up to 100 times until no string starts with Загрузка, then checks that no
            // error is shown either.
            for (int i = 0; i < 100 && game.starting("Загрузка") != null; i++) game.send("wait 100");
            assertNull(game.starting("Загрузка"));
            assertNull(game.starting("Ошибка"));
            // Each click moves the mode on: photo/video to Панорама, which shows the panorama
            // colour under the settings fill, then to Земля, then back to photo/video, which
            // starts loading again.
            game.click("Фон: Своё фото/видео");
            assertEquals(Game.blend(0, 0xBB, Game.PANORAMA), game.pixel(1, 240));
            game.click("Фон: Панорама");
            game.click("Фон: Земля");
            assertTrue(game.shows("Загрузка фона..."));
            backToMods(game);
            assertTrue(colours(game).size() > 1);
        }
    }

    @Test
    void reloadingTheSameFileReleasesItsOldTextures() throws Exception {
        try (Game game = new Game(root)) {
            game.openBrowser();
            for (String[] file : new String[][] {{"c.gif", "GIF загружен"}, {"wide.png", "Фото загружено"}}) {
                game.waitFor(file[0]);
                game.click(file[0]);
                game.click("Выбрать фон");
                game.waitFor(file[1]);
                // Records the texture count after loading, cycles the mode all the way round to
                // reload the same file, and expects the same count, so the first load's textures
                // are not kept.
                int textures = game.textures();
                for (String mode : new String[] {"Своё фото/видео", "Панорама", "Земля"}) game.click("Фон: " + mode);
                assertTrue(game.shows("Загрузка фона..."));
                game.waitFor(file[1]);
                assertEquals(textures, game.textures());
                // Reopens the browser for the next file in the list.
                game.click("Выбрать файл...");
            }
        }
    }

    @Test
    void brokenFileReportsAnErrorOverThePanorama() throws Exception {
        try (Game game = new Game(root)) {
            choose(game, "broken.png");
            // broken.png has a PNG header and no image data, so loading ends with a status
            // starting Ошибка: and the background falls back to the panorama colour.
            for (int i = 0; i < 100 && game.starting("Ошибка: ") == null; i++) game.send("wait 100");
            assertTrue(game.starting("Ошибка: ") != null);
            backToMods(game);
            assertEquals(Game.PANORAMA, game.pixel(1, 240));
        }
    }

    @Test
    void savedFileLoadsAgainOnStart() throws Exception {
        // The config is written before launch, with background=2 and the file path, so the file
        // loads at start with no browser step.
        Files.createDirectories(root.resolve("game/config"));
        Files.write(root.resolve("game/config/modmenuplus.properties"),
            ("background=2\nfile=" + root.resolve("home/Downloads/wide.png") + "\n").getBytes());
        try (Game game = new Game(root)) {
            game.click("Моды");
            game.clickSettings();
            game.waitFor("Фото загружено");
            assertTrue(game.shows("wide.png"));
            backToMods(game);
            assertEquals(0xFFFFFF, game.pixel(1, 240));
        }
    }

    @Test
    void useFileRejectsMissingAndOtherFiles() throws IOException {
        // Runs in the test JVM, not the game process: a missing path and a .txt file each set
        // their own status, and neither becomes the current file.
        MediaBackground.useFile(root.resolve("missing.png"));
        assertEquals("Файл не найден", MediaBackground.status);
        MediaBackground.useFile(root.resolve("home/Downloads/notes.txt"));
        assertEquals("Неподдерживаемый формат", MediaBackground.status);
        assertEquals("Файл не выбран", MediaBackground.currentFileName());
    }
}
