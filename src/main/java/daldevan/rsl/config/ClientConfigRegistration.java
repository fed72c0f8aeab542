package daldevan.rsl.config;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Client only: hands Forge's mod list the factory of the config screen.
 */
public final class ClientConfigRegistration {
    private ClientConfigRegistration() {
    }

    public static void register(FMLJavaModLoadingContext context) {
        context.registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((minecraft, parent) -> ModConfigScreen.create(parent)));
    }
}
