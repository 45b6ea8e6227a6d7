// Stand-in for Minecraft's ButtonWidget (host).
package net.minecraft;

public class class_4185 extends class_339 {
    private final PressAction onPress;

    public class_4185(int x, int y, int width, int height, class_2561 message, PressAction onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public void method_25306() { onPress.onPress(this); }

    @Override protected void onClick(double mouseX, double mouseY) { method_25306(); }

    /**
     * Only enter presses it here; the game also takes space and keypad enter.
     */
    @Override public void keyPressed(String key) {
        if (key.equals("enter") && field_22763 && field_22764) method_25306();
    }

    public interface PressAction {
        void onPress(class_4185 button);
    }
}
