// Stand-in for Minecraft's TextFieldWidget (host): a click inside focuses it, typed characters and
// backspace edit the text, and every change is told to the changed listener.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 renderer;
    private String text = "";
    private String suggestion;
    private int maxLength = 32;
    private Consumer<String> listener;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.renderer = renderer;
    }

    public void method_1880(int maxLength) { this.maxLength = maxLength; }

    public void method_1852(String value) {
        text = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (listener != null) listener.accept(text);
    }

    public void method_1887(String suggestion) { this.suggestion = suggestion; }
    public void method_1863(Consumer<String> listener) { this.listener = listener; }
    /**
     * Empty here; the game's tick advances the counter that makes the cursor blink.
     */
    public void method_1865() {}

    @Override public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22764) return false;
        focused = isMouseOver(mouseX, mouseY);
        return focused;
    }

    @Override public void charTyped(char character) {
        if (focused && field_22764 && text.length() < maxLength) method_1852(text + character);
    }

    @Override public void keyPressed(String key) {
        if (focused && key.equals("backspace") && !text.isEmpty()) method_1852(text.substring(0, text.length() - 1));
    }

    @Override public void method_25359(class_4587 pose, int mouseX, int mouseY, float delta) {
        class_332.method_25294(pose, field_22760 - 1, field_22761 - 1, field_22760 + field_22758 + 1, field_22761 + field_22759 + 1,
            focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        class_332.method_25294(pose, field_22760, field_22761, field_22760 + field_22758, field_22761 + field_22759, 0xFF000000);
        int y = field_22761 + (field_22759 - 8) / 2;
        // The suggestion shows only while the text is empty here, whereas the game draws it after
        // the text whenever the cursor sits at the end.
        if (!text.isEmpty()) renderer.method_1729(pose, text, field_22760 + 4, y, 0xE0E0E0);
        else if (suggestion != null) renderer.method_1729(pose, suggestion, field_22760 + 4, y, 0x808080);
    }
}
