/*
 * Manages a menu-screen background: a tint colour with adjustable opacity, a cycling choice of
 * layout, and one of three modes (panorama, a call to the screen's method_25434, or a user-chosen
 * PNG, JPEG, GIF or MP4). All settings are kept in a properties file in the loader's config
 * directory, read by load and rewritten by save after every change. In custom mode, render calls
 * startMedia, which decodes the file on a daemon thread and posts results to the client's execute
 * queue, where textures are registered and swapped. A volatile generation counter ties each load
 * to the settings that started it, so a mode or file change makes late results from an older
 * worker be dropped. Video frames pass through a single pending slot, so only the newest decoded
 * frame is uploaded.
 */
package com.example;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_751;
import net.minecraft.class_766;

import org.jcodec.api.awt.AWTFrameGrab;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;

public final class MediaBackground {
    /**
     * Parallel to RGB: tintIndex picks a label here and a colour there, so both arrays must keep
     * the same length and order.
     */
    public static final String[] COLORS = {"Графит", "Синий", "Фиолетовый", "Зелёный", "Красный", "Коричневый"};
    private static final int[] RGB = {0x101018, 0x102D50, 0x30204C, 0x173D30, 0x471C29, 0x42301D};
    /**
     * Index 0 draws PANORAMA, 1 calls the screen's method_25434(0), and 2 shows the file in
     * customPath.
     */
    public static final String[] MODES = {"Панорама", "Земля", "Своё фото/видео"};
    public static final String[] LAYOUTS = {"Слева", "Справа", "Сверху", "Снизу"};

    /**
     * Indices into COLORS, MODES and LAYOUTS; save stores them as numbers and load resets any
     * stored value outside the array's range to 0.
     */
    public static int tintIndex = 0;
    public static int mode = 0;
    public static int layout = 0;
    /**
     * Kept in 0..255 and used as the top byte of tintColor.
     */
    private static int alpha = 165;
    private static String customPath = "";
    /**
     * Short message for the user; cleared on a successful file choice and whenever a video frame
     * is shown.
     */
    public static volatile String status = "";

    /**
     * Bumped on every mode change, file choice and load start; workers capture it as id and their
     * results count only while it still matches.
     */
    private static volatile long generation = 0;
    private static volatile boolean loading = false;
    /**
     * Path of the last load that was started, so render does not relaunch a finished or failed
     * load every frame; clearing it allows a retry.
     */
    private static String attempted = "";

    private static Texture photo;
    private static final List<Texture> gifFrames = new ArrayList<>();
    /**
     * Time in milliseconds when the GIF frames were registered; render counts frames from here.
     */
    private static long gifStart = 0;
    private static class_1043 videoDynamic;
    private static Texture videoTexture;
    /**
     * Holds only the latest decoded video frame; a newer frame overwrites one the client thread
     * has not taken yet.
     */
    private static final AtomicReference<BufferedImage> pending = new AtomicReference<>();
    /**
     * True while an execute task for pending is queued, so at most one such task waits at a time.
     */
    private static final AtomicBoolean scheduled = new AtomicBoolean(false);

    private static final class_766 PANORAMA =
        new class_766(new class_751(new class_2960("textures/gui/title/background/panorama")));

    private MediaBackground() {}

