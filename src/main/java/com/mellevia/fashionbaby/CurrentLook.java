/*
 * Holds the three layer lists of an outfit (dress-up, makeup and nails) and draws one of them into
 * a FrameLayout as stacked ImageViews, finding each drawable by its piece ID. UpdateLook first
 * sorts the chosen list by zIndex with BubbleSort, so later children paint over earlier ones.
 * UpdateMakeup and UpdateNail keep the makeup and nail lists in step with DressupLook by matching
 * icon IDs. They drop entries whose icon no longer appears among the dress-up pieces, and they add
 * counterparts for multi-type dress-up pieces. The lists are public, so other classes fill, read
 * and save them directly.
 */
package com.mellevia.fashionbaby;

import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class CurrentLook {
    /**
     * Its icon IDs are the reference that the makeup and nail lists are pruned against, and its
     * "skin" piece supplies the default nail skin.
     */
    public List<LookItem> DressupLook = new ArrayList<>();
    public List<LookItem> MakeupLook = new ArrayList<>();
    public List<LookItem> NailLook = new ArrayList<>();

    public CurrentLook() {
    }

    /**
     * Rebuilds capture from scratch for a mode: type 1 draws DressupLook, type 2 draws MakeupLook
     * with a robe and a towel, and type 3 draws NailLook. Any other value leaves capture and bg
     * untouched. Views are added in ascending zIndex, so the last child is on top.
     */
    public void UpdateLook(FrameLayout capture,int type, ImageView bg)
    {
        if(type ==1) {
            BubbleSort(DressupLook);
            capture.removeAllViews();
            for (int i = 0; i < DressupLook.size(); i++) {
                ImageView imageView = new ImageView(App.getContext());
                // Each piece ID doubles as a drawable resource name in the app package, and
                // getIdentifier returns 0 when no drawable has that name.
                int resId = App.getContext().getResources().getIdentifier(DressupLook.get(i).Piece.getPieceID(), "drawable", App.getContext().getPackageName());
                imageView.setImageResource(resId);
                // A background piece goes to the separate bg view instead of being stacked in
                // capture, and it replaces whatever image bg showed before.
                if (DressupLook.get(i).Piece.getCategoryName().equals("backgrounds")) {
                    bg.setImageResource(resId);
                } else {
                    // MATCH_PARENT width with adjustViewBounds makes each layer span the full
                    // width of capture, with its height following the image's aspect ratio.
                    FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    imageView.setAdjustViewBounds(true);
                    imageView.setLayoutParams(imageParams);
                    capture.addView(imageView);
                }
            }
        }else if (type ==2) {
            // Temporary robe layer, drawn in z-order with the makeup and removed afterwards
            Piece robe = new Piece();
            robe.setPieceID("robe");
            // zIndex 11 slots the robe between makeup layers by depth; for example, pieces at 5
            // and 12 sort as 5, robe, 12.
            robe.setzIndex(11);
            LookItem t = new LookItem(robe);
            MakeupLook.add(t);
            BubbleSort(MakeupLook);
            capture.removeAllViews();
            for (int i = 0; i < MakeupLook.size(); i++) {
                ImageView imageView = new ImageView(App.getContext());
                int resId = App.getContext().getResources().getIdentifier(MakeupLook.get(i).Piece.getPieceID(), "drawable", App.getContext().getPackageName());
                imageView.setImageResource(resId);
                capture.addView(imageView);
            }
            // Removing by reference leaves the other items in their sorted order, so MakeupLook
            // ends the call sorted by zIndex and without the robe.
            MakeupLook.remove(t);
            // The towel is added after the loop and outside the sort, so it is the topmost child
            // whatever the makeup zIndex values are. Unlike the other modes, these views get no
            // layout params, so FrameLayout's default params apply.
            ImageView imageView = new ImageView(App.getContext());
            int resId = App.getContext().getResources().getIdentifier("towel", "drawable", App.getContext().getPackageName());
            imageView.setImageResource(resId);
            capture.addView(imageView);
        }
        else if (type ==3)
        {
            BubbleSort(NailLook);
            capture.removeAllViews();
            // Set when any nail piece is in the "skin" category; if none is, a skin that matches
            // the dress-up skin is supplied below.
            boolean skinNail = false;
            for (int i = 0; i <NailLook.size() ; i++) {
                ImageView imageView = new ImageView(App.getContext());
                int resId = App.getContext().getResources().getIdentifier(NailLook.get(i).Piece.getPieceID(), "drawable", App.getContext().getPackageName());
                imageView.setImageResource(resId);
                FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(imageParams);
                capture.addView(imageView);
                if(NailLook.get(i).Piece.getCategoryName().equals("skin"))
                {
                    skinNail = true;
                }
            }
            // Finds the dress-up skin piece, then the first nail-mode skin piece with the same
            // icon ID, adds it to NailLook and draws it. Because it is appended after the sort, it
            // lands on top of every other nail layer this time. It stays in NailLook, so the next
            // call finds skinNail true and sorts it with the rest. If no nail piece shares the
            // icon ID, nothing is added.
            if(!skinNail)
            {
                for (int i = 0; i < DressupLook.size(); i++) {
                    if(DressupLook.get(i).Piece.getCategoryName().equals("skin")) {
                        String skinId = DressupLook.get(i).Piece.getIconID();
                        List<Piece> pieces = Player.GetPieces("skin","nail");
                        for (int j = 0; j < pieces.size(); j++) {
                            if(pieces.get(j).getIconID().equals(skinId))
                            {
                                NailLook.add(new LookItem(pieces.get(j)));
                                ImageView imageView = new ImageView(App.getContext());
                                int resId = App.getContext().getResources().getIdentifier(pieces.get(j).getPieceID(), "drawable", App.getContext().getPackageName());
                                imageView.setImageResource(resId);
                                FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                imageView.setAdjustViewBounds(true);
                                imageView.setLayoutParams(imageParams);
                                capture.addView(imageView);
                                break;
                            }
                        }
                    }
                }

            }
        }

    }
    /**
     * Works in two passes. The first drops every makeup item whose icon ID matches no dress-up
     * piece. The second looks at each multi-type dress-up piece and adds the first makeup piece
     * and the first nail piece with the same category and icon ID, unless an item with that icon
     * is already present. Dress-up pieces that are not multi-type only keep existing makeup
     * entries alive and never cause additions, and NailLook is only added to here, never pruned.
     */
    public void UpdateMakeup()
    {
        for (int i = 0; i <MakeupLook.size() ; i++) {
            Piece look = MakeupLook.get(i).Piece;
            boolean foundId = false;
            for (int k = 0; k < DressupLook.size(); k++) {
                Piece base = DressupLook.get(k).Piece;
                if(base.getIconID().equals(look.getIconID()))
                {
                    foundId = true;
                    break;
                }
            }

            if(!foundId)
            {
                MakeupLook.remove(i);
                // A removal shifts the next item into index i, so the index steps back to check
                // it. For example, removing a from [a,b,c] at 0 moves b to 0, and i-- followed by
                // i++ revisits 0.
                i--;
            }
        }

        for (int i = 0; i <DressupLook.size() ; i++) {
            if(DressupLook.get(i).Piece.isMultiType()) {

                boolean foundM = false;
                for (int k = 0; k < MakeupLook.size(); k++) {
                    Piece base = MakeupLook.get(k).Piece;
                    if(base.getIconID().equals(DressupLook.get(i).Piece.getIconID()))
                    {
                        foundM = true;
                    }
                }
                if(!foundM)
                {
                    // Candidates come from the dress-up piece's category in "makeup" mode; if none
                    // shares its icon ID, nothing is added.
                    List<Piece> pieces = Player.GetPieces(DressupLook.get(i).Piece.getCategoryName(),"makeup");
                    for (int j = 0; j < pieces.size(); j++) {
                        if(pieces.get(j).getIconID().equals(DressupLook.get(i).getPiece().getIconID()))
                        {
                            LookItem l = new LookItem(pieces.get(j));
                            MakeupLook.add(l);
                            break;
                        }
                    }
                }

                boolean foundN = false;
                for (int k = 0; k < NailLook.size(); k++) {
                    Piece base = NailLook.get(k).Piece;
                    if(base.getIconID().equals(DressupLook.get(i).Piece.getIconID()))
                    {
                        foundN = true;
                    }
                }
                if(!foundN)
                {
                    List<Piece> pieces = Player.GetPieces(DressupLook.get(i).Piece.getCategoryName(),"nail");
                    for (int j = 0; j < pieces.size(); j++) {
                        if(pieces.get(j).getIconID().equals(DressupLook.get(i).getPiece().getIconID()))
                        {
                            LookItem l = new LookItem(pieces.get(j));
                            NailLook.add(l);
                            break;
                        }
                    }
                }

            }
        }
    }
    /**
     * Prunes nail items whose icon ID is absent from DressupLook, then adds the first nail piece
     * with the same category and icon ID for each multi-type dress-up piece that has none yet.
     * MakeupLook is not touched.
     */
    public void UpdateNail()
    {
        for (int i = 0; i <NailLook.size() ; i++) {
            Piece look = NailLook.get(i).Piece;
            boolean foundId = false;
            for (int k = 0; k < DressupLook.size(); k++) {
                Piece base = DressupLook.get(k).Piece;
                if(base.getIconID().equals(look.getIconID()))
                {
                    foundId = true;
                    break;
                }
            }

            if(!foundId)
            {
                NailLook.remove(i);
                i--;
            }
        }

        for (int i = 0; i <DressupLook.size() ; i++) {
            if(DressupLook.get(i).Piece.isMultiType()) {

                boolean foundN = false;
                for (int k = 0; k < NailLook.size(); k++) {
                    Piece base = NailLook.get(k).Piece;
                    if(base.getIconID().equals(DressupLook.get(i).Piece.getIconID()))
                    {
                        foundN = true;
                    }
                }
                if(!foundN)
                {
                    List<Piece> pieces = Player.GetPieces(DressupLook.get(i).Piece.getCategoryName(),"nail");
                    for (int j = 0; j < pieces.size(); j++) {
                        if(pieces.get(j).getIconID().equals(DressupLook.get(i).getPiece().getIconID()))
                        {
                            LookItem l = new LookItem(pieces.get(j));
                            NailLook.add(l);
                            break;
                        }
                    }
                }

                boolean foundM = false;
                for (int k = 0; k < NailLook.size(); k++) {
                    Piece base = NailLook.get(k).Piece;
                    if(base.getIconID().equals(DressupLook.get(i).Piece.getIconID()))
                    {
                        foundM = true;
                    }
                }
                if(!foundM)
                {
                    List<Piece> pieces = Player.GetPieces(DressupLook.get(i).Piece.getCategoryName(),"nail");
                    for (int j = 0; j < pieces.size(); j++) {
                        if(pieces.get(j).getIconID().equals(DressupLook.get(i).getPiece().getIconID()))
                        {
                            LookItem l = new LookItem(pieces.get(j));
                            NailLook.add(l);
                            break;
                        }
                    }
                }
            }
        }

    }

// Sorts the items by ascending zIndex
static public void BubbleSort(List<LookItem> a) {


    // Repeats passes until a pass makes no swap. Only a strictly greater zIndex causes a swap, so
    // items with equal zIndex keep their relative order. For example, [5, 2, 11] becomes [2, 5,
    // 11] in the first pass, and the second pass finds no swap and stops.
    boolean swapped = true;
    while (swapped) {
        swapped = false;

        // For an empty or single-item list the bound is -1 or 0, so the body never runs and the
        // while ends after one pass. The caller's list is reordered in place.
        for (int i=0; i < a.size()-1; i++) {
            if(a.get(i).Piece.getzIndex() > a.get(i+1).Piece.getzIndex()) {

                LookItem temp = a.get(i);
                a.set(i, a.get(i + 1));
                a.set(i + 1, temp);


                swapped = true;
            }
        }
    }
}

}
