// Stand-in for Minecraft's AbstractButtonWidget (host): drawn and clicked only while visible, and
// only fired while also active, as in the game.
package net.minecraft;

public abstract class class_339 {
    public int field_22760;
    public int field_22761;
    protected int field_22758;
    protected int field_22759;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    protected boolean field_22762;
    protected boolean focused;
    private class_2561 message;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.field_22760 = x;
        this.field_22761 = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    public int method_25368() { return field_22758; }
    public int method_25364() { return field_22759; }
    public class_2561 method_25369() { return message; }
    public void method_25355(class_2561 message) { this.message = message; }
    public boolean method_25370() { return focused; }

    public void method_25394(class_4587 pose, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        field_22762 = isMouseOver(mouseX, mouseY);
        method_25359(pose, mouseX, mouseY, delta);
    }

    public void method_25359(class_4587 pose, int mouseX, int mouseY, float delta) {
        int background = !field_22763 ? 0xFF2C2C2C : field_22762 ? 0xFF7C84B8 : 0xFF6F6F6F;
        class_332.method_25294(pose, field_22760, field_22761, field_22760 + field_22758, field_22761 + field_22759, 0xFF000000);
        class_332.method_25294(pose, field_22760 + 1, field_22761 + 1, field_22760 + field_22758 - 1, field_22761 + field_22759 - 1, background);
        class_332.method_27534(pose, class_310.method_1551().field_1772, message, field_22760 + field_22758 / 2,
            field_22761 + (field_22759 - 8) / 2, field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        // No sound plays on a click here, unlike the game, which plays the button click before
        // calling onClick.
        if (!field_22763 || !field_22764 || button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        onClick(mouseX, mouseY);
        return true;
    }

    protected void onClick(double mouseX, double mouseY) {}

    /** A key by its launcher name ("backspace", "enter") while this widget has the screen's focus. */
    public void keyPressed(String key) {}

    public void charTyped(char character) {}

    /**
     * Only the bounds are tested here; the game's isMouseOver also needs the widget to be active
     * and visible.
     */
    protected boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= field_22760 && mouseX < field_22760 + field_22758 && mouseY >= field_22761 && mouseY < field_22761 + field_22759;
    }
}
