// Paper API stand-in.
package org.bukkit.inventory;

import java.util.List;
import java.util.function.Predicate;

import org.bukkit.Material;

public interface RecipeChoice extends Predicate<ItemStack> {

    class MaterialChoice implements RecipeChoice {
        private final List<Material> choices;

        public MaterialChoice(List<Material> choices) {
            // An empty list is accepted; Bukkit throws IllegalArgumentException for it.
            this.choices = List.copyOf(choices);
        }

        @Override public boolean test(ItemStack item) { return item != null && choices.contains(item.getType()); }
    }

    class ExactChoice implements RecipeChoice {
        private final ItemStack choice;

        public ExactChoice(ItemStack choice) {
            this.choice = choice.clone();
        }

        @Override public boolean test(ItemStack item) { return choice.isSimilar(item); }
    }
}
