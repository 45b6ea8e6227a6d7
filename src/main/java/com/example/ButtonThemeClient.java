/*
 * Replaces plain buttons on ModMenuPlusClient's mods and settings screens and on FileBrowserScreen
 * with StyledButton wrappers that draw either the inherited look or a rounded, theme-tinted look.
 * One static flag picks the look. loadStyle reads it from a properties file in the Fabric config
 * directory at client start, and toggleStyle flips it and saves it at once. The AFTER_INIT hook
 * wraps buttons after each such screen builds, and every wrapper re-reads its original button each
 * frame.
 */
package com.example;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

public class ButtonThemeClient implements ClientModInitializer {
    /**
     * Shared by every StyledButton and read on each render, so a toggle shows on the next frame
     * without rebuilding screens.
     */
    private static boolean rounded = false;

    private static Path settingsPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("modmenuplus-button-style.properties");
    }

    public static boolean isRounded() {
        return rounded;
    }

    public static String styleName() {
        return rounded ? "Кнопки: Скруглённые" : "Кнопки: Обычные";
    }

    public static void toggleStyle() {
        rounded = !rounded;
        saveStyle();
    }

    /**
     * With no file, the properties stay empty and the "false" default applies. Any read failure
     * also falls back to false. Boolean.parseBoolean accepts only "true" in any case, so other
     * stored text means not rounded.
     */
    private static void loadStyle() {
        Properties properties = new Properties();
        try {
            Path path = settingsPath();
            if (Files.isRegularFile(path)) {
                try (InputStream input = Files.newInputStream(path)) {
                    properties.load(input);
                }
            }
            rounded = Boolean.parseBoolean(properties.getProperty("rounded", "false"));
        } catch (Exception error) {
            rounded = false;
            error.printStackTrace();
        }
    }

    /**
     * Rewrites the whole file each time and creates the config directory first, so the first save
     * on a fresh setup works. Failures are only printed, so the flag in memory can differ from the
     * file.
     */
    private static void saveStyle() {
        Properties properties = new Properties();
        properties.setProperty("rounded", Boolean.toString(rounded));
        try {
            Files.createDirectories(settingsPath().getParent());
            try (OutputStream output = Files.newOutputStream(settingsPath())) {
                properties.store(output, "Mod Menu+ button appearance");
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @Override
    public void onInitializeClient() {
        // Loading before registering the hook means the first matching screen already uses the
        // saved style.
        loadStyle();
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            boolean isMods = screen instanceof ModMenuPlusClient.ModsScreen;
            boolean isSettings = screen instanceof ModMenuPlusClient.SettingsScreen;
            boolean isBrowser = screen instanceof FileBrowserScreen;
            if (!isMods && !isSettings && !isBrowser) return;
            applyTheme(screen);
        });
    }

    private static void applyTheme(class_437 screen) {
        List<class_339> widgets = Screens.getButtons(screen);
        for (int i = 0; i < widgets.size(); i++) {
            class_339 widget = widgets.get(i);
            // The exact class comparison, rather than instanceof, skips every subclass of
            // class_4185, StyledButton included, so no button is wrapped twice.
            if (widget.getClass() == class_4185.class) widgets.set(i, new StyledButton((class_4185) widget));
        }
    }

    /**
     * Mixes two colours channel by channel, clamps amount to 0..1 and ignores input alpha, always
     * returning full alpha. Example: 0x454545 with 0x0000FF at 0.65 gives r = g = round(69*0.35) =
     * 24 and b = round(24.15+165.75) = 190, so 0xFF1818BE.
     */
    private static int blendColor(int first, int second, double amount) {
        amount = Math.max(0.0, Math.min(1.0, amount));
        int ar = (first >> 16) & 0xFF;
        int ag = (first >> 8) & 0xFF;
        int ab = first & 0xFF;
        int br = (second >> 16) & 0xFF;
        int bg = (second >> 8) & 0xFF;
        int bb = second & 0xFF;
        int r = (int) Math.round(ar * (1.0 - amount) + br * amount);
        int g = (int) Math.round(ag * (1.0 - amount) + bg * amount);
        int b = (int) Math.round(ab * (1.0 - amount) + bb * amount);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    public static class StyledButton extends class_4185 {
        private final class_4185 original;

        /**
         * A press calls original.method_25306(), so clicks run the original's behaviour. The
         * constructor values are only a starting point, since rendering resyncs them.
         */
        public StyledButton(class_4185 original) {
            super(original.field_22760, original.field_22761, original.method_25368(), original.method_25364(),
                    original.method_25369(), button -> original.method_25306());
            this.original = original;
        }

        @Override
        public void method_25394(class_4587 pose, int mouseX, int mouseY, float partialTicks) {
            // Copying from original every frame mirrors any later changes made to the original,
            // which no longer sits in the screen list.
            field_22760 = original.field_22760;
            field_22761 = original.field_22761;
            field_22758 = original.method_25368();
            field_22759 = original.method_25364();
            field_22763 = original.field_22763;
            field_22764 = original.field_22764;
            method_25355(original.method_25369());
            // Nothing is drawn while field_22764 is false. The hover test is half-open: with
            // field_22760 = 10 and field_22758 = 100, mouseX 10 through 109 is inside and 110 is
            // not.
            if (!field_22764) return;
            field_22762 = mouseX >= field_22760 && mouseX < field_22760 + field_22758
                    && mouseY >= field_22761 && mouseY < field_22761 + field_22759;

            if (!isRounded()) {
                super.method_25359(pose, mouseX, mouseY, partialTicks);
                return;
            }

            // Only the RGB part is kept, and blendColor adds alpha. The three branches give a dim
            // look when field_22763 is false, the brightest look when hovered or method_25370 is
            // true, and a normal look otherwise.
            int themeColor = MediaBackground.previewColor() & 0x00FFFFFF;
            int borderColor;
            int backgroundColor;
            int textColor;
            if (!field_22763) {
                borderColor = 0xFF565656;
                backgroundColor = blendColor(0x2B2B2B, themeColor, 0.25);
                textColor = 0xFF929292;
            } else if (field_22762 || method_25370()) {
                borderColor = blendColor(0xE8E8E8, themeColor, 0.35);
                backgroundColor = blendColor(0x696969, themeColor, 0.50);
                textColor = 0xFFFFFFFF;
            } else {
                borderColor = blendColor(0xB8B8B8, themeColor, 0.45);
                backgroundColor = blendColor(0x454545, themeColor, 0.65);
                textColor = 0xFFF2F2F2;
            }

            // The radius is capped at 6 and at half the smaller side, so 200 by 20 gives 6 and 20
            // by 8 gives 4. The fill is inset one pixel with a radius one smaller, which leaves a
            // one-pixel outline.
            int radius = Math.min(6, Math.min(field_22758, field_22759) / 2);
            roundedRectangle(pose, field_22760, field_22761, field_22758, field_22759, radius, borderColor);
            if (field_22758 > 2 && field_22759 > 2) {
                roundedRectangle(pose, field_22760 + 1, field_22761 + 1, field_22758 - 2, field_22759 - 2,
                        Math.max(1, radius - 1), backgroundColor);
            }

            // Centres the text horizontally, and the offset (field_22759 - 8) / 2 centres an
            // 8-unit-high line vertically.
            class_332.method_27534(pose, class_310.method_1551().field_1772, method_25369(),
                    field_22760 + field_22758 / 2, field_22761 + (field_22759 - 8) / 2, textColor);
        }

        /**
         * Fills a full-width middle band, then each of the radius rows at top and bottom, inset to
         * where a circle crosses that row's centre. For radius 6, row 0 has distance 5.5, squared
         * 5.75 and inset ceil(6 - 2.398) = 4, while row 5 has inset ceil(6 - 5.979) = 1.
         */
        private static void roundedRectangle(class_4587 pose, int x, int y, int width, int height, int radius, int color) {
            if (width <= 0 || height <= 0) return;
            // Re-clamping keeps the top and bottom corner rows from overlapping, whatever radius
            // is passed.
            radius = Math.max(0, Math.min(radius, Math.min(width, height) / 2));
            if (radius == 0) {
                class_332.method_25294(pose, x, y, x + width, y + height, color);
                return;
            }
            class_332.method_25294(pose, x, y + radius, x + width, y + height - radius, color);
            // Corner rows: each top/bottom row is inset by the circle's horizontal offset at that height
            for (int row = 0; row < radius; row++) {
                double distance = radius - row - 0.5;
                double squared = radius * radius - distance * distance;
                int inset = (int) Math.ceil(radius - Math.sqrt(Math.max(0.0, squared)));
                class_332.method_25294(pose, x + inset, y + row, x + width - inset, y + row + 1, color);
                class_332.method_25294(pose, x + inset, y + height - row - 1, x + width - inset, y + height - row, color);
            }
        }
    }
}
