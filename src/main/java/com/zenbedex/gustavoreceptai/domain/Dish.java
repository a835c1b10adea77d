/*
 * Holds a dish's name, description, directions, ingredient list and video link as plain strings
 * that are set and read through getters and setters with no checks, so any field stays null until
 * it is set.
 */
package com.zenbedex.gustavoreceptai.domain;

/**
 * The shared parts of a dish, as the dish screen shows them.
 */
public class Dish {
    private String name;
    private String description;
    private String directions;
    /**
     * The ingredient list is kept as one string, and its getter and setter keep this same
     * spelling, so callers must use getIngridients and setIngridients.
     */
    private String ingridients;
    private String youtubeLink;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDirections() {
        return directions;
    }

    public void setDirections(String directions) {
        this.directions = directions;
    }

    public String getIngridients() {
        return ingridients;
    }

    public void setIngridients(String ingridients) {
        this.ingridients = ingridients;
    }

    public String getYoutubeLink() {
        return youtubeLink;
    }

    public void setYoutubeLink(String youtubeLink) {
        this.youtubeLink = youtubeLink;
    }
}
