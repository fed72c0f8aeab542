/*
 * Supplies Mod Menu with a factory that opens this mod's settings screen through
 * ModConfigScreen.create.
 */
package daldevan.rsl.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The method reference serves as the factory, so Mod Menu passes its parent screen to
        // ModConfigScreen.create.
        return ModConfigScreen::create;
    }
}