    private static Path configFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("modmenuplus.properties");
    }

    /**
     * Missing file leaves every property null, so parse returns 0 and alpha falls back to 165. A
     * non-numeric alpha throws before customPath is read, leaving customPath unchanged and setting
     * status instead.
     */
    public static void load() {
        Properties properties = new Properties();
        try {
            if (Files.isRegularFile(configFile())) {
                try (InputStream in = Files.newInputStream(configFile())) {
                    properties.load(in);
                }
            }
            tintIndex = parse(properties.getProperty("tint"), COLORS.length);
            mode = parse(properties.getProperty("background"), MODES.length);
            layout = parse(properties.getProperty("layout"), LAYOUTS.length);
            alpha = Integer.parseInt(properties.getProperty("alpha", "165"));
            alpha = Math.max(0, Math.min(255, alpha));
            customPath = properties.getProperty("file", "");
        } catch (Exception ignored) {
            status = "Настройки сброшены";
        }
    }

    /**
     * Example: "4" with count 6 gives 4, "7" gives 0, and null or "abc" throws
     * NumberFormatException and also gives 0.
     */
    private static int parse(String value, int count) {
        try {
            int n = Integer.parseInt(value);
            return n >= 0 && n < count ? n : 0;
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Writes all five keys each time; a write failure is reported only through status, and the
     * in-memory settings stay as set.
     */
    public static void save() {
        Properties properties = new Properties();
        properties.setProperty("tint", String.valueOf(tintIndex));
        properties.setProperty("background", String.valueOf(mode));
        properties.setProperty("layout", String.valueOf(layout));
        properties.setProperty("alpha", String.valueOf(alpha));
        properties.setProperty("file", customPath);
        try {
            Files.createDirectories(configFile().getParent());
            try (OutputStream out = Files.newOutputStream(configFile())) {
                properties.store(out, "Mod Menu+");
            }
        } catch (Exception ignored) {
            status = "Ошибка сохранения";
        }
    }

    /**
     * Example: alpha 165 is 0xA5, so the result is 0xA5 in the top byte ORed with the chosen RGB
     * entry.
     */
    public static int tintColor() { return (alpha << 24) | RGB[tintIndex]; }
    public static int previewColor() { return 0xFF000000 | RGB[tintIndex]; }
    public static double opacityValue() { return alpha / 255.0; }
    /**
     * Example: alpha 165 gives 165 * 100 / 255 = 64.7, rounded to 65.
     */
    public static int opacityPercent() { return (int) Math.round(alpha * 100.0 / 255.0); }

    public static void setOpacity(double value) {
        // Example: 0.5 gives 127.5, rounded to 128; 1.2 gives 306 and is clamped to 255.
        alpha = Math.max(0, Math.min(255, (int) Math.round(value * 255.0)));
        save();
    }

    public static void nextTint() { tintIndex = (tintIndex + 1) % COLORS.length; save(); }
    public static void nextLayout() { layout = (layout + 1) % LAYOUTS.length; save(); }
    /**
     * Bumping generation makes a running video loop stop and discards pending worker results;
     * clearing attempted and loading lets startMedia load the file again when mode comes back to
     * 2.
     */
    public static void nextMode() { mode = (mode + 1) % MODES.length; generation++; attempted = ""; loading = false; save(); }
    public static String currentFileName() { return customPath.isEmpty() ? "Файл не выбран" : new File(customPath).getName(); }

    /**
     * The extension check is case-insensitive, so "CLIP.MP4" passes; a rejected path leaves the
     * current file and mode untouched.
     */
    public static void useFile(Path path) {
        if (path == null || !Files.isRegularFile(path)) {
            status = "Файл не найден";
            return;
        }
        String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
        if (!name.endsWith(".png") && !name.endsWith(".jpg") && !name.endsWith(".jpeg")
            && !name.endsWith(".gif") && !name.endsWith(".mp4")) {
            status = "Неподдерживаемый формат";
            return;
        }
        customPath = path.toAbsolutePath().toString();
        mode = 2;
        generation++;
        attempted = "";
        loading = false;
        status = "";
        // Old textures are released first so render falls back to the panorama until the new file
        // has loaded.
        clearTextures();
        save();
    }

    private static void release(Texture texture) {
        if (texture != null) class_310.method_1551().method_1531().method_4615(texture.location);
    }

    /**
     * Also drops the pending video frame so a stale frame is not uploaded after the switch.
     */
    private static void clearTextures() {
        release(photo); photo = null;
        for (Texture texture : gifFrames) release(texture);
        gifFrames.clear();
        release(videoTexture);
        videoTexture = null;
        videoDynamic = null;
        pending.set(null);
    }

    /**
     * Scales down to fit within limit on both sides, keeping aspect ratio; images already within
     * limit are returned as is. Example: 4000x1000 with limit 2048 gives scale min(0.512, 2.048) =
     * 0.512 and a 2048x512 result.
     */
    private static BufferedImage resize(BufferedImage source, int limit) {
        int w = source.getWidth();
        int h = source.getHeight();
        if (w <= limit && h <= limit) return source;
        double scale = Math.min((double) limit / w, (double) limit / h);
        int nw = Math.max(1, (int) (w * scale));
        int nh = Math.max(1, (int) (h * scale));
        BufferedImage result = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = result.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(source, 0, 0, nw, nh, null);
        graphics.dispose();
        return result;
    }

    // Swaps the red and blue channels: AWT gives ARGB, the native image expects ABGR.
    private static int abgr(int argb) {
        return (argb & 0xFF00FF00) | ((argb & 0x00FF0000) >>> 16) | ((argb & 0x000000FF) << 16);
    }

    /**
     * getRGB returns pixels row by row with stride w, so pixel (x, y) sits at y * w + x; each is
     * swapped to ABGR before being written.
     */
    private static class_1011 convert(BufferedImage source) {
        int w = source.getWidth();
        int h = source.getHeight();
        class_1011 image = new class_1011(w, h, false);
        int[] rgb = source.getRGB(0, 0, w, h, null, 0, w);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) image.method_4305(x, y, abgr(rgb[y * w + x]));
        }
        return image;
    }

    /**
     * Registers the converted image under a name prefix through method_4617 and records the size
     * for drawCover's aspect maths.
     */
    private static Texture register(String name, BufferedImage source) {
        class_1011 image = convert(source);
        class_2960 location = class_310.method_1551().method_1531().method_4617(name, new class_1043(image));
        return new Texture(location, image.method_4307(), image.method_4323());
    }

    private static void startMedia() {
        // Nothing to do without a file, while a worker is running, or when this exact path was
        // already tried.
        if (customPath.isEmpty() || loading || customPath.equals(attempted)) return;
        String path = customPath;
        String lower = path.toLowerCase(Locale.ROOT);
        // Pre-incrementing invalidates any older worker still running, and the new worker keeps
        // this value as its id.
        long id = ++generation;
        attempted = path;
        loading = true;
        status = "Загрузка фона...";
        Thread worker = new Thread(() -> {
            try {
                if (lower.endsWith(".mp4")) playVideo(path, id);
                else if (lower.endsWith(".gif")) loadGif(path, id);
                else loadPhoto(path, id);
            } catch (Exception error) {
                // Errors are reported on the client thread, and only if no newer load or mode
                // change has happened since.
                class_310.method_1551().execute(() -> {
                    if (id != generation) return;
                    loading = false;
                    status = "Ошибка: " + error.getMessage();
                });
            }
        }, "ModMenuPlus-Media");
        worker.setDaemon(true);
        worker.start();
    }

    private static void loadPhoto(String path, long id) throws Exception {
        // ImageIO.read returns null when no installed reader accepts the file, which is turned
        // into an error here.
        BufferedImage image = ImageIO.read(new File(path));
        if (image == null) throw new IllegalArgumentException("Не удалось прочитать картинку");
        BufferedImage scaled = resize(image, 2048);
        // Texture registration runs on the client thread; a result whose id no longer matches
        // generation is dropped.
        class_310.method_1551().execute(() -> {
            if (id != generation) return;
            release(photo);
            photo = register("modmenuplus_photo", scaled);
            loading = false;
            status = "Фото загружено";
        });
    }

    private static void loadGif(String path, long id) throws Exception {
        List<BufferedImage> frames = new ArrayList<>();
        ImageReader reader = null;
        try (ImageInputStream input = ImageIO.createImageInputStream(new File(path))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
            if (!readers.hasNext()) throw new IllegalArgumentException("Неверный GIF");
            reader = readers.next();
            reader.setInput(input);
            // Passing true makes the reader scan the whole stream for the frame count; at most 50
            // frames are decoded, each capped at 768 pixels.
            int count = Math.min(reader.getNumImages(true), 50);
            for (int i = 0; i < count; i++) frames.add(resize(reader.read(i), 768));
        } finally {
            if (reader != null) reader.dispose();
        }
        if (frames.isEmpty()) throw new IllegalArgumentException("GIF не содержит кадров");
        class_310.method_1551().execute(() -> {
            if (id != generation) return;
            for (Texture texture : gifFrames) release(texture);
            gifFrames.clear();
            for (int i = 0; i < frames.size(); i++) {
                // Each frame gets its own name suffix, so frames are registered as separate
                // textures.
                gifFrames.add(register("modmenuplus_gif_" + i, frames.get(i)));
            }
            gifStart = System.currentTimeMillis();
            loading = false;
            status = "GIF загружен";
        });
    }

    /**
     * Playback continues only while no newer load has started, custom mode is on, and the file has
     * not changed.
     */
    private static boolean playing(long id, String path) {
        return id == generation && mode == 2 && customPath.equals(path);
    }

    private static void playVideo(String path, long id) throws Exception {
        File file = new File(path);
        if (!file.isFile()) throw new IllegalArgumentException("Видео не найдено");
        // The outer loop reopens the file after the last frame, so the video loops until playing
        // turns false.
        while (playing(id, path)) {
            FileChannelWrapper channel = null;
            boolean hadFrames = false;
            try {
                channel = NIOUtils.readableChannel(file);
                AWTFrameGrab grab = AWTFrameGrab.createAWTFrameGrab(channel);
                double duration = grab.getVideoTrack().getMeta().getTotalDuration();
                int frameCount = grab.getVideoTrack().getMeta().getTotalFrames();
                int fps = 24;
                // Example: 300 frames over 12.5 seconds gives 24 fps; the result is clamped to
                // 10..30, and missing metadata keeps 24.
                if (duration > 0 && frameCount > 0) fps = (int) Math.round(frameCount / duration);
                fps = Math.max(10, Math.min(30, fps));
                // At 24 fps this is 41,666,666 ns between frames.
                long delay = 1_000_000_000L / fps;
                long nextFrame = System.nanoTime();
                while (playing(id, path)) {
                    BufferedImage image = grab.getFrame();
                    if (image == null) break;
                    hadFrames = true;
                    queueFrame(resize(image, 768), id);
                    // Deadlines accumulate from the start so sleep error does not drift; if
                    // decoding falls behind, the deadline restarts from now instead of rushing to
                    // catch up.
                    nextFrame += delay;
                    long wait = nextFrame - System.nanoTime();
                    if (wait > 0) {
                        // The wait is split into whole milliseconds and the nanosecond remainder
                        // that Thread.sleep accepts.
                        Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                    } else {
                        nextFrame = System.nanoTime();
                    }
                }
            } finally {
                NIOUtils.closeQuietly(channel);
            }
            // A pass that yields no frame at all ends the loop with this error.
            if (!hadFrames) throw new IllegalArgumentException("MP4 без поддерживаемого видео H.264");
        }
    }

    private static void queueFrame(BufferedImage frame, long id) {
        pending.set(frame);
        if (scheduled.compareAndSet(false, true)) {
            class_310.method_1551().execute(() -> {
                // The frame is taken before the flag is cleared; a frame set in between stays in
                // pending until the next queueFrame call schedules another task.
                BufferedImage latest = pending.getAndSet(null);
                scheduled.set(false);
                if (id != generation || latest == null) return;
                updateVideoTexture(latest);
                loading = false;
                status = "";
            });
        }
    }

    private static void updateVideoTexture(BufferedImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        // The dynamic texture is recreated under the same name only when the frame size changes;
        // otherwise its pixels are overwritten in place.
        if (videoDynamic == null || videoTexture == null || videoTexture.width != w || videoTexture.height != h) {
            release(videoTexture);
            videoDynamic = new class_1043(w, h, false);
            class_2960 location = class_310.method_1551().method_1531().method_4617("modmenuplus_video", videoDynamic);
            videoTexture = new Texture(location, w, h);
        }
        class_1011 pixels = videoDynamic.method_4525();
        if (pixels == null) return;
        int[] rgb = image.getRGB(0, 0, w, h, null, 0, w);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) pixels.method_4305(x, y, abgr(rgb[y * w + x]));
        }
        // Pushes the updated pixels so the next draw shows the new frame.
        videoDynamic.method_4524();
    }

    // Draws the texture cropped around its centre so it fills the whole target area.
    private static void drawCover(class_4587 pose, Texture image, int targetW, int targetH) {
        if (image == null) return;
        double imageAspect = (double) image.width / image.height;
        double targetAspect = (double) targetW / targetH;
        int sx = 0, sy = 0, sw = image.width, sh = image.height;
        // Example: a 1920x1080 image (1.78) in an 800x600 area (1.33) keeps full height, samples
        // sw = round(1080 * 1.333) = 1440 columns, and starts at sx = 240.
        if (imageAspect > targetAspect) {
            sw = Math.max(1, (int) Math.round(image.height * targetAspect));
            sx = (image.width - sw) / 2;
        } else {
            sh = Math.max(1, (int) Math.round(image.width / targetAspect));
            sy = (image.height - sh) / 2;
        }
        class_310.method_1551().method_1531().method_22813(image.location);
        RenderSystem.enableBlend();
        // White at full alpha so the texture is drawn with its own colours.
        RenderSystem.color4f(1.0F, 1.0F, 1.0F, 1.0F);
        class_332.method_25293(pose, 0, 0, targetW, targetH, sx, sy, sw, sh, image.width, image.height);
    }

    /**
     * In custom mode the file extension picks which texture to draw; while loading, after a
     * failure, or with no file, it falls through to the panorama.
     */
    public static void render(class_437 screen, class_4587 pose, int width, int height, float delta) {
        if (mode == 1) { screen.method_25434(0); return; }
        if (mode == 2) {
            startMedia();
            String lower = customPath.toLowerCase(Locale.ROOT);
            if (lower.endsWith(".gif") && !gifFrames.isEmpty()) {
                // Each GIF frame is shown for 100 ms. Example: 2350 ms elapsed with 10 frames
                // gives 23 % 10 = frame 3.
                int index = (int) (((System.currentTimeMillis() - gifStart) / 100L) % gifFrames.size());
                drawCover(pose, gifFrames.get(index), width, height);
                return;
            }
            if (lower.endsWith(".mp4") && videoTexture != null) {
                drawCover(pose, videoTexture, width, height);
                return;
            }
            if (photo != null) { drawCover(pose, photo, width, height); return; }
        }
        PANORAMA.method_3317(delta, 1.0F);
    }

    /**
     * Registered location plus pixel size, used by drawCover to crop and by updateVideoTexture to
     * detect a size change.
     */
    private static class Texture {
        final class_2960 location;
        final int width;
        final int height;
        Texture(class_2960 location, int width, int height) { this.location = location; this.width = width; this.height = height; }
    }
}
