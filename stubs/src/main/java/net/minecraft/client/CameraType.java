/*
 * Stand-in for Minecraft's CameraType (stubs/, not the real game).
 */
package net.minecraft.client;

/** First or third person. */
public enum CameraType {
    FIRST_PERSON, THIRD_PERSON;

    public boolean isFirstPerson() {
        return this == FIRST_PERSON;
    }
}
