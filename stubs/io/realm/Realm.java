// Stand-in for the Realm database (Realm is not served here, nor its native library for a JVM).
// A small working replacement: rows live in memory, commitTransaction writes each class's rows
// as JSON with Gson to a file in the context's files folder, and a new instance reads them back.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static Context context;
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private final Gson gson = new Gson();

    public static void init(Context cx) {
        context = cx.getApplicationContext();
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            E row = clazz.getDeclaredConstructor().newInstance();
            rows(clazz).add(row);
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }

    public void commitTransaction() {
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            try (Writer out = new FileWriter(file(table.getKey()))) {
                gson.toJson(table.getValue(), listOf(table.getKey()), out);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write " + file(table.getKey()), e);
            }
        }
    }

    public void close() {
    }

    /** The rows of one class, read from its file the first time this instance needs them. */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> rows(Class<E> clazz) {
        if (!tables.containsKey(clazz)) {
            List<RealmObject> rows = new ArrayList<>();
            File file = file(clazz);
            if (file.exists()) {
                try (Reader in = new FileReader(file)) {
                    List<RealmObject> stored = gson.fromJson(in, listOf(clazz));
                    if (stored != null) rows.addAll(stored);
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
            }
            tables.put(clazz, rows);
        }
        return (List<E>) tables.get(clazz);
    }

    private static File file(Class<?> clazz) {
        return new File(context.getFilesDir(), clazz.getSimpleName() + ".realm.json");
    }

    private static Type listOf(Class<?> clazz) {
        return TypeToken.getParameterized(List.class, clazz).getType();
    }
}
