/*
 * Holds the per-save area layout as a Gson-mapped object with public fields: an active dimension,
 * an optional default area and a list of further areas, plus copy and cleanup helpers.
 */
package daldevan.rsl.common.config;

import java.util.ArrayList;
import java.util.List;

import daldevan.rsl.common.RslConstants;

/**
 * Per-save areas file ({@code rsl_areas.json}).
 */
public final class AreasFile {
    public int configVersion = RslConstants.CONFIG_VERSION;
    public String activeDimension;
    public AreaSpec defaultArea;
    public List<AreaSpec> areas = new ArrayList<>();

    /**
     * Builds a new instance with each area copied through AreaSpec.copy, dropping null entries and
     * yielding an empty list when areas is null.
     */
    public AreasFile copy() {
        AreasFile other = new AreasFile();
        other.configVersion = configVersion;
        other.activeDimension = activeDimension;
        other.defaultArea = defaultArea == null ? null : defaultArea.copy();
        other.areas = new ArrayList<>();
        if (areas == null) {
            return other;
        }
        for (AreaSpec area : areas) {
            if (area != null) {
                other.areas.add(area.copy());
            }
        }
        return other;
    }

    /**
     * Restamps the current version, turns an invalid dimension into null and replaces the list
     * with normalized, non-null areas.
     */
    public void sanitize() {
        configVersion = RslConstants.CONFIG_VERSION;
        activeDimension = DimensionId.normalize(activeDimension);
        if (defaultArea != null) {
            defaultArea = defaultArea.normalized();
        }
        if (areas == null) {
            areas = new ArrayList<>();
            return;
        }
        List<AreaSpec> cleaned = new ArrayList<>(areas.size());
        for (AreaSpec area : areas) {
            if (area != null) {
                cleaned.add(area.normalized());
            }
        }
        areas = cleaned;
    }
}
