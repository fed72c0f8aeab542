package daldevan.rsl.common.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Multi-select arithmetic for the pool management screen.
 */
public final class PoolSelection {
    private PoolSelection() {
    }

    /** One multi-select transition: ids to add and ids to remove. */
    public record Diff(List<String> add, List<String> remove) {
        /**
         * Null lists become empty. List.copyOf throws on null elements; diff() never adds any
         * because it skips null ids.
         */
        public Diff {
            add = add == null ? List.of() : List.copyOf(add);
            remove = remove == null ? List.of() : List.copyOf(remove);
        }

        public boolean isEmpty() {
            return add.isEmpty() && remove.isEmpty();
        }
    }

    /**
     * Split {@code selected} against pool membership: selected ids already in the pool go to
     * the remove list, the others to the add list. Null ids are skipped.
     */
    public static Diff diff(Collection<String> selected, Collection<String> poolIds) {
        // Toggle semantics: each selected id is removed if already pooled, otherwise added. A
        // selected collection with duplicates yields duplicate entries. The pool ids go into a
        // HashSet for constant-time membership checks.
        List<String> add = new ArrayList<>();
        List<String> remove = new ArrayList<>();
        if (selected == null || selected.isEmpty()) {
            return new Diff(add, remove);
        }
        Set<String> pool = poolIds == null ? Set.of() : new HashSet<>(poolIds);
        for (String id : selected) {
            if (id == null) {
                continue;
            }
            if (pool.contains(id)) {
                remove.add(id);
            } else {
                add.add(id);
            }
        }
        return new Diff(add, remove);
    }

    /**
     * True when the diff removes as many ids as {@code poolIds} holds, emptying a non-empty pool.
     */
    public static boolean removesWholePool(Diff diff, Collection<String> poolIds) {
        // Only counts are compared. This matches "empties the pool" only when the remove list
        // holds distinct pool ids, as it does when selected is a set.
        if (diff == null || poolIds == null || poolIds.isEmpty()) {
            return false;
        }
        return diff.remove().size() == poolIds.size();
    }

    /**
     * Keep only the selected ids that are still visible; a null {@code visible} clears the
     * selection.
     */
    public static void retainVisible(Set<String> selected, Collection<String> visible) {
        // Mutates the given set in place, so it must be modifiable.
        if (selected == null) {
            return;
        }
        if (visible == null) {
            selected.clear();
            return;
        }
        selected.retainAll(visible);
    }
}
