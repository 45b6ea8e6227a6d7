/*
 * Adds a client-side mod list to the screen that the AFTER_INIT listener picks out, along with a
 * settings screen for its background and layout. onInitializeClient runs MediaBackground.load()
 * and then registers a listener that inserts a button opening ModsScreen. ModsScreen takes a
 * snapshot of the loaded mods and filters and sorts it into the visible list. Selecting a mod
 * drives a details panel, a website button and a config button, where config screens come from
 * modmenu entrypoints resolved by reflection. Both screens read the shared static MediaBackground
 * state to draw their background and layout, and SettingsScreen changes that state.
 */
package com.example;

import com.mojang.blaze3d.systems.RenderSystem;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.fabricmc.loader.api.metadata.Person;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_156;
import net.minecraft.class_2585;
import net.minecraft.class_2960;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_4587;

public class ModMenuPlusClient implements ClientModInitializer {
    /**
     * Fixed texture for the banner that is drawn only in the details of the mod whose id is
     * "modmenuplus".
     */
    private static final class_2960 BANNER = new class_2960("modid", "textures/gui/banner.png");
    /**
     * Icon used for the "minecraft" entry in place of a loaded mod icon.
     */
    private static final class_2960 MINECRAFT_ICON =
        new class_2960("minecraft", "textures/block/grass_block_side.png");
    /**
     * Static per-id icon cache shared by every ModsScreen instance. A null value records a failed
     * load so that it is not retried on each frame.
     */
    private static final Map<String, ModIcon> ICONS = new HashMap<>();

