/*
 * Plain data holder for one wearable item: its ID, the category and icon it belongs to, its
 * drawing layer, and whether it can be taken off. FromRealm copies every field of a SavePiece into
 * a fresh Piece, so a stored item comes back in the form the look code works with.
 */
package com.mellevia.fashionbaby;

public class Piece {
    /**
     * True when at least one other item shares this piece's icon; Player sets it so one pick can
     * place several linked pieces.
     */
    private boolean multiType;
    private String categoryName;
    private String pieceID;
    private String iconID;
    private int zIndex;
    private boolean removable;
    private String type;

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

    /**
     * Higher or lower values decide where the piece sits among the drawn layers.
     */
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

    public static Piece FromRealm(SavePiece savePiece) {
        Piece newPiece = new Piece();
        newPiece.setPieceID(savePiece.getPieceID());
        newPiece.setzIndex(savePiece.getzIndex());
        newPiece.setMultiType(savePiece.isMultiType());
        newPiece.setCategoryName(savePiece.getCategoryName());
        newPiece.setIconID(savePiece.getIconID());
        newPiece.setRemovable(savePiece.isRemovable());
        newPiece.setType(savePiece.getType());

        return newPiece;
    }
}
