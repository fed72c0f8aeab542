/*
 * Stand-in host: the console that does the game's part for the mod. It loads the mod as Forge
 * does, starts an integrated server with one client, and takes one verb per line (README lists
 * them). Tests drive the same class.
 */
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;

import daldevan.rsl.RandomSkyBlockIsland;

/**
 * Creates the run folders, loads the mod on a cleared event bus, collects its key mappings and
 * starts an integrated server with a default player. After that, main feeds each console or script
 * line to run(), which runs a slash command or a host verb and then delivers pending network
 * messages. The current player is state shared by every verb: logout of that player or stopServer
 * leaves it null until player or startServer sets one again.
 */
public final class ConsoleHost {
    private final Path runDir;
    private final FMLJavaModLoadingContext context;
    private final Minecraft client;
    private final List<KeyMapping> keys;
    private IntegratedServer server;
    private ServerPlayer player;

    public ConsoleHost(Path runDir) {
        this.runDir = runDir;
        try {
            Files.createDirectories(runDir.resolve("config"));
            Files.createDirectories(runDir.resolve("world"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FMLPaths.setGameDir(runDir);
        MinecraftForge.EVENT_BUS.clear();
        client = Minecraft.init();
        context = new FMLJavaModLoadingContext();
        new RandomSkyBlockIsland(context);
        RegisterKeyMappingsEvent keyEvent = new RegisterKeyMappingsEvent();
        context.getModEventBus().post(keyEvent);
        keys = keyEvent.getMappings();
        startServer();
    }

    private void startServer() {
        server = new IntegratedServer(runDir.resolve("world"));
        client.setSingleplayerServer(server);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().getDispatcher()));
        // A real server ticks before anyone can join.
        tick(1);
        player("Dev", 4);
    }

    private void stopServer() {
        // Stopping here posts the stopping, logout and stopped events and empties the player list;
        // a real server also saves and closes its levels, which this method does not ask for.
        client.m_91152_(null);
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer online : List.copyOf(server.m_6846_().m_11314_())) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(online));
            server.m_6846_().remove(online);
        }
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        client.f_91074_ = null;
        NetworkRegistry.clientPlayer = null;
        player = null;
    }

    public IntegratedServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    /**
     * Runs one console line. Returns false for quit.
     */
    public boolean run(String line) {
        String trimmed = line.strip();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return true;
        }
        HostOutput.line("> " + trimmed);
        if (trimmed.startsWith("/")) {
            server.m_129892_().m_230957_(player.m_20203_(), trimmed);
            NetworkRegistry.deliver();
            return true;
        }
        String[] words = trimmed.split(" ");
        String rest = trimmed.contains(" ") ? trimmed.substring(trimmed.indexOf(' ') + 1) : "";
        try {
            switch (words[0]) {
                case "server" -> server.m_129892_().m_230957_(server.createCommandSourceStack(), rest);
                case "suggest" -> suggest(rest);
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "player" -> player(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0);
                case "logout" -> logout(words[1]);
                case "tp" -> tp(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        words.length > 4 ? words[4] : null);
                case "sneak" -> player.setShiftKeyDown(words[1].equals("on"));
                case "hold" -> hold(words[1]);
                case "inv" -> inventory();
                case "use" -> use(pos(words, 1));
                case "setblock" -> setBlock(pos(words, 1), words[4]);
                case "chest" -> chest(pos(words, 1), words[4], Integer.parseInt(words[5]),
                        words.length > 6 ? trimmed.split(" ", 7)[6] : null);
                case "blocks" -> countBlocks(pos(words, 1), pos(words, 4), words.length > 7 ? words[7] : null);
                case "key" -> key(words[1]);
                case "screen" -> printScreen();
                case "click" -> click(Integer.parseInt(words[1]));
                case "clickat" -> screen().m_6375_(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0);
                case "scroll" -> screen().m_6050_(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                        Double.parseDouble(words[3]));
                case "drag" -> drag(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                        Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                case "type" -> type(Integer.parseInt(words[1]), words.length > 2 ? trimmed.split(" ", 3)[2] : "");
                case "press" -> press(words[1]);
                case "config" -> openConfig();
                case "restart" -> {
                    stopServer();
                    startServer();
                }
                case "quit" -> {
                    stopServer();
                    return false;
                }
                default -> HostOutput.line("[host] unknown verb: " + words[0]);
            }
            NetworkRegistry.deliver();
        } catch (IllegalStateException | IllegalArgumentException | IndexOutOfBoundsException e) {
            HostOutput.line("[host] " + e.getMessage());
        }
        return true;
    }

    private void suggest(String partial) {
        String input = partial.startsWith("/") ? partial.substring(1) : partial;
        List<String> texts = server.m_129892_().getDispatcher()
                .getCompletionSuggestions(input, player.m_20203_()).join().getTexts();
        HostOutput.line("[suggest] " + String.join(" ", texts));
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            // Each tick only posts the server and client tick events, with message delivery in
            // between; the real game also ticks levels and entities and runs the client on its own
            // clock rather than once per server tick.
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
            NetworkRegistry.deliver();
            clientTick();
        }
    }

    private void clientTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        NetworkRegistry.deliver();
    }

    private void player(String name, int level) {
        ServerPlayer found = server.m_6846_().getPlayerByName(name);
        if (found == null) {
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            // Players join by being added to the player list directly at 0.5, 64, 0.5 with the
            // given permission level, without the login handshake and spawn placement of the real
            // game.
            found = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
            found.setPermissionLevel(level);
            found.setPos(0.5, 64, 0.5);
            server.m_6846_().add(found);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(found));
        }
        if (found != player) {
            client.m_91152_(null);
            player = found;
            NetworkRegistry.clientPlayer = found;
            client.f_91074_ = new LocalPlayer(found.m_9236_(), found.m_36316_());
        }
    }

    private void logout(String name) {
        ServerPlayer found = server.m_6846_().getPlayerByName(name);
        if (found == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(found));
        server.m_6846_().remove(found);
        if (found == player) {
            client.m_91152_(null);
            client.f_91074_ = null;
            NetworkRegistry.clientPlayer = null;
            player = null;
        }
    }

    private void tp(double x, double y, double z, String dimension) {
        if (dimension != null) {
            ServerLevel level = level(dimension);
            player.setLevel(level);
        }
        player.setPos(x, y, z);
    }

    private ServerLevel level(String dimension) {
        ResourceLocation id = ResourceLocation.m_135820_(dimension);
        ServerLevel level = id == null ? null : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
        if (level == null) {
            throw new IllegalArgumentException("no dimension " + dimension);
        }
        return level;
    }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]),
                Integer.parseInt(words[from + 2]));
    }

    private static Item item(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        if (key == null || !ForgeRegistries.ITEMS.containsKey(key)) {
            throw new IllegalArgumentException("unknown item " + id);
        }
        return ForgeRegistries.ITEMS.getValue(key);
    }

    private void hold(String id) {
        Item wanted = item(id);
        Inventory inventory = player.m_150109_();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (inventory.getItem(slot).m_150930_(wanted)) {
                inventory.setSelected(slot);
                HostOutput.line("[hold " + player.getName() + "] " + id);
                return;
            }
        }
        throw new IllegalArgumentException("no " + id + " in the inventory");
    }

    private void inventory() {
        Inventory inventory = player.m_150109_();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.m_41619_()) {
                HostOutput.line("[inv " + player.getName() + "] " + slot + " " + describe(stack));
            }
        }
    }

    private static String describe(ItemStack stack) {
        return ForgeRegistries.ITEMS.getKey(stack.getItem()) + " x" + stack.getCount();
    }

    private void use(BlockPos pos) {
        ItemStack held = player.getMainHandItem();
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, pos, held);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            HostOutput.line("[use] cancelled");
            return;
        }
        // When the event is not cancelled, only the held item's useOn runs; in the real game the
        // clicked block's own use action runs first and can take the click.
        HostOutput.line("[use] " + held.getItem().m_6225_(new UseOnContext(player.m_9236_(), player, pos)));
    }

    private void setBlock(BlockPos pos, String text) {
        player.m_9236_().m_7731_(pos, parseState(text), 3);
    }

    private void chest(BlockPos pos, String itemId, int count, String name) {
        player.m_9236_().m_7731_(pos, parseState("minecraft:chest"), 3);
        ItemStack stack = new ItemStack(item(itemId), count);
        if (name != null) {
            stack.setHoverName(Component.m_237113_(name));
        }
        ((Container) player.m_9236_().m_7702_(pos)).setItem(0, stack);
    }

    /**
     * Reads "namespace:path[name=value,...]"; unknown blocks and values are refused.
     */
    private static BlockState parseState(String text) {
        int bracket = text.indexOf('[');
        ResourceLocation id = ResourceLocation.m_135820_(bracket < 0 ? text : text.substring(0, bracket));
        if (id == null || !ForgeRegistries.BLOCKS.containsKey(id)) {
            throw new IllegalArgumentException("unknown block " + text);
        }
        Block block = ForgeRegistries.BLOCKS.getValue(id);
        BlockState state = block.m_49966_();
        if (bracket >= 0) {
            for (String assignment : text.substring(bracket + 1, text.length() - 1).split(",")) {
                String[] pair = assignment.split("=");
                state = withValue(state, pair[0], pair[1]);
            }
        }
        return state;
    }

    private static BlockState withValue(BlockState state, String name, String value) {
        for (Property<?> property : state.m_61147_()) {
            if (property.m_61708_().equals(name)) {
                return with(state, property, value);
            }
        }
        throw new IllegalArgumentException("no property " + name);
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        T parsed = property.m_6215_(value).orElseThrow(() -> new IllegalArgumentException("bad value " + value));
        return state.m_61124_(property, parsed);
    }

    private void countBlocks(BlockPos a, BlockPos b, String dimension) {
        ServerLevel level = dimension == null ? (ServerLevel) player.m_9236_() : level(dimension);
        Map<String, Integer> counts = new TreeMap<>();
        for (int x = Math.min(a.m_123341_(), b.m_123341_()); x <= Math.max(a.m_123341_(), b.m_123341_()); x++) {
            for (int y = Math.min(a.m_123342_(), b.m_123342_()); y <= Math.max(a.m_123342_(), b.m_123342_()); y++) {
                for (int z = Math.min(a.m_123343_(), b.m_123343_()); z <= Math.max(a.m_123343_(), b.m_123343_()); z++) {
                    counts.merge(level.m_8055_(new BlockPos(x, y, z)).toString(), 1, Integer::sum);
                }
            }
        }
        counts.forEach((state, count) -> HostOutput.line("[blocks] " + state + " " + count));
    }

    private void key(String name) {
        for (KeyMapping mapping : keys) {
            boolean byLetter = name.length() == 1 && mapping.getKeyCode() == Character.toUpperCase(name.charAt(0));
            if (byLetter || mapping.getName().equals(name)) {
                mapping.click();
                clientTick();
                return;
            }
        }
        throw new IllegalArgumentException("no key mapping " + name);
    }

    private Screen screen() {
        if (client.f_91080_ == null) {
            throw new IllegalStateException("no screen is open");
        }
        return client.f_91080_;
    }

    private void printScreen() {
        Screen screen = screen();
        HostOutput.line("[screen] " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
        for (String line : screen.widgetLines()) {
            HostOutput.line("[widget] " + line);
        }
        GuiGraphics graphics = new GuiGraphics();
        client.m_91289_().clear();
        screen.m_88315_(graphics, 0, 0, 0f);
        for (String line : graphics.drawn()) {
            HostOutput.line("[drawn] " + line);
        }
        for (String line : client.m_91289_().drawn()) {
            HostOutput.line("[drawn] " + line);
        }
    }

    private void click(int index) {
        Screen screen = screen();
        var widget = (net.minecraft.client.gui.components.AbstractWidget) screen.children().get(index);
        double x = widget.getX() + widget.getWidth() / 2.0;
        double y = widget.getY() + widget.getHeight() / 2.0;
        if (!screen.m_6375_(x, y, 0)) {
            HostOutput.line("[host] the click did nothing");
        }
        screen.mouseReleased(x, y, 0);
    }

    private void drag(double x, double y, double dx, double dy) {
        Screen screen = screen();
        screen.m_6375_(x, y, 0);
        screen.m_7979_(x + dx, y + dy, 0, dx, dy);
        screen.mouseReleased(x + dx, y + dy, 0);
    }

    private void type(int index, String text) {
        if (!screen().type(index, text)) {
            HostOutput.line("[host] widget " + index + " takes no text");
        }
    }

    private void press(String key) {
        screen().m_7933_(InputConstants.keyCode(key), 0, 0);
    }

    private void openConfig() {
        ConfigScreenHandler.ConfigScreenFactory factory = context
                .getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class)
                .orElseThrow(() -> new IllegalStateException("the mod registered no config screen"));
        client.m_91152_(factory.screenFunction().apply(client, client.f_91080_));
    }

    public static void main(String[] args) throws IOException {
        Path run = Path.of("run");
        Path script = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--script")) {
                script = Path.of(args[++i]);
            } else {
                run = Path.of(args[i]);
            }
        }
        ConsoleHost host = new ConsoleHost(run);
        BufferedReader in = script == null
                ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(script);
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!host.run(line)) {
                return;
            }
        }
        host.run("quit");
    }
}
