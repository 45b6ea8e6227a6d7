package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The second "Готово" returns to the title screen, whose buttons keep their plain style whatever
 * the setting.
 */
class ButtonThemeTest {
    @TempDir Path root;

    @Test
    void modScreensDrawTheChosenButtonStyleAndTheTitleScreenKeepsItsOwn() throws Exception {
        try (Game game = new Game(root)) {
            game.click("Моды");
            // "Готово" spans 432..632 x 452..472; plain, its corner is the button's black border.
            assertEquals(0x000000, game.pixel(432, 452));
            // clickSettings, because the mods screen draws "Настройки" twice.
            game.clickSettings();
            game.click("Кнопки: Обычные");
            game.click("Готово");
            // Rounded, the corner is left to the background and the top edge is the border, grey
            // blended with the Графит tint.
            assertEquals(Game.PANORAMA, game.pixel(432, 452));
            assertEquals(0x6C6C70, game.pixel(532, 452));
            game.click("Готово");
            int[] options = game.find("Options...");
            // The Options button's corner, 19 left and 6 above its label, still shows the black
            // border.
            assertEquals(0x000000, game.pixel(options[0] - 19, options[1] - 6));
        }
    }
}
