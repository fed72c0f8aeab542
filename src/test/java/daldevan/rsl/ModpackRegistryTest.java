package daldevan.rsl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/** A modpack-sized block registry (its own JVM, so the other tests keep the small one). */
class ModpackRegistryTest extends HostSession {
    @Test
    void poolAndEggSnapshotsCarryEveryRegisteredBlock() {
        for (int i = 0; i < 16400; i++) {
            ForgeRegistries.BLOCKS.register(new ResourceLocation("rsl", "filler_" + i), new Block());
        }
        String out = out("tick 1", "key B", "tick 1", "screen");
        assertTrue(out.contains("\"16443 of 16443 blocks · 0 selected\""), out);

        // 16443 ids at 34 a page
        out = out("click 12", "tick 1", "screen");
        assertTrue(out.contains("\"Page 1/484\""), out);
    }
}
