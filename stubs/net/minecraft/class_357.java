// Stand-in for Minecraft's SliderWidget (host): a click sets the value from the mouse x.
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    protected abstract void method_25346();
    protected abstract void method_25344();

    @Override protected void onClick(double mouseX, double mouseY) {
        // The 8-pixel handle's centre follows the mouse, so the track is the width less 8.
        field_22753 = Math.max(0, Math.min(1, (mouseX - (field_22760 + 4)) / (field_22758 - 8)));
        // Both run even when the value is unchanged, while the game skips the first then.
        method_25344();
        method_25346();
    }

    @Override public void method_25359(class_4587 pose, int mouseX, int mouseY, float delta) {
        int handle = field_22760 + (int) (field_22753 * (field_22758 - 8));
        class_332.method_25294(pose, field_22760, field_22761, field_22760 + field_22758, field_22761 + field_22759, 0xFF000000);
        class_332.method_25294(pose, handle, field_22761, handle + 8, field_22761 + field_22759, field_22762 ? 0xFFFFFFFF : 0xFFA0A0A0);
        class_332.method_27534(pose, class_310.method_1551().field_1772, method_25369(), field_22760 + field_22758 / 2,
            field_22761 + (field_22759 - 8) / 2, 0xFFFFFF);
    }
}
