/*
 * Declares an item that adds no behavior beyond the base Item class.
 */
package daldevan.rsl.item;

import net.minecraft.world.item.Item;

public class CaptureStickItem extends Item {
    public CaptureStickItem(Properties props) {
        super(props);
    }
}
