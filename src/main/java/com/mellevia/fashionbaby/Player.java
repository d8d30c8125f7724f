/*
 * Holds the app's single dress-up state and the rules for changing it. The private constructor
 * parses the raw XML resource four times: every item into AllItems, then icon-sharing items are
 * flagged multi-type, then connection and conflict pairs, and last the defaults, which also seed
 * Look. Connections and defaults look pieces up in AllItems, so that order matters. AddCloth runs
 * ValidateMove, which edits Look directly and returns true only when the piece still needs adding,
 * then redraws. The reset methods rebuild parts of Look from DefaultItems.
 */
package com.mellevia.fashionbaby;

import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Player {
    /**
     * Created when the class loads, so the XML is parsed before getInstance first returns. Static
     * initializers run in textual order, so giving the fields below an initializer would overwrite
     * what the constructor set.
     */
    private static Player ourInstance = new Player();
    /**
     * The look currently worn, split into dressup, makeup and nail lists; every method here edits
     * it in place.
     */
    public static CurrentLook Look;
    /**
     * Fresh copies built from the defaults section that carry only ID, type, z-index, removable
     * and multi-type. Code looks up the real piece in AllItems by ID before wearing one.
     */
    private static List<Piece> DefaultItems;
    /**
     * Item pairs resolved from AllItems by name; picking the primary forces the secondary into the
     * look.
     */
    private static List<Pair<Piece>> Connections;
    /**
     * Pairs of category names; wearing either category removes worn pieces of the other.
     */
    private static List<Pair<Category>> Conflicts;
    /**
     * Every item from the clothes section in file order; lookups return the first match.
     */
    private static List<Piece> AllItems;

    public static Player getInstance() {
        return ourInstance;
    }

    private Player() {
        Look = new CurrentLook();
        DefaultItems = new ArrayList<>();
        Connections = new ArrayList<>();
        Conflicts = new ArrayList<>();
        AllItems = new ArrayList<>();

        LoadAllItems();

        // GetPieceCount is called only for its side effect of flagging multi-type pieces, and the
        // count is dropped. It must run after LoadAllItems and before LoadDefaults, which copies
        // the flag.
        for (int i = 0; i < AllItems.size(); i++) {
            GetPieceCount(AllItems.get(i));
        }

        // Connections and defaults resolve pieces through AllItems, so they load after it.
        LoadConnections();
        LoadConflicts();
        LoadDefaults();
    }

    /**
     * Returns the ID of the first worn dressup piece in the backgrounds category, or null when
     * none is worn.
     */
    public String getBg() {
        for (int j = 0; j < Look.DressupLook.size(); j++) {
            if (Look.DressupLook.get(j).Piece.getCategoryName().equals("backgrounds")) {
                return Look.DressupLook.get(j).Piece.getPieceID();
            }
        }
        return null;
    }

    /**
     * True when a worn background has one of the two listed IDs.
     */
    public boolean hasSnowBg() {
        for (int j = 0; j < Look.DressupLook.size(); j++) {
            if (Look.DressupLook.get(j).Piece.getCategoryName().equals("backgrounds")) {
                if (Look.DressupLook.get(j).Piece.getPieceID().equals("backgrounds017") || Look.DressupLook.get(j).Piece.getPieceID().equals("backgrounds018"))
                    return true;
            }
        }
        return false;
    }

    /**
     * Static pass-through so callers without the instance can redraw; playerMode is passed on
     * unchanged.
     */
    public static void UpdateLook(FrameLayout frameLayout, int playerMode, ImageView babyPosing) {
        Look.UpdateLook(frameLayout, playerMode, babyPosing);
    }

    /**
     * Walks each category under the first clothes element and makes one Piece per item. Icons are
     * matched by position: the j-th item of a category gets the j-th item of the categoryicons
     * element with the same name, so both lists must be in the same order. A category without a
     * type attribute gives dressup pieces, and without canRemove its pieces are not removable.
     */
    private static void LoadAllItems() {
        Document doc = getDocument(App.getContext().getResources().openRawResource(R.raw.everything));
        Element everything = doc.getDocumentElement();
        Element clothes = (Element) everything.getElementsByTagName("clothes").item(0);
        NodeList categories = clothes.getElementsByTagName("category");
        NodeList icons = clothes.getElementsByTagName("categoryicons");

        for (int i = 0; i < categories.getLength(); i++) {
            Element thisCategory = (Element) categories.item(i);
            NodeList items = thisCategory.getElementsByTagName("item");

            for (int j = 0; j < items.getLength(); j++) {
                Element thisItem = (Element) items.item(j);
                Piece newPiece = new Piece();
                newPiece.setPieceID(thisItem.getAttribute("name"));
                // parseInt throws NumberFormatException when zindex is missing or not a whole
                // number, which stops loading.
                newPiece.setzIndex(Integer.parseInt(thisItem.getAttribute("zindex")));

                String pieceType = "dressup";
                if (thisCategory.hasAttribute("type")) {
                    pieceType = thisCategory.getAttribute("type");
                }

                newPiece.setType(pieceType);

                NodeList catIcons = GetIconsForCategory(icons, thisCategory.getAttribute("name"));
                Element thisIcon = (Element) catIcons.item(j);

                newPiece.setIconID(thisIcon.getAttribute("name"));
                newPiece.setCategoryName(thisCategory.getAttribute("name"));

                // Starts false; the constructor flips it once all items are known.
                newPiece.setMultiType(false);

                if (thisCategory.hasAttribute("canRemove")) {
                    newPiece.setRemovable(thisCategory.getAttribute("canRemove").equals("true"));
                }
                else {
                    newPiece.setRemovable(false);
                }

                AllItems.add(newPiece);
            }
        }
    }

    /**
     * Returns the item children of the first categoryicons element whose name matches, or null
     * when none does.
     */
    private static NodeList GetIconsForCategory(NodeList root, String categoryName) {
        for (int i = 0; i < root.getLength(); i++) {
            Element thisElement = (Element) root.item(i);

            if (thisElement.getAttribute("name").equals(categoryName)) {
                return thisElement.getElementsByTagName("item");
            }
        }
        return null;
    }

    /**
     * Linear search returning the first piece with that ID, or null; with duplicate IDs the later
     * ones are never found.
     */
    private static Piece GetPieceByPieceID(String pieceID) {
        for (int i = 0; i < AllItems.size(); i++) {
            if (AllItems.get(i).getPieceID().equals(pieceID)) {
                return AllItems.get(i);
            }
        }
        return null;
    }

    /**
     * Counts pieces sharing this piece's icon, itself included, and at two or more marks each of
     * them multi-type. For example, a dressup and a makeup item both with icon X give 2, and both
     * become multi-type; a lone icon gives 1 and leaves the flag as it was.
     */
    private static int GetPieceCount(Piece piece) {
        int result = 0;
        for (int i = 0; i < AllItems.size(); i++) {
            if (AllItems.get(i).getIconID().equals(piece.getIconID())) {
                result++;
            }
        }

        if (result >= 2) {
            for (int i = 0; i < AllItems.size(); i++) {
                if (AllItems.get(i).getIconID().equals(piece.getIconID())) {
                    AllItems.get(i).setMultiType(true);
                }
            }
        }
        return result;
    }

    /**
     * Returns pieces of the category whose type matches or is none, in AllItems order. The list is
     * new on each call, but the Piece objects are shared.
     */
    public static List<Piece> GetPieces(String category, String type) {
        List<Piece> returnList = new ArrayList<>();

        for (int i = 0; i < AllItems.size(); i++) {
            if (AllItems.get(i).getCategoryName().equals(category)) {
                if (AllItems.get(i).getType().equals(type) || AllItems.get(i).getType().equals("none")) {
                    returnList.add(AllItems.get(i));
                }
            }
        }

        return returnList;
    }

    /**
     * Each pair under the first conflicts element needs at least two category children; only the
     * first two names are used, wrapped in new Category objects.
     */
    private static void LoadConflicts() {
        Document doc = getDocument(App.getContext().getResources().openRawResource(R.raw.everything));
        Element everything = doc.getDocumentElement();
        Element conflicts = (Element) everything.getElementsByTagName("conflicts").item(0);
        NodeList allPairs = conflicts.getElementsByTagName("pair");

        for (int i = 0; i < allPairs.getLength(); i++) {
            Element thisPair = (Element) allPairs.item(i);
            Pair<Category> conflictPair = new Pair<>();
            Category primary = new Category();
            primary.setName(((Element) thisPair.getElementsByTagName("category").item(0)).getAttribute("name"));
            Category secondary = new Category();
            secondary.setName(((Element) thisPair.getElementsByTagName("category").item(1)).getAttribute("name"));

            conflictPair.setPrimary(primary);
            conflictPair.setSecondary(secondary);
            Conflicts.add(conflictPair);
        }
    }

    /**
     * Item names are resolved through GetPieceByPieceID, so this must run after LoadAllItems; an
     * unknown name leaves null in the pair.
     */
    private static void LoadConnections() {
        Document doc = getDocument(App.getContext().getResources().openRawResource(R.raw.everything));
        Element everything = doc.getDocumentElement();
        Element conns = (Element) everything.getElementsByTagName("connections").item(0);
        NodeList allPairs = conns.getElementsByTagName("pair");
        for (int i = 0; i < allPairs.getLength(); i++) {
            Element thisPair = (Element) allPairs.item(i);
            Pair<Piece> connectionPair = new Pair<>();
            Piece primary = GetPieceByPieceID(((Element) thisPair.getElementsByTagName("item").item(0)).getAttribute("name"));
            Piece secondary = GetPieceByPieceID(((Element) thisPair.getElementsByTagName("item").item(1)).getAttribute("name"));
            connectionPair.setPrimary(primary);
            connectionPair.setSecondary(secondary);
            Connections.add(connectionPair);
        }
    }

    /**
     * Reads the first item of each category under defaults. Unlike LoadAllItems, a missing
     * canRemove means removable here. The copies lack icon and category, so Look is seeded with
     * the AllItems piece of the same ID. A default of a type other than dressup, makeup or nail
     * stays in DefaultItems but is not worn.
     */
    private static void LoadDefaults() {
        Document doc = getDocument(App.getContext().getResources().openRawResource(R.raw.everything));
        Element everything = doc.getDocumentElement();
        NodeList defaults = everything.getElementsByTagName("defaults");
        NodeList categories = ((Element) defaults.item(0)).getElementsByTagName("category");

        for (int i = 0; i < categories.getLength(); i++) {
            Element thisCategory = (Element) categories.item(i);
            Element thisItem = (Element) thisCategory.getElementsByTagName("item").item(0);
            Piece newPiece = new Piece();
            newPiece.setPieceID(thisItem.getAttribute("name"));
            String pieceType = "dressup";

            if (thisCategory.hasAttribute("type")) {
                pieceType = thisCategory.getAttribute("type");
            }

            newPiece.setType(pieceType);
            newPiece.setzIndex(Integer.parseInt(thisItem.getAttribute("zindex")));

            if (thisCategory.hasAttribute("canRemove")) {
                newPiece.setRemovable(thisCategory.getAttribute("canRemove").equals("true"));
            }
            else {
                newPiece.setRemovable(true);
            }

            DefaultItems.add(newPiece);
        }

        // Copies the multi-type flag from the matching AllItems piece; a default with no match
        // keeps false.
        for (int i = 0; i < DefaultItems.size(); i++) {
            for (int j = 0; j < AllItems.size(); j++) {
                if (DefaultItems.get(i).getPieceID().equals(AllItems.get(j).getPieceID())) {
                    DefaultItems.get(i).setMultiType(AllItems.get(j).isMultiType());
                    break;
                }
            }
        }

        for (int i = 0; i < DefaultItems.size(); i++) {

            Piece thisPiece = GetPieceByPieceID(DefaultItems.get(i).getPieceID());

            LookItem thisLookItem = new LookItem(thisPiece);
            if (thisPiece.getType().equals("dressup"))
                Look.DressupLook.add(thisLookItem);
            else if (thisPiece.getType().equals("makeup"))
                Look.MakeupLook.add(thisLookItem);
            else if (thisPiece.getType().equals("nail"))
                Look.NailLook.add(thisLookItem);
        }
    }

    /**
     * Parses the stream into a DOM document and closes the stream whatever happens; on a parser or
     * I/O failure it logs and returns null.
     */
    private static Document getDocument(InputStream source) {
        InputSource is;
        DocumentBuilder builder;
        Document doc = null;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        try {
            builder = factory.newDocumentBuilder();
            is = new InputSource(source);
            doc = builder.parse(is);
        } catch (ParserConfigurationException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        } catch (SAXException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        } catch (IOException e) {
            Log.e("Error: ", e.getMessage());
            return null;
        } finally {
            try {
                source.close();
            } catch (IOException e) {
                Log.e("Error: ", e.getMessage());
            }
        }

        return doc;
    }

    /**
     * True when either of the two listed skin IDs is in the dressup list.
     */
    public boolean isAsianModel() {
        for (int j = 0; j < Look.DressupLook.size(); j++) {
            if (Look.DressupLook.get(j).Piece.getPieceID().equals("skin07") || Look.DressupLook.get(j).Piece.getPieceID().equals("skin06")) {
                return true;
            }
        }
        return false;
    }

    /**
     * ValidateMove runs first and may already have changed the look; the piece itself is added
     * only when it returns true. A multi-type piece also brings every AllItems piece that shares
     * its icon and has the partner type: makeup for a dressup pick, dressup for a makeup or nail
     * pick. A piece that is not multi-type goes to DressupLook whatever its type.
     */
    public void AddCloth(FrameLayout frameLayout, Piece piece, ImageView babyPosing) {

        if (ValidateMove(frameLayout, piece, babyPosing)) {
            LookItem thisLookItem = new LookItem(piece);
            if (piece.isMultiType()) {
                if (piece.getType().equals("dressup")) {
                    Look.DressupLook.add(thisLookItem);
                    for (int i = 0; i < AllItems.size(); i++) {
                        if (AllItems.get(i).getIconID().equals(piece.getIconID())) {
                            if (AllItems.get(i).getType().equals("makeup")) {
                                Look.MakeupLook.add(new LookItem(AllItems.get(i)));
                            }
                        }
                    }
                } else if (piece.getType().equals("makeup")) {
                    Look.MakeupLook.add(thisLookItem);
                    for (int i = 0; i < AllItems.size(); i++) {
                        if (AllItems.get(i).getIconID().equals(piece.getIconID())) {
                            if (AllItems.get(i).getType().equals("dressup")) {
                                Look.DressupLook.add(new LookItem(AllItems.get(i)));
                            }
                        }
                    }
                } else if (piece.getType().equals("nail")) {
                    Look.NailLook.add(thisLookItem);
                    for (int i = 0; i < AllItems.size(); i++) {
                        if (AllItems.get(i).getIconID().equals(piece.getIconID())) {
                            if (AllItems.get(i).getType().equals("dressup")) {
                                Look.DressupLook.add(new LookItem(AllItems.get(i)));
                            }
                        }
                    }
                }
            } else {
                Look.DressupLook.add(thisLookItem);
            }
        }

        // A skin pick resets makeup to its defaults even when ValidateMove declined the piece. The
        // mode follows the piece type: 1 for dressup, 2 for makeup, 3 for nail.
        if (piece.getCategoryName().equals("skin")) {
            if (piece.getType().equals("makeup")) {
                resetMakeup(frameLayout, 2, babyPosing);
            } else if (piece.getType().equals("dressup")) {
                resetMakeup(frameLayout, 1, babyPosing);
            } else if (piece.getType().equals("nail")) {
                resetMakeup(frameLayout, 3, babyPosing);
            }
        }

        Look.UpdateMakeup();
        // A piece of any other type triggers no redraw, though UpdateMakeup still runs.
        if (piece.getType().equals("makeup")) {
            Look.UpdateLook(frameLayout, 2, babyPosing);
        } else if (piece.getType().equals("dressup")) {
            Look.UpdateLook(frameLayout, 1, babyPosing);
        }else if (piece.getType().equals("nail")) {
            Look.UpdateLook(frameLayout, 3, babyPosing);
        }
    }

    /**
     * Clears all makeup and wears the default makeup pieces again, then refreshes makeup and
     * redraws in the given mode.
     */
    public void resetMakeup(FrameLayout frameLayout, int playerMode, ImageView babyPosing) {
        // The dress-up partners of the worn makeup go too, else UpdateMakeup brings it back.
        for (int i = 0; i < Look.DressupLook.size(); i++) {
            for (int j = 0; j < Look.MakeupLook.size(); j++) {
                // Only removable dressup pieces are dropped. After a removal i steps back so the
                // element shifted into slot i is checked, and break moves on after the first icon
                // match.
                if (Look.DressupLook.get(i).Piece.isRemovable() && Look.DressupLook.get(i).Piece.getIconID().equals(Look.MakeupLook.get(j).Piece.getIconID())) {
                    Look.DressupLook.remove(i);
                    i--;
                    break;
                }
            }
        }

        // Emptied only after the scan above, which needs the old makeup icons.
        while (Look.MakeupLook.size() > 0) {
            Look.MakeupLook.remove(0);
        }

        for (int i = 0; i < DefaultItems.size(); i++) {
            Piece thisPiece = GetPieceByPieceID(DefaultItems.get(i).getPieceID());
            if (thisPiece.getType().equals("makeup"))
                Look.MakeupLook.add(new LookItem(thisPiece));
        }
        Look.UpdateMakeup();
        Look.UpdateLook(frameLayout, playerMode, babyPosing);
    }

    /**
     * Empties all three lists and wears every default dressup and makeup piece. Nail defaults are
     * left to resetNail, which adds them with their dressup partners before the redraw.
     */
    public void resetLook(FrameLayout frameLayout, int playerMode, ImageView babyPosing) {
        while (Look.DressupLook.size() > 0) {
            Look.DressupLook.remove(0);
        }

        while (Look.MakeupLook.size() > 0) {
            Look.MakeupLook.remove(0);
        }

        while (Look.NailLook.size() > 0) {
            Look.NailLook.remove(0);
        }

        for (int i = 0; i < DefaultItems.size(); i++) {
            Piece thisPiece = GetPieceByPieceID(DefaultItems.get(i).getPieceID());

            LookItem thisLookItem = new LookItem(thisPiece);
            if (thisPiece.getType().equals("dressup"))
                Look.DressupLook.add(thisLookItem);
            else if (thisPiece.getType().equals("makeup"))
                Look.MakeupLook.add(thisLookItem);
        }
        resetNail(frameLayout, playerMode, babyPosing);
        Look.UpdateLook(frameLayout, playerMode, babyPosing);
        Look.UpdateMakeup();
    }

    public void resetNail(FrameLayout frameLayout, int playerMode, ImageView babyPosing) {
        // The dress-up partners of the worn nails and the "_right" companions go too.
        for (int i = 0; i < Look.DressupLook.size(); i++) {
            // A nail_extra piece goes whatever its removable flag; any other piece goes only when
            // removable and sharing an icon with a worn nail.
            boolean nailPart = Look.DressupLook.get(i).Piece.getCategoryName().equals("nail_extra");
            for (int j = 0; j < Look.NailLook.size(); j++) {
                if (Look.DressupLook.get(i).Piece.isRemovable() && Look.DressupLook.get(i).Piece.getIconID().equals(Look.NailLook.get(j).Piece.getIconID())) {
                    nailPart = true;
                }
            }
            if (nailPart) {
                Look.DressupLook.remove(i);
                i--;
            }
        }

        // Nails are cleared only after the scan above, which compares against the old nail icons.
        while (Look.NailLook.size() > 0) {
            Look.NailLook.remove(0);
        }

        for (int i = 0; i < DefaultItems.size(); i++) {
            Piece thisPiece = GetPieceByPieceID(DefaultItems.get(i).getPieceID());
            if (thisPiece.getType().equals("nail"))
                Look.NailLook.add(new LookItem(thisPiece));
        }

        // The dress-up defaults that share an icon with the nail defaults, unless already worn.
        for (int i = 0; i < DefaultItems.size(); i++) {
            Piece thisPiece = GetPieceByPieceID(DefaultItems.get(i).getPieceID());
            boolean partner = false;
            for (int j = 0; j < Look.NailLook.size(); j++) {
                if (Look.NailLook.get(j).Piece.getIconID().equals(thisPiece.getIconID())) {
                    partner = true;
                }
            }
            // A default already in the dressup list is not added twice; with no nail defaults
            // nothing is added here.
            for (int j = 0; j < Look.DressupLook.size(); j++) {
                if (Look.DressupLook.get(j).Piece.getPieceID().equals(thisPiece.getPieceID())) {
                    partner = false;
                }
            }
            if (partner && thisPiece.getType().equals("dressup"))
                Look.DressupLook.add(new LookItem(thisPiece));
        }
        Look.UpdateLook(frameLayout, playerMode, babyPosing);
    }

    /**
     * Applies the side effects of wearing the piece directly to Look and returns true only when
     * the caller still has to add it; false means the move was handled here or refused. Steps run
     * in order: hat backs, nail companions, connections, conflicts, then a same-category check
     * that toggles, swaps or replaces.
     */
    private boolean ValidateMove(FrameLayout frameLayout, Piece piece, ImageView babyPosing) {

        if (piece.getCategoryName().equals("head_accessory")) {
            Hashtable<String, Boolean> toRemove = new Hashtable<>();
            for (int i = 0; i < Look.DressupLook.size(); i++) {
                String wornId = Look.DressupLook.get(i).Piece.getPieceID();
                // Each worn hat from the fixed list loses its back companion, whose ID is the hat
                // ID plus back, and the hat is recorded in toRemove.
                if (wornId.matches("hat1|hat2|hat3|hat4|hat08|hat015|head031|hat020|hat024")) {
                    for (int j = 0; j < Look.DressupLook.size(); j++) {
                        if (Look.DressupLook.get(j).Piece.getPieceID().equals(wornId + "back")) {
                            Look.DressupLook.remove(j);
                            toRemove.put(wornId, true);
                        }
                    }
                }
            }

            // A hat whose back was just removed gets no new one. Any other listed hat gets a back
            // companion at z-index 5, built here rather than taken from AllItems. For example,
            // picking hat2 while hat2 and hat2back are worn removes hat2back and adds none.
            if (!toRemove.containsKey(piece.getPieceID())) {
                if (piece.getPieceID().matches("hat1|hat2|hat3|hat4|hat08|hat015|head031|hat020|hat024")) {
                    Piece companion = new Piece();
                    companion.setPieceID(piece.getPieceID() + "back");
                    companion.setzIndex(5);
                    companion.setType("dressup");
                    companion.setIconID(piece.getPieceID() + "back");
                    companion.setCategoryName("extra");

                    Look.DressupLook.add(new LookItem(companion));
                }
            }
        }


        // Same scheme for nail colours: worn nails whose ID contains color lose their _right
        // companion. A newly picked colour gets a new one in nail_extra at z-index 12, after worn
        // nail_extra pieces are dropped.
        if (piece.getCategoryName().equals("nail_color")) {
            Hashtable<String, Boolean> toRemove = new Hashtable<>();
            for (int i = 0; i < Look.NailLook.size(); i++) {
                String wornId = Look.NailLook.get(i).Piece.getPieceID();
                if (wornId.contains("color")) {
                    for (int j = 0; j < Look.DressupLook.size(); j++) {
                        if (Look.DressupLook.get(j).Piece.getPieceID().equals(wornId + "_right")) {
                            Look.DressupLook.remove(j);
                            toRemove.put(wornId, true);
                        }
                    }
                }
            }

            if (!toRemove.containsKey(piece.getPieceID())) {
                if (piece.getPieceID().contains("color")) {
                    Piece companion = new Piece();
                    companion.setPieceID(piece.getPieceID() + "_right");
                    companion.setzIndex(12);
                    companion.setType("dressup");
                    companion.setIconID(piece.getPieceID() + "_right");
                    companion.setCategoryName("nail_extra");

                    for (int j = 0; j < Look.DressupLook.size(); j++) {
                        if (Look.DressupLook.get(j).Piece.getCategoryName().equals("nail_extra")) {
                            Look.DressupLook.remove(j);
                        }
                    }

                    Look.DressupLook.add(new LookItem(companion));
                }
            }
        }

        // Repeats the nail_color steps for nail_ready pieces, keyed on IDs containing ready.
        if (piece.getCategoryName().equals("nail_ready")) {
            Hashtable<String, Boolean> toRemove = new Hashtable<>();
            for (int i = 0; i < Look.NailLook.size(); i++) {
                String wornId = Look.NailLook.get(i).Piece.getPieceID();
                if (wornId.contains("ready")) {
                    for (int j = 0; j < Look.DressupLook.size(); j++) {
                        if (Look.DressupLook.get(j).Piece.getPieceID().equals(wornId + "_right")) {
                            Look.DressupLook.remove(j);
                            toRemove.put(wornId, true);
                        }
                    }
                }
            }

            if (!toRemove.containsKey(piece.getPieceID())) {
                if (piece.getPieceID().contains("ready")) {
                    Piece companion = new Piece();
                    companion.setPieceID(piece.getPieceID() + "_right");
                    companion.setzIndex(12);
                    companion.setType("dressup");
                    companion.setIconID(piece.getPieceID() + "_right");
                    companion.setCategoryName("nail_extra");

                    for (int j = 0; j < Look.DressupLook.size(); j++) {
                        if (Look.DressupLook.get(j).Piece.getCategoryName().equals("nail_extra")) {
                            Look.DressupLook.remove(j);
                        }
                    }

                    Look.DressupLook.add(new LookItem(companion));
                }
            }
        }
        //region Check Connections

        for (int i = 0; i < Connections.size(); i++) {
            Pair<Piece> thisPair = Connections.get(i);

            if (thisPair.getPrimary().getPieceID().equals(piece.getPieceID())) {
                boolean success = false;
                for (int j = 0; j < Look.DressupLook.size(); j++) {
                    if (Look.DressupLook.get(j).Piece.getCategoryName().equals(thisPair.getSecondary().getCategoryName())) {
                        Look.DressupLook.get(j).setPiece(thisPair.getSecondary());
                        success = true;
                        break;
                    }
                }

                if (!success) {
                    Look.DressupLook.add(new LookItem(thisPair.getSecondary()));
                }

                break;
            } else if (thisPair.getSecondary().getCategoryName().equals(piece.getCategoryName())) {
                for (int j = 0; j < Look.DressupLook.size(); j++) {
                    if (Look.DressupLook.get(j).Piece.getIconID().equals(thisPair.getPrimary().getIconID())) {
                        return false;
                    }
                }
            }
        }
        //endregion

        //region Check Conflicts
        for (int i = 0; i < Conflicts.size(); i++) {
            if (Conflicts.get(i).getPrimary().getName().equals(piece.getCategoryName())) {
                for (int j = 0; j < Look.DressupLook.size(); j++) {
                    if (Look.DressupLook.get(j).Piece.getCategoryName().equals(Conflicts.get(i).getSecondary().getName())) {
                        Look.DressupLook.remove(j);
                        j--;
                    }
                }
                for (int j = 0; j < Look.NailLook.size(); j++) {
                    if (Look.NailLook.get(j).Piece.getCategoryName().equals(Conflicts.get(i).getSecondary().getName())) {
                        Look.NailLook.remove(j);
                        j--;
                    }
                }
            }
            if (Conflicts.get(i).getSecondary().getName().equals(piece.getCategoryName())) {
                for (int j = 0; j < Look.DressupLook.size(); j++) {
                    if (Look.DressupLook.get(j).Piece.getCategoryName().equals(Conflicts.get(i).getPrimary().getName())) {
                        Look.DressupLook.remove(j);
                        j--;
                    }
                }

                for (int j = 0; j < Look.NailLook.size(); j++) {
                    if (Look.NailLook.get(j).Piece.getCategoryName().equals(Conflicts.get(i).getPrimary().getName())) {
                        Look.NailLook.remove(j);
                        j--;
                    }
                }
            }
        }
        //endregion

        //region Update Look
        for (int i = 0; i < Look.DressupLook.size(); i++) {
            if (Look.DressupLook.get(i).Piece.getCategoryName().equals(piece.getCategoryName())) {
                if (Look.DressupLook.get(i).Piece.getIconID().equals(piece.getIconID()))
                {
                    if (piece.isRemovable()) {
                        Look.DressupLook.remove(i);

                        for (int j = 0; j < Look.MakeupLook.size(); j++) {
                            if (Look.MakeupLook.get(j).Piece.getIconID().equals(piece.getIconID())) {
                                Look.MakeupLook.remove(j);
                                break;
                            }
                        }
                        
                        for (int j = 0; j < Look.NailLook.size(); j++) {
                            if (Look.NailLook.get(j).Piece.getIconID().equals(piece.getIconID())) {
                                Look.NailLook.remove(j);
                                break;
                            }
                        }
                        
                        return false;
                    } else {
                        return false;
                    }
                } else {
                    if (piece.isMultiType()) {
                        for (int j = 0; j < Look.DressupLook.size(); j++) {
                            if (Look.DressupLook.get(j).Piece.getCategoryName().equals(piece.getCategoryName())) {
                                Look.DressupLook.remove(j);
                                j--;
                            }
                        }

                        for (int j = 0; j < Look.MakeupLook.size(); j++) {
                            if (Look.MakeupLook.get(j).Piece.getCategoryName().equals(piece.getCategoryName())) {
                                Look.MakeupLook.remove(j);
                                j--;
                            }
                        }

                        for (int j = 0; j < Look.NailLook.size(); j++) {
                            if (Look.NailLook.get(j).Piece.getCategoryName().equals(piece.getCategoryName())) {
                                Look.NailLook.remove(j);
                                j--;
                            }
                        }

                        for (int j = 0; j < AllItems.size(); j++) {
                            if (AllItems.get(j).getIconID().equals(piece.getIconID())) {
                                if (AllItems.get(j).getType().equals("dressup")) {
                                    Look.DressupLook.add(new LookItem(AllItems.get(j)));
                                } else if (AllItems.get(j).getType().equals("makeup")) {
                                    Look.MakeupLook.add(new LookItem(AllItems.get(j)));
                                } else if (AllItems.get(j).getType().equals("nail")) {
                                    Look.NailLook.add(new LookItem(AllItems.get(j)));
                                }
                            }
                        }
                    } else {
                        Look.DressupLook.get(i).setPiece(piece);
                    }
                    return false;
                }
            }
        }
        return true;
        //endregion
    }
}
