/*
 * Lists a folder's media files (PNG, JPG/JPEG, GIF and MP4, each checked by its leading bytes) and
 * the subfolders that hold such files somewhere below, previews the chosen file, and passes its
 * path to the onSelected callback. reload starts a background scanner thread whose results reach
 * entries through addResult. applySearch filters entries into visible, and drawing, clicking and
 * scrolling all index visible through scroll. Choosing a file starts a preview thread that decodes
 * frames and hands them to queueFrame, and uploadFrame copies them into a texture. Both workers
 * carry a generation number, and stopScanner and stopPreview bump it so late results from a
 * replaced worker are dropped.
 */
package com.example;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2585;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

import org.jcodec.api.awt.AWTFrameGrab;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;

public class FileBrowserScreen extends class_437 {
    /**
     * TOP is the y of the first list row and of the top of the preview panel. Rows are ROW_HEIGHT
     * tall, and both areas end 70 pixels above the bottom of field_22790.
     */
    private static final int TOP = 145;
    private static final int ROW_HEIGHT = 23;
    /**
     * These two bound containsMedia. A walk goes at most 24 levels below its folder and stops
     * after 40000 directories and files counted together, so a huge tree with no media in its
     * early part reports false.
     */
    private static final int MAX_DEPTH = 24;
    private static final int SCAN_LIMIT = 40000;

    private final class_437 parent;
    private final Consumer<Path> onSelected;
    /**
     * entries holds every result of the current scan, directories first, then by lowercase name.
     * visible is the subset matching query, and selected and scroll refer to visible.
     */
    private final List<Path> entries = new ArrayList<>();
    private final List<Path> visible = new ArrayList<>();
    /**
     * Remembers containsMedia answers per folder and is never cleared, so returning to a folder
     * skips repeated walks. It is concurrent because the scanner thread writes it.
     */
    private final Map<Path, Boolean> mediaCache = new ConcurrentHashMap<>();

    private Path currentFolder;
    private Path selected;
    private boolean driveMode = false;
    private class_342 search;
    private class_4185 selectButton;
    private String query = "";
    private String scanStatus = "";
    private String previewStatus = "";
    private int scroll = 0;
    private int listX;
    private int listW;
    private int previewX;
    private int previewW;
    /**
     * Together with lastClickTime, detects a double click in method_25402.
     */
    private Path lastClicked;
    private long lastClickTime = 0L;
    /**
     * Volatile because worker threads read the generation counters to notice they were superseded.
     * stopScanner and stopPreview each increment their own counter.
     */
    private volatile int scanGeneration = 0;
    private Thread scanWorker;
    private volatile int previewGeneration = 0;
    private Thread previewWorker;
    /**
     * previewTexture, previewLocation, imageWidth and imageHeight describe the uploaded preview. A
     * width of 0 means nothing is drawn yet.
     */
    private class_1043 previewTexture;
    private class_2960 previewLocation;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private String previewFormat = "";
    /**
     * nextFrame holds only the newest decoded frame, and frameScheduled records whether an upload
     * task is pending. A fast decoder therefore overwrites frames instead of piling up tasks.
     */
    private final AtomicReference<BufferedImage> nextFrame = new AtomicReference<>();
    private final AtomicBoolean frameScheduled = new AtomicBoolean(false);

    public FileBrowserScreen(class_437 parent, Consumer<Path> onSelected) {
        super(new class_2585("Проводник Mod Menu+"));
        this.parent = parent;
        this.onSelected = onSelected;
        // Starts in the folder knownFolder finds, or in user.home, and scans at once before any
        // widgets exist. updateSelectButton tolerates this because selectButton is still null.
        Path downloads = knownFolder("Downloads", "Загрузки");
        this.currentFolder = downloads != null ? downloads : Paths.get(System.getProperty("user.home"));
        this.reload();
    }
    /**
     * Maps a path to an upper-case type from its lowercase file name's ending. Any other name, or
     * a path with no file name such as a root, gives the empty string, which callers treat as
     * non-media.
     */
    private static String extension(Path path) {
        Path filename = path.getFileName();
        if (filename == null) {
            return "";
        }
        String name = filename.toString().toLowerCase(Locale.ROOT);
        if (name.endsWith(".png")) {
            return "PNG";
        }
        if (name.endsWith(".jpg")) {
            return "JPG";
        }
        if (name.endsWith(".jpeg")) {
            return "JPEG";
        }
        if (name.endsWith(".gif")) {
            return "GIF";
        }
        if (name.endsWith(".mp4")) {
            return "MP4";
        }
        return "";
    }

