/*
 * Handle wrapper: the no-argument constructor holds handle 0.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLSurface;

/** Stand-in for the device's EGL surface handle (see EGLImpl). */
public class EGLSurfaceImpl extends EGLSurface {
    long mEGLSurface;

    public EGLSurfaceImpl() {
        this(0);
    }

    public EGLSurfaceImpl(long surface) {
        mEGLSurface = surface;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EGLSurfaceImpl && ((EGLSurfaceImpl) o).mEGLSurface == mEGLSurface;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLSurface);
    }
}
