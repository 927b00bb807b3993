// Stand-in for Firebase Firestore's Query (not served here): part of the in-memory replacement.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Filters, orders, cursor and limit over one collection, run against the in-memory documents.
 * "__name__" stands for the document id.
 */
public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;
    private final List<Object[]> filters;
    private final List<Object[]> orders;
    private final List<Object> cursor;
    private final long limit;

    Query(FirebaseFirestore firestore, String path) {
        this(firestore, path, new ArrayList<>(), new ArrayList<>(), null, -1);
    }

    private Query(FirebaseFirestore firestore, String path, List<Object[]> filters, List<Object[]> orders,
                  List<Object> cursor, long limit) {
        this.firestore = firestore;
        this.path = path;
        this.filters = filters;
        this.orders = orders;
        this.cursor = cursor;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, "==", value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, ">=", value);
    }

    public Query whereLessThan(String field, Object value) {
        return where(field, "<", value);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        // Firestore throws when orderBy is called after startAfter; this stub has no such check.
        List<Object[]> newOrders = new ArrayList<>(orders);
        newOrders.add(new Object[]{field, direction});
        return new Query(firestore, path, filters, newOrders, cursor, limit);
    }

    public Query limit(long limit) {
        // Any limit is accepted here: zero gives no documents and a negative one means no limit,
        // while Firestore throws IllegalArgumentException for a limit that is not positive.
        return new Query(firestore, path, filters, orders, cursor, limit);
    }

    /**
     * Starts after the given document in this query's order; the document must exist and hold
     * every ordered field.
     */
    public Query startAfter(DocumentSnapshot snapshot) {
        if (!snapshot.exists()) {
            throw new IllegalArgumentException("Can't use a DocumentSnapshot for a document that doesn't exist for startAfter().");
        }
        List<Object> values = new ArrayList<>();
        for (Object[] order : ordering()) {
            Object value = valueOf(snapshot, (String) order[0]);
            if (value == null && !"__name__".equals(order[0]) && !snapshot.getData().containsKey(order[0])) {
                throw new IllegalArgumentException("Invalid query. You are trying to start or end a query using a document for which the field '"
                        + order[0] + "' (used as the orderBy) does not exist.");
            }
            values.add(value);
        }
        return new Query(firestore, path, filters, orders, values, limit);
    }

    public Task<QuerySnapshot> get() {
        final List<Object[]> ordering = ordering();
        List<DocumentSnapshot> result = new ArrayList<>();
        for (DocumentSnapshot document : firestore.documentsOf(path)) {
            if (matches(document, ordering)) {
                result.add(document);
            }
        }
        result.sort(new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                return compareTo(values(a, ordering), values(b, ordering), ordering);
            }
        });
        if (cursor != null) {
            for (Iterator<DocumentSnapshot> it = result.iterator(); it.hasNext(); ) {
                if (compareTo(values(it.next(), ordering), cursor, ordering) <= 0) {
                    it.remove();
                }
            }
        }
        if (limit >= 0 && result.size() > limit) {
            result = new ArrayList<>(result.subList(0, (int) limit));
        }
        // The returned task is already complete; Firestore's get() finishes later, once the server
        // or cache has answered.
        return Tasks.forResult(new QuerySnapshot(result));
    }

    private Query where(String field, String op, Object value) {
        List<Object[]> newFilters = new ArrayList<>(filters);
        newFilters.add(new Object[]{field, op, FirebaseFirestore.normalize(value)});
        return new Query(firestore, path, newFilters, orders, cursor, limit);
    }

    /**
     * The explicit orders (or the first inequality field), then the document id as tie-break.
     */
    private List<Object[]> ordering() {
        List<Object[]> ordering = new ArrayList<>(orders);
        if (ordering.isEmpty()) {
            for (Object[] filter : filters) {
                if (!"==".equals(filter[1])) {
                    ordering.add(new Object[]{filter[0], Direction.ASCENDING});
                    break;
                }
            }
        }
        if (ordering.isEmpty() || !"__name__".equals(ordering.get(ordering.size() - 1)[0])) {
            Direction last = ordering.isEmpty() ? Direction.ASCENDING : (Direction) ordering.get(ordering.size() - 1)[1];
            ordering.add(new Object[]{"__name__", last});
        }
        return ordering;
    }

    private boolean matches(DocumentSnapshot document, List<Object[]> ordering) {
        Map<String, Object> data = document.getData();
        for (Object[] order : ordering) {
            if (!"__name__".equals(order[0]) && !data.containsKey(order[0])) {
                return false;
            }
        }
        for (Object[] filter : filters) {
            String field = (String) filter[0];
            if (!"__name__".equals(field) && !data.containsKey(field)) {
                return false;
            }
            Object value = valueOf(document, field);
            if (FirebaseFirestore.typeRank(value) != FirebaseFirestore.typeRank(filter[2])) {
                return false;
            }
            int c = FirebaseFirestore.compare(value, filter[2]);
            if ("==".equals(filter[1]) ? c != 0 : ">=".equals(filter[1]) ? c < 0 : c >= 0) {
                return false;
            }
        }
        return true;
    }

    private static Object valueOf(DocumentSnapshot document, String field) {
        // Here, as in DocumentSnapshot.get, a dotted field is one literal top-level key, not a
        // path into nested maps as in Firestore.
        return "__name__".equals(field) ? document.getId() : document.get(field);
    }

    private static List<Object> values(DocumentSnapshot document, List<Object[]> ordering) {
        List<Object> values = new ArrayList<>();
        for (Object[] order : ordering) {
            values.add(valueOf(document, (String) order[0]));
        }
        return values;
    }

    private static int compareTo(List<Object> a, List<Object> b, List<Object[]> ordering) {
        for (int i = 0; i < ordering.size(); i++) {
            int c = FirebaseFirestore.compare(a.get(i), b.get(i));
            if (c != 0) {
                return ordering.get(i)[1] == Direction.DESCENDING ? -c : c;
            }
        }
        return 0;
    }
}
