/*
 * Spawns a disguise entity that copies the look of a chosen target, keeps it on its owner's
 * position with a repeating task, and deletes it after a configured lifetime or once the owner or
 * entity is gone. createIllusion builds the visual: an armor stand dressed as a target player, a
 * mob of the target's type, or a random configured mob. It stores the visual with its follow task
 * in a map keyed by owner UUID and can hide the owner from other players. removeIllusion reverses
 * every step. Visual entities carry the owner's UUID string in persistent data, which isIllusion
 * and getIllusionOwner read back.
 */
package com.example.lokiblade;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public final class IllusionManager {

    private final LokiBladePlugin plugin;
    private final ConfigManager configManager;
    private final NamespacedKey illusionOwnerKey;
    /**
     * At most one active illusion per owner UUID; creating a new one first tears down the old one.
     */
    private final Map<UUID, ActiveIllusion> illusions = new HashMap<>();

    public IllusionManager(LokiBladePlugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        // The tag value stored under this key is the owner's UUID as a string, written by
        // markAsIllusion.
        this.illusionOwnerKey = new NamespacedKey(plugin, "illusion_owner");
    }

    /**
     * Returns the readable name of what the player now looks like, e.g. the target player's name
     * or "Zombie".
     */
    public String createIllusion(Player player, Entity target) {
        UUID playerId = player.getUniqueId();
        // Clearing the old illusion first cancels its follow task and reveals the owner, who is
        // hidden again below if configured.
        boolean replaced = removeIllusion(playerId);
        if (replaced) {
            configManager.send(player, "illusion-removed");
        }

        DisguiseVisual visual = createDisguiseVisual(player, target);
        Entity entity = visual.entity();

        // The lambda captures the UUID, not the Player, so each run looks the owner up fresh. The
        // first run is one tick away, after the map entry below exists; otherwise followPlayer
        // would find no entry and end the illusion.
        BukkitTask followTask = plugin.getServer().getScheduler().runTaskTimer(
                plugin,
                () -> followPlayer(playerId),
                1L,
                configManager.illusionFollowIntervalTicks());

        illusions.put(playerId, new ActiveIllusion(entity, followTask));
        applyHiddenState(player, entity);
        configManager.spawnParticle("illusion", entity.getLocation().add(0.0D, 1.0D, 0.0D));
        configManager.playSound(player, "illusion", player.getLocation());

        // Expiry compares entity UUIDs so a timer from a replaced illusion cannot end a newer one.
        // Example: one created at tick 0 with a 200-tick lifetime and replaced at tick 100 leaves
        // its timer at tick 200 seeing a different entity, so nothing is removed.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            ActiveIllusion current = illusions.get(playerId);
            if (current != null && current.entity().getUniqueId().equals(entity.getUniqueId())) {
                removeIllusion(playerId);
            }
        }, configManager.illusionLifetimeTicks());

        return visual.displayName();
    }

    /**
     * Returns false when the player has no illusion. The map entry goes first, so a second call
     * for the same player is a no-op.
     */
    public boolean removeIllusion(UUID playerId) {
        ActiveIllusion illusion = illusions.remove(playerId);
        if (illusion == null) {
            return false;
        }

        illusion.followTask().cancel();

        // An offline owner is not revealed here; applyVisibilityForViewer no longer lists them
        // once the entry is gone.
        Player owner = Bukkit.getPlayer(playerId);
        if (owner != null) {
            revealPlayer(owner);
        }

        Entity entity = illusion.entity();
        // The entity may already be invalid, for example if it was removed elsewhere; particles
        // and removal happen only while it is still valid.
        if (entity.isValid()) {
            configManager.spawnParticle("illusion", entity.getLocation().add(0.0D, 1.0D, 0.0D));
            entity.remove();
        }
        return true;
    }

    public void removeAll() {
        // Iterates over a copy because removeIllusion removes keys from the live map.
        for (UUID playerId : List.copyOf(illusions.keySet())) {
            removeIllusion(playerId);
        }
    }

    /**
     * Hides every online illusion owner, except the viewer, from this viewer, so players who come
     * online while illusions are active see the same thing as everyone else.
     */
    public void applyVisibilityForViewer(Player viewer) {
        if (!configManager.hideOriginalPlayerDuringIllusion()) {
            return;
        }

        for (UUID ownerId : illusions.keySet()) {
            Player owner = Bukkit.getPlayer(ownerId);
            if (owner != null && !owner.equals(viewer)) {
                viewer.hidePlayer(plugin, owner);
            }
        }
    }

    public boolean isIllusion(Entity entity) {
        return entity.getPersistentDataContainer().has(illusionOwnerKey, PersistentDataType.STRING);
    }

    /**
     * Returns null when the tag is missing, the stored text is not a valid UUID, or the owner is
     * offline.
     */
    public Player getIllusionOwner(Entity entity) {
        String ownerId = entity.getPersistentDataContainer().get(illusionOwnerKey, PersistentDataType.STRING);
        if (ownerId == null) {
            return null;
        }
        try {
            return Bukkit.getPlayer(UUID.fromString(ownerId));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * Armor stands and non-living targets fall through to a random configured mob type; a null
     * target does too, since instanceof is false for null.
     */
    private DisguiseVisual createDisguiseVisual(Player owner, Entity target) {
        if (target instanceof Player targetPlayer) {
            return createPlayerVisual(owner, targetPlayer);
        }

        if (target instanceof LivingEntity livingTarget && !(target instanceof ArmorStand)) {
            return createMobVisual(owner, livingTarget.getType(), livingTarget, readableEntityName(livingTarget));
        }

        EntityType fallbackType = randomFallbackMobType();
        return createMobVisual(owner, fallbackType, null, readableEntityName(fallbackType));
    }

    private DisguiseVisual createPlayerVisual(Player owner, Player targetPlayer) {
        // The clone is edited, and pitch is zeroed so the visual stands upright.
        Location spawnLocation = owner.getLocation().clone();
        spawnLocation.setPitch(0.0F);

        // Settings are applied in the spawn callback, before the stand is added to the world.
        ArmorStand stand = owner.getWorld().spawn(spawnLocation, ArmorStand.class, armorStand -> {
            armorStand.customName(Component.text(targetPlayer.getName(), NamedTextColor.GREEN));
            armorStand.setCustomNameVisible(true);
            armorStand.setArms(true);
            armorStand.setBasePlate(false);
            armorStand.setGravity(false);
            armorStand.setInvulnerable(true);
            armorStand.setPersistent(false);
            armorStand.setSilent(true);
            armorStand.setCollidable(false);
            armorStand.setAI(false);
            markAsIllusion(armorStand, owner.getUniqueId());
            applyPlayerLook(targetPlayer, armorStand);
        });

        return new DisguiseVisual(stand, targetPlayer.getName());
    }

    private DisguiseVisual createMobVisual(Player owner, EntityType type, LivingEntity source, String displayName) {
        Location spawnLocation = owner.getLocation().clone();
        spawnLocation.setPitch(0.0F);

        Entity entity;
        try {
            // A type that cannot be spawned raises IllegalArgumentException; the visual then
            // becomes a zombie and its display name changes to match.
            entity = owner.getWorld().spawnEntity(spawnLocation, type);
        } catch (IllegalArgumentException exception) {
            entity = owner.getWorld().spawnEntity(spawnLocation, EntityType.ZOMBIE);
            displayName = readableEntityName(EntityType.ZOMBIE);
        }

        markAsIllusion(entity, owner.getUniqueId());
        entity.setPersistent(false);
        entity.setSilent(true);
        entity.setGravity(false);
        entity.setInvulnerable(true);
        entity.setFireTicks(0);

        if (entity instanceof LivingEntity livingEntity) {
            livingEntity.setCollidable(false);
            livingEntity.setCanPickupItems(false);
            // A custom name on the source is kept; otherwise the readable type name is used. The
            // name only floats above the visual when the source showed its own, so fallback mobs
            // show none.
            livingEntity.customName(source != null && source.customName() != null
                    ? source.customName()
                    : Component.text(displayName));
            livingEntity.setCustomNameVisible(source != null && source.isCustomNameVisible());
        }

        if (entity instanceof Mob mob) {
            mob.setAI(false);
            mob.setAware(false);
            mob.setTarget(null);
        }

        if (source != null && entity instanceof LivingEntity livingEntity) {
            copyBasicMobState(source, livingEntity);
        }

        return new DisguiseVisual(entity, displayName);
    }

    private void followPlayer(UUID playerId) {
        ActiveIllusion illusion = illusions.get(playerId);
        Player owner = Bukkit.getPlayer(playerId);
        // Any of these four conditions ends the illusion, which also cancels the task that is
        // running this method.
        if (illusion == null || owner == null || !owner.isOnline() || !illusion.entity().isValid()) {
            removeIllusion(playerId);
            return;
        }

        Entity entity = illusion.entity();
        Location location = owner.getLocation().clone();
        location.setPitch(0.0F);

        // Velocity, fall distance and fire are reset each run so the visual stays still and takes
        // no fall or fire effects between teleports.
        entity.teleport(location);
        entity.setVelocity(new Vector(0.0D, 0.0D, 0.0D));
        entity.setFallDistance(0.0F);
        entity.setFireTicks(0);
    }

    private void applyHiddenState(Player owner, Entity visualEntity) {
        if (!configManager.hideOriginalPlayerDuringIllusion()) {
            return;
        }

        for (Player viewer : Bukkit.getOnlinePlayers()) {
            if (!viewer.equals(owner)) {
                viewer.hidePlayer(plugin, owner);
            }
        }

        // The owner's client stops rendering their own visual. This is never undone because the
        // visual is deleted when the illusion ends.
        owner.hideEntity(plugin, visualEntity);
    }

    /**
     * Only undoes the player hiding; nothing is done when the hide option is off, matching
     * applyHiddenState.
     */
    private void revealPlayer(Player owner) {
        if (!configManager.hideOriginalPlayerDuringIllusion()) {
            return;
        }

        for (Player viewer : Bukkit.getOnlinePlayers()) {
            if (!viewer.equals(owner)) {
                viewer.showPlayer(plugin, owner);
            }
        }
    }

    private void applyPlayerLook(Player source, ArmorStand stand) {
        // The stand takes the source's yaw with a level pitch.
        stand.setRotation(source.getLocation().getYaw(), 0.0F);

        PlayerInventory inventory = source.getInventory();
        EntityEquipment equipment = stand.getEquipment();
        if (equipment == null) {
            return;
        }

        // The helmet is the target's head; armor and hand items are cloned, so edits to the
        // stand's gear never touch the target's inventory.
        equipment.setHelmet(createPlayerHead(source));
        equipment.setChestplate(cloneOrAir(inventory.getChestplate()));
        equipment.setLeggings(cloneOrAir(inventory.getLeggings()));
        equipment.setBoots(cloneOrAir(inventory.getBoots()));
        equipment.setItemInMainHand(cloneOrAir(inventory.getItemInMainHand()));
        equipment.setItemInOffHand(cloneOrAir(inventory.getItemInOffHand()));
    }

    /**
     * Copies a few type-specific traits. Each pair check normally passes because the copy was
     * spawned with the source's type, but after the zombie fallback most are skipped.
     */
    private void copyBasicMobState(LivingEntity source, LivingEntity copy) {
        if (source instanceof Ageable sourceAgeable
                && copy instanceof Ageable copyAgeable) {
            if (sourceAgeable.isAdult()) {
                copyAgeable.setAdult();
            } else {
                copyAgeable.setBaby();
            }
        }

        if (source instanceof Sheep sourceSheep && copy instanceof Sheep copySheep) {
            copySheep.setColor(sourceSheep.getColor());
            copySheep.setSheared(sourceSheep.isSheared());
        }

        if (source instanceof Villager sourceVillager
                && copy instanceof Villager copyVillager) {
            copyVillager.setProfession(sourceVillager.getProfession());
            copyVillager.setVillagerType(sourceVillager.getVillagerType());
            copyVillager.setVillagerLevel(sourceVillager.getVillagerLevel());
        }

        if (source instanceof Slime sourceSlime && copy instanceof Slime copySlime) {
            copySlime.setSize(sourceSlime.getSize());
        }

        if (source instanceof Creeper sourceCreeper
                && copy instanceof Creeper copyCreeper) {
            copyCreeper.setPowered(sourceCreeper.isPowered());
        }
    }

    private void markAsIllusion(Entity entity, UUID ownerId) {
        entity.getPersistentDataContainer().set(illusionOwnerKey, PersistentDataType.STRING, ownerId.toString());
    }

    private EntityType randomFallbackMobType() {
        List<EntityType> types = configManager.fallbackMobTypes();
        // An empty configured list makes nextInt(0) throw IllegalArgumentException.
        return types.get(ThreadLocalRandom.current().nextInt(types.size()));
    }

    private String readableEntityName(Entity entity) {
        if (entity instanceof Player player) {
            return player.getName();
        }
        return readableEntityName(entity.getType());
    }

    /**
     * Example: MAGMA_CUBE becomes "magma cube", then each word is capitalized to "Magma Cube".
     */
    private String readableEntityName(EntityType type) {
        String lower = type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        StringBuilder builder = new StringBuilder(lower.length());
        boolean uppercaseNext = true;
        for (char character : lower.toCharArray()) {
            if (character == ' ') {
                uppercaseNext = true;
                builder.append(character);
            } else {
                builder.append(uppercaseNext ? Character.toUpperCase(character) : character);
                uppercaseNext = false;
            }
        }
        return builder.toString();
    }

    private ItemStack createPlayerHead(Player player) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        meta.setOwningPlayer(player);
        head.setItemMeta(meta);
        return head;
    }

    /**
     * Null and air-type stacks both become a new AIR stack; anything else is cloned.
     */
    private ItemStack cloneOrAir(ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return new ItemStack(Material.AIR);
        }
        return item.clone();
    }

    /**
     * Pairs the visual with its follow task so removeIllusion can cancel the task and delete the
     * entity together.
     */
    private record ActiveIllusion(Entity entity, BukkitTask followTask) {
    }

    /**
     * Carries the spawned visual and the name returned to createIllusion's caller.
     */
    private record DisguiseVisual(Entity entity, String displayName) {
    }
}
