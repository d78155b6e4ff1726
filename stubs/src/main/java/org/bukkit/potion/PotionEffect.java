// Stand-in for the Paper API (org.bukkit.potion.PotionEffect): only the members LunarKits calls, plus its (de)serialization.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.serialization.ConfigurationSerializable;

/** An effect on a player; a duration of -1 ticks is infinite. Immutable. */
public class PotionEffect implements ConfigurationSerializable {

    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean particles;
    private final boolean icon;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        // A null type throws NullPointerException here, where Bukkit's constructor rejects it with
        // IllegalArgumentException.
        this.type = Objects.requireNonNull(type, "type");
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.particles = particles;
        this.icon = icon;
    }

    public PotionEffectType getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean hasParticles() {
        return particles;
    }

    public boolean hasIcon() {
        return icon;
    }

    public boolean isInfinite() {
        return duration == -1;
    }

    public PotionEffect withDuration(int ticks) {
        return new PotionEffect(type, ticks, amplifier, ambient, particles, icon);
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("effect", type.getKey().toString());
        out.put("duration", duration);
        out.put("amplifier", amplifier);
        out.put("ambient", ambient);
        out.put("has-particles", particles);
        out.put("has-icon", icon);
        return out;
    }

    public static PotionEffect deserialize(Map<String, Object> map) {
        PotionEffectType type = PotionEffectType.getByKey(NamespacedKey.fromString(String.valueOf(map.get("effect"))));
        if (type == null) {
            throw new IllegalArgumentException("Unknown effect: " + map.get("effect"));
        }
        return new PotionEffect(type, ((Number) map.get("duration")).intValue(), ((Number) map.get("amplifier")).intValue(),
                Boolean.TRUE.equals(map.get("ambient")), !Boolean.FALSE.equals(map.get("has-particles")),
                !Boolean.FALSE.equals(map.get("has-icon")));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PotionEffect e && e.type == type && e.duration == duration && e.amplifier == amplifier
                && e.ambient == ambient && e.particles == particles && e.icon == icon;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, duration, amplifier, ambient, particles, icon);
    }

    @Override
    public String toString() {
        // This text is the stub's own format, for example "speed 1 for 200 ticks", not Bukkit's
        // toString.
        return type.getKey().getKey() + " " + amplifier + " for " + (isInfinite() ? "ever" : duration + " ticks");
    }
}
