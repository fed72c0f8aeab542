package daldevan.rsl.common.wand;

/**
 * The server's answer to one wand dialog action.
 */
public final class WandResult {
    public final boolean success;
    public final String messageKey;
    public final String detail;

    /**
     * A null key or detail becomes an empty string.
     */
    public WandResult(boolean success, String messageKey, String detail) {
        this.success = success;
        this.messageKey = messageKey == null ? "" : messageKey;
        this.detail = detail == null ? "" : detail;
    }
}