    /**
     * Accepts a regular file (links not followed) only when its extension and its first bytes
     * agree, so a text file renamed to x.png is rejected. Up to 16 bytes are read in a loop
     * because read may return fewer than asked. A read error also counts as non-media.
     */
    private static boolean isMedia(Path path) {
        if (!Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
            return false;
        }
        String type = extension(path);
        if (type.isEmpty()) {
            return false;
        }
        byte[] header = new byte[16];
        int read = 0;
        try (InputStream input = Files.newInputStream(path)) {
            while (read < header.length) {
                int count = input.read(header, read, header.length - read);
                if (count == -1) {
                    break;
                }
                read += count;
            }
        } catch (Exception ignored) {
            return false;
        }
        if (type.equals("PNG")) {
            // The PNG signature is eight fixed bytes. The 0xFF masks turn signed Java bytes into
            // 0-255 values before comparing with 0x89 and 0xFF.
            return read >= 8 && (header[0] & 0xFF) == 0x89 && header[1] == 'P' && header[2] == 'N' && header[3] == 'G' && header[4] == '\r' && header[5] == '\n' && header[6] == 0x1A && header[7] == '\n';
        }
        if (type.equals("JPG") || type.equals("JPEG")) {
            // JPEG data opens with the bytes FF D8, followed by the FF that starts the next
            // marker.
            return read >= 3 && (header[0] & 0xFF) == 0xFF && (header[1] & 0xFF) == 0xD8 && (header[2] & 0xFF) == 0xFF;
        }
        if (type.equals("GIF")) {
            // Accepts both the GIF87a and GIF89a headers.
            return read >= 6 && header[0] == 'G' && header[1] == 'I' && header[2] == 'F' && header[3] == '8' && (header[4] == '7' || header[4] == '9') && header[5] == 'a';
        }
        if (type.equals("MP4")) {
            // MP4 carries the box type ftyp at offsets 4 to 7, after a four-byte size that is not
            // checked. At least 12 bytes must still have been read.
            return read >= 12 && header[4] == 'f' && header[5] == 't' && header[6] == 'y' && header[7] == 'p';
        }
        return false;
    }

    private static String filename(Path path) {
        Path name = path.getFileName();
        return name == null ? path.toString() : name.toString();
    }

    /**
     * Names are compared in lowercase. Matching directories are left out of the listing and
     * skipped inside containsMedia walks.
     */
    private static boolean excludedDirectory(Path path) {
        String name = filename(path).toLowerCase(Locale.ROOT);
        return name.equals("windows") || name.equals("program files") || name.equals("program files (x86)") || name.equals("programdata") || name.equals("system volume information") || name.equals("$recycle.bin") || name.equals("appdata") || name.equals("node_modules") || name.equals(".git") || name.equals(".gradle");
    }

