/*
 * Wraps one Piece as an entry of a look list; the no-argument constructor leaves Piece null.
 */
package com.mellevia.fashionbaby;

public class LookItem {
    public Piece Piece;
    public String Image;



    public void setPiece(Piece piece)
    {
        this.Piece = piece;
    }
    public Piece getPiece()
    {
        return Piece;
    }

    public LookItem() {

    }

    public LookItem( Piece piece) {
        this.setPiece(piece);
    }
}
