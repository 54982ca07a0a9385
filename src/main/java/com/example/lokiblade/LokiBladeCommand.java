/*
 * Handles the plugin's command: give puts a sword built by LokiBladeItem into a player's
 * inventory, reload rereads the config and registers the recipes again, and anything else answers
 * with the usage text. Replies come from ConfigManager.message. Tab completion offers the two
 * actions, then online player names after give.
 */
package com.example.lokiblade;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class LokiBladeCommand implements CommandExecutor, TabCompleter {
    private final LokiBladeItem lokiBladeItem;
    private final ConfigManager configManager;

    public LokiBladeCommand(LokiBladeItem lokiBladeItem, ConfigManager configManager) {
        this.lokiBladeItem = lokiBladeItem;
        this.configManager = configManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No arguments give an empty action, which gets the usage reply; actions match in any
        // case.
        String action = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        if (action.equals("give")) {
            give(sender, args);
        } else if (action.equals("reload")) {
            configManager.reload();
            lokiBladeItem.registerRecipes();
            sender.sendMessage(configManager.message("reload-success"));
        } else {
            sender.sendMessage(configManager.message("usage"));
        }
        // Returning true keeps the server from sending its own usage line on top.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> options = args.length == 1 ? List.of("give", "reload")
                : args.length == 2 && args[0].equalsIgnoreCase("give") ? Bukkit.getOnlinePlayers().stream().map(Player::getName).toList() : List.of();
        // The last argument is the word being typed: for give al, only online names starting with
        // al in any case are kept.
        String prefix = args[args.length - 1].toLowerCase(Locale.ROOT);
        return options.stream().filter(option -> option.toLowerCase(Locale.ROOT).startsWith(prefix)).toList();
    }

    private void give(CommandSender sender, String[] args) {
        Player target;
        // With a name, the target must be online under that exact name; without one, the sender
        // itself is the target, which only a player can be.
        if (args.length > 1) {
            target = Bukkit.getPlayerExact(args[1]);
            if (target == null) {
                sender.sendMessage(configManager.message("player-not-found", Map.of("player", args[1])));
                return;
            }
        } else if (sender instanceof Player player) {
            target = player;
        } else {
            sender.sendMessage(configManager.message("give-need-player"));
            return;
        }

        target.getInventory().addItem(lokiBladeItem.createSword());
        sender.sendMessage(configManager.message("give-success", Map.of("player", target.getName())));
    }
}
