/*
 * Adds the blocks branch under the randomskyblock root and maps each subcommand to a static
 * handler. Each handler calls one ModConfig operation and reports the outcome to the command
 * source. The add, remove, clear confirm and reset handlers turn a BlockMutationResult into a
 * success message, or into a failure message built by errorMessage, and return 1 or 0 as the
 * brigadier result. Listing and both suggestion providers only read the pool. Clearing takes two
 * steps: plain clear only prints a prompt, and only clear confirm empties the pool.
 */
package daldevan.rsl.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import daldevan.rsl.common.block.BlockId;
import daldevan.rsl.common.config.BlockMutationResult;
import daldevan.rsl.config.ModConfig;
import daldevan.rsl.permission.PoolPermissions;

/**
 * {@code /randomskyblock blocks}.
 *
 * <p>Lists the material pool and lets permitted sources add a block id, remove a
 * block id, reset the pool and clear the pool. Access is decided by
 * {@link PoolPermissions}. All validation and persistence is delegated to
 * {@link ModConfig}.
 */
public final class BlocksCommand {
    /** Entries shown per {@code list} page. */
    private static final int PAGE_SIZE = 20;

    private BlocksCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Other command classes also register a randomskyblock literal, and brigadier merges
        // literal nodes with the same name, so this call adds blocks beside their branches. The
        // requires on blocks covers every child, so PoolPermissions.canUse gates list as well as
        // the mutating subcommands. Both id arguments use greedyString, which takes the rest of
        // the input, spaces included.
        dispatcher.register(Commands.m_82127_("randomskyblock")
                .then(Commands.m_82127_("blocks")
                        .requires(PoolPermissions::canUse)
                        .then(Commands.m_82127_("list")
                                .executes(ctx -> executeList(ctx, 1))
                                .then(Commands.m_82129_("page", IntegerArgumentType.integer(1))
                                        .executes(ctx -> executeList(ctx, IntegerArgumentType.getInteger(ctx, "page")))))
                        .then(Commands.m_82127_("add").then(Commands.m_82129_("id", StringArgumentType.greedyString())
                                .suggests(BlocksCommand::suggestAllBlocks)
                                .executes(BlocksCommand::executeAdd)))
                        .then(Commands.m_82127_("remove").then(Commands.m_82129_("id", StringArgumentType.greedyString())
                                .suggests(BlocksCommand::suggestPoolBlocks)
                                .executes(BlocksCommand::executeRemove)))
                        .then(Commands.m_82127_("clear")
                                .executes(BlocksCommand::executeClearPrompt)
                                .then(Commands.m_82127_("confirm")
                                        .executes(BlocksCommand::executeClear)))
                        .then(Commands.m_82127_("reset").executes(BlocksCommand::executeReset))));
    }

    /**
     * requestedPage is 1 when no page argument is given. When it is given, the argument's declared
     * minimum keeps it at 1 or more. Ids that ModConfig reports as invalid are still listed, but
     * under their own message key.
     */
    private static int executeList(CommandContext<CommandSourceStack> context, int requestedPage) {
        List<String> ids = ModConfig.getAllowedBlockIds();
        // Returning here skips a pages value of 0, which the clamp below would turn into page 1
        // with an empty range.
        if (ids.isEmpty()) {
            context.getSource().m_288197_(() -> Component.m_237115_("rsl.message.blocks_list_empty"), false);
            return 1;
        }

        // The list is copied into a HashSet so each contains check in the loop is a hash lookup.
        // The header's invalid count is the number of distinct ids.
        Set<String> invalid = new HashSet<>(ModConfig.getInvalidBlockIds());
        // Ceiling division: 45 ids give (45 + 19) / 20 = 3 pages. A request for page 5 clamps to
        // 3, so start = 40 and end = min(60, 45) = 45, which shows the last five ids.
        int pages = (ids.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        // Clamp out-of-range pages instead of failing.
        int page = Math.max(1, Math.min(requestedPage, pages));
        int start = (page - 1) * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, ids.size());

        context.getSource().m_288197_(
                () -> Component.m_237110_("rsl.message.blocks_list_header", ids.size(), invalid.size(), page, pages),
                false);
        for (int i = start; i < end; i++) {
            String id = ids.get(i);
            if (invalid.contains(id)) {
                context.getSource().m_288197_(
                        () -> Component.m_237110_("rsl.message.blocks_list_item_invalid", id), false);
            } else {
                context.getSource().m_288197_(
                        () -> Component.m_237110_("rsl.message.blocks_list_item", id), false);
            }
        }
        return 1;
    }

    /**
     * On OK the reply names BlockId.normalize(id) when that is non-null, and the text as typed
     * otherwise. Any other result is sent through errorMessage and the command returns 0.
     */
    private static int executeAdd(CommandContext<CommandSourceStack> context) {
        String id = StringArgumentType.getString(context, "id");
        BlockMutationResult result = ModConfig.addBlockId(id);
        if (result == BlockMutationResult.OK) {
            String normalizedId = BlockId.normalize(id);
            String display = normalizedId != null ? normalizedId : id;
            context.getSource().m_288197_(
                    () -> Component.m_237110_("rsl.message.blocks_added", display), false);
            return 1;
        }
        context.getSource().m_81352_(errorMessage(result));
        return 0;
    }

    /**
     * Handles results the same way as executeAdd. ModConfig.removeBlockId decides whether the id
     * is present.
     */
    private static int executeRemove(CommandContext<CommandSourceStack> context) {
        String id = StringArgumentType.getString(context, "id");
        BlockMutationResult result = ModConfig.removeBlockId(id);
        if (result == BlockMutationResult.OK) {
            String normalizedId = BlockId.normalize(id);
            String display = normalizedId != null ? normalizedId : id;
            context.getSource().m_288197_(
                    () -> Component.m_237110_("rsl.message.blocks_removed", display), false);
            return 1;
        }
        context.getSource().m_81352_(errorMessage(result));
        return 0;
    }

    /**
     * Changes nothing; ModConfig.clearBlockIds runs only from the confirm child.
     */
    private static int executeClearPrompt(CommandContext<CommandSourceStack> context) {
        context.getSource().m_288197_(
                () -> Component.m_237115_("rsl.message.blocks_clear_confirm"), false);
        return 1;
    }

    private static int executeClear(CommandContext<CommandSourceStack> context) {
        BlockMutationResult result = ModConfig.clearBlockIds();
        if (result == BlockMutationResult.OK) {
            context.getSource().m_288197_(
                    () -> Component.m_237115_("rsl.message.blocks_cleared"), false);
            return 1;
        }
        context.getSource().m_81352_(errorMessage(result));
        return 0;
    }

    private static int executeReset(CommandContext<CommandSourceStack> context) {
        BlockMutationResult result = ModConfig.resetBlockIds();
        if (result == BlockMutationResult.OK) {
            // The pool size is read inside the message lambda after resetBlockIds has returned OK,
            // so it reports the size after the reset.
            context.getSource().m_288197_(
                    () -> Component.m_237110_("rsl.message.blocks_reset", ModConfig.getAllowedBlockIds().size()),
                    false);
            return 1;
        }
        context.getSource().m_81352_(errorMessage(result));
        return 0;
    }

    private static Component errorMessage(BlockMutationResult result) {
        return switch (result) {
            case INVALID_ID -> Component.m_237115_("rsl.message.blocks_invalid_id");
            case UNKNOWN_BLOCK -> Component.m_237115_("rsl.message.blocks_unknown");
            case AIR_BLOCK -> Component.m_237115_("rsl.message.blocks_air");
            case DUPLICATE -> Component.m_237115_("rsl.message.blocks_duplicate");
            case POOL_FULL -> Component.m_237115_("rsl.message.blocks_pool_full");
            case WOULD_EMPTY_RUNNING -> Component.m_237115_("rsl.message.blocks_would_empty");
            case NOT_FOUND -> Component.m_237115_("rsl.message.blocks_not_found");
            // A switch expression over an enum with no default must name every constant, so OK is
            // listed here too. Handlers call errorMessage only for non-OK results.
            case IO_ERROR, OK -> Component.m_237115_("rsl.message.blocks_save_failed");
        };
    }

    /** Suggests every registered block id, for {@code add}. */
    private static CompletableFuture<Suggestions> suggestAllBlocks(
            CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        // The typed text is lowercased before the prefix test, so typing Minecraft:St still
        // matches registry keys that start with minecraft:st.
        String remaining = builder.getRemainingLowerCase();
        for (ResourceLocation id : ForgeRegistries.BLOCKS.getKeys()) {
            String value = id.toString();
            if (value.startsWith(remaining)) {
                builder.suggest(value);
            }
        }
        return builder.buildFuture();
    }

    /** Suggests only ids currently in the pool, for {@code remove}. */
    private static CompletableFuture<Suggestions> suggestPoolBlocks(
            CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        // Pool ids are compared as stored against the lowercased prefix.
        String remaining = builder.getRemainingLowerCase();
        for (String id : ModConfig.getAllowedBlockIds()) {
            if (id.startsWith(remaining)) {
                builder.suggest(id);
            }
        }
        return builder.buildFuture();
    }
}