    @Override
    public void onInitializeClient() {
        // Background state is loaded before any screen can render it.
        MediaBackground.load();
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // Every other screen type is left untouched.
            if (!(screen instanceof class_442)) return;

            // Find the row of half-width buttons in the lower part of the title screen
            int optionsY = Integer.MAX_VALUE;
            for (class_339 widget : Screens.getButtons(screen)) {
                // A widget qualifies only if method_25368() is exactly 98 and it sits below a
                // quarter of the screen height. The smallest such field_22761 picks the upper row
                // when several match.
                if (widget.method_25368() == 98 && widget.field_22761 > scaledHeight / 4) {
                    optionsY = Math.min(optionsY, widget.field_22761);
                }
            }
            // If no matching widget is found, nothing is moved and no button is added.
            if (optionsY == Integer.MAX_VALUE) return;

            // Shift that row down to make room for the mods button
            for (class_339 widget : Screens.getButtons(screen)) {
                // All widgets at that exact y move 24 down, one 20-high button plus a 4 gap, so
                // the new button can take the freed row.
                if (widget.field_22761 == optionsY) widget.field_22761 += 24;
            }

            // The new 200-wide button is centred (scaledWidth / 2 - 100) at the row's old y. Its
            // handler keeps the screen so that ModsScreen can return to it.
            Screens.getButtons(screen).add(
                new class_4185(scaledWidth / 2 - 100, optionsY, 200, 20,
                    new class_2585("Моды"), button -> client.method_1507(new ModsScreen(screen)))
            );
        });
    }

    /**
     * Screen with a searchable, sortable mod list and a details panel, arranged in one of the
     * layouts chosen by MediaBackground.layout.
     */
    public static class ModsScreen extends class_437 {
        /**
         * Pixel height of each list row. Drawing, click hit-testing and rows() all divide by it,
         * so they stay in step.
         */
        private static final int ROW_HEIGHT = 32;
        private static final int PANEL_RADIUS = 10;

        private final class_437 parent;
        /**
         * Snapshot of every loaded mod, taken once in the constructor.
         */
        private final List<ModContainer> installed = new ArrayList<>();
        /**
         * The filtered and sorted subset that is drawn. The scroll offset, selection and click
         * indices all refer to this list.
         */
        private final List<ModContainer> shown = new ArrayList<>();
        /**
         * Config screen factories keyed by mod id. They are filled once per screen by
         * loadFactories.
         */
        private final Map<String, Object> factories = new HashMap<>();

        private class_342 search;
        private class_4185 siteButton;
        private class_4185 configButton;
        private ModContainer selected;
        /**
         * Config screen built eagerly for the current selection by updateButtons. It is null when
         * none is available.
         */
        private class_437 configScreen;
        private String query = "";
        /**
         * Sort order by name; the sort bar click flips it.
         */
        private boolean ascending = true;
        /**
         * Index of the first visible entry in shown, clamped to 0..shown.size()-rows() by the
         * scroll handler.
         */
        private int scroll = 0;

        /**
         * Panel bounds recomputed by calculateLayout. rowTop is where the first row starts, below
         * the mod count caption.
         */
        private int listX, listW, listTop, listBottom, rowTop;
        private int detailX, detailW, detailTop, detailBottom;
        private int sortX, sortW;

        public ModsScreen(class_437 parent) {
            super(new class_2585("Моды"));
            this.parent = parent;
            installed.addAll(FabricLoader.getInstance().getAllMods());
            // Factories must be loaded before refresh(), because refresh calls updateButtons,
            // which builds the selected mod's config screen from them.
            loadFactories();
            refresh();
        }

        /**
         * The keep list is checked first, so those ids are shown even if a later rule would hide
         * them. Other entries are hidden by a fixed id list, by the "fabric-" prefix, or when the
         * mod is nested inside another one.
         */
        private boolean hidden(ModContainer mod) {
            String id = mod.getMetadata().getId().toLowerCase(Locale.ROOT);
            if (id.equals("minecraft") || id.equals("fabric") || id.equals("modmenuplus")) return false;
            if (id.equals("java") || id.equals("fabricloader") || id.equals("mixinextras") ||
                id.equals("modid") || id.equals("examplemod")) return true;
            if (id.startsWith("fabric-")) return true;
            return mod.getContainingMod().isPresent();
        }

        private void refresh() {
            shown.clear();
            // An empty or blank query gives an empty needle, and contains("") is true, so every
            // non-hidden mod passes.
            String needle = query.trim().toLowerCase(Locale.ROOT);
            for (ModContainer mod : installed) {
                if (hidden(mod)) continue;
                String name = mod.getMetadata().getName().toLowerCase(Locale.ROOT);
                String id = mod.getMetadata().getId().toLowerCase(Locale.ROOT);
                if (!name.contains(needle) && !id.contains(needle)) continue;
                shown.add(mod);
            }
            // The list is sorted by lower-cased display name, then reversed for descending order,
            // so the two orders mirror each other exactly.
            shown.sort(Comparator.comparing(mod -> mod.getMetadata().getName().toLowerCase(Locale.ROOT)));
            if (!ascending) Collections.reverse(shown);
            // A selection that is still visible is kept. Otherwise the first entry is selected, or
            // null when nothing matches.
            if (!shown.contains(selected)) selected = shown.isEmpty() ? null : shown.get(0);
            // Scrolling resets on every filter or sort change, so scroll can never point past the
            // new, shorter list.
            scroll = 0;
            updateButtons();
        }

        private void calculateLayout() {
            // The top 97 pixels hold the title, search field and sort bar, and the bottom 38 hold
            // the folder and done buttons.
            int top = 97, bottom = field_22790 - 38;
            // Layouts 0 and 1 place the panels side by side with the list on the left or right.
            // Example: width 400 gives panelWidth (400-36)/2=182, with panels at x 12 and 206 and
            // 12-pixel outer margins.
            if (MediaBackground.layout <= 1) {
                int panelWidth = (field_22789 - 36) / 2;
                listW = detailW = panelWidth;
                if (MediaBackground.layout == 0) {
                    listX = 12; detailX = 24 + panelWidth;
                } else {
                    detailX = 12; listX = 24 + panelWidth;
                }
                listTop = top; listBottom = bottom; detailTop = top; detailBottom = bottom;
            } else {
                // Any other layout stacks two full-width panels with an 8-pixel gap. Example:
                // height 300 gives bottom 262 and panelHeight 78; layout 2 puts the list at
                // 97..175 and the details at 183..262, and other values swap them.
                int panelHeight = (bottom - top - 8) / 2;
                listX = detailX = 12;
                listW = detailW = field_22789 - 24;
                if (MediaBackground.layout == 2) {
                    listTop = top; listBottom = top + panelHeight;
                    detailTop = listBottom + 8; detailBottom = bottom;
                } else {
                    detailTop = top; detailBottom = top + panelHeight;
                    listTop = detailBottom + 8; listBottom = bottom;
                }
            }
            rowTop = listTop + 20;
        }

        /**
         * Runs again whenever the screen is re-initialised, so the layout is recomputed before any
         * widget is placed from it.
         */
        @Override
        protected void method_25426() {
            calculateLayout();
            search = new class_342(field_22793, 12, 36, Math.max(40, field_22789 - 146), 20,
                new class_2585("Поиск модов"));
            search.method_1880(100);
            // The stored query is restored into the new field, so the search text survives
            // re-initialisation.
            search.method_1852(query);
            search.method_1887("Поиск модов...");
            // Each text change stores the query and reapplies the filter right away.
            search.method_1863(text -> { query = text; refresh(); });
            method_25429(search);

            // The sort bar is a drawn rectangle, not a widget. Its x and width match the search
            // field, and its y range 62..82 is hard-coded both here in rendering and in the
            // mouse-click handler.
            sortX = 12;
            sortW = Math.max(40, field_22789 - 146);
            // Two buttons of equal width with an 8 gap are centred in the details panel. Example:
            // detailW 182 gives width 83 and buttonX detailX + (182-166-8)/2 = detailX + 4.
            int buttonWidth = Math.min(190, Math.max(40, (detailW - 16) / 2));
            int buttonX = detailX + (detailW - buttonWidth * 2 - 8) / 2;
            int buttonY = detailTop + 53;

            siteButton = method_25411(new class_4185(buttonX, buttonY, buttonWidth, 20,
                new class_2585("Сайт"), button -> openWebsite()));
            configButton = method_25411(new class_4185(buttonX + buttonWidth + 8, buttonY, buttonWidth, 20,
                new class_2585("Настройки"), button -> openModConfig()));

            method_25411(new class_4185(field_22789 - 112, 8, 102, 20,
                new class_2585("Настройки"), button -> field_22787.method_1507(new SettingsScreen(this))));

            int bottomWidth = Math.min(200, (field_22789 - 30) / 2);
            method_25411(new class_4185(field_22789 / 2 - bottomWidth - 5, field_22790 - 28, bottomWidth, 20,
                new class_2585("Папка с модами"), button -> openModsFolder()));
            method_25411(new class_4185(field_22789 / 2 + 5, field_22790 - 28, bottomWidth, 20,
                new class_2585("Готово"), button -> field_22787.method_1507(parent)));
            // The new site and config buttons get their state from the current selection.
            updateButtons();
        }

        /**
         * Number of whole rows that fit below rowTop, at least 1. Example: rowTop 117 and
         * listBottom 262 give 145/32 = 4.
         */
        private int rows() { return Math.max(1, (listBottom - rowTop) / ROW_HEIGHT); }

        private Optional<URI> website() {
            if (selected == null) return Optional.empty();
            String id = selected.getMetadata().getId();
            // A mod with no homepage contact yields "", which parses to a URI with no scheme and
            // so is rejected below.
            String url = id.equals("minecraft") ? "https://www.minecraft.net/" : selected.getMetadata().getContact().get("homepage").orElse("");
            try {
                URI uri = new URI(url);
                String scheme = uri.getScheme();
                // Only http and https links are accepted. Malformed strings throw and are
                // swallowed, which yields empty.
                if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) return Optional.of(uri);
            } catch (Exception ignored) {}
            return Optional.empty();
        }

        private void openWebsite() { website().ifPresent(uri -> class_156.method_668().method_673(uri)); }

        private void updateButtons() {
            configScreen = null;
            // Runs on every selection change. The entry whose id is "modmenuplus" never gets a
            // factory-built screen.
            if (selected != null && !selected.getMetadata().getId().equals("modmenuplus")) configScreen = createConfig();
            if (siteButton != null) siteButton.field_22763 = website().isPresent();
            // The config button is enabled for "minecraft", which has a built-in options screen,
            // or when a factory screen was built.
            if (configButton != null) configButton.field_22763 = selected != null && (selected.getMetadata().getId().equals("minecraft") || configScreen != null);
        }

        private class_437 createConfig() {
            if (selected == null) return null;
            Object factory = factories.get(selected.getMetadata().getId());
            if (factory == null) return null;
            try {
                // The modmenu interface is looked up by name, so this class does not need it at
                // compile time. create is called with this screen as the parent.
                Class<?> type = Class.forName("com.terraformersmc.modmenu.api.ConfigScreenFactory");
                Method method = type.getMethod("create", class_437.class);
                Object result = method.invoke(factory, this);
                // A non-screen result or any reflective failure leaves the mod without a config
                // screen.
                return result instanceof class_437 ? (class_437) result : null;
            } catch (Exception ignored) { return null; }
        }

        private void openModConfig() {
            if (selected == null) return;
            String id = selected.getMetadata().getId();
            if (id.equals("minecraft")) field_22787.method_1507(new class_429(this, field_22787.field_1690));
            else if (configScreen != null) field_22787.method_1507(configScreen);
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        private void loadFactories() {
            // Without modmenu loaded the map stays empty and no mod except "minecraft" gets a
            // config button.
            if (!FabricLoader.getInstance().isModLoaded("modmenu")) return;
            try {
                Class api = Class.forName("com.terraformersmc.modmenu.api.ModMenuApi");
                List<EntrypointContainer> entries = FabricLoader.getInstance().getEntrypointContainers("modmenu", api);
                for (EntrypointContainer entry : entries) {
                    try {
                        Object instance = entry.getEntrypoint();
                        // The mod's own factory is keyed by the id of the mod providing the
                        // entrypoint.
                        String id = entry.getProvider().getMetadata().getId();
                        Object factory = api.getMethod("getModConfigScreenFactory").invoke(instance);
                        if (factory != null) factories.put(id, factory);
                        try {
                            Object extra = api.getMethod("getProvidedConfigScreenFactories").invoke(instance);
                            if (extra instanceof Map) {
                                Map<?, ?> map = (Map<?, ?>) extra;
                                for (Map.Entry<?, ?> item : map.entrySet()) {
                                    // Extra factories for other ids are added with putIfAbsent, so
                                    // they never replace a key that is already mapped. A later
                                    // entrypoint's own factory uses put and can still overwrite
                                    // one.
                                    if (item.getKey() instanceof String && item.getValue() != null) factories.putIfAbsent((String) item.getKey(), item.getValue());
                                }
                            }
                        } catch (NoSuchMethodException ignored) {}
                    } catch (Exception ignored) {}
                }
            } catch (Exception ignored) {}
        }

        private void openModsFolder() {
            try {
                Path folder = FabricLoader.getInstance().getGameDir().resolve("mods");
                // The mods folder is created if it is missing before being opened. Failures are
                // printed, not shown on screen.
                Files.createDirectories(folder);
                class_156.method_668().method_672(folder.toFile());
            } catch (Exception error) { error.printStackTrace(); }
        }

        @Override public void method_25393() { if (search != null) search.method_1865(); }

        private void drawRoundedPanel(class_4587 pose, int x, int y, int panelWidth, int panelHeight, int radius, int color) {
            if (panelWidth <= 0 || panelHeight <= 0) return;
            // The radius is clamped to half the smaller side so that opposite corners cannot
            // overlap. A result of 0 draws a plain rectangle.
            radius = Math.max(0, Math.min(radius, Math.min(panelWidth, panelHeight) / 2));
            if (radius == 0) {
                method_25294(pose, x, y, x + panelWidth, y + panelHeight, color);
                return;
            }

            // The middle band is full width, and the loop adds one-pixel rows for the top and
            // bottom caps.
            method_25294(pose, x, y + radius, x + panelWidth, y + panelHeight - radius, color);
            for (int row = 0; row < radius; row++) {
                double distance = radius - row - 0.5;
                double squared = radius * radius - distance * distance;
                // Each cap row is inset by where a circle of this radius crosses that row's pixel
                // centre. Example: radius 10 at row 0 has distance 9.5, sqrt(9.75)≈3.12 and inset
                // ceil(6.88)=7, while row 9 gives inset 1.
                int inset = (int) Math.ceil(radius - Math.sqrt(Math.max(0, squared)));
                method_25294(pose, x + inset, y + row, x + panelWidth - inset, y + row + 1, color);
                method_25294(pose, x + inset, y + panelHeight - row - 1, x + panelWidth - inset, y + panelHeight - row, color);
            }
        }

        @Override
        public void method_25394(class_4587 pose, int mouseX, int mouseY, float delta) {
            // Draw order is background, panels, list and details, then super's widgets on top. The
            // search field and the sort bar are drawn last, above everything.
            MediaBackground.render(this, pose, field_22789, field_22790, delta);
            int panelColor = MediaBackground.tintColor();
            drawRoundedPanel(pose, listX, listTop, listW, listBottom - listTop, PANEL_RADIUS, panelColor);
            drawRoundedPanel(pose, detailX, detailTop, detailW, detailBottom - detailTop, PANEL_RADIUS, panelColor);
            method_25300(pose, field_22793, "Моды", field_22789 / 2, 14, 0xFFFFFF);
            renderList(pose, mouseX, mouseY);
            renderDetails(pose);
            super.method_25394(pose, mouseX, mouseY, delta);
            search.method_25394(pose, mouseX, mouseY, delta);
            renderSorting(pose, mouseX, mouseY);
        }

        private void renderSorting(class_4587 pose, int mouseX, int mouseY) {
            // These hover bounds must match the click bounds used in the mouse-click handler.
            boolean hovered = mouseX >= sortX && mouseX < sortX + sortW && mouseY >= 62 && mouseY < 82;
            method_25294(pose, sortX, 62, sortX + sortW, 82, hovered ? 0xFF888888 : 0xFF666666);
            method_25300(pose, field_22793, ascending ? "Сортировка: А-Я" : "Сортировка: Я-А", sortX + sortW / 2, 68, 0xFFFFFF);
        }

        private void renderList(class_4587 pose, int mouseX, int mouseY) {
            // The count reflects the filtered list, not every installed mod.
            field_22793.method_1729(pose, "Показано " + shown.size() + " модов", listX + 6, listTop + 6, 0xFFFFFF);
            for (int i = 0; i < rows(); i++) {
                int index = scroll + i;
                // The last page may be only partly filled.
                if (index >= shown.size()) break;
                ModContainer mod = shown.get(index);
                int y = rowTop + i * ROW_HEIGHT;
                boolean hovered = mouseX >= listX && mouseX < listX + listW && mouseY >= y && mouseY < y + ROW_HEIGHT;
                // The selected row is darkest, then a hovered row, then all the others.
                int background = mod == selected ? 0xBB111111 : hovered ? 0x88555555 : 0x22000000;
                method_25294(pose, listX + 3, y, listX + listW - 7, y + ROW_HEIGHT - 1, background);
                drawIcon(pose, mod, listX + 6, y + 2, 28);
                int textX = listX + 40;
                // Text starts past the 28-pixel icon and is truncated to leave room for the
                // scrollbar on the right.
                int maxWidth = Math.max(20, listW - 52);
                field_22793.method_1729(pose, trim(mod.getMetadata().getName(), maxWidth), textX, y + 4, 0xFFFFFF);
                field_22793.method_1729(pose, trim(mod.getMetadata().getDescription().replace('\n', ' '), maxWidth), textX, y + 17, 0xAAAAAA);
            }
            // A scrollbar appears only when entries overflow, which also keeps maxScroll at least
            // 1 for the division below. Example: 10 mods and 4 rows give trackHeight 128,
            // thumbHeight 51 and maxScroll 6, so scroll 3 puts thumbY at rowTop + 38.
            if (shown.size() > rows()) {
                int trackHeight = rows() * ROW_HEIGHT;
                int thumbHeight = Math.max(12, trackHeight * rows() / shown.size());
                int maxScroll = shown.size() - rows();
                int thumbY = rowTop + scroll * (trackHeight - thumbHeight) / maxScroll;
                int x = listX + listW - 5;
                method_25294(pose, x, rowTop, x + 3, rowTop + trackHeight, 0xFF333333);
                method_25294(pose, x, thumbY, x + 3, thumbY + thumbHeight, 0xFFCCCCCC);
            }
        }

        private void renderDetails(class_4587 pose) {
            if (selected == null) {
                // An empty filter result leaves selection null and shows a placeholder instead of
                // details.
                method_25300(pose, field_22793, "Моды не найдены", detailX + detailW / 2, detailTop + 90, 0xAAAAAA);
                return;
            }
            int x = detailX + 8;
            int maxWidth = Math.max(20, detailW - 16);
            drawIcon(pose, selected, x, detailTop + 8, 34);
            int textX = x + 42;
            int titleWidth = Math.max(20, maxWidth - 42);
            field_22793.method_1729(pose, trim(selected.getMetadata().getName(), titleWidth), textX, detailTop + 8, 0xFFFFFF);
            field_22793.method_1729(pose, trim(selected.getMetadata().getVersion().getFriendlyString(), titleWidth), textX, detailTop + 21, 0xBBBBBB);
            // Author names are joined with commas and truncated to the title width.
            String authors = selected.getMetadata().getAuthors().stream().map(Person::getName).collect(Collectors.joining(", "));
            field_22793.method_1729(pose, trim("Авторы: " + authors, titleWidth), textX, detailTop + 34, 0xAAAAAA);

            int separatorY = detailTop + 79;
            method_25294(pose, detailX + 5, separatorY, detailX + detailW - 5, separatorY + 1, 0x88777777);
            int descriptionY = detailTop + 92;
            // The description is capped 84 pixels below its start, about seven 12-pixel lines, or
            // stops earlier at the panel bottom.
            drawWrapped(pose, selected.getMetadata().getDescription(), x, descriptionY, maxWidth, Math.min(detailBottom - 10, descriptionY + 84));

            if (selected.getMetadata().getId().equals("modmenuplus")) {
                // The banner is drawn only if at least 35 pixels remain under the first part of
                // the description. Its width is at most twice that space, which keeps a 2:1 shape
                // matching the 1600x800 region. Example: 60 available and maxWidth 200 give
                // 120x60, anchored 6 above the panel bottom.
                int freeTop = descriptionY + 58;
                int available = detailBottom - freeTop - 7;
                if (available >= 35) {
                    int bannerWidth = Math.min(maxWidth, available * 2);
                    int bannerHeight = bannerWidth / 2;
                    int bannerX = x + (maxWidth - bannerWidth) / 2;
                    int bannerY = detailBottom - bannerHeight - 6;
                    field_22787.method_1531().method_22813(BANNER);
                    RenderSystem.enableBlend();
                    RenderSystem.color4f(1, 1, 1, 1);
                    method_25293(pose, bannerX, bannerY, bannerWidth, bannerHeight, 0, 0, 1600, 800, 1600, 800);
                }
            }
        }

        /**
         * Greedy word wrap: words are added while the line fits, and a line is emitted when the
         * next word would overflow. A single word wider than maxWidth stays on its own line and is
         * cut by trim. Drawing stops once a line would reach bottom.
         */
        private void drawWrapped(class_4587 pose, String value, int x, int y, int maxWidth, int bottom) {
            if (value == null) return;
            StringBuilder line = new StringBuilder();
            for (String word : value.replace('\n', ' ').split("\\s+")) {
                String next = line.length() == 0 ? word : line + " " + word;
                if (field_22793.method_1727(next) > maxWidth && line.length() > 0) {
                    if (y + 10 >= bottom) return;
                    field_22793.method_1729(pose, trim(line.toString(), maxWidth), x, y, 0xCCCCCC);
                    y += 12;
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(next);
                }
            }
            if (line.length() > 0 && y + 10 < bottom) field_22793.method_1729(pose, trim(line.toString(), maxWidth), x, y, 0xCCCCCC);
        }

        private void drawIcon(class_4587 pose, ModContainer mod, int x, int y, int size) {
            String id = mod.getMetadata().getId();
            if ("minecraft".equals(id)) {
                field_22787.method_1531().method_22813(MINECRAFT_ICON);
                RenderSystem.enableBlend();
                RenderSystem.color4f(1, 1, 1, 1);
                method_25293(pose, x, y, size, size, 0, 0, 16, 16, 16, 16);
                return;
            }
            ModIcon icon = ICONS.get(id);
            // containsKey is used rather than a null check, so a cached failure is not loaded
            // again.
            if (!ICONS.containsKey(id)) {
                icon = loadIcon(mod);
                ICONS.put(id, icon);
            }
            if (icon != null) {
                field_22787.method_1531().method_22813(icon.location);
                RenderSystem.enableBlend();
                RenderSystem.color4f(1, 1, 1, 1);
                method_25293(pose, x, y, size, size, 0, 0, icon.width, icon.height, icon.width, icon.height);
                return;
            }
            // If no icon can be loaded, a grey square with the upper-cased first letter of the
            // name is drawn, or "?" for an empty name.
            method_25294(pose, x, y, x + size, y + size, 0xFF555555);
            String name = mod.getMetadata().getName();
            String letter = name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase(Locale.ROOT);
            method_25300(pose, field_22793, letter, x + size / 2, y + size / 2 - 4, 0xFFFFFF);
        }

        private ModIcon loadIcon(ModContainer mod) {
            try {
                // Asks for an icon path at size 64 and resolves it inside the mod's own files. A
                // missing path at either step gives null.
                Optional<String> iconPath = mod.getMetadata().getIconPath(64);
                if (!iconPath.isPresent()) return null;
                Optional<Path> path = mod.findPath(iconPath.get());
                if (!path.isPresent()) return null;
                try (InputStream stream = Files.newInputStream(path.get())) {
                    class_1011 image = class_1011.method_4309(stream);
                    // The texture is registered under "modmenuplus_" plus the mod id, and its
                    // pixel size is kept so the whole image can be scaled into the square.
                    class_2960 location = field_22787.method_1531().method_4617("modmenuplus_" + mod.getMetadata().getId(), new class_1043(image));
                    return new ModIcon(location, image.method_4307(), image.method_4323());
                }
            } catch (Exception ignored) { return null; }
        }

        /**
         * Returns the text if it fits. Otherwise characters are removed from the end until the
         * text plus "..." fits, ending with "..." alone if nothing fits. Null becomes "".
         */
        private String trim(String text, int maxWidth) {
            if (text == null) return "";
            if (field_22793.method_1727(text) <= maxWidth) return text;
            while (!text.isEmpty() && field_22793.method_1727(text + "...") > maxWidth) text = text.substring(0, text.length() - 1);
            return text + "...";
        }

        @Override
        public boolean method_25402(double mouseX, double mouseY, int button) {
            // Widgets get the click first, so buttons and the search field take priority over the
            // sort bar and rows.
            if (super.method_25402(mouseX, mouseY, button)) return true;
            if (button == 0 && mouseX >= sortX && mouseX < sortX + sortW && mouseY >= 62 && mouseY < 82) {
                ascending = !ascending;
                refresh();
                return true;
            }
            if (button == 0 && mouseX >= listX && mouseX < listX + listW && mouseY >= rowTop && mouseY < listBottom) {
                // The row index comes from the click offset under rowTop. Example: rowTop 117, a
                // click at y 190 and scroll 2 give 73/32 = 2, so index 4.
                int index = scroll + ((int) mouseY - rowTop) / ROW_HEIGHT;
                // A partial row below the last whole row, or an empty slot past the list, does not
                // select anything.
                if (index >= 0 && index < shown.size() && index < scroll + rows()) {
                    selected = shown.get(index);
                    updateButtons();
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean method_25401(double mouseX, double mouseY, double amount) {
            // Only the x range is checked, so wheel input anywhere in the list column scrolls it.
            if (mouseX >= listX && mouseX < listX + listW) {
                int max = Math.max(0, shown.size() - rows());
                // Each wheel event moves exactly one row, whatever its magnitude, and the result
                // is clamped to the valid range.
                scroll -= (int) Math.signum(amount);
                scroll = Math.max(0, Math.min(max, scroll));
                return true;
            }
            return super.method_25401(mouseX, mouseY, amount);
        }

        @Override public void method_25419() { field_22787.method_1507(parent); }
        @Override public boolean method_25421() { return false; }
    }

    /**
     * Registered icon texture plus the source pixel size, used as the region passed to
     * method_25293.
     */
    private static class ModIcon {
        final class_2960 location;
        final int width, height;
        ModIcon(class_2960 location, int width, int height) { this.location = location; this.width = width; this.height = height; }
    }

    /**
     * Form that cycles the shared MediaBackground and ButtonThemeClient settings and refreshes its
     * button labels after each change.
     */
    public static class SettingsScreen extends class_437 {
        private final class_437 parent;
        private class_4185 tintButton, modeButton, chooseButton, layoutButton, buttonStyleButton;

        public SettingsScreen(class_437 parent) {
            super(new class_2585("Настройки Mod Menu+"));
            this.parent = parent;
        }

        /**
         * Centres a 188-pixel block of controls vertically, never starting above y 27.
         */
        private int controlsTop() { return Math.max(27, (field_22790 - 188) / 2); }

        @Override
        protected void method_25426() {
            int x = field_22789 / 2 - 100;
            int y = controlsTop();
            // The 12-pixel offset leaves room for the 7-pixel colour preview strip drawn at
            // controlsTop() in rendering. The controls then follow every 24 pixels.
            tintButton = method_25411(new class_4185(x, y + 12, 200, 20, new class_2585(""), button -> { MediaBackground.nextTint(); updateLabels(); }));
            method_25411(new class_357(x, y + 36, 200, 20,
                new class_2585("Непрозрачность: " + MediaBackground.opacityPercent() + "%"), MediaBackground.opacityValue()) {
                // One override rebuilds the label from opacityPercent. The other passes
                // field_22753 to MediaBackground.setOpacity and then rebuilds the label.
                @Override protected void method_25346() { method_25355(new class_2585("Непрозрачность: " + MediaBackground.opacityPercent() + "%")); }
                @Override protected void method_25344() { MediaBackground.setOpacity(field_22753); method_25346(); }
            });
            modeButton = method_25411(new class_4185(x, y + 60, 200, 20, new class_2585(""), button -> { MediaBackground.nextMode(); updateLabels(); }));
            // The file browser gets MediaBackground::useFile as its callback for the chosen file.
            chooseButton = method_25411(new class_4185(x, y + 84, 200, 20, new class_2585("Выбрать файл..."), button -> field_22787.method_1507(new FileBrowserScreen(this, MediaBackground::useFile))));
            layoutButton = method_25411(new class_4185(x, y + 108, 200, 20, new class_2585(""), button -> { MediaBackground.nextLayout(); updateLabels(); }));
            buttonStyleButton = method_25411(new class_4185(x, y + 132, 200, 20, new class_2585(""), button -> { ButtonThemeClient.toggleStyle(); updateLabels(); }));
            method_25411(new class_4185(x, y + 160, 200, 20, new class_2585("Готово"), button -> field_22787.method_1507(parent)));
            // Labels are filled only after every button exists, because updateLabels writes to all
            // of them.
            updateLabels();
        }

        private void updateLabels() {
            // Labels come from the MediaBackground name arrays indexed by the current state, so
            // those indices must stay within the arrays.
            tintButton.method_25355(new class_2585("Цвет подложки: " + MediaBackground.COLORS[MediaBackground.tintIndex]));
            modeButton.method_25355(new class_2585("Фон: " + MediaBackground.MODES[MediaBackground.mode]));
            layoutButton.method_25355(new class_2585("Расположение: " + MediaBackground.LAYOUTS[MediaBackground.layout]));
            buttonStyleButton.method_25355(new class_2585(ButtonThemeClient.styleName()));
            // The file chooser is shown only in background mode 2.
            chooseButton.field_22764 = MediaBackground.mode == 2;
        }

        @Override
        public void method_25394(class_4587 pose, int mouseX, int mouseY, float delta) {
            MediaBackground.render(this, pose, field_22789, field_22790, delta);
            // A translucent black layer over the background keeps the controls readable.
            method_25294(pose, 0, 0, field_22789, field_22790, 0xBB000000);
            method_25300(pose, field_22793, "Настройки Mod Menu+", field_22789 / 2, 14, 0xFFFFFF);
            int y = controlsTop();
            method_25294(pose, field_22789 / 2 - 100, y, field_22789 / 2 + 100, y + 7, MediaBackground.previewColor());
            super.method_25394(pose, mouseX, mouseY, delta);
            // The current file name and the accepted formats are shown only for mode 2, matching
            // when the chooser button appears.
            if (MediaBackground.mode == 2) {
                method_25300(pose, field_22793, MediaBackground.currentFileName(), field_22789 / 2, field_22790 - 49, 0xDDDDDD);
                method_25300(pose, field_22793, "PNG, JPG, JPEG, GIF, MP4", field_22789 / 2, field_22790 - 36, 0xAAAAAA);
            }
            // A status line is drawn only when the shared MediaBackground.status is not empty.
            if (!MediaBackground.status.isEmpty()) method_25300(pose, field_22793, MediaBackground.status, field_22789 / 2, field_22790 - 21, 0xFFFFFF);
        }

        @Override public void method_25419() { field_22787.method_1507(parent); }
        @Override public boolean method_25421() { return false; }
    }
}
