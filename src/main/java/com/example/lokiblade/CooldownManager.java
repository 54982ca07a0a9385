/*
 * Tracks one wall-clock expiry time per player UUID. start() stores it, and getRemainingMillis()
 * computes the time left and removes entries that have expired.
 */
package com.example.lokiblade;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class CooldownManager {

    private final Map<UUID, Long> cooldowns = new HashMap<>();

    public boolean isOnCooldown(UUID playerId) {
        return getRemainingMillis(playerId) > 0L;
    }

    public long getRemainingMillis(UUID playerId) {
        Long expiresAt = cooldowns.get(playerId);
        if (expiresAt == null) {
            return 0L;
        }

        long remaining = expiresAt - System.currentTimeMillis();
        // Expired entries are removed here on read; there is no separate sweep.
        if (remaining <= 0L) {
            cooldowns.remove(playerId);
            return 0L;
        }
        return remaining;
    }

    public void start(UUID playerId, long durationMillis) {
        // Zero or negative durations clear the entry rather than storing a past expiry.
        if (durationMillis <= 0L) {
            cooldowns.remove(playerId);
            return;
        }
        cooldowns.put(playerId, System.currentTimeMillis() + durationMillis);
    }

    public void clear(UUID playerId) {
        cooldowns.remove(playerId);
    }
}
