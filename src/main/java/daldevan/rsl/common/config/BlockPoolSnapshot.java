/*
 * Bundles block id lists, pool limit and edit permission into one value whose lists cannot be
 * modified after construction.
 */
package daldevan.rsl.common.config;

import java.util.List;

/**
 * Immutable-ish snapshot of the block pool.
 */
public final class BlockPoolSnapshot {
    public final List<String> allBlockIds;
    public final List<String> poolIds;
    public final List<String> invalidIds;
    public final int maxPool;
    public final int permissionLevel;
    public final boolean canEdit;
    public final List<PoolEntry> nbtPool;

    public BlockPoolSnapshot(List<String> allBlockIds, List<String> poolIds, List<String> invalidIds,
                             int maxPool, int permissionLevel, boolean canEdit) {
        // The shorter form supplies an empty nbtPool.
        this(allBlockIds, poolIds, invalidIds, maxPool, permissionLevel, canEdit, List.of());
    }

    public BlockPoolSnapshot(List<String> allBlockIds, List<String> poolIds, List<String> invalidIds,
                             int maxPool, int permissionLevel, boolean canEdit,
                             List<PoolEntry> nbtPool) {
        // List.copyOf throws NullPointerException for a null list or a null element, so only
        // nbtPool may be passed as null, becoming an empty list; the PoolEntry objects themselves
        // are shared, not copied.
        this.allBlockIds = List.copyOf(allBlockIds);
        this.poolIds = List.copyOf(poolIds);
        this.invalidIds = List.copyOf(invalidIds);
        this.maxPool = maxPool;
        this.permissionLevel = permissionLevel;
        this.canEdit = canEdit;
        this.nbtPool = nbtPool == null ? List.of() : List.copyOf(nbtPool);
    }
}
