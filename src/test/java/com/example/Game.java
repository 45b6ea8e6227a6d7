package com.example;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.jcodec.api.awt.AWTSequenceEncoder;

/**
 * Drives the stand-in game through its launcher as a user does: commands typed in, what it prints
 * read back. The game folder is root/game and the home folder root/home.
 */
final class Game implements AutoCloseable {
    /**
     * Screen class names as `screen()` reports them.
     */
    static final String TITLE = "net.minecraft.class_442";
    static final String MODS = "com.example.ModMenuPlusClient$ModsScreen";
    static final String SETTINGS = "com.example.ModMenuPlusClient$SettingsScreen";
    static final String BROWSER = "com.example.FileBrowserScreen";
    /**
     * The colour the tests expect wherever only the panorama shows.
     */
    static final int PANORAMA = 0x5B7FA6;

    final Path root;
    /** What the game printed outside of `text`, such as "open ...". */
    final List<String> printed = new ArrayList<>();
    private final Process process;
    private final PrintWriter input;
    private final BufferedReader output;

    Game(Path root) throws IOException {
        this.root = root;
        // Both folders exist before launch; user.home points at root/home, so the browser's home
        // folders lie inside root.
        Files.createDirectories(root.resolve("game"));
        Files.createDirectories(root.resolve("home"));
        // Same Java and class path as the tests, so the game runs the classes under test and these
        // fixtures.
        ProcessBuilder builder = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "-Duser.home=" + root.resolve("home"), "-cp", System.getProperty("java.class.path"),
            "net.minecraft.client.main.Main", root.resolve("game").toString());
        // Standard error goes to a file, so an unread pipe cannot block the game, and read() can
        // quote it if the game dies.
        builder.redirectError(root.resolve("stderr.txt").toFile());
        process = builder.start();
        // Autoflush sends each command at once; without it a command could sit in the buffer while
        // read() waits for its reply.
        input = new PrintWriter(new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8), true);
        output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
    }

    /**
     * Does not wait for the game; the next text() reads past anything the command printed.
     */
    void send(String command) { input.println(command); }

    /** The screen's class, then each string of the last frame as "x y text". */
    List<String> text() throws IOException {
        send("text");
        String line;
        while (!(line = read()).startsWith("screen ")) printed.add(line);
        List<String> lines = new ArrayList<>();
        lines.add(line.substring(7));
        while (!(line = read()).isEmpty()) lines.add(line);
        return lines;
    }

    private String read() throws IOException {
        String line = output.readLine();
        // A null line means the game's output closed; failing with its standard error beats
        // hanging or a NullPointerException.
        if (line == null) fail("The game ended: " + new String(Files.readAllBytes(root.resolve("stderr.txt")), StandardCharsets.UTF_8));
        return line;
    }

    String screen() throws IOException { return text().get(0); }

    /** The x, y of each string drawn exactly so, in drawing order. */
    List<int[]> all(String string) throws IOException {
        List<int[]> found = new ArrayList<>();
        List<String> lines = text();
        // Entry 0 is the screen class, not a drawn string.
        for (String line : lines.subList(1, lines.size())) {
            // A limit of 3 keeps spaces inside the drawn text.
            String[] parts = line.split(" ", 3);
            // Whole-string match only: "Панорама" does not find "Фон: Панорама".
            if (parts[2].equals(string)) found.add(new int[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[1])});
        }
        return found;
    }

    boolean shows(String string) throws IOException { return !all(string).isEmpty(); }

    int[] find(String string) throws IOException {
        List<int[]> found = all(string);
        assertTrue(!found.isEmpty(), "not on screen: " + string);
        return found.get(0);
    }

    /** The first string drawn that starts with the prefix, or null. */
    String starting(String prefix) throws IOException {
        List<String> lines = text();
        for (String line : lines.subList(1, lines.size())) {
            String string = line.split(" ", 3)[2];
            if (string.startsWith(prefix)) return string;
        }
        return null;
    }

    void click(String label) throws IOException {
        int[] at = find(label);
        // Clicks 2 pixels inside the text's top-left corner, inside the button or row that drew
        // it.
        click(at[0] + 2, at[1] + 2);
    }

    void click(int x, int y) { send("click " + x + " " + y); }

    void type(String text) { send("type " + text); }

    void key(String key) { send("key " + key); }

    /** How many textures the mod holds, as the launcher's `textures` prints it. */
    int textures() throws IOException {
        send("textures");
        // The round trip moves the count line into printed as its last entry; substring(9) drops
        // the 9-character prefix before the number.
        text();
        return Integer.parseInt(printed.remove(printed.size() - 1).substring(9));
    }

    /** Lets the game run until the string is drawn, for at most 15 seconds. */
    void waitFor(String string) throws IOException {
        // Up to 150 waits of 100 ms; a string already drawn costs no wait.
        for (int i = 0; i < 150 && !shows(string); i++) send("wait 100");
        assertTrue(shows(string), "never shown: " + string);
    }

    BufferedImage shot() throws IOException {
        File file = root.resolve("shot.png").toFile();
        send("shot " + file);
        // The round trip makes sure the shot is written before the file is read.
        text();
        return ImageIO.read(file);
    }

    /**
     * Drops alpha, so results compare with 0xRRGGBB constants.
     */
    int pixel(int x, int y) throws IOException { return shot().getRGB(x, y) & 0xFFFFFF; }

    String stderr() throws IOException {
        return new String(Files.readAllBytes(root.resolve("stderr.txt")), StandardCharsets.UTF_8);
    }

    @Override public void close() throws Exception {
        send("quit");
        // Kills the game if it has not quit within 20 seconds, so a hung game cannot stall the
        // run.
        if (!process.waitFor(20, TimeUnit.SECONDS)) process.destroyForcibly();
    }

    /** On the mods screen, clicks the "Настройки" at the top right, the second of that label. */
    void clickSettings() throws IOException {
        // The first "Настройки" in drawing order opens the selected mod's own config screen.
        int[] settings = all("Настройки").get(1);
        click(settings[0] + 2, settings[1] + 2);
    }

    /** Opens the file browser from the title screen, in the background mode it needs. */
    void openBrowser() throws IOException {
        click("Моды");
        clickSettings();
        while (!shows("Фон: Своё фото/видео")) click(starting("Фон: "));
        click("Выбрать файл...");
    }

    /** A mod jar in root/game/mods: its fabric.mod.json (with ' for ") and other files, name then bytes. */
    static void jar(Path root, String name, String json, Object... files) throws IOException {
        Files.createDirectories(root.resolve("game/mods"));
        // With ' turned into ", JSON can be written inside Java strings, but no value can contain
        // an apostrophe.
        Files.write(root.resolve("game/mods").resolve(name), zip("fabric.mod.json", json.replace('\'', '"').getBytes(StandardCharsets.UTF_8), files));
    }

    /**
     * files alternates entry names (String) and contents (byte[]); an odd count or wrong type
     * throws.
     */
    static byte[] zip(String first, byte[] content, Object... files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream writes the zip's central directory before the bytes are taken.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(first));
            zip.write(content);
            for (int i = 0; i < files.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) files[i]));
                zip.write((byte[]) files[i + 1]);
            }
        }
        return bytes.toByteArray();
    }

    /** A picture of one colour with a second colour in its middle half. */
    static BufferedImage picture(int width, int height, int outer, int inner) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(outer));
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(new Color(inner));
        // For 320x180 the inner fill is 160x90 at 80,45.
        graphics.fillRect(width / 4, height / 4, width / 2, height / 2);
        graphics.dispose();
        return image;
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /**
     * The home folder of the file browser's issue: Downloads with a.png, b.jpg, c.gif (red, green,
     * blue frames), d.mp4, notes.txt, fake.png, broken.png (a PNG header only), sub/ with a picture two
     * levels down, empty/ and node_modules/; Pictures with a picture; Documents with text only.
     */
    static void media(Path home) throws IOException {
        Path downloads = home.resolve("Downloads");
        // "../Pictures" resolves to home/Pictures; createDirectories also makes Downloads and sub.
        for (String folder : new String[] {"sub/deeper", "empty", "node_modules", "../Pictures", "../Documents"}) {
            Files.createDirectories(downloads.resolve(folder));
        }
        Files.write(downloads.resolve("a.png"), png(picture(320, 180, 0xFF0000, 0xFFFFFF)));
        ImageIO.write(picture(200, 200, 0x00FF00, 0xFFFFFF), "jpg", downloads.resolve("b.jpg").toFile());
        Files.write(downloads.resolve("sub/deeper/pic.png"), png(picture(16, 16, 0x0000FF, 0)));
        Files.write(downloads.resolve("node_modules/logo.png"), png(picture(16, 16, 0x0000FF, 0)));
        Files.write(home.resolve("Pictures/photo.png"), png(picture(16, 16, 0xFFA500, 0)));
        // fake.png holds text, so a media extension alone does not make a file media.
        for (String text : new String[] {"notes.txt", "fake.png", "empty/readme.txt"}) Files.write(downloads.resolve(text), "text".getBytes());
        Files.write(home.resolve("Documents/letter.txt"), "text".getBytes());
        // ISO-8859-1 writes each char as one byte, so the header bytes land unchanged.
        Files.write(downloads.resolve("broken.png"), "\u0089PNG\r\n\u001a\nbroken".getBytes(StandardCharsets.ISO_8859_1));
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(downloads.resolve("c.gif").toFile())) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            // Three single-colour 80x60 frames, so any two samples of different frames differ.
            for (int colour : new int[] {0xFF0000, 0x00FF00, 0x0000FF}) writer.writeToSequence(new IIOImage(picture(80, 60, colour, colour), null, null), null);
            writer.endWriteSequence();
        }
        // 10 frames per second; 20 frames last 2 seconds.
        AWTSequenceEncoder encoder = AWTSequenceEncoder.createSequenceEncoder(downloads.resolve("d.mp4").toFile(), 10);
        // Colour moves each frame, from (0, 40, 250) at i 0 to (228, 40, 22) at i 19.
        for (int i = 0; i < 20; i++) encoder.encodeImage(picture(160, 96, new Color(i * 12, 40, 250 - i * 12).getRGB() & 0xFFFFFF, 0xFFFFFF));
        encoder.finish();
    }

    /** The colour that a fill of top at the alpha leaves over bottom. */
    static int blend(int top, int alpha, int bottom) {
        int colour = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            // Per channel round((top * alpha + bottom * (255 - alpha)) / 255); blend(0, 0xBB,
            // 0xFFFFFF) gives 255 * 68 / 255 = 68, that is 0x444444.
            colour |= Math.round(((top >> shift & 0xFF) * alpha + (bottom >> shift & 0xFF) * (255 - alpha)) / 255f) << shift;
        }
        return colour;
    }

    static boolean near(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            // Allows 3 per channel for rounding and lossy encoding.
            if (Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) > 3) return false;
        }
        return true;
    }
}
