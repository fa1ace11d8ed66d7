/*
 * Stand-in for Minecraft's (Blaze3D's) PoseStack (stubs/, not the real game).
 */
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

/** A 3D pose; the stand-in keeps only its translation. */
public final class PoseStack {
    private final Vector3f translation = new Vector3f();

    public void translate(float x, float y, float z) {
        translation.add(x, y, z);
    }

    /** A copy of the translation so far. */
    public Vector3f translation() {
        return new Vector3f(translation);
    }
}
