// Stand-in for Minecraft's TitleScreen (host): the stand-in has no worlds, so only Options and Quit
// work; the row of two 98-wide buttons sits low as in the game.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() { super(new class_2585("Minecraft")); }

    @Override protected void method_25426() {
        int y = field_22790 / 4 + 48;
        method_25411(new class_4185(field_22789 / 2 - 100, y, 200, 20, new class_2585("Singleplayer"), button -> {})).field_22763 = false;
        method_25411(new class_4185(field_22789 / 2 - 100, y + 24, 200, 20, new class_2585("Multiplayer"), button -> {})).field_22763 = false;
        method_25411(new class_4185(field_22789 / 2 - 100, y + 84, 98, 20, new class_2585("Options..."),
            button -> field_22787.method_1507(new class_429(this, field_22787.field_1690))));
        method_25411(new class_4185(field_22789 / 2 + 2, y + 84, 98, 20, new class_2585("Quit Game"), button -> field_22787.running = false));
    }

    @Override public void method_25394(class_4587 pose, int mouseX, int mouseY, float delta) {
        // A flat colour stands in for the game's rotating panorama and logo.
        method_25294(pose, 0, 0, field_22789, field_22790, 0xFF5B7FA6);
        method_27534(pose, field_22793, title, field_22789 / 2, 30, 0xFFFFFF);
        super.method_25394(pose, mouseX, mouseY, delta);
    }
}
