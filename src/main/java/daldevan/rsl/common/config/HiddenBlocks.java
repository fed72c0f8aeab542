/*
 * Keeps a mutable, insertion-ordered set of hidden ids and filters lists against it; every lookup
 * trims input and ignores null or blank ids, but ids are not normalized, so stone and
 * minecraft:stone count as different entries.
 */
package daldevan.rsl.common.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Set of hidden block ids, kept in insertion order.
 */
public final class HiddenBlocks {
    private final LinkedHashSet<String> hidden = new LinkedHashSet<>();

    /**
     * Returns how many ids were newly hidden, so duplicates and ids already present add nothing.
     */
    public int hideAll(Collection<String> ids) {
        if (ids == null) {
            return 0;
        }
        int added = 0;
        for (String id : ids) {
            String value = trim(id);
            if (value != null && hidden.add(value)) {
                added++;
            }
        }
        return added;
    }

    public int showAll(Collection<String> ids) {
        if (ids == null) {
            return 0;
        }
        int removed = 0;
        for (String id : ids) {
            String value = trim(id);
            if (value != null && hidden.remove(value)) {
                removed++;
            }
        }
        return removed;
    }

    public boolean show(String id) {
        String value = trim(id);
        return value != null && hidden.remove(value);
    }

    public boolean isHidden(String id) {
        String value = trim(id);
        return value != null && hidden.contains(value);
    }

    /**
     * A read-only live view that reflects later changes, unlike list, which returns a separate
     * snapshot.
     */
    public Set<String> hidden() {
        return Collections.unmodifiableSet(hidden);
    }

    public List<String> list() {
        return new ArrayList<>(hidden);
    }

    public int count() {
        return hidden.size();
    }

    public boolean isEmpty() {
        return hidden.isEmpty();
    }

    public void clear() {
        hidden.clear();
    }

    /**
     * Keeps the original, untrimmed strings; null or blank entries are never hidden and so stay in
     * the result, e.g. [" stone ", null] with stone hidden gives [null].
     */
    public List<String> filterVisible(Collection<String> ids) {
        List<String> result = new ArrayList<>();
        if (ids == null) {
            return result;
        }
        for (String id : ids) {
            if (!isHidden(id)) {
                result.add(id);
            }
        }
        return result;
    }

    private static String trim(String id) {
        if (id == null) {
            return null;
        }
        String value = id.trim();
        return value.isEmpty() ? null : value;
    }
}
