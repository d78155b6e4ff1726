// Stand-in server console: reads lines from standard input and runs them on the stand-in server's thread.
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

/**
 * Run from the server root (plugins/ holds the jars). Every 50 ms the server ticks and at most one line runs, so a
 * task a line schedules runs before the next line. Lines: a console command (op, deop, perm, give, eco, papi parse,
 * stop, or a plugin command), "wait <ticks>", or "@<player> join|quit|close|look|inv", "@<player> /<command>",
 * "@<player> tab <command>", "@<player> click <raw slot> [click type]", "@<player> drag <raw slot>...".
 * Blank lines and # comments are skipped; the end of input stops the server.
 */
public final class Console {

    private static final String END = new String("end of input");

    private Console() {
    }

    public static void main(String[] args) throws InterruptedException {
        StandinServer server = new StandinServer(new File("."));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ex) {
                System.out.println("Error reading input: " + ex);
            }
            lines.add(END);
        }, "console-reader");
        reader.setDaemon(true);
        reader.start();
        long waiting = 0;
        while (server.isRunning()) {
            long start = System.nanoTime();
            server.tick(1);
            if (waiting > 0) {
                waiting--;
            } else {
                String line = lines.poll();
                while (line != null && line != END && (line.isBlank() || line.strip().startsWith("#"))) {
                    line = lines.poll();
                }
                if (line == END) {
                    server.stop();
                } else if (line != null) {
                    waiting = run(server, line.stripLeading());
                }
            }
            long left = 50 - (System.nanoTime() - start) / 1_000_000;
            if (left > 0) {
                Thread.sleep(left);
            }
        }
    }

    /** Runs one line; returns the ticks to wait before the next. */
    static long run(StandinServer server, String line) {
        System.out.println("> " + line);
        try {
            if (!line.startsWith("@")) {
                line = line.strip();
            }
            if (line.startsWith("wait ")) {
                return Long.parseLong(line.substring(5).strip());
            }
            if (!line.startsWith("@")) {
                server.command(server.getConsoleSender(), line);
                return 0;
            }
            String[] words = line.substring(1).split(" +", 3);
            String action = words.length > 1 ? words[1] : "";
            String rest = words.length > 2 ? words[2] : "";
            if (action.equals("join")) {
                server.join(words[0]);
                return 0;
            }
            Player player = server.getPlayerExact(words[0]);
            if (player == null) {
                System.out.println("Error: " + words[0] + " is not online");
                return 0;
            }
            if (action.startsWith("/")) {
                server.command(player, (action + " " + rest).strip());
                return 0;
            }
            String[] params = rest.isBlank() ? new String[0] : rest.split(" +");
            switch (action) {
                case "quit" -> server.quit(player);
                case "close" -> server.close(player);
                case "look" -> System.out.println(server.look(player));
                case "inv" -> System.out.println(server.inv(player));
                case "tab" -> {
                    List<String> completions = server.tab(player, rest);
                    System.out.println(completions.isEmpty() ? "(no completions)" : "completions: " + String.join(", ", completions));
                }
                case "click" -> server.click(player, Integer.parseInt(params[0]),
                        params.length > 1 ? ClickType.valueOf(params[1].toUpperCase(Locale.ROOT)) : ClickType.LEFT);
                case "drag" -> server.drag(player, Arrays.stream(params).mapToInt(Integer::parseInt).toArray());
                default -> System.out.println("Error: unknown action '" + action + "'");
            }
        } catch (RuntimeException ex) {
            System.out.println("Error: " + ex.getMessage());
        }
        return 0;
    }
}
