/*
 * Maps one category entry from JSON through Gson's SerializedName keys: id and type, name,
 * picture, background, grid image and grid size, its order, container and column numbers, active
 * and special flags, a tag and a story id. Nearly every field has a getter and setter, and the
 * explicit no-argument constructor lets Gson create instances with fields at Java defaults.
 */
package com.quavidor.shakti.model;

import com.google.gson.annotations.SerializedName;

public class CategoryListResponse {

    @SerializedName(value ="_id")
    private String _id;
    @SerializedName(value ="type")
    private String type;
    @SerializedName(value ="categoryId")
    private String categoryId;
    @SerializedName(value ="name")
    private String name;
    @SerializedName(value ="picture")
    private String picture;
    @SerializedName(value ="background")
    private String background;
    @SerializedName(value ="identifier")
    private String identifier;
    /**
     * This and the next two ints stay 0 when their keys are absent, since Gson then leaves each
     * field as initialized.
     */
    @SerializedName(value ="order")
    private int order;
    @SerializedName(value ="containerId")
    private int containerId;
    @SerializedName(value ="columnId")
    private int columnId;
    /**
     * Kept as a string, unlike the integer order, container and column fields, so the value is
     * passed along without parsing.
     */
    @SerializedName(value ="gridSize")
    private String gridSize;
    /**
     * Accessed through getIsActive and setIsActive rather than an isActive() getter, and false
     * when the key is absent.
     */
    @SerializedName(value ="isActive")
    private boolean isActive;
    @SerializedName(value ="createdTimestamp")
    private String createdTimestamp;
    /**
     * Public, unlike most fields, so callers can read it directly as well as through getIsSpecial.
     */
    @SerializedName(value ="isSpecial")
    public boolean isSpecial;
    /**
     * Public with no getter or setter, so the field itself is the only access point.
     */
    @SerializedName(value ="tag")
    public String tag;
    @SerializedName(value ="gridImage")
    private String gridImage;
    /**
     * Read through getStoryId, and stays null when the key is missing.
     */
    @SerializedName(value ="storyId")
    private String storyId;

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public CategoryListResponse() {
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public int getColumnId() {
        return columnId;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public String getGridSize() {
        return gridSize;
    }

    public void setGridSize(String gridSize) {
        this.gridSize = gridSize;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public String getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(String createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public boolean getIsSpecial() {
        return isSpecial;
    }

    public void setIsSpecial(boolean isSpecial) {
        this.isSpecial = isSpecial;
    }

    public String getGridImage() {
        return gridImage;
    }

    public void setGridImage(String gridImage) {
        this.gridImage = gridImage;
    }


}
