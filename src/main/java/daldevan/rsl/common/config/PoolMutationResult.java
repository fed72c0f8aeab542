/*
 * Immutable outcome of a pool mutation: ok() builds a success with code OK, an empty message key
 * and no failed ids, while fail() carries the caller's code, key and ids.
 */
package daldevan.rsl.common.config;

import java.util.List;

/**
 * Typed outcome of a pool mutation: a result code, a message key, and the ids
 * that failed.
 */
public final class PoolMutationResult {

    public final boolean success;
    public final BlockMutationResult code;
    public final String messageKey;
    public final List<String> failedIds;

    public PoolMutationResult(boolean success, BlockMutationResult code, String messageKey, List<String> failedIds) {
        this.success = success;
        this.code = code;
        this.messageKey = messageKey;
        // A null list becomes empty; otherwise List.copyOf takes a snapshot that later caller
        // edits cannot reach, and it throws on null elements.
        this.failedIds = failedIds == null ? List.of() : List.copyOf(failedIds);
    }

    public static PoolMutationResult ok() {
        return new PoolMutationResult(true, BlockMutationResult.OK, "", List.of());
    }

    public static PoolMutationResult fail(BlockMutationResult code, String messageKey, List<String> failedIds) {
        return new PoolMutationResult(false, code, messageKey, failedIds);
    }
}
