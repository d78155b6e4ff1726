package me.plugins.lunarkits.utils;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

/** MiniMessage parsing and {@code %key%} placeholder filling. */
public final class Text {

    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    private Text() {
    }

    /** Parses MiniMessage text into a component. */
    public static Component parse(String input) {
        return MINI_MESSAGE.deserialize(input);
    }

    /**
     * Replaces each {@code %key%} with its value, for the key/value pairs given in order
     * (key, value, key, value ...).
     */
    public static String fill(String input, Object... placeholders) {
        String out = input;
        // Pairs are read two at a time, so a trailing key without a value is ignored. Example:
        // ("%kit%", "kit", "pvp", "time") fills only %kit%.
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            // Replacement is literal text, not a regex, and a null value becomes "null". Pairs
            // apply in order, so a value that contains a later %key% is filled too.
            out = out.replace("%" + placeholders[i] + "%", String.valueOf(placeholders[i + 1]));
        }
        return out;
    }

    /** Parses an item name: like {@link #parse} but without the default italics. */
    public static Component item(String input) {
        // The italic setting is only added where the text leaves italics unset, so an explicit <i>
        // still shows.
        return parse(input).decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }

    /** Parses item lore lines without the default italics. */
    public static List<Component> itemLore(List<String> lines) {
        List<Component> out = new ArrayList<>();
        for (String line : lines) {
            out.add(item(line));
        }
        return out;
    }
}
