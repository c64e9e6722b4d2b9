// Stand-in for com.couchbase.lite.View (Couchbase Lite 1.x, couchbase-lite-java-core 1.4.1), whose native
// SQLite storage (and its stored index) can't run on this host (see Database). The index is made when a
// query runs: every current, non-deleted document (of the document type, if one is set) goes through the
// map function, and the rows are sorted by key in the library's default JSON collation
// (null < false < true < numbers < strings < arrays < objects; strings in Unicode order, letters before
// case: "a" < "A" < "b"), then by document id.
package com.couchbase.lite;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class View {
    private final Database database;
    private final String name;
    private String documentType;
    private Mapper mapper;
    private String mapVersion;

    View(Database database, String name) {
        this.database = database;
        this.name = name;
    }

    /**
     * Only documents whose "type" property equals this go through the map function.
     */
    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    /**
     * Returns true when the map function's version changed.
     */
    public boolean setMap(Mapper mapper, String version) {
        // In this stub a changed version rebuilds nothing, since no index is stored and every
        // query maps all documents again. Couchbase Lite's View keeps a stored index and only
        // rebuilds it when the version string changes. So code that swaps the map function without
        // a new version gets fresh rows here, but stale ones in the library.
        boolean changed = version == null ? mapVersion != null : !version.equals(mapVersion);
        this.mapper = mapper;
        this.mapVersion = version;
        return changed;
    }

    public Query createQuery() {
        return new Query(this);
    }

    List<QueryRow> query(int limit, boolean descending) throws CouchbaseLiteException {
        if (mapper == null) {
            throw new CouchbaseLiteException("View " + name + " has no map function", 400);
        }
        final List<QueryRow> rows = new ArrayList<>();
        final CouchbaseLiteException[] failure = new CouchbaseLiteException[1];
        for (byte[] json : database.getCurrentDocuments()) {
            final Map<String, Object> document = Database.parse(json);
            if (documentType != null && !documentType.equals(document.get("type"))) {
                continue;
            }
            final String documentId = (String) document.get("_id");
            mapper.map(Collections.unmodifiableMap(document), new Emitter() {
                @Override
                public void emit(Object key, Object value) {
                    try {
                        rows.add(new QueryRow(database, documentId, Database.copy(key), Database.copy(value)));
                    } catch (CouchbaseLiteException e) {
                        failure[0] = e;
                    }
                }
            });
            if (failure[0] != null) {
                throw failure[0];
            }
        }
        Comparator<QueryRow> order = new Comparator<QueryRow>() {
            @Override
            public int compare(QueryRow a, QueryRow b) {
                int result = collate(a.getKey(), b.getKey());
                return result != 0 ? result : a.getDocumentId().compareTo(b.getDocumentId());
            }
        };
        Collections.sort(rows, descending ? Collections.reverseOrder(order) : order);
        return new ArrayList<>(rows.subList(0, Math.min(Math.max(limit, 0), rows.size())));
    }

    static int collate(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return rankA < rankB ? -1 : 1;
        }
        switch (rankA) {
            case 3:
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 4:
                return collateStrings((String) a, (String) b);
            case 5: {
                List listA = (List) a;
                List listB = (List) b;
                for (int i = 0; i < listA.size() && i < listB.size(); i++) {
                    int result = collate(listA.get(i), listB.get(i));
                    if (result != 0) {
                        return result;
                    }
                }
                return Integer.compare(listA.size(), listB.size());
            }
            case 6: {
                Iterator<Map.Entry> entriesA = ((Map) a).entrySet().iterator();
                Iterator<Map.Entry> entriesB = ((Map) b).entrySet().iterator();
                while (entriesA.hasNext() && entriesB.hasNext()) {
                    Map.Entry entryA = entriesA.next();
                    Map.Entry entryB = entriesB.next();
                    int result = collateStrings((String) entryA.getKey(), (String) entryB.getKey());
                    if (result == 0) {
                        result = collate(entryA.getValue(), entryB.getValue());
                    }
                    if (result != 0) {
                        return result;
                    }
                }
                return Boolean.compare(entriesA.hasNext(), entriesB.hasNext());
            }
            default:
                return 0;
        }
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        if (value instanceof List) {
            return 5;
        }
        return 6;
    }

    /**
     * Unicode order at three levels: first the base characters (spaces and punctuation before digits
     * before letters, letters without case or accents), then accents, then case (lower first).
     */
    private static int collateStrings(String a, String b) {
        String baseA = Normalizer.normalize(a, Normalizer.Form.NFD);
        String baseB = Normalizer.normalize(b, Normalizer.Form.NFD);
        int result = compareBase(strip(baseA), strip(baseB));
        if (result == 0) {
            result = compareBase(baseA, baseB);
        }
        if (result == 0) {
            for (int i = 0; i < baseA.length() && i < baseB.length(); i++) {
                boolean lowerA = Character.isLowerCase(baseA.charAt(i));
                boolean lowerB = Character.isLowerCase(baseB.charAt(i));
                if (lowerA != lowerB) {
                    return lowerA ? -1 : 1;
                }
            }
        }
        return result != 0 ? result : a.compareTo(b);
    }

    private static String strip(String decomposed) {
        StringBuilder base = new StringBuilder();
        for (int i = 0; i < decomposed.length(); i++) {
            char c = decomposed.charAt(i);
            if (Character.getType(c) != Character.NON_SPACING_MARK) {
                base.append(c);
            }
        }
        return base.toString();
    }

    private static int compareBase(String a, String b) {
        for (int i = 0; i < a.length() && i < b.length(); i++) {
            char ca = Character.toLowerCase(a.charAt(i));
            char cb = Character.toLowerCase(b.charAt(i));
            if (ca != cb) {
                int classA = charClass(ca);
                int classB = charClass(cb);
                return classA != classB ? Integer.compare(classA, classB) : Character.compare(ca, cb);
            }
        }
        return Integer.compare(a.length(), b.length());
    }

    private static int charClass(char c) {
        if (Character.getType(c) == Character.NON_SPACING_MARK) {
            // only met when the base characters are equal: an accent sorts after none
            return 4;
        }
        if (Character.isDigit(c)) {
            return 2;
        }
        return Character.isLetter(c) ? 3 : 1;
    }
}
