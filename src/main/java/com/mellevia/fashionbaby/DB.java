/*
 * Persists the current look through Realm as flat SavePiece rows. SaveAll writes every item of
 * Player.Look's three lists, and LoadFromDB rebuilds those lists from the rows, sending each row
 * to a list by its type string. Both methods call Realm.init, open the default instance and close
 * it before returning.
 */
package com.mellevia.fashionbaby;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class DB
{

    public void LoadFromDB(Context cx)
    {
        Realm.init(cx);
        Realm mRealm = Realm.getDefaultInstance();

        RealmResults<SavePiece> savedPieces = mRealm.where(SavePiece.class).findAll();

        // The lists are cleared only when rows exist, so an empty store leaves the in-memory look
        // unchanged.
        if(savedPieces.size() !=0) {
            Player.Look.DressupLook.clear();
            Player.Look.MakeupLook.clear();
            Player.Look.NailLook.clear();
        }
        for (int i = 0; i < savedPieces.size(); i++) {

            Piece p = Piece.FromRealm(savedPieces.get(i));
            // A row whose type is not "dressup", "makeup" or "nail" is read but added to no list.
            if(p.getType().equals("dressup")) {
                Player.Look.DressupLook.add(new LookItem(p));
            }
            else if(p.getType().equals("makeup")) {
                Player.Look.MakeupLook.add(new LookItem(p));
            }
            else if(p.getType().equals("nail")) {
                Player.Look.NailLook.add(new LookItem(p));
            }
        }
        mRealm.close();

    }
    public void SaveAll(Context cx)
    {
        Realm.init(cx);
        Realm mRealm = Realm.getDefaultInstance();

        mRealm.beginTransaction();
        RealmResults<SavePiece> result = mRealm.where(SavePiece.class).findAll();
        // Every saved row is deleted before writing, in the same transaction as the new rows, so
        // the stored rows always mirror the current lists.
        result.deleteAllFromRealm();

        // Rows are written in the order dressup, makeup, nail, and each row copies seven Piece
        // fields.
        List<LookItem> items = new ArrayList<>();
        items.addAll(Player.Look.DressupLook);
        items.addAll(Player.Look.MakeupLook);
        items.addAll(Player.Look.NailLook);

        for (int i = 0; i < items.size(); i++) {
            SavePiece savePiece = mRealm.createObject(SavePiece.class);
            savePiece.setPieceID(items.get(i).Piece.getPieceID());
            savePiece.setIconID(items.get(i).Piece.getIconID());
            savePiece.setzIndex(items.get(i).Piece.getzIndex());
            savePiece.setCategoryName(items.get(i).Piece.getCategoryName());
            savePiece.setRemovable(items.get(i).Piece.isRemovable());
            savePiece.setMultiType(items.get(i).Piece.isMultiType());
            savePiece.setType(items.get(i).Piece.getType());
        }
        mRealm.commitTransaction();

        mRealm.close();
    }
}