    /**
     * Answers whether any media file lies under folder by walking it and stopping at the first
     * file isMedia accepts. It runs on the scanner thread. An interrupt from stopScanner ends the
     * walk through TERMINATE, and the answer is then not cached, because a cut-short walk could
     * report false wrongly.
     */
    private boolean containsMedia(Path folder) {
        Boolean cached = mediaCache.get(folder);
        if (cached != null) {
            return cached;
        }
        // These are atomic holders because the anonymous visitor may only capture effectively
        // final locals.
        AtomicBoolean found = new AtomicBoolean(false);
        AtomicInteger visited = new AtomicInteger(0);
        try {
            // No FOLLOW_LINKS option is given, so links to directories are not entered.
            Files.walkFileTree(folder, EnumSet.noneOf(FileVisitOption.class), MAX_DEPTH, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attributes) {
                    if (Thread.currentThread().isInterrupted()) {
                        return FileVisitResult.TERMINATE;
                    }
                    // The starting folder passes even if its own name is excluded, since reload
                    // already filtered the listed subfolders.
                    if (!dir.equals(folder) && excludedDirectory(dir)) {
                        return FileVisitResult.SKIP_SUBTREE;
                    }
                    if (visited.incrementAndGet() > SCAN_LIMIT) {
                        return FileVisitResult.TERMINATE;
                    }
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) {
                    if (Thread.currentThread().isInterrupted()) {
                        return FileVisitResult.TERMINATE;
                    }
                    if (visited.incrementAndGet() > SCAN_LIMIT) {
                        return FileVisitResult.TERMINATE;
                    }
                    // The cheap attributes check comes first, so isMedia's byte read runs only for
                    // regular files.
                    if (attributes.isRegularFile() && isMedia(file)) {
                        found.set(true);
                        return FileVisitResult.TERMINATE;
                    }
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path file, IOException error) {
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (Exception ignored) {
        }
        if (!Thread.currentThread().isInterrupted()) {
            mediaCache.put(folder, found.get());
        }
        return found.get();
    }

    /**
     * Tries home/english, then home/russian, then both names under each cloud variable that is set
     * and non-empty. It returns the first existing directory, or null if none exists.
     */
    private Path knownFolder(String english, String russian) {
        Path home = Paths.get(System.getProperty("user.home"));
        List<Path> candidates = new ArrayList<>();
        candidates.add(home.resolve(english));
        candidates.add(home.resolve(russian));
        String[] clouds = {"OneDrive", "OneDriveConsumer", "OneDriveCommercial"};
        for (String variable : clouds) {
            String value = System.getenv(variable);
            if (value != null && !value.isEmpty()) {
                Path cloud = Paths.get(value);
                candidates.add(cloud.resolve(english));
                candidates.add(cloud.resolve(russian));
            }
        }
        for (Path candidate : candidates) {
            if (Files.isDirectory(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    private void openKnown(String english, String russian) {
        Path path = knownFolder(english, russian);
        if (path != null) {
            enterFolder(path);
        } else {
            scanStatus = "Папка не найдена";
        }
    }

    /**
     * Non-directories are ignored. Clearing query resets the filter so the new folder is not shown
     * through the old search text.
     */
    private void enterFolder(Path path) {
        if (!Files.isDirectory(path)) {
            return;
        }
        this.currentFolder = path;
        this.driveMode = false;
        this.query = "";
        if (search != null) {
            search.method_1852("");
        }
        this.reload();
    }

    private void openDrives() {
        this.driveMode = true;
        this.query = "";
        if (search != null) {
            search.method_1852("");
        }
        this.reload();
    }

    /**
     * Back from the drive list returns to currentFolder. Back from a filesystem root, whose
     * getParent is null, opens the drive list.
     */
    private void goBack() {
        if (this.driveMode) {
            this.driveMode = false;
            this.reload();
            return;
        }
        Path previous = currentFolder.getParent();
        if (previous == null) {
            openDrives();
        } else {
            enterFolder(previous);
        }
    }

    /**
     * The increment comes first so that tasks the old worker already queued through addResult drop
     * their results. The interrupt then stops its loops and walks.
     */
    private void stopScanner() {
        scanGeneration++;
        if (scanWorker != null) {
            scanWorker.interrupt();
            scanWorker = null;
        }
    }

    /**
     * entries is changed only inside the runnable given to execute, never directly on the scanner
     * thread. The generation check there discards results from a scan that reload has replaced.
     * Each insert re-sorts, and applySearch(false) keeps the selection if it still matches.
     */
    private void addResult(Path path, int generation) {
        class_310.method_1551().execute(() -> {
            if (generation != scanGeneration) {
                return;
            }
            if (!entries.contains(path)) {
                entries.add(path);
                // The sort key is 0 for directories and 1 for files, then the lowercase name. For
                // example, b.png, folder A and a.gif become A, a.gif, b.png.
                entries.sort(Comparator.comparingInt((Path p) -> Files.isDirectory(p) ? 0 : 1).thenComparing(p -> filename(p).toLowerCase(Locale.ROOT)));
                applySearch(false);
            }
        });
    }

    /**
     * Resets the list, selection, scroll and preview, then fills entries in one of two ways. The
     * drive list comes synchronously from File.listRoots. A folder is scanned by a daemon thread,
     * which first queues the folder's media files and then tests each non-excluded subfolder with
     * the slower containsMedia.
     */
    private void reload() {
        stopScanner();
        stopPreview();
        entries.clear();
        visible.clear();
        selected = null;
        scroll = 0;
        scanStatus = "";
        updateSelectButton();
        if (driveMode) {
            File[] roots = File.listRoots();
            if (roots != null) {
                for (File root : roots) {
                    entries.add(root.toPath());
                }
            }
            applySearch(true);
            return;
        }
        Path folder = currentFolder;
        // Captured after stopScanner's increment, so this worker stays current until the next
        // reload or stopScanner call.
        int generation = scanGeneration;
        scanStatus = "Проверяем папки на наличие фото и видео...";
        scanWorker = new Thread(() -> {
            List<Path> folders = new ArrayList<>();
            List<Path> files = new ArrayList<>();
            try (Stream<Path> stream = Files.list(folder)) {
                stream.forEach(path -> {
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    // Directories are tested without following links. A link to a directory
                    // therefore falls to isMedia, which rejects it as not a regular file.
                    if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)) {
                        if (!excludedDirectory(path)) {
                            folders.add(path);
                        }
                    } else if (isMedia(path)) {
                        files.add(path);
                    }
                });
            } catch (Exception error) {
                class_310.method_1551().execute(() -> {
                    if (generation == scanGeneration) {
                        scanStatus = "Нет доступа к этой папке";
                    }
                });
                return;
            }
            // Sorting both lists by lowercase name makes results arrive alphabetically, though
            // addResult re-sorts anyway.
            files.sort(Comparator.comparing(p -> filename(p).toLowerCase(Locale.ROOT)));
            folders.sort(Comparator.comparing(p -> filename(p).toLowerCase(Locale.ROOT)));
            for (Path file : files) {
                // Checked before every item, so a superseded worker stops between files even
                // without seeing its interrupt.
                if (generation != scanGeneration || Thread.currentThread().isInterrupted()) {
                    return;
                }
                addResult(file, generation);
            }
            for (Path subfolder : folders) {
                if (generation != scanGeneration || Thread.currentThread().isInterrupted()) {
                    return;
                }
                if (containsMedia(subfolder)) {
                    addResult(subfolder, generation);
                }
            }
            class_310.method_1551().execute(() -> {
                if (generation == scanGeneration) {
                    // Sets the final status once both passes finish, with one message when nothing
                    // was found and another when results are listed.
                    scanStatus = entries.isEmpty() ? "Фото и видео не найдены" : "Показаны только папки с медиафайлами";
                }
            });
        }, "ModMenuPlus-MediaScanner");
        scanWorker.setDaemon(true);
        scanWorker.start();
    }

    /**
     * Rebuilds visible from entries by case-insensitive substring match, and an empty query
     * matches everything. The selection is cleared on request or when the selected path is
     * filtered out. scroll is clamped to 0..visible.size()-rows(), so 30 matches with 10 rows
     * allow scroll 0 to 20.
     */
    private void applySearch(boolean resetSelection) {
        visible.clear();
        String text = query.toLowerCase(Locale.ROOT);
        for (Path path : entries) {
            if (filename(path).toLowerCase(Locale.ROOT).contains(text)) {
                visible.add(path);
            }
        }
        if (resetSelection || (selected != null && !visible.contains(selected))) {
            selected = null;
        }
        scroll = Math.max(0, Math.min(scroll, Math.max(0, visible.size() - rows())));
        updateSelectButton();
    }

    @Override
    protected void method_25426() {
        // The list takes 58 percent of field_22789 minus 36, at least 115, and the preview panel
        // gets the rest after a 10 pixel gap. For example, field_22789 of 436 gives listW 232,
        // previewX 254 and previewW 170.
        listX = 12;
        listW = Math.max(115, (field_22789 - 36) * 58 / 100);
        previewX = listX + listW + 10;
        previewW = field_22789 - previewX - 12;
        // Six quick buttons sit in two rows of three, each between 35 and 180 wide, and startX
        // centers the whole group.
        int quickW = Math.min(180, Math.max(35, (field_22789 - 32) / 3));
        int gap = 5;
        int startX = (field_22789 - (quickW * 3 + gap * 2)) / 2;
        addQuick(startX, 44, quickW, "Музыка", () -> openKnown("Music", "Музыка"));
        addQuick(startX + quickW + gap, 44, quickW, "Изображения", () -> openKnown("Pictures", "Изображения"));
        addQuick(startX + (quickW + gap) * 2, 44, quickW, "Загрузки", () -> openKnown("Downloads", "Загрузки"));
        addQuick(startX, 69, quickW, "Документы", () -> openKnown("Documents", "Документы"));
        addQuick(startX + quickW + gap, 69, quickW, "Видео", () -> openKnown("Videos", "Видео"));
        addQuick(startX + (quickW + gap) * 2, 69, quickW, "Диски", this::openDrives);
        search = new class_342(field_22793, listX, 107, listW, 20, new class_2585("Поиск"));
        search.method_1880(120);
        search.method_1852(query);
        search.method_1887("Поиск фото и видео...");
        // Each change to the search text replaces query and clears the selection through
        // applySearch(true).
        search.method_1863(value -> {
            query = value;
            applySearch(true);
        });
        method_25429(search);
        // The bottom row has three buttons: the first runs goBack, the middle runs openSelected,
        // and the last passes parent to method_1507 without calling onSelected.
        int buttonW = Math.min(120, Math.max(50, (field_22789 - 36) / 3));
        method_25411(new class_4185(12, field_22790 - 28, buttonW, 20, new class_2585("Назад"), button -> goBack()));
        selectButton = method_25411(new class_4185(field_22789 / 2 - buttonW / 2, field_22790 - 28, buttonW, 20, new class_2585("Выбрать"), button -> openSelected()));
        method_25411(new class_4185(field_22789 - 12 - buttonW, field_22790 - 28, buttonW, 20, new class_2585("Отмена"), button -> field_22787.method_1507(parent)));
        updateSelectButton();
    }

    private void addQuick(int x, int y, int w, String label, Runnable action) {
        method_25411(new class_4185(x, y, w, 20, new class_2585(label), button -> action.run()));
    }

    /**
     * Counts the whole rows that fit between TOP and 70 pixels above the bottom, with at least 1.
     * For example, field_22790 of 400 gives (400-145-70)/23 = 8.
     */
    private int rows() {
        return Math.max(1, (field_22790 - TOP - 70) / ROW_HEIGHT);
    }

    /**
     * Sets field_22763 from whether anything is selected. The label is chosen by whether the
     * selection is a directory.
     */
    private void updateSelectButton() {
        if (selectButton == null) {
            return;
        }
        selectButton.field_22763 = selected != null;
        selectButton.method_25355(new class_2585(selected != null && Files.isDirectory(selected) ? "Открыть папку" : "Выбрать фон"));
    }

    /**
     * Every choice stops the old preview. Only paths isMedia accepts start a new one, so a chosen
     * directory shows the folder text in drawPreview.
     */
    private void choose(Path path) {
        this.selected = path;
        updateSelectButton();
        stopPreview();
        if (isMedia(path)) {
            startPreview(path);
        }
    }

    /**
     * A directory is opened in the browser. A file is checked again with isMedia at this moment
     * before it reaches onSelected and parent is restored.
     */
    private void openSelected() {
        if (selected == null) {
            return;
        }
        if (Files.isDirectory(selected)) {
            enterFolder(selected);
            return;
        }
        if (!isMedia(selected)) {
            previewStatus = "Это не фото или видео";
            return;
        }
        onSelected.accept(selected);
        field_22787.method_1507(parent);
    }

    /**
     * Bumping previewGeneration stops queued uploads and the running decoder loops. The old
     * previewLocation is passed to method_4615, and all preview fields are reset so drawPreview
     * shows nothing stale.
     */
    private void stopPreview() {
        previewGeneration++;
        if (previewWorker != null) {
            previewWorker.interrupt();
            previewWorker = null;
        }
        nextFrame.set(null);
        previewFormat = "";
        previewStatus = "";
        if (previewLocation != null) {
            class_310.method_1551().method_1531().method_4615(previewLocation);
        }
        previewLocation = null;
        previewTexture = null;
        imageWidth = 0;
        imageHeight = 0;
    }

    /**
     * Caps previews at 512 pixels per side while keeping the aspect ratio. For example, 2048x1024
     * scales by 0.25 to 512x256, and images already within 512 are returned as they are.
     */
    private static BufferedImage scaleImage(BufferedImage source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int maximum = 512;
        if (w <= maximum && h <= maximum) {
            return source;
        }
        double scale = Math.min((double) maximum / w, (double) maximum / h);
        int nw = Math.max(1, (int) (w * scale));
        int nh = Math.max(1, (int) (h * scale));
        BufferedImage result = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = result.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(source, 0, 0, nw, nh, null);
        graphics.dispose();
        return result;
    }

    // Swaps the red and blue channels: ARGB to the texture's ABGR layout.
    private static int abgr(int argb) {
        // For example, 0x11223344 becomes 0x11443322: alpha and green stay in place while the two
        // outer colour bytes trade places.
        return (argb & 0xFF00FF00) | ((argb & 0x00FF0000) >>> 16) | ((argb & 0x000000FF) << 16);
    }

    /**
     * Recreates the texture only when the frame size changes, releasing the previous registration
     * first, so an animation of fixed size reuses one texture. Pixels are copied one by one after
     * the channel swap, then method_4524 runs on the texture.
     */
    private void uploadFrame(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        if (previewTexture == null || imageWidth != w || imageHeight != h) {
            if (previewLocation != null) {
                field_22787.method_1531().method_4615(previewLocation);
            }
            previewTexture = new class_1043(w, h, false);
            previewLocation = field_22787.method_1531().method_4617("modmenuplus_preview", previewTexture);
            imageWidth = w;
            imageHeight = h;
        }
        class_1011 pixels = previewTexture.method_4525();
        if (pixels == null) {
            return;
        }
        // getRGB returns packed ARGB ints row by row, so pixel (x, y) sits at index y * w + x.
        int[] rgb = image.getRGB(0, 0, w, h, null, 0, w);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels.method_4305(x, y, abgr(rgb[y * w + x]));
            }
        }
        previewTexture.method_4524();
    }

    /**
     * Coalesces frames: the newest image replaces any not yet uploaded, and only the caller that
     * flips frameScheduled from false to true queues a task. The task clears the flag after taking
     * the frame, so a frame set later schedules a fresh task. Frames from a stale generation are
     * dropped.
     */
    private void queueFrame(BufferedImage image, int generation) {
        nextFrame.set(image);
        if (frameScheduled.compareAndSet(false, true)) {
            class_310.method_1551().execute(() -> {
                BufferedImage latest = nextFrame.getAndSet(null);
                frameScheduled.set(false);
                if (generation == previewGeneration && latest != null) {
                    uploadFrame(latest);
                    previewStatus = "";
                }
            });
        }
    }

    /**
     * Decodes on a daemon thread. MP4 and GIF keep playing until superseded, while other types are
     * read once through ImageIO. Any exception, including a null image, sets the failure status
     * only if this preview is still current.
     */
    private void startPreview(Path path) {
        int generation = previewGeneration;
        String type = extension(path);
        previewFormat = type;
        previewStatus = "Загрузка предпросмотра...";
        previewWorker = new Thread(() -> {
            try {
                if (type.equals("MP4")) {
                    previewMP4(path, generation);
                } else if (type.equals("GIF")) {
                    previewGIF(path, generation);
                } else {
                    BufferedImage image = ImageIO.read(path.toFile());
                    if (image == null) {
                        throw new IllegalArgumentException("Не удалось открыть изображение");
                    }
                    queueFrame(scaleImage(image), generation);
                }
            } catch (Exception error) {
                class_310.method_1551().execute(() -> {
                    if (generation == previewGeneration) {
                        previewStatus = "Предпросмотр недоступен";
                    }
                });
            }
        }, "ModMenuPlus-Preview");
        previewWorker.setDaemon(true);
        previewWorker.start();
    }

    /**
     * Reads at most 40 frames, scaling each, then replays them every 100 ms until
     * previewGeneration changes or the thread is interrupted. For example, a 60-frame GIF loops
     * over its first 40. The reader is disposed before playback begins.
     */
    private void previewGIF(Path path, int generation) throws Exception {
        List<BufferedImage> frames = new ArrayList<>();
        ImageReader reader = null;
        try (ImageInputStream input = ImageIO.createImageInputStream(path.toFile())) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
            if (!readers.hasNext()) {
                throw new IllegalArgumentException("Неверный GIF");
            }
            reader = readers.next();
            reader.setInput(input);
            int count = Math.min(40, reader.getNumImages(true));
            for (int i = 0; i < count; i++) {
                if (generation != previewGeneration) {
                    return;
                }
                frames.add(scaleImage(reader.read(i)));
            }
        } finally {
            if (reader != null) {
                reader.dispose();
            }
        }
        if (frames.isEmpty()) {
            throw new IllegalArgumentException("GIF без кадров");
        }
        int index = 0;
        while (generation == previewGeneration && !Thread.currentThread().isInterrupted()) {
            queueFrame(frames.get(index), generation);
            index = (index + 1) % frames.size();
            // An interrupt during sleep throws out to startPreview, whose generation check keeps
            // the failure message from showing for a replaced preview.
            Thread.sleep(100);
        }
    }

    /**
     * Loops the video by reopening the file after each pass. The frame rate is total frames over
     * duration, rounded and clamped to 10..30, with 24 as the default. For example, 300 frames
     * over 12.5 s gives 24 fps and a delay of 41,666,666 ns.
     */
    private void previewMP4(Path path, int generation) throws Exception {
        while (generation == previewGeneration && !Thread.currentThread().isInterrupted()) {
            FileChannelWrapper channel = null;
            boolean hasFrames = false;
            try {
                channel = NIOUtils.readableChannel(path.toFile());
                AWTFrameGrab grab = AWTFrameGrab.createAWTFrameGrab(channel);
                double duration = grab.getVideoTrack().getMeta().getTotalDuration();
                int totalFrames = grab.getVideoTrack().getMeta().getTotalFrames();
                int fps = 24;
                if (duration > 0.0 && totalFrames > 0) {
                    fps = (int) Math.round(totalFrames / duration);
                }
                fps = Math.max(10, Math.min(30, fps));
                // next is an absolute deadline advanced by delay for each frame, so decode time is
                // absorbed. When decoding falls behind, the deadline resets to now instead of
                // rushing frames to catch up.
                long delay = 1_000_000_000L / fps;
                long next = System.nanoTime();
                while (generation == previewGeneration && !Thread.currentThread().isInterrupted()) {
                    BufferedImage frame = grab.getFrame();
                    if (frame == null) {
                        break;
                    }
                    hasFrames = true;
                    queueFrame(scaleImage(frame), generation);
                    next += delay;
                    long wait = next - System.nanoTime();
                    if (wait > 0) {
                        // sleep takes milliseconds plus the leftover nanoseconds, so a wait of
                        // 41,666,666 ns becomes 41 ms and 666,666 ns.
                        Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                    } else {
                        next = System.nanoTime();
                    }
                }
            } finally {
                NIOUtils.closeQuietly(channel);
            }
            // A pass that yields no frame at all ends playback with an exception, so an
            // undecodable file is not reopened forever.
            if (!hasFrames) {
                throw new IllegalArgumentException("Неподдерживаемый MP4");
            }
        }
    }

    private void drawPreview(class_4587 pose) {
        // Fits the preview into the area below the header text, keeping its aspect ratio and
        // scaling up as well as down, and centers it. For example, a 512x256 image in a 156x150
        // area scales by about 0.305 to 156x78.
        int bottom = field_22790 - 70;
        method_25294(pose, previewX, TOP, previewX + previewW, bottom, 0xCC101620);
        if (selected == null) {
            method_25300(pose, field_22793, "Предпросмотр", previewX + previewW / 2, TOP + 24, 0xAAAAAA);
            return;
        }
        if (Files.isDirectory(selected)) {
            method_25300(pose, field_22793, "Папка с медиа", previewX + previewW / 2, TOP + 24, 0xFFCC88);
            return;
        }
        field_22793.method_1729(pose, previewFormat, previewX + 7, TOP + 9, 0xFFFFFF);
        if (previewFormat.equals("MP4")) {
            field_22793.method_1729(pose, "Без звука / повтор", previewX + 7, TOP + 22, 0xAAAAAA);
        }
        // Stays false until the first frame is uploaded, so the loading text shows until then.
        if (previewLocation != null && imageWidth != 0 && imageHeight != 0) {
            int areaW = Math.max(1, previewW - 14);
            int areaH = Math.max(1, bottom - TOP - 58);
            double scale = Math.min((double) areaW / imageWidth, (double) areaH / imageHeight);
            int drawW = Math.max(1, (int) (imageWidth * scale));
            int drawH = Math.max(1, (int) (imageHeight * scale));
            int x = previewX + (previewW - drawW) / 2;
            int y = TOP + 40 + (areaH - drawH) / 2;
            field_22787.method_1531().method_22813(previewLocation);
            RenderSystem.enableBlend();
            RenderSystem.color4f(1.0F, 1.0F, 1.0F, 1.0F);
            method_25293(pose, x, y, drawW, drawH, 0.0F, 0.0F, imageWidth, imageHeight, imageWidth, imageHeight);
            return;
        }
        method_25300(pose, field_22793, "Загрузка...", previewX + previewW / 2, TOP + 55, 0xAAAAAA);
    }

    @Override
    public void method_25394(class_4587 pose, int mouseX, int mouseY, float delta) {
        // Draws the rows visible from scroll, giving the selected row's colour priority over the
        // hover colour. The scrollbar, preview and status lines follow. Files.isDirectory runs for
        // each shown row on every call.
        method_25420(pose);
        method_25294(pose, 5, 5, field_22789 - 5, field_22790 - 35, 0xE9111722);
        method_25300(pose, field_22793, "Фото и видео - Mod Menu+", field_22789 / 2, 10, 0xFFFFFF);
        String location = driveMode ? "Этот компьютер" : currentFolder.toString();
        field_22793.method_1729(pose, shorten(location, field_22789 - 24), 12, 29, 0xAACCFF);
        method_25294(pose, listX, TOP, listX + listW, field_22790 - 70, 0xBB101620);
        for (int i = 0; i < rows(); i++) {
            int index = scroll + i;
            if (index >= visible.size()) {
                break;
            }
            Path path = visible.get(index);
            int y = TOP + i * ROW_HEIGHT;
            boolean folder = Files.isDirectory(path);
            boolean active = path.equals(selected);
            boolean hovered = mouseX >= listX && mouseX < listX + listW && mouseY >= y && mouseY < y + ROW_HEIGHT;
            method_25294(pose, listX + 3, y, listX + listW - 6, y + ROW_HEIGHT - 2, active ? 0xFF345A91 : hovered ? 0xFF343F51 : 0x55202835);
            field_22793.method_1729(pose, folder ? "[D]" : extension(path), listX + 7, y + 8, folder ? 0xFFCC88 : 0x88BBFF);
            field_22793.method_1729(pose, shorten(filename(path), listW - 83), listX + 49, y + 8, 0xFFFFFF);
        }
        if (visible.size() > rows()) {
            // The thumb is proportional to the shown rows, at least 12 high, and its offset scales
            // with scroll over max. For example, 8 rows and 40 items give track 184, thumb 36 and
            // max 32, so scroll 16 places it 74 pixels down.
            int track = rows() * ROW_HEIGHT;
            int thumb = Math.max(12, track * rows() / visible.size());
            int max = visible.size() - rows();
            int thumbY = TOP + scroll * (track - thumb) / max;
            int x = listX + listW - 5;
            method_25294(pose, x, TOP, x + 3, TOP + track, 0xFF333333);
            method_25294(pose, x, thumbY, x + 3, thumbY + thumb, 0xFFCCCCCC);
        }
        drawPreview(pose);
        // Shows the selected file's name, or the scan message when nothing is selected.
        String info = selected == null ? scanStatus : filename(selected);
        field_22793.method_1729(pose, shorten(info, field_22789 - 25), 12, field_22790 - 55, 0xDDDDDD);
        if (!previewStatus.isEmpty()) {
            field_22793.method_1729(pose, shorten(previewStatus, field_22789 - 25), 12, field_22790 - 43, 0xFFAAAA);
        }
        super.method_25394(pose, mouseX, mouseY, delta);
        search.method_25394(pose, mouseX, mouseY, delta);
    }

    /**
     * Drops characters from the end until the text plus three dots fits maxWidth as measured by
     * method_1727. Null becomes empty, and if nothing fits only the dots remain.
     */
    private String shorten(String text, int maxWidth) {
        if (text == null) {
            return "";
        }
        if (field_22793.method_1727(text) <= maxWidth) {
            return text;
        }
        while (!text.isEmpty() && field_22793.method_1727(text + "...") > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }
        return text + "...";
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Widgets get the click first. Button 0 inside the list maps to a row by integer division
        // from TOP, so mouseY 200 with scroll 3 gives row 2 and index 5. A second click on the
        // same path within 350 ms also opens it.
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        if (button != 0 || mouseX < listX || mouseX >= listX + listW || mouseY < TOP || mouseY >= TOP + rows() * ROW_HEIGHT) {
            return false;
        }
        int index = scroll + ((int) mouseY - TOP) / ROW_HEIGHT;
        if (index < 0 || index >= visible.size()) {
            return false;
        }
        Path clicked = visible.get(index);
        long now = System.currentTimeMillis();
        boolean doubleClick = clicked.equals(lastClicked) && now - lastClickTime < 350L;
        lastClicked = clicked;
        lastClickTime = now;
        choose(clicked);
        if (doubleClick) {
            openSelected();
        }
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        // Moves one row per event whatever the amount's size, with positive amounts moving up. The
        // result is clamped to 0..visible.size()-rows().
        if (mouseX >= listX && mouseX < listX + listW) {
            int max = Math.max(0, visible.size() - rows());
            scroll -= (int) Math.signum(amount);
            scroll = Math.max(0, Math.min(max, scroll));
            return true;
        }
        return super.method_25401(mouseX, mouseY, amount);
    }

    @Override
    public void method_25432() {
        // Stops both workers and releases the preview texture through stopPreview before the
        // superclass call.
        stopScanner();
        stopPreview();
        super.method_25432();
    }

    @Override
    public void method_25419() {
        // Restores parent without calling onSelected, just like the last bottom button.
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
