/*
 * Starts the game in an empty root and checks that it opens on the title screen with the Моды
 * button drawn.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GameStartTest {
    @TempDir Path root;

    @Test
    void clientEntrypointsPutTheModsButtonOnTheTitleScreen() throws Exception {
        try (Game game = new Game(root)) {
            assertEquals(Game.TITLE, game.screen());
            assertTrue(game.shows("Моды"));
        }
    }
}
