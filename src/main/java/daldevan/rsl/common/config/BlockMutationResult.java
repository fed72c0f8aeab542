/*
 * Result codes for a block pool edit: OK or one failure reason.
 */
package daldevan.rsl.common.config;

public enum BlockMutationResult {
    OK,
    INVALID_ID,
    UNKNOWN_BLOCK,
    AIR_BLOCK,
    DUPLICATE,
    POOL_FULL,
    WOULD_EMPTY_RUNNING,
    NOT_FOUND,
    IO_ERROR
}
