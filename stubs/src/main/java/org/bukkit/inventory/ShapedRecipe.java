// Paper API stand-in.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private final Map<Character, RecipeChoice> ingredients = new HashMap<>();
    private String[] rows;

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public ShapedRecipe shape(String... shape) { rows = shape.clone(); return this; }
    public ShapedRecipe setIngredient(char key, Material ingredient) { return setIngredient(key, new RecipeChoice.MaterialChoice(List.of(ingredient))); }
    /**
     * Any character is stored; Bukkit throws IllegalArgumentException when it does not appear in
     * the shape.
     */
    public ShapedRecipe setIngredient(char key, RecipeChoice ingredient) { ingredients.put(key, ingredient); return this; }
    public String[] getShape() { return rows.clone(); }
    public Map<Character, RecipeChoice> getChoiceMap() { return new HashMap<>(ingredients); }
    @Override public ItemStack getResult() { return result.clone(); }
    @Override public NamespacedKey getKey() { return key; }
}
