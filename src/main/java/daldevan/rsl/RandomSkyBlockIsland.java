/*
 * Mod entry point that wires startup registration and the server-side game lifecycle. The
 * constructor attaches this instance to the Forge event bus and the item register to the mod bus.
 * It also registers every network channel, loads the config and adds client-only hooks. Server
 * ticks lazily create one shared IslandGame and tick it, and the login, logout, stopping and
 * stopped handlers all read that same static instance. A right-click with the capture stick on a
 * block entity is checked, encoded and passed to CaptureStickNetwork, which carries the capture on
 * with the player.
 */
package daldevan.rsl;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import daldevan.rsl.client.ClientKeybinds;
import daldevan.rsl.commands.AccessCommand;
import daldevan.rsl.commands.AreaCommand;
import daldevan.rsl.commands.BlocksCommand;
import daldevan.rsl.commands.DelayCommand;
import daldevan.rsl.commands.EggCommand;
import daldevan.rsl.commands.ReloadCommand;
import daldevan.rsl.commands.ResetCommand;
import daldevan.rsl.commands.SoundCommand;
import daldevan.rsl.commands.StartCommand;
import daldevan.rsl.commands.StatusCommand;
import daldevan.rsl.commands.StopCommand;
import daldevan.rsl.commands.WandCommand;
import daldevan.rsl.common.config.PoolEntry;
import daldevan.rsl.config.ClientConfigRegistration;
import daldevan.rsl.config.ModConfig;
import daldevan.rsl.game.BlockStateCodec;
import daldevan.rsl.game.IslandGame;
import daldevan.rsl.game.NbtPayload;
import daldevan.rsl.game.SoundFx;
import daldevan.rsl.item.CaptureStickItem;
import daldevan.rsl.item.SelectionWandItem;
import daldevan.rsl.item.WandSelectionManager;
import daldevan.rsl.network.AccessNetwork;
import daldevan.rsl.network.BlockPoolNetwork;
import daldevan.rsl.network.CaptureStickNetwork;
import daldevan.rsl.network.EggNetwork;
import daldevan.rsl.network.GameplayActionNetwork;
import daldevan.rsl.network.GameplayNetwork;
import daldevan.rsl.network.WandNetwork;

