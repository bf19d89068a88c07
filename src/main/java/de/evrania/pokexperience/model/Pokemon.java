/*
 * Mutable data record for one Pokemon: id, name, creation time, coordinates, IV, CP, level, height
 * and image URL, plus flags that drive the list view. PokemonAdapter reads active to draw a row as
 * activated. It reads height and heightLoading to choose between height text, a spinner and a load
 * button, and favourite to pick the item view type.
 */
package de.evrania.pokexperience.model;

public class Pokemon {

    private long id;
    private String name;
    /**
     * Stored in seconds, since PokemonAdapter multiplies it by 1000 before formatting it as a
     * time.
     */
    private long createdAt;
    private double latitude, longitude;
    private int iv, cp, level;
    /**
     * Kept as text and empty until known. PokemonAdapter calls length() on it, so it must be
     * non-null whenever a row is bound.
     */
    private String height;
    /**
     * Set while the height is being fetched. Together with an empty height, the adapter shows a
     * loading spinner.
     */
    private boolean heightLoading;
    private boolean favourite;
    private String imageUrl;
    /**
     * Set to true by the coordinates button in PokemonAdapter after the coordinates are copied.
     */
    private boolean active;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setIv(int iv) {
        this.iv = iv;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setActive(boolean active){
        this.active = active;
    }

    public boolean isActive(){
        return active;
    }

    public String getHeight() {
        return height;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCp(int cp) {
        this.cp = cp;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHeightLoading(boolean heightLoading) {
        this.heightLoading = heightLoading;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isHeightLoading() {
        return heightLoading;
    }

    public long getId() {
        return id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getIv() {
        return iv;
    }

    public int getCp() {
        return cp;
    }

    public int getLevel() {
        return level;
    }

    public boolean isFavourite() {
        return favourite;
    }


    @Override
    public String toString(){
        // String.valueOf returns "null" when no name is set, instead of throwing.
        return String.valueOf(this.name);
    }
}
