// Stand-in for Realm's RealmObject (Realm is not served here, nor its native library): the base
// of the classes the Realm stand-in stores.
package io.realm;

public abstract class RealmObject {
}
