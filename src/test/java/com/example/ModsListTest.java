/*
 * Checks the mods list screen: where its title button sits, which mods are listed, search, sort,
 * the details panel and wheel scrolling. Before each test the mods method writes six jars,
 * including one with a nested jar, a Fabric API module and two whose ids the list hides. Tests
 * read drawn strings and pixels from the game process, and firstRow reads the name drawn at 52,
 * 121 as the top row.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModsListTest {
    @TempDir Path root;

    @BeforeEach
    void mods() throws IOException {
        Game.jar(root, "alpha.jar", "{'id': 'alpha', 'name': 'Alpha Tools', 'version': '2.3.1', 'authors': ['Alice', {'name': 'Bob'}],"
            + " 'contact': {'homepage': 'https://alpha.example/'}, 'icon': 'assets/alpha/icon.png', 'description':"
            + " 'Alpha Tools adds handy tools for building, mining and exploring, with a description long enough to wrap.'}",
            "assets/alpha/icon.png", Game.png(Game.picture(16, 16, 0xFF0000, 0xFF0000)));
        Game.jar(root, "zeta.jar", "{'id': 'zeta', 'name': 'Zeta', 'version': '0.1', 'description': 'Zeta mod.'}");
        // outer.jar carries inner.jar under jars, so Inner Lib exists as a mod but must not show
        // as a top-level row.
        Game.jar(root, "outer.jar", "{'id': 'outerpack', 'name': 'Outer Mod', 'version': '1', 'jars': [{'file': 'META-INF/jars/inner.jar'}]}",
            "META-INF/jars/inner.jar", Game.zip("fabric.mod.json", "{\"id\": \"inner\", \"name\": \"Inner Lib\"}".getBytes()));
        // The list shows Fabric API in place of fabric-api-base, and hides the examplemod and
        // modid ids too.
        Game.jar(root, "fabric-base.jar", "{'id': 'fabric-api-base', 'name': 'Fabric API Base'}");
        Game.jar(root, "example.jar", "{'id': 'examplemod', 'name': 'Example Mod'}");
        Game.jar(root, "template.jar", "{'id': 'modid', 'name': 'Template Mod'}");
    }

    @Test
    void titleButtonTakesTheOptionsRowPlaceAndComesBack() throws Exception {
        try (Game game = new Game(root)) {
            // Моды is drawn one 24-pixel row above Options..., the row it takes the place of.
            assertEquals(game.find("Моды")[1] + 24, game.find("Options...")[1]);
            game.click("Моды");
            assertEquals(Game.MODS, game.screen());
            game.click("Готово");
            assertEquals(Game.TITLE, game.screen());
            // Coming back by Готово or by escape must not add a second Моды button.
            assertEquals(1, game.all("Моды").size());
            game.click("Моды");
            game.key("escape");
            assertEquals(Game.TITLE, game.screen());
            assertEquals(1, game.all("Моды").size());
        }
    }

    @Test
    void listShowsTopLevelModsWithTheirIcons() throws Exception {
        try (Game game = new Game(root)) {
            game.click("Моды");
            // The seven rows are the three test jars shown, Minecraft, Mod Menu+, Fabric API and
            // Mod Menu; nested, Fabric API module, template ids, Java and Fabric Loader are all
            // hidden.
            assertTrue(game.shows("Показано 7 модов"));
            for (String name : new String[] {"Alpha Tools", "Zeta", "Outer Mod", "Minecraft", "Mod Menu+", "Fabric API", "Mod Menu"}) {
                assertTrue(game.shows(name), name);
            }
            for (String name : new String[] {"Inner Lib", "Fabric API Base", "Example Mod", "Template Mod", "Java", "Fabric Loader"}) {
                assertFalse(game.shows(name), name);
            }
            int[] alpha = game.find("Alpha Tools");
            // 20 pixels left and 12 down from the name lies the icon, solid red from alpha's
            // icon.png.
            assertEquals(0xFF0000, game.pixel(alpha[0] - 20, alpha[1] + 12));
            // Zeta has no icon and a Z is drawn, while Alpha Tools has one and no A is drawn.
            assertTrue(game.shows("Z"));
            assertFalse(game.shows("A"));
        }
    }

    @Test
    void searchFiltersByNameOrIdInAnyCase() throws Exception {
        try (Game game = new Game(root)) {
            game.click("Моды");
            game.click("Поиск модов...");
            // Matching ignores case: "ALPHA t" finds Alpha Tools by name, and "rPaC" finds Outer
            // Mod by its id outerpack, since its name lacks that text.
            game.type("ALPHA t");
            assertTrue(game.shows("Показано 1 модов"));
            assertTrue(game.shows("Alpha Tools"));
            // Seven backspaces clear the seven characters of "ALPHA t".
            for (int i = 0; i < 7; i++) game.key("backspace");
            game.type("rPaC");
            assertTrue(game.shows("Показано 1 модов"));
            assertTrue(game.shows("Outer Mod"));
            for (int i = 0; i < 4; i++) game.key("backspace");
            // A query of only spaces counts as empty and lists all seven mods; "qqq" after it
            // matches nothing and shows the empty message.
            game.type("   ");
            assertTrue(game.shows("Показано 7 модов"));
            game.type("qqq");
            assertTrue(game.shows("Показано 0 модов"));
            assertTrue(game.shows("Моды не найдены"));
        }
    }

    @Test
    void sortBarReversesTheRows() throws Exception {
        try (Game game = new Game(root)) {
            game.click("Моды");
            assertTrue(game.find("Alpha Tools")[1] < game.find("Zeta")[1]);
            // The sort button flips between А-Я and Я-А, reversing the rows each time.
            game.click("Сортировка: А-Я");
            assertTrue(game.shows("Сортировка: Я-А"));
            assertTrue(game.find("Zeta")[1] < game.find("Alpha Tools")[1]);
            game.click("Сортировка: Я-А");
            assertTrue(game.shows("Сортировка: А-Я"));
            assertTrue(game.find("Alpha Tools")[1] < game.find("Zeta")[1]);
        }
    }

    @Test
    void selectingARowShowsItsDetails() throws Exception {
        try (Game game = new Game(root)) {
            game.click("Моды");
            game.click("Zeta");
            assertTrue(game.shows("0.1"));
            // Zeta lists no authors, so the label is drawn with nothing after it.
            assertTrue(game.shows("Авторы: "));
            game.click("Alpha Tools");
            assertTrue(game.shows("2.3.1"));
            // Authors given as a plain string or as an object with a name are both shown, joined
            // by a comma.
            assertTrue(game.shows("Авторы: Alice, Bob"));
            int[] first = game.find("Alpha Tools adds handy tools for building, mining and exploring,");
            // The long description wraps after "exploring," with the second line drawn 12 below
            // the first.
            assertEquals(first[1] + 12, game.find("with a description long enough to wrap.")[1]);
            // The banner, drawn from the blank placeholder, fills the lower part of the details panel.
            game.click("Mod Menu+");
            assertEquals(0x404040, game.pixel(637, 398));
            game.click("Zeta");
            assertNotEquals(0x404040, game.pixel(637, 398));
            // Mod Menu+ shows the placeholder grey 0x404040 at 637, 398, Zeta does not, and stderr
            // never names the modid banner path.
            assertFalse(game.stderr().contains("modid:textures/gui/banner.png"));
        }
    }

    @Test
    void wheelScrollsOneRowPerNotchWithinTheList() throws Exception {
        // Eight filler mods make fifteen rows, more than the list shows at once, so it can scroll.
        for (int i = 1; i <= 8; i++) Game.jar(root, "filler" + i + ".jar", "{'id': 'filler" + i + "', 'name': 'Filler 0" + i + "'}");
        try (Game game = new Game(root)) {
            game.click("Моды");
            assertEquals("Alpha Tools", firstRow(game));
            // The pixel at 417, 118 is 0xCCCCCC while the list is at its top and differs once it
            // has scrolled to the end.
            assertEquals(0xCCCCCC, game.pixel(417, 118));
            // Scrolling up at the top leaves Alpha Tools first; after three notches down and ten
            // more the list stops at its end, with Filler 04 first and Zeta still visible.
            game.send("scroll 100 200 1");
            assertEquals("Alpha Tools", firstRow(game));
            game.send("scroll 100 200 -3");
            assertEquals("Fabric API", firstRow(game));
            for (int i = 0; i < 10; i++) game.send("scroll 100 200 -1");
            assertEquals("Filler 04", firstRow(game));
            assertTrue(game.shows("Zeta"));
            assertNotEquals(0xCCCCCC, game.pixel(417, 118));
        }
    }

    /**
     * Returns the name drawn at 52, 121, where the top row's text sits, or null if nothing is
     * drawn there.
     */
    private static String firstRow(Game game) throws IOException {
        List<String> lines = game.text();
        for (String line : lines) if (line.startsWith("52 121 ")) return line.substring(7);
        return null;
    }
}
