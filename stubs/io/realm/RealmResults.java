// Stand-in for Realm's RealmResults (Realm is not served here): the rows a query found.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a fixed copy of the rows the query found, whereas Realm's own results update live as the
 * stored data changes.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> found;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.found = new ArrayList<>(rows);
    }

    @Override
    public E get(int index) {
        return found.get(index);
    }

    @Override
    public int size() {
        return found.size();
    }

    public boolean deleteAllFromRealm() {
        realm.rows(clazz).removeAll(found);
        found.clear();
        return true;
    }
}
