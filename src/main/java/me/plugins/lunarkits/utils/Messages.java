package me.plugins.lunarkits.utils;

import java.util.List;

import me.plugins.lunarkits.LunarKits;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Reads messages from the messages configuration, applies the prefix and
 * parses them into components.
 */
public final class Messages {

    private Messages() {
    }

    private static FileConfiguration file() {
        return LunarKits.getInstance().getConfigManager().getMessages();
    }

    public static String prefix() {
        return file().getString("prefix", "");
    }

    /**
     * Raw message with placeholders filled in, no parsing.
     */
    public static String raw(String path, Object... placeholders) {
        // A missing path returns visible red text instead of null, so callers always get a
        // message.
        String value = file().getString(path);
        if (value == null) {
            return "<red>Missing message: " + path;
        }
        return Text.fill(value, placeholders);
    }

    /**
     * The message as a parsed component, with the prefix prepended.
     */
    public static Component component(String path, Object... placeholders) {
        // The missing-message text also gets the prefix here.
        return Text.parse(prefix() + raw(path, placeholders));
    }

    /**
     * The message as a parsed component, without the prefix.
     */
    public static Component bare(String path, Object... placeholders) {
        return Text.parse(raw(path, placeholders));
    }

    /**
     * Sends a single message (prefix prepended).
     */
    public static void send(CommandSender target, String path, Object... placeholders) {
        String value = file().getString(path);
        if (value == null) {
            // A missing message is reported without the prefix and without placeholders.
            target.sendMessage(Text.parse("<red>Missing message: " + path));
            return;
        }

        // An empty string in the config disables this message.
        if (value.isEmpty()) {
            return;
        }

        // The prefix is added before PAPI runs, so placeholders in the prefix resolve as well.
        String message = prefix() + Text.fill(value, placeholders);
        if (target instanceof Player player) {
            message = PapiHook.apply(player, message);
        }

        target.sendMessage(Text.parse(message));
    }

    /**
     * Sends a multi line message, one line per list entry, without the prefix.
     */
    public static void sendList(CommandSender target, String path, Object... placeholders) {
        // A missing path gives an empty list, so nothing is sent and no missing-message notice
        // appears.
        List<String> lines = file().getStringList(path);
        if (lines.isEmpty()) {
            return;
        }

        for (String line : lines) {
            String filled = Text.fill(line, placeholders);
            if (target instanceof Player player) {
                filled = PapiHook.apply(player, filled);
            }
            target.sendMessage(Text.parse(filled));
        }
    }

    /**
     * Sends a pre formatted message (prefix prepended, placeholders already
     * filled). Null or empty messages are skipped.
     */
    public static void sendRaw(CommandSender target, String message) {
        if (message == null || message.isEmpty()) {
            return;
        }

        // No placeholder filling or PAPI resolution happens here; only the prefix is added.
        target.sendMessage(Text.parse(prefix() + message));
    }
}
