/*
 * Shared constants: the mod id, the JSON file names for settings, state, per-save areas and the
 * migration backup, and the current config version.
 */
package daldevan.rsl.common;

public final class RslConstants {
    public static final String MOD_ID = "rsl";

    public static final String SETTINGS_FILE = "randomskyblockisland.json";
    public static final String STATE_FILE = "randomskyblockisland.state.json";
    public static final String AREAS_FILE = "rsl_areas.json";
    public static final String BACKUP_FILE = "randomskyblockisland.v1.bak.json";

    public static final int CONFIG_VERSION = 3;

    private RslConstants() {
    }
}
