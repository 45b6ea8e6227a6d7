// Stand-in for Minecraft's TextRenderer (host): a plain font, 6 pixels a character and 9 high, drawn
// into the frame; each string drawn is also kept with its x, y.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

public class class_327 {
    private static final Font FONT = new Font(Font.MONOSPACED, Font.PLAIN, 9);

    public int method_1729(class_4587 pose, String text, float x, float y, int color) {
        // As in the game, a colour without alpha is opaque; the shadow is the colour at a quarter.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        draw(text, (int) x + 1, (int) y + 1, (color & 0xFCFCFCFC) >>> 2 | (color & 0xFF000000));
        draw(text, (int) x, (int) y, color);
        class_310.method_1551().drawn.add((int) x + " " + (int) y + " " + text);
        return (int) x + method_1727(text) + 1;
    }

    public int method_1727(String text) { return text.length() * 6; }

    private void draw(String text, int x, int y, int color) {
        Graphics2D graphics = class_310.method_1551().graphics;
        graphics.setFont(FONT);
        graphics.setColor(new Color(color, true));
        for (int i = 0; i < text.length(); i++) graphics.drawString(text.substring(i, i + 1), x + i * 6, y + 8);
    }
}
