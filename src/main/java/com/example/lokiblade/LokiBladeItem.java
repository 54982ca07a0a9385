/*
 * Builds the three custom items (blade part, handle part and finished sword) and tags each with a
 * string stored under one persistent data key. It also registers the shaped recipes that craft
 * them. The tag, not the material or the name, identifies the items: hasType reads it back for
 * isLokiBlade and isLokiBladePart. The sword recipe needs exact copies of both parts, so the parts
 * must be crafted first through their own recipes.
 */
package com.example.lokiblade;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Tag;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class LokiBladeItem {
    /**
     * These are the values written under item_type; hasType compares against these exact strings,
     * so changing one stops existing items from being recognised.
     */
    private static final String TYPE_BLADE = "blade";
    private static final String TYPE_HANDLE = "handle";
    private static final String TYPE_SWORD = "sword";

    private final LokiBladePlugin plugin;
    private final ConfigManager configManager;
    private final NamespacedKey itemTypeKey;
    private final NamespacedKey bladeRecipeKey;
    private final NamespacedKey handleRecipeKey;
    private final NamespacedKey swordRecipeKey;

    public LokiBladeItem(LokiBladePlugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        // One key holds the type tag for all three items; the other three keys name the recipes so
        // they can be removed and added again.
        this.itemTypeKey = new NamespacedKey(plugin, "item_type");
        this.bladeRecipeKey = new NamespacedKey(plugin, "loki_blade_part");
        this.handleRecipeKey = new NamespacedKey(plugin, "loki_handle");
        this.swordRecipeKey = new NamespacedKey(plugin, "loki_blade");
    }

    public ItemStack createBlade() {
        ItemStack item = new ItemStack(Material.IRON_INGOT);
        ItemMeta meta = item.getItemMeta();

        meta.displayName(Component.text("Лезвие Локи", NamedTextColor.GRAY));
        meta.lore(List.of(Component.text("Часть будущего клинка.", NamedTextColor.DARK_GRAY)));
        // The sword recipe's exact match and hasType both rely on this tag; the display name alone
        // does not identify the part.
        meta.getPersistentDataContainer().set(itemTypeKey, PersistentDataType.STRING, TYPE_BLADE);

        item.setItemMeta(meta);
        return item;
    }

    public ItemStack createHandle() {
        ItemStack item = new ItemStack(Material.STICK);
        ItemMeta meta = item.getItemMeta();

        meta.displayName(Component.text("Рукоять Локи", NamedTextColor.GRAY));
        meta.lore(List.of(Component.text("Держит обман в ладони.", NamedTextColor.DARK_GRAY)));
        meta.getPersistentDataContainer().set(itemTypeKey, PersistentDataType.STRING, TYPE_HANDLE);

        item.setItemMeta(meta);
        return item;
    }

    public ItemStack createSword() {
        ItemStack item = new ItemStack(Material.IRON_SWORD);
        ItemMeta meta = item.getItemMeta();

        // Name and lore are read from the config on every call, but the recipe result is built
        // once in registerRecipes, so crafted swords carry the values read at registration.
        meta.displayName(configManager.itemName());
        meta.lore(configManager.itemLore());
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        meta.getPersistentDataContainer().set(itemTypeKey, PersistentDataType.STRING, TYPE_SWORD);

        item.setItemMeta(meta);
        return item;
    }

    public boolean isLokiBlade(ItemStack item) {
        return hasType(item, TYPE_SWORD);
    }

    public boolean isLokiBladePart(ItemStack item) {
        return hasType(item, TYPE_BLADE) || hasType(item, TYPE_HANDLE);
    }

    public void registerRecipes() {
        // Removing by key first lets this run again without clashing with recipes already
        // registered under the same keys.
        plugin.getServer().removeRecipe(bladeRecipeKey);
        plugin.getServer().removeRecipe(handleRecipeKey);
        plugin.getServer().removeRecipe(swordRecipeKey);

        ShapedRecipe bladeRecipe = new ShapedRecipe(bladeRecipeKey, createBlade());
        bladeRecipe.shape("I", "I");
        bladeRecipe.setIngredient('I', Material.IRON_INGOT);
        plugin.getServer().addRecipe(bladeRecipe);

        ShapedRecipe handleRecipe = new ShapedRecipe(handleRecipeKey, createHandle());
        handleRecipe.shape("I", "P");
        handleRecipe.setIngredient('I', Material.IRON_INGOT);
        // Any material in the planks tag is accepted below the iron ingot; the tag's values are
        // copied into a list for MaterialChoice.
        handleRecipe.setIngredient('P', new RecipeChoice.MaterialChoice(new ArrayList<>(Tag.PLANKS.getValues())));
        plugin.getServer().addRecipe(handleRecipe);

        ShapedRecipe swordRecipe = new ShapedRecipe(swordRecipeKey, createSword());
        swordRecipe.shape("B", "H");
        // ExactChoice matches the whole item including its metadata, so plain iron ingots or
        // sticks cannot stand in for the tagged parts.
        swordRecipe.setIngredient('B', new RecipeChoice.ExactChoice(createBlade()));
        swordRecipe.setIngredient('H', new RecipeChoice.ExactChoice(createHandle()));
        plugin.getServer().addRecipe(swordRecipe);
    }

    private boolean hasType(ItemStack item, String expectedType) {
        // Null, air or meta-less stacks cannot carry the tag, so they never match.
        if (item == null || item.getType().isAir() || !item.hasItemMeta()) {
            return false;
        }

        String actualType = item.getItemMeta().getPersistentDataContainer().get(itemTypeKey, PersistentDataType.STRING);
        // Calling equals on the expected value means a missing tag (null) gives false.
        return expectedType.equals(actualType);
    }
}
