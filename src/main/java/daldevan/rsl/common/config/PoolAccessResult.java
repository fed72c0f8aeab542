package daldevan.rsl.common.config;

import java.util.List;

/**
 * Typed outcome of an access action. The {@code messageKey} is a translation
 * key for the caller to display; the other fields carry counts and the names
 * that failed.
 */
public final class PoolAccessResult {

    public final boolean success;
    public final String messageKey;
    public final int changed;
    public final int skipped;
    public final List<String> failedNames;

    public PoolAccessResult(boolean success, String messageKey, int changed, int skipped, List<String> failedNames) {
        this.success = success;
        this.messageKey = messageKey;
        this.changed = changed;
        this.skipped = skipped;
        // failedNames must be non-null with no null elements, since List.copyOf rejects both. The
        // stored copy is unmodifiable.
        this.failedNames = List.copyOf(failedNames);
    }
}
