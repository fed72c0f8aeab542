/*
 * Stand-in of the Minecraft client matrix stack (com.mojang.blaze3d.vertex), written from the mod's
 * call sites in EggPreviewScreen: push, translate, scale, rotate and pop on a real org.joml.Matrix4f.
 * last() (host) returns a copy of the top matrix.
 */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Matrix4f());
    }

    public void m_85836_() {
        stack.push(new Matrix4f(stack.peek()));
    }

    public void m_85837_(double x, double y, double z) {
        stack.peek().translate((float) x, (float) y, (float) z);
    }

    public void m_85841_(float x, float y, float z) {
        stack.peek().scale(x, y, z);
    }

    public void m_252781_(Quaternionf rotation) {
        stack.peek().rotate(rotation);
    }

    public void m_85849_() {
        if (stack.size() == 1) {
            throw new IllegalStateException("PoseStack popped more often than pushed");
        }
        stack.pop();
    }

    public Matrix4f last() {
        return new Matrix4f(stack.peek());
    }
}
