/*
 * Exercises the background file browser end to end in a game process whose home folder Game.media
 * fills before each test. Each test opens the browser through Game.openBrowser and then reads the
 * drawn strings back. They check which folder is shown, which entries are listed and in what
 * order, and how search, preview, folder navigation, cancel and choosing a file behave. The
 * location helper reads the shown folder as the string drawn at 12, 29.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileBrowserTest {
    /**
     * Tests wait for this notice after opening the browser, so the Downloads listing has been
     * drawn before any entry is clicked.
     */
    private static final String SHOWN = "Показаны только папки с медиафайлами";

    @TempDir Path root;

    @BeforeEach
    void home() throws IOException { Game.media(root.resolve("home")); }

    /**
     * Text lines are "x y text", so the six-character prefix picks the string drawn at exactly 12,
     * 29; null means nothing was drawn there.
     */
    private static String location(Game game) throws IOException {
        for (String line : game.text()) if (line.startsWith("12 29 ")) return line.substring(6);
        return null;
    }

    @Test
    void opensInDownloadsListingOnlyMedia() throws Exception {
        try (Game game = new Game(root)) {
            game.openBrowser();
            game.waitFor(SHOWN);
            assertEquals(root.resolve("home/Downloads").toString(), location(game));
            // Each name must be drawn lower than the one before: the folder first, then files by
            // name, with broken.png listed even though it holds only a PNG header.
            int y = 0;
            for (String name : new String[] {"sub", "a.png", "b.jpg", "broken.png", "c.gif", "d.mp4"}) {
                assertTrue(game.find(name)[1] > y, name);
                y = game.find(name)[1];
            }
            // Hidden are a text file, a .png whose bytes are text, a folder holding only text, and
            // node_modules even though it holds a picture.
            for (String name : new String[] {"notes.txt", "fake.png", "empty", "node_modules"}) assertFalse(game.shows(name), name);
            game.click("Документы");
            game.waitFor("Фото и видео не найдены");
        }
        // A second game on a root that media never filled has no Downloads folder, so the browser
        // falls back to the home folder itself.
        try (Game game = new Game(root.resolve("bare"))) {
            game.openBrowser();
            assertEquals(root.resolve("bare/home").toString(), location(game));
        }
    }

    @Test
    void quickButtonsOpenKnownFoldersAndDrives() throws Exception {
        try (Game game = new Game(root)) {
            game.openBrowser();
            game.click("Изображения");
            game.waitFor("photo.png");
            assertEquals(root.resolve("home/Pictures").toString(), location(game));
            game.click("Музыка");
            // Game.media creates no Music folder, so this quick button reports the folder as
            // missing.
            assertTrue(game.shows("Папка не найдена"));
            game.click("Диски");
            // The drives view reads as Этот компьютер in the location slot and lists the root /.
            assertEquals("Этот компьютер", location(game));
            assertTrue(game.shows("/"));
        }
    }

    @Test
    void searchFiltersNamesAndClearsTheSelection() throws Exception {
        try (Game game = new Game(root)) {
            game.openBrowser();
            game.waitFor(SHOWN);
            game.click("a.png");
            // The selected file's name is drawn twice; after the search below a.png is drawn
            // nowhere, so the selection was cleared as well as the row filtered out.
            assertEquals(2, game.all("a.png").size());
            game.click("Поиск фото и видео...");
            // Matching ignores case: "C." finds c.gif and hides the other files and the folder,
            // while the media-only notice stays.
            game.type("C.");
            assertTrue(game.shows("c.gif"));
            for (String name : new String[] {"a.png", "b.jpg", "sub"}) assertFalse(game.shows(name), name);
            assertTrue(game.shows(SHOWN));
        }
    }

    @Test
    void previewShowsPicturesAnimationAndVideo() throws Exception {
        try (Game game = new Game(root)) {
            game.openBrowser();
            game.waitFor(SHOWN);
            game.click("a.png");
            game.waitFor("PNG");
            assertTrue(game.shows("Выбрать фон"));
            // After a pause the preview pixel at 540, 200 is pure red, the outer colour of a.png.
            game.send("wait 300");
            assertEquals(0xFF0000, game.pixel(540, 200));
            for (String name : new String[] {"c.gif", "d.mp4"}) {
                game.click(name);
                Set<Integer> colours = new HashSet<>();
                // Twelve samples with waits between them must see more than two colours, so the
                // preview plays frames: c.gif has three single-colour frames and d.mp4 twenty
                // frames of shifting colour.
                for (int i = 0; i < 12; i++) {
                    game.send("wait 80");
                    colours.add(game.pixel(540, 200));
                }
                assertTrue(colours.size() > 2, name + " " + colours);
            }
            assertTrue(game.shows("Без звука / повтор"));
        }
    }

    @Test
    void foldersOpenByButtonOrDoubleClick() throws Exception {
        try (Game game = new Game(root)) {
            game.openBrowser();
            game.waitFor(SHOWN);
            game.click("sub");
            assertTrue(game.shows("Папка с медиа"));
            game.click("Открыть папку");
            game.waitFor("deeper");
            assertEquals(root.resolve("home/Downloads/sub").toString(), location(game));
            game.click("Назад");
            game.waitFor("sub");
            int[] sub = game.find("sub");
            // Two clicks on the same point make the double click that opens the folder without the
            // Открыть папку button.
            game.click(sub[0] + 2, sub[1] + 2);
            game.click(sub[0] + 2, sub[1] + 2);
            game.waitFor("deeper");
        }
    }

    @Test
    void backClimbsToTheDrivesAndCancelLeavesSettingsAlone() throws Exception {
        try (Game game = new Game(root)) {
            game.openBrowser();
            // The first Назад from Downloads climbs to home; the loop then climbs until the
            // location is the root /.
            game.click("Назад");
            assertEquals(root.resolve("home").toString(), location(game));
            while (!"/".equals(location(game))) game.click("Назад");
            game.click("Назад");
            assertEquals("Этот компьютер", location(game));
            // Назад from / reaches the drives view, and Назад from there comes back to /.
            game.click("Назад");
            assertEquals("/", location(game));
            // Neither Отмена nor escape changes the chosen file: settings still shows Файл не
            // выбран.
            game.click("Отмена");
            assertEquals(Game.SETTINGS, game.screen());
            assertTrue(game.shows("Файл не выбран"));
            game.click("Выбрать файл...");
            game.key("escape");
            assertEquals(Game.SETTINGS, game.screen());
            assertTrue(game.shows("Файл не выбран"));
        }
    }

    @Test
    void choosingAFileSetsTheBackground() throws Exception {
        try (Game game = new Game(root)) {
            game.openBrowser();
            game.waitFor(SHOWN);
            game.click("b.jpg");
            // Choosing b.jpg returns to settings, which now names the file and keeps the
            // photo/video mode that openBrowser switched on.
            game.click("Выбрать фон");
            assertEquals(Game.SETTINGS, game.screen());
            assertTrue(game.shows("b.jpg"));
            assertTrue(game.shows("Фон: Своё фото/видео"));
        }
    }
}