@Mod(RandomSkyBlockIsland.MOD_ID)
public class RandomSkyBlockIsland {
    public static final String MOD_ID = "rsl";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * The two item suppliers only run once ITEMS is attached to the mod event bus in the
     * constructor, so SELECTION_WAND.get() and CAPTURE_STICK.get() are only usable after
     * registration has happened.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS,
            MOD_ID);
    public static final RegistryObject<Item> SELECTION_WAND = ITEMS.register("selection_wand",
            () -> new SelectionWandItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> CAPTURE_STICK = ITEMS.register("capture_stick",
            () -> new CaptureStickItem(new Item.Properties().m_41487_(1)));

    /**
     * Shared by every handler below and returned by getIslandGame. It is null before the first
     * server tick and again after the server stops, which is why each reader checks for null
     * first.
     */
    private static IslandGame islandGame;

    public RandomSkyBlockIsland(FMLJavaModLoadingContext context) {
        MinecraftForge.EVENT_BUS.register(this);
        ITEMS.register(context.getModEventBus());
        WandNetwork.register();
        BlockPoolNetwork.register();
        GameplayNetwork.register();
        GameplayActionNetwork.register();
        AccessNetwork.register();
        EggNetwork.register();
        CaptureStickNetwork.register();
        ModConfig.loadConfig();
        // DistExecutor keeps ClientConfigRegistration and ClientKeybinds from being loaded unless
        // the code runs on the client distribution.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientConfigRegistration.register(context));
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientKeybinds.register(context.getModEventBus()));
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        StartCommand.register(event.getDispatcher());
        StopCommand.register(event.getDispatcher());
        AreaCommand.register(event.getDispatcher());
        AccessCommand.register(event.getDispatcher());
        BlocksCommand.register(event.getDispatcher());
        DelayCommand.register(event.getDispatcher());
        ResetCommand.register(event.getDispatcher());
        StatusCommand.register(event.getDispatcher());
        ReloadCommand.register(event.getDispatcher());
        WandCommand.register(event.getDispatcher());
        EggCommand.register(event.getDispatcher());
        SoundCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both START and END phases, so acting only on END ticks the game
        // once per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        // The game is created on the first END tick that finds no instance, using that tick's
        // server. Because onServerStopped clears the field, a later server in the same process
        // gets a fresh IslandGame.
        if (islandGame == null) {
            islandGame = new IslandGame(server);
        }
        islandGame.tick();
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!event.getEntity().m_6144_()) {
            return;
        }
        if (!event.getItemStack().m_150930_(CAPTURE_STICK.get())) {
            return;
        }
        // Only the server-side firing of the event goes on; the client-side firing stops here
        // without cancelling.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        BlockEntity blockEntity = level.m_7702_(event.getPos());
        // A null block entity also fails this instanceof test, so it gets the same not-a-container
        // message.
        if (!(blockEntity instanceof Container container)) {
            event.getEntity().m_213846_(Component.m_237115_("rsl.message.capture_not_container"));
            if (event.getEntity() instanceof ServerPlayer failedPlayer) {
                SoundFx.play(failedPlayer, SoundEvents.f_12507_, 0.6f, 1.0f);
            }
            event.setCanceled(true);
            return;
        }
        // The scan stops at the first slot whose stack is not m_41619_. A container with zero
        // slots reports as empty.
        boolean hasItems = false;
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            if (!container.m_8020_(slot).m_41619_()) {
                hasItems = true;
                break;
            }
        }
        if (!hasItems) {
            event.getEntity().m_213846_(Component.m_237115_("rsl.message.capture_empty"));
            if (event.getEntity() instanceof ServerPlayer failedPlayer) {
                SoundFx.play(failedPlayer, SoundEvents.f_12507_, 0.6f, 1.0f);
            }
            event.setCanceled(true);
            return;
        }
        BlockState state = level.m_8055_(event.getPos());
        CompoundTag tag = blockEntity.m_187482_();
        String payload = NbtPayload.encode(tag);
        // An empty encoded string is treated as a failed encode.
        if (payload.isEmpty()) {
            event.getEntity().m_213846_(Component.m_237115_("rsl.message.capture_failed"));
            if (event.getEntity() instanceof ServerPlayer failedPlayer) {
                SoundFx.play(failedPlayer, SoundEvents.f_12507_, 0.6f, 1.0f);
            }
            event.setCanceled(true);
            return;
        }
        // The limit applies to the encoded string length, not the tag. A payload exactly
        // MAX_NBT_LENGTH long still passes.
        if (payload.length() > PoolEntry.MAX_NBT_LENGTH) {
            event.getEntity().m_213846_(Component.m_237115_("rsl.message.capture_too_large"));
            if (event.getEntity() instanceof ServerPlayer failedPlayer) {
                SoundFx.play(failedPlayer, SoundEvents.f_12507_, 0.6f, 1.0f);
            }
            event.setCanceled(true);
            return;
        }
        // The capture only starts for a ServerPlayer; any other entity reaches this point with the
        // event left uncancelled. beginCapture receives the block's registry key, the encoded
        // state, the payload and a display name taken from the same tag. Denying block use and
        // item use on top of cancelling keeps both from running on this click.
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            String id = ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString();
            String encodedState = BlockStateCodec.encode(state);
            CaptureStickNetwork.beginCapture(serverPlayer, id, encodedState, payload,
                    CaptureStickNetwork.displayName(tag));
            event.setCanceled(true);
            event.setUseBlock(Event.Result.DENY);
            event.setUseItem(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (islandGame != null && event.getEntity() instanceof ServerPlayer player && islandGame.isRunning()) {
            islandGame.getBossbar().addPlayer(player);
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            WandSelectionManager.remove(player.m_20148_());
            if (islandGame != null) {
                islandGame.onPlayerLogout(player);
            }
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        if (islandGame != null) {
            ModConfig.setRunning(islandGame.isRunning());
            if (islandGame.isRunning()) {
                ModConfig.setSecondsRemaining(islandGame.getSecondsRemaining());
            } else {
                ModConfig.setSecondsRemaining(0);
            }
            ModConfig.saveState();
            ModConfig.saveSaveAreas();
        }
    }

    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        islandGame = null;
    }

    /**
     * May return null; see the islandGame field.
     */
    public static IslandGame getIslandGame() {
        return islandGame;
    }
}
