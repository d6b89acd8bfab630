/*
 * Extends Article with recipe details: cooking and preparation time, issue date, main ingredient,
 * servings and a list of RecipeIngredients. The fields are public and carry no @JsonProperty, so
 * Jackson maps them under their own camelCase names. Code can also read or assign them directly,
 * bypassing the accessors.
 */
package com.miritix.services;

import java.util.List;

public class RecipeArticle extends Article {
    public String getCookingTime() {
        return cookingTime;
    }

    public void setCookingTime(String value) {
        cookingTime = value;
    }

    public String cookingTime;

    public List<RecipeIngredients> getIngredients() {
        return ingredients;
    }

    public void setIngredients(List<RecipeIngredients> value) {
        ingredients = value;
    }

    public List<RecipeIngredients> ingredients;
    
    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String value) {
        issueDate = value;
    }

    public String issueDate;

    public String getMainIngredient() {
        return mainIngredient;
    }

    public void setMainIngredient(String value) {
        mainIngredient = value;
    }

    public String mainIngredient;

    public String getPreparationTime() {
        return preparationTime;
    }

    public void setPreparationTime(String value) {
        preparationTime = value;
    }

    /**
     * Times and servings are Strings, not numbers, so no unit or range is checked.
     */
    public String preparationTime;

    public String getServings() {
        return servings;
    }

    public void setServings(String value) {
        servings = value;
    }

    public String servings;
}
