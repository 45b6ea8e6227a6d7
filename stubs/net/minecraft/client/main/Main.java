// Stand-in for the game's start (host): loads the mods, calls their `client` entrypoints, opens the
// title screen, then runs the commands typed on standard input, one a line, with a frame after each.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.minecraft.class_310;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        // A bare first argument names the folder given to the loader, with run as the default,
        // whereas the game's Main reads named options such as --gameDir.
        FabricLoader loader = FabricLoader.load(Paths.get(args.length > 0 ? args[0] : "run"));
        class_310 client = new class_310(854, 480);
        for (EntrypointContainer<ClientModInitializer> entry : loader.getEntrypointContainers("client", ClientModInitializer.class)) {
            entry.getEntrypoint().onInitializeClient();
        }
        client.method_1507(null);
        client.frame();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (client.running && (line = input.readLine()) != null) {
            try {
                run(client, line);
            } catch (RuntimeException error) {
                System.err.println("Bad command: " + line + " (" + error + ")");
            }
            client.frame();
        }
    }

    private static void run(class_310 client, String line) throws Exception {
        String[] words = line.split(" ");
        switch (words[0]) {
            case "click":
                client.mouseX = Integer.parseInt(words[1]);
                client.mouseY = Integer.parseInt(words[2]);
                client.screen.method_25402(client.mouseX, client.mouseY, 0);
                break;
            case "scroll":
                client.mouseX = Integer.parseInt(words[1]);
                client.mouseY = Integer.parseInt(words[2]);
                client.screen.method_25401(client.mouseX, client.mouseY, Double.parseDouble(words[3]));
                break;
            case "type":
                for (char character : line.substring(Math.min(line.length(), 5)).toCharArray()) client.screen.charTyped(character);
                break;
            case "key":
                client.screen.keyPressed(words[1]);
                break;
            case "wait":
                long end = System.currentTimeMillis() + Long.parseLong(words[1]);
                while (System.currentTimeMillis() < end) {
                    client.frame();
                    Thread.sleep(15);
                }
                break;
            case "text":
                System.out.println("screen " + client.screen.getClass().getName());
                for (String drawn : client.drawn) System.out.println(drawn);
                System.out.println();
                break;
            case "textures":
                System.out.println("textures " + client.method_1531().registered());
                break;
            case "shot":
                ImageIO.write(client.frame, "png", new File(words[1]));
                break;
            case "quit":
                client.running = false;
                break;
            default:
                if (!line.isEmpty()) System.err.println("Unknown command: " + line);
        }
    }
}
