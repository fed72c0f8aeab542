/* Stand-in of the Minecraft host (net.minecraft), written from the mod's call sites: a holder of a registered value. */
package net.minecraft.core;

public interface Holder<T> {
    /** value */
    T m_203334_();

    final class Reference<T> implements Holder<T> {
        private final T value;

        public Reference(final T value) {
            this.value = value;
        }

        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public String toString() {
            return "Reference{" + value + "}";
        }
    }
}
