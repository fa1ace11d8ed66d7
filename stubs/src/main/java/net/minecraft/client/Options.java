/*
 * Stand-in for Minecraft's Options (stubs/, not the real game).
 */
package net.minecraft.client;

/** The game options; only the camera type. */
public final class Options {
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
