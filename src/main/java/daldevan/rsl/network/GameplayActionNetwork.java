/*
 * Lets a client trigger a fixed set of randomskyblock server commands and see their feedback. The
 * client sends an action name and a delay. On the server thread, execute maps the name to a
 * command through commandFor and runs it with a CommandSource that collects every feedback
 * component. It then turns each line into a string with Component.Serializer and returns the list
 * in ActionResultS2C, which the client hands to ClientGameplayActionHandler. Only names matched in
 * commandFor ever become commands.
 */
package daldevan.rsl.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import daldevan.rsl.client.ClientGameplayActionHandler;

public final class GameplayActionNetwork {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * The channel is private, so requests go out only through sendRequest, and both ends must
     * advertise PROTOCOL_VERSION.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("rsl", "gameplay_action"),
        () -> PROTOCOL_VERSION,
        PROTOCOL_VERSION::equals,
        PROTOCOL_VERSION::equals
    );

    /**
     * These action names are sent on the wire and matched in commandFor. Each must fit within the
     * limit of 32 passed to the request codec.
     */
    public static final String ACTION_START = "start";
    public static final String ACTION_STOP = "stop";
    public static final String ACTION_RESET = "reset";
    public static final String ACTION_WAND = "wand";
    public static final String ACTION_AREAS = "areas";
    public static final String ACTION_STATUS = "status";
    public static final String ACTION_DELAY = "delay";

    private GameplayActionNetwork() {
    }

    /**
     * The handlers are lambdas that read each message's private fields directly. Index 0 is the
     * request and index 1 the result, and both sides must register them identically.
     */
    public static void register() {
        CHANNEL.registerMessage(0, ActionRequestC2S.class, ActionRequestC2S::encode, ActionRequestC2S::decode,
            (message, supplier) -> {
                NetworkEvent.Context context = supplier.get();
                context.enqueueWork(() -> execute(context.getSender(), message.action, message.delay));
                context.setPacketHandled(true);
            });
        CHANNEL.registerMessage(1, ActionResultS2C.class, ActionResultS2C::encode, ActionResultS2C::decode,
            (message, supplier) -> {
                NetworkEvent.Context context = supplier.get();
                context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientGameplayActionHandler.result(message.lines)));
                context.setPacketHandled(true);
            });
    }

    public static void sendRequest(String action, int delay) {
        CHANNEL.sendToServer(new ActionRequestC2S(action, delay));
    }

    private static void sendResult(ServerPlayer player, List<String> lines) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ActionResultS2C(lines));
    }

    /**
     * None of the early returns sends a reply: there is no player, commandFor rejects the action,
     * or there is no server.
     */
    private static void execute(ServerPlayer player, String action, int delay) {
        if (player == null) {
            return;
        }

        String command = commandFor(action, delay);
        if (command == null) {
            return;
        }

        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }

        // Collects the command's feedback so it can be sent back to the client
        List<Component> lines = new ArrayList<>();
        CommandSource output = new CommandSource() {
            @Override
            public void m_213846_(Component component) {
                lines.add(component);
            }

            @Override
            public boolean m_6999_() {
                return true;
            }

            @Override
            public boolean m_7028_() {
                return true;
            }

            @Override
            public boolean m_6102_() {
                return false;
            }
        };

        // The output is passed in here, which is how feedback from the command reaches lines.
        CommandSourceStack source = player.m_20203_().m_165484_(output);
        server.m_129892_().m_230957_(source, command);
        // A command that prints nothing still gets one fallback line, so the client always
        // receives a non-empty list after a run.
        if (lines.isEmpty()) {
            lines.add(Component.m_237115_("rsl.menu.action_done"));
        }
        List<String> json = new ArrayList<>(lines.size());
        for (Component line : lines) {
            json.add(Component.Serializer.m_130703_(line));
        }
        sendResult(player, json);
    }

    /**
     * Maps a wire action to a complete command string and returns null for anything not listed.
     * delay matters only for ACTION_DELAY and must lie in 1..3600: a delay of 60 gives
     * "randomskyblock delay 60", while 0 or 3601 give null and nothing runs.
     */
    private static String commandFor(String action, int delay) {
        return switch (action) {
            case ACTION_START -> "randomskyblock start";
            case ACTION_STOP -> "randomskyblock stop";
            case ACTION_RESET -> "randomskyblock reset";
            case ACTION_WAND -> "randomskyblock wand";
            case ACTION_AREAS -> "randomskyblock areas";
            case ACTION_STATUS -> "randomskyblock status";
            case ACTION_DELAY -> delay >= 1 && delay <= 3600 ? "randomskyblock delay " + delay : null;
            default -> null;
        };
    }

    public static final class ActionRequestC2S {
        private final String action;
        private final int delay;

        public ActionRequestC2S(String action, int delay) {
            this.action = action;
            this.delay = delay;
        }

        /**
         * Writes the action with a limit of 32 and then the delay. decode reads them in the same
         * order with the same limit, so both ends agree on the bound.
         */
        public static void encode(ActionRequestC2S message, FriendlyByteBuf buf) {
            buf.m_130072_(message.action, 32);
            buf.m_130130_(message.delay);
        }

        public static ActionRequestC2S decode(FriendlyByteBuf buf) {
            return new ActionRequestC2S(buf.m_130136_(32), buf.m_130242_());
        }
    }

    public static final class ActionResultS2C {
        private final List<String> lines;

        public ActionResultS2C(List<String> lines) {
            this.lines = lines;
        }

        /**
         * Writes the count first, then each line with a limit of 512 * 512 = 262144, the same
         * bound decode uses.
         */
        public static void encode(ActionResultS2C message, FriendlyByteBuf buf) {
            buf.m_130130_(message.lines.size());
            for (String line : message.lines) {
                buf.m_130072_(line, 512 * 512);
            }
        }

        public static ActionResultS2C decode(FriendlyByteBuf buf) {
            int count = buf.m_130242_();
            // The list is sized straight from the count read off the buffer.
            List<String> lines = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                lines.add(buf.m_130136_(512 * 512));
            }
            return new ActionResultS2C(lines);
        }
    }
}
