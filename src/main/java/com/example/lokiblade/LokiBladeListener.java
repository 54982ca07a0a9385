/*
 * Handles server events for players holding the custom sword. A melee hit applies one random
 * configured potion effect, a right-click teleports forward, and a sneak-right-click creates an
 * illusion through IllusionManager. Damage aimed at an illusion is cancelled and passed on to its
 * owner. Each ability checks its own CooldownManager first and starts it only once the action has
 * gone ahead, and quitting clears a player's illusion and both cooldown entries.
 */
package com.example.lokiblade;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public final class LokiBladeListener implements Listener {
    private final LokiBladeItem lokiBladeItem;
    private final ConfigManager configManager;
    private final CooldownManager teleportCooldowns;
    private final CooldownManager illusionCooldowns;
    private final IllusionManager illusionManager;

    public LokiBladeListener(
            LokiBladeItem lokiBladeItem,
            ConfigManager configManager,
            CooldownManager teleportCooldowns,
            CooldownManager illusionCooldowns,
            IllusionManager illusionManager
    ) {
        this.lokiBladeItem = lokiBladeItem;
        this.configManager = configManager;
        this.teleportCooldowns = teleportCooldowns;
        this.illusionCooldowns = illusionCooldowns;
        this.illusionManager = illusionManager;
    }

    /**
     * Runs at highest priority and cancels every hit on an illusion. The same damage is then dealt
     * to the owner, with the original damager as the source, unless the owner struck their own
     * illusion.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onIllusionDamage(EntityDamageByEntityEvent event) {
        if (!illusionManager.isIllusion(event.getEntity())) {
            return;
        }

        event.setCancelled(true);
        Player owner = illusionManager.getIllusionOwner(event.getEntity());
        if (owner != null && !owner.equals(event.getDamager())) {
            owner.damage(event.getDamage(), event.getDamager());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onLokiBladeHit(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player player) || !(event.getEntity() instanceof LivingEntity target)) {
            return;
        }

        // Illusion hits are left alone here because onIllusionDamage cancels and redirects them.
        if (illusionManager.isIllusion(target)) {
            return;
        }

        ItemStack weapon = player.getInventory().getItemInMainHand();
        if (!lokiBladeItem.isLokiBlade(weapon)) {
            return;
        }

        List<ConfigManager.EffectDefinition> effects = configManager.effects();
        // nextInt needs a positive bound, so the configured effects list must not be empty; each
        // entry is equally likely, e.g. with three effects each is chosen one time in three.
        ConfigManager.EffectDefinition selected = effects.get(
                ThreadLocalRandom.current().nextInt(effects.size())
        );

        target.addPotionEffect(selected.createEffect());
        configManager.spawnParticle("hit", target.getLocation().add(0.0, target.getHeight() * 0.5, 0.0));
        configManager.playSound(player, "hit", target.getLocation());
    }

    @EventHandler
    public void onRightClick(PlayerInteractEvent event) {
        // The hand check drops the separate event fired for the off hand, so one click triggers at
        // most one ability.
        if (event.getHand() != EquipmentSlot.HAND || !isRightClick(event.getAction())) {
            return;
        }

        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        if (!lokiBladeItem.isLokiBlade(item)) {
            return;
        }

        // Once the sword is confirmed, cancelling stops the click's default interaction.
        event.setCancelled(true);
        if (player.isSneaking()) {
            handleIllusion(player);
        } else {
            handleTeleport(player);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        illusionManager.applyVisibilityForViewer(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID playerId = event.getPlayer().getUniqueId();
        // Because the illusion and both cooldown entries are cleared here, a rejoining player
        // starts with no active cooldowns.
        illusionManager.removeIllusion(playerId);
        teleportCooldowns.clear(playerId);
        illusionCooldowns.clear(playerId);
    }

    private void handleTeleport(Player player) {
        UUID playerId = player.getUniqueId();
        long remaining = teleportCooldowns.getRemainingMillis(playerId);
        if (remaining > 0L) {
            configManager.sendCooldownActionBar(player, "teleport-ability", remaining);
            return;
        }

        // Captured before teleporting so that the first particle burst marks the departure point,
        // one block above the feet.
        Location origin = player.getLocation();
        Location destination = findTeleportDestination(player);
        if (destination == null) {
            configManager.send(player, "teleport-failed");
            return;
        }

        configManager.spawnParticle("teleport", origin.add(0.0, 1.0, 0.0));
        boolean teleported = player.teleport(destination, PlayerTeleportEvent.TeleportCause.PLUGIN);
        if (!teleported) {
            configManager.send(player, "teleport-failed");
            return;
        }

        // The cooldown starts only after a successful teleport, so a failed search or a refused
        // teleport costs nothing.
        teleportCooldowns.start(playerId, configManager.teleportCooldownMillis());
        configManager.spawnParticle("teleport", player.getLocation().add(0.0, 1.0, 0.0));
        configManager.playSound(player, "teleport", player.getLocation());
        configManager.send(player, "teleport-success");
    }

    private void handleIllusion(Player player) {
        UUID playerId = player.getUniqueId();
        long remaining = illusionCooldowns.getRemainingMillis(playerId);
        if (remaining > 0L) {
            configManager.sendCooldownActionBar(player, "illusion-ability", remaining);
            return;
        }

        // When the ray trace finds no entity, null is passed to createIllusion; the returned name
        // fills the target placeholder in the message.
        String targetName = illusionManager.createIllusion(player, findDisguiseTarget(player));
        illusionCooldowns.start(playerId, configManager.illusionCooldownMillis());
        configManager.send(player, "illusion-created", Map.of("target", targetName));
    }

    private Entity findDisguiseTarget(Player player) {
        // Traces from the eyes up to the configured distance and skips non-living entities, the
        // player and existing illusions, so the first other living entity in the line of sight
        // becomes the disguise target.
        RayTraceResult result = player.getWorld().rayTraceEntities(
                player.getEyeLocation(),
                player.getEyeLocation().getDirection(),
                configManager.illusionTargetDistance(),
                entity -> entity instanceof LivingEntity && !entity.equals(player) && !illusionManager.isIllusion(entity)
        );

        return result == null ? null : result.getHitEntity();
    }

    private Location findTeleportDestination(Player player) {
        Location feet = player.getLocation();
        Location eye = player.getEyeLocation();
        World world = player.getWorld();
        Vector direction = eye.getDirection().normalize();
        double maxDistance = configManager.teleportMaxDistance();

        // Passable blocks are ignored and fluids never stop the ray.
        RayTraceResult hit = world.rayTraceBlocks(eye, direction, maxDistance, FluidCollisionMode.NEVER, true);
        double allowedDistance = maxDistance;
        if (hit != null && hit.getHitPosition() != null) {
            // Stops 0.8 blocks short of the block that was hit so the candidate is not inside it;
            // e.g. a maximum of 10 with a wall 6.3 away gives 5.5.
            allowedDistance = Math.max(0.0, hit.getHitPosition().distance(eye.toVector()) - 0.8);
        }

        // Walks back from the farthest allowed distance in 0.5 steps down to 1.0 (5.5, 5.0 … 1.0)
        // and returns the first safe spot; candidates are offset from the feet along the eye
        // direction and keep the player's facing.
        for (double distance = allowedDistance; distance >= 1.0; distance -= 0.5) {
            Vector candidateVector = feet.toVector().add(direction.clone().multiply(distance));
            Location candidate = new Location(
                    world,
                    candidateVector.getX(),
                    candidateVector.getY(),
                    candidateVector.getZ(),
                    feet.getYaw(),
                    feet.getPitch()
            );

            Location safe = findSafeLocation(candidate);
            // A squared distance above 0.75 (about 0.87 blocks) rejects spots that would leave the
            // player almost where they stand.
            if (safe != null && safe.distanceSquared(feet) > 0.75) {
                return safe;
            }
        }

        return null;
    }

    private Location findSafeLocation(Location candidate) {
        World world = candidate.getWorld();
        int x = candidate.getBlockX();
        int y = candidate.getBlockY();
        int z = candidate.getBlockZ();
        // Tries the candidate's own level first, then alternates one to four blocks above and
        // below, so the nearest vertical fit wins; the returned spot is centred on the block.
        int[] offsets = {0, 1, -1, 2, -2, 3, -3, 4, -4};

        for (int offset : offsets) {
            int testY = y + offset;
            if (isSafe(world, x, testY, z)) {
                return new Location(world, x + 0.5, testY, z + 0.5, candidate.getYaw(), candidate.getPitch());
            }
        }

        return null;
    }

    private boolean isSafe(World world, int x, int y, int z) {
        // Keeps the feet above the world floor and leaves room below the build limit for the feet
        // and head blocks.
        if (y <= world.getMinHeight() || y >= world.getMaxHeight() - 2) {
            return false;
        }

        Block feet = world.getBlockAt(x, y, z);
        Block head = world.getBlockAt(x, y + 1, z);
        Block ground = world.getBlockAt(x, y - 1, z);

        // The feet and head blocks must be passable and not hazardous, and the block underneath
        // must be solid; magma is solid, so only isDangerous keeps it out.
        return isPassableSafe(feet)
                && isPassableSafe(head)
                && ground.getType().isSolid()
                && !isDangerous(ground.getType());
    }

    private boolean isPassableSafe(Block block) {
        return block.isPassable() && !isDangerous(block.getType());
    }

    private boolean isDangerous(Material material) {
        return material == Material.LAVA
                || material == Material.FIRE
                || material == Material.SOUL_FIRE
                || material == Material.CAMPFIRE
                || material == Material.SOUL_CAMPFIRE
                || material == Material.MAGMA_BLOCK;
    }

    private boolean isRightClick(Action action) {
        return action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK;
    }
}
