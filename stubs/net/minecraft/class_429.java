// Stand-in for Minecraft's OptionsScreen (host): the stand-in has no options, only the way back.
package net.minecraft;

public class class_429 extends class_437 {
    private final class_437 parent;

    /**
     * The options argument is ignored here; the game keeps it for its option buttons.
     */
    public class_429(class_437 parent, class_315 options) {
        super(new class_2585("Options"));
        this.parent = parent;
    }

    @Override protected void method_25426() {
        method_25411(new class_4185(field_22789 / 2 - 100, field_22790 / 6 + 168, 200, 20, new class_2585("Done"), button -> method_25419()));
    }

    @Override public void method_25394(class_4587 pose, int mouseX, int mouseY, float delta) {
        method_25420(pose);
        method_27534(pose, field_22793, title, field_22789 / 2, 15, 0xFFFFFF);
        super.method_25394(pose, mouseX, mouseY, delta);
    }

    @Override public void method_25419() { field_22787.method_1507(parent); }
}
