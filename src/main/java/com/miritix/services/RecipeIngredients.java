/*
 * Holds one ingredient line of a recipe article, keeping the quantity as text rather than a number
 * next to the ingredient.
 */
package com.miritix.services;

/**
 * One ingredient line of a recipe article.
 */
public class RecipeIngredients {

    private String quantity;
    private String ingredient;

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getIngredient() {
        return ingredient;
    }

    public void setIngredient(String ingredient) {
        this.ingredient = ingredient;
    }
}
