/*
 * Reads the plugin's configuration on each call and turns raw values into typed, clamped settings:
 * item text as Adventure components, cooldowns in milliseconds, lifetimes in ticks, mob types,
 * potion effects, messages with placeholders, and sound and particle playback. Nothing is cached,
 * since every getter goes through config() to the plugin's current FileConfiguration, so after
 * reload() the next call sees the new values without rebuilding this object. Invalid entries are
 * logged as warnings and replaced by a fallback or skipped, not thrown to the caller.
 */
package com.example.lokiblade;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class ConfigManager {

    /**
     * Turns legacy ampersand colour codes such as &a into Adventure components for all text
     * produced here.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    private final LokiBladePlugin plugin;

    public ConfigManager(LokiBladePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Only re-reads the file into the plugin; because no values are held in this class, no other
     * step is needed.
     */
    public void reload() {
        plugin.reloadConfig();
    }

    public Component itemName() {
        return color(config().getString("item.name", "&aКлинок Локи"));
    }

    public List<Component> itemLore() {
        List<Component> lore = new ArrayList<>();
        for (String line : config().getStringList("item.lore")) {
            lore.add(color(line));
        }
        return lore;
    }

    public double teleportMaxDistance() {
        // A zero or negative setting yields 1, so the distance is always positive.
        return Math.max(1.0D, config().getDouble("teleport.max-distance", 80.0D));
    }

    public long teleportCooldownMillis() {
        return secondsToMillis(config().getDouble("teleport.cooldown-seconds", 10.0D));
    }

    public long illusionCooldownMillis() {
        return secondsToMillis(config().getDouble("illusion.cooldown-seconds", 30.0D));
    }

    public long illusionLifetimeTicks() {
        // Seconds become ticks at 20 per second: the default 50 s gives 1000 ticks, while 0.01 s
        // rounds to 0 and is raised to 1.
        return Math.max(1L, Math.round(config().getDouble("illusion.lifetime-seconds", 50.0D) * 20.0D));
    }

    public double illusionTargetDistance() {
        return Math.max(1.0D, config().getDouble("illusion.target-distance", 24.0D));
    }

    public long illusionFollowIntervalTicks() {
        // Values below 1 become 1, so the interval is always at least one tick.
        return Math.max(1L, config().getLong("illusion.follow-interval-ticks", 1L));
    }

    public boolean hideOriginalPlayerDuringIllusion() {
        return config().getBoolean("illusion.hide-original-player", true);
    }

    public List<EntityType> fallbackMobTypes() {
        List<EntityType> types = new ArrayList<>();
        // Names match EntityType constants case-insensitively. Unknown names are logged; known
        // types whose entity class is not a LivingEntity are dropped without a warning.
        for (String rawType : config().getStringList("illusion.fallback-mobs")) {
            try {
                EntityType type = EntityType.valueOf(rawType.toUpperCase(Locale.ROOT));
                Class<?> entityClass = type.getEntityClass();
                if (entityClass != null && LivingEntity.class.isAssignableFrom(entityClass)) {
                    types.add(type);
                }
            } catch (IllegalArgumentException exception) {
                plugin.getLogger().warning("Unknown fallback mob type in config: " + rawType);
            }
        }

        // ZOMBIE is used when nothing valid survives, so the returned list is never empty.
        if (types.isEmpty()) {
            types.add(EntityType.ZOMBIE);
        }
        return types;
    }

    public List<EffectDefinition> effects() {
        // The six effect types are fixed here; only duration and level come from config, under
        // effects.<NAME>.
        return List.of(
                effect("BLINDNESS", PotionEffectType.BLINDNESS),
                effect("SLOWNESS", PotionEffectType.SLOWNESS),
                effect("WEAKNESS", PotionEffectType.WEAKNESS),
                effect("POISON", PotionEffectType.POISON),
                effect("NAUSEA", PotionEffectType.NAUSEA),
                effect("WITHER", PotionEffectType.WITHER));
    }

    public Component message(String path) {
        return message(path, Map.of());
    }

    public Component message(String path, Map<String, String> placeholders) {
        // A missing path gives an empty string, so the result is an empty component rather than
        // null.
        String raw = config().getString("messages." + path, "");
        // The prefix is substituted before the placeholders, so a %key% written inside the prefix
        // text is still expanded by the loop below.
        raw = raw.replace("%prefix%", config().getString("messages.prefix", ""));
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // For example, the key "time" with value "4.2" turns every "%time%" into "4.2".
            raw = raw.replace("%" + entry.getKey() + "%", entry.getValue());
        }
        return color(raw);
    }

    /**
     * Same lookup and prefix step as message(), but with no placeholders and no colour parsing, so
     * & codes stay in the string and are parsed once when it is embedded in another message.
     */
    public String plainMessage(String path) {
        String raw = config().getString("messages." + path, "");
        return raw.replace("%prefix%", config().getString("messages.prefix", ""));
    }

    public void send(Player player, String path) {
        player.sendMessage(message(path));
    }

    public void send(Player player, String path, Map<String, String> placeholders) {
        player.sendMessage(message(path, placeholders));
    }

    public void sendCooldownActionBar(Player player, String abilityPath, long remainingMillis) {
        String ability = plainMessage(abilityPath);
        // Locale.US forces a dot as the decimal separator; 4200 ms becomes "4.2".
        String seconds = String.format(Locale.US, "%.1f", remainingMillis / 1000.0D);
        player.sendActionBar(message("cooldown-actionbar", Map.of("ability", ability, "time", seconds)));
    }

    public void playSound(Player player, String key, Location location) {
        // A disabled or invalid sound entry leaves the Optional empty, so nothing plays.
        sound(key).ifPresent(sound -> player.playSound(location, sound.sound(), sound.volume(), sound.pitch()));
    }

    public void spawnParticle(String key, Location location) {
        particle(key).ifPresent(particle -> {
            // Particles that need a data object make this overload throw IllegalArgumentException;
            // it is caught so a bad entry logs a warning instead of failing the caller.
            try {
                location.getWorld().spawnParticle(
                        particle.particle(),
                        location,
                        particle.count(),
                        particle.offsetX(),
                        particle.offsetY(),
                        particle.offsetZ(),
                        particle.speed());
            } catch (IllegalArgumentException ignored) {
                plugin.getLogger().warning("Particle '" + particle.rawType() + "' needs extra data and was skipped.");
            }
        });
    }

    private EffectDefinition effect(String name, PotionEffectType type) {
        String path = "effects." + name;
        // The default 5 seconds gives 100 ticks; anything that rounds below 1 tick is raised to 1.
        int durationTicks = Math.max(1, (int) Math.round(config().getDouble(path + ".duration-seconds", 5.0D) * 20.0D));
        // Levels are 1-based in config and never below 1.
        int level = Math.max(1, config().getInt(path + ".level", 1));
        return new EffectDefinition(name, type, durationTicks, level);
    }

    private Optional<SoundSpec> sound(String key) {
        String path = "sounds." + key;
        // enabled defaults to true, but the key then defaults to "", which parseNamespacedKey
        // rejects, so a missing sound section logs an invalid-key warning and plays nothing.
        if (!config().getBoolean(path + ".enabled", true)) {
            return Optional.empty();
        }

        String rawKey = config().getString(path + ".key", "");
        NamespacedKey namespacedKey = parseNamespacedKey(rawKey);
        if (namespacedKey == null) {
            plugin.getLogger().warning("Invalid sound key in config: " + rawKey);
            return Optional.empty();
        }

        Sound sound = Registry.SOUNDS.get(namespacedKey);
        if (sound == null) {
            plugin.getLogger().warning("Unknown sound in config: " + rawKey);
            return Optional.empty();
        }

        float volume = (float) config().getDouble(path + ".volume", 1.0D);
        float pitch = (float) config().getDouble(path + ".pitch", 1.0D);
        // Negative volume or pitch values are raised to 0.
        return Optional.of(new SoundSpec(sound, Math.max(0.0F, volume), Math.max(0.0F, pitch)));
    }

    private Optional<ParticleSpec> particle(String key) {
        String path = "particles." + key;
        if (!config().getBoolean(path + ".enabled", true)) {
            return Optional.empty();
        }

        // Matched case-insensitively against Particle constants, with WITCH used when the type is
        // absent.
        String rawType = config().getString(path + ".type", "WITCH");
        Particle particle;
        try {
            particle = Particle.valueOf(rawType.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            plugin.getLogger().warning("Unknown particle in config: " + rawType);
            return Optional.empty();
        }

        // Count is at least 1; the offsets and speed below are never negative.
        int count = Math.max(1, config().getInt(path + ".count", 20));
        double offsetX = Math.max(0.0D, config().getDouble(path + ".offset-x", 0.5D));
        double offsetY = Math.max(0.0D, config().getDouble(path + ".offset-y", 0.5D));
        double offsetZ = Math.max(0.0D, config().getDouble(path + ".offset-z", 0.5D));
        double speed = Math.max(0.0D, config().getDouble(path + ".speed", 0.02D));
        return Optional.of(new ParticleSpec(rawType, particle, count, offsetX, offsetY, offsetZ, speed));
    }

    private NamespacedKey parseNamespacedKey(String raw) {
        // A null or blank value returns null, which sound() reports as an invalid key.
        if (raw == null || raw.isBlank()) {
            return null;
        }

        // Lower-cased first because namespaced keys accept only lower-case characters; text
        // without a colon gets the minecraft namespace, so "ENTITY.ENDERMAN.TELEPORT" parses as
        // minecraft:entity.enderman.teleport.
        String normalized = raw.toLowerCase(Locale.ROOT);
        NamespacedKey key = NamespacedKey.fromString(normalized);
        if (key != null) {
            return key;
        }

        // Reached only when fromString returns null.
        return NamespacedKey.minecraft(normalized.replace('.', '_'));
    }

    private Component color(String input) {
        // Null input yields an empty component.
        return LEGACY.deserialize(input == null ? "" : input);
    }

    private FileConfiguration config() {
        return plugin.getConfig();
    }

    private long secondsToMillis(double seconds) {
        // Negative seconds become 0 ms, which CooldownManager.start treats as clearing the
        // cooldown; 10 s gives 10000 ms.
        return Math.max(0L, Math.round(seconds * 1000.0D));
    }

    public record EffectDefinition(String name, PotionEffectType type, int durationTicks, int level) {

        public PotionEffect createEffect() {
            // The config level is 1-based and the amplifier 0-based: level 1 gives amplifier 0,
            // and level 3 gives amplifier 2.
            return new PotionEffect(type, durationTicks, Math.max(0, level - 1));
        }
    }

    private record SoundSpec(Sound sound, float volume, float pitch) {
    }

    /**
     * rawType is kept next to the parsed particle so the warning can show the text as configured.
     */
    private record ParticleSpec(
            String rawType,
            Particle particle,
            int count,
            double offsetX,
            double offsetY,
            double offsetZ,
            double speed) {
    }
}
