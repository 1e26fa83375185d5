/*
 * Stand-in for CameraX (not served here): the base of what a camera is bound to.
 */
package androidx.camera.core;

public abstract class UseCase {
}
