// Stand-in for Minecraft's Screen (host): init fills the widget lists and then fires Fabric's
// AFTER_INIT; the buttons are drawn and, with the other children, get the clicks and keys.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public abstract class class_437 extends class_332 {
    protected final class_2561 title;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_339> buttons = new ArrayList<>();
    private final List<class_339> children = new ArrayList<>();
    private class_339 focused;

    protected class_437(class_2561 title) { this.title = title; }

    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        buttons.clear();
        children.clear();
        focused = null;
        method_25426();
        for (ScreenEvents.AfterInit listener : ScreenEvents.AFTER_INIT.listeners()) listener.afterInit(client, this, width, height);
    }

    protected void method_25426() {}

    public void method_25394(class_4587 pose, int mouseX, int mouseY, float delta) {
        for (class_339 button : buttons) button.method_25394(pose, mouseX, mouseY, delta);
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 child : new ArrayList<>(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                focused = child;
                return true;
            }
        }
        return false;
    }

    public boolean method_25401(double mouseX, double mouseY, double amount) { return false; }

    public void method_25393() {}
    public void method_25419() { field_22787.method_1507(null); }
    public boolean method_25421() { return true; }
    public void method_25432() {}
    /**
     * The game shades over a loaded world and draws the dirt texture only without one. This stub
     * always draws the flat fill.
     */
    public void method_25420(class_4587 pose) { method_25434(0); }

    /** The stand-in has no dirt texture, so the plain background is a flat dark brown. */
    public void method_25434(int vOffset) { method_25294(new class_4587(), 0, 0, field_22789, field_22790, 0xFF2E2219); }

    public <T extends class_339> T method_25411(T button) {
        buttons.add(button);
        children.add(button);
        return button;
    }

    public <T extends class_339> T method_25429(T child) {
        children.add(child);
        return child;
    }

    /** Escape closes the screen; any other key goes to the focused child. */
    public void keyPressed(String key) {
        // Escape always closes here. The game first asks the screen's close-on-escape check, and
        // uses tab to move focus.
        if (key.equals("escape")) method_25419();
        else if (focused != null) focused.keyPressed(key);
    }

    public void charTyped(char character) {
        if (focused != null) focused.charTyped(character);
    }

    /** The live button list behind Fabric's Screens.getButtons: add and set reach the children too. */
    public List<class_339> buttonList() {
        return new AbstractList<class_339>() {
            @Override public class_339 get(int index) { return buttons.get(index); }
            @Override public int size() { return buttons.size(); }
            @Override public void add(int index, class_339 button) {
                buttons.add(index, button);
                children.add(button);
            }
            @Override public class_339 set(int index, class_339 button) {
                class_339 old = buttons.set(index, button);
                children.replaceAll(child -> child == old ? button : child);
                return old;
            }
        };
    }
}
