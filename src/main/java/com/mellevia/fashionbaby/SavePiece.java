/*
 * Holds one piece's saved values as a Realm record: category name, piece ID, icon ID, a type
 * string, an int z index, and multi-type and removable flags. Each value is reached only through a
 * plain getter and setter pair, with no checks.
 */
package com.mellevia.fashionbaby;

import io.realm.RealmObject;

public class SavePiece extends RealmObject {

public boolean isMultiType() {
        return multiType;
    }

    public void setMultiType(boolean multiType) {
        this.multiType = multiType;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getPieceID() {
        return pieceID;
    }

    public void setPieceID(String pieceID) {
        this.pieceID = pieceID;
    }

    public String getIconID() {
        return iconID;
    }

    public void setIconID(String iconID) {
        this.iconID = iconID;
    }

    public int getzIndex() {
        return zIndex;
    }

    public void setzIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Realm persists each of these private fields; callers go through the accessors above.
     */
    private boolean multiType;
    private String categoryName;
    private String pieceID;
    private String iconID;
    /**
     * Being a primitive int, it reads 0 until set, and no range or uniqueness is enforced here.
     */
    private int zIndex;
    private boolean removable;
    private String type;

}
