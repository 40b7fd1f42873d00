/*
 * Handle wrapper: displays with the same handle value are equal.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLDisplay;

/** Stand-in for the device's EGL display handle (see EGLImpl). */
public class EGLDisplayImpl extends EGLDisplay {
    long mEGLDisplay;

    public EGLDisplayImpl(long display) {
        mEGLDisplay = display;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EGLDisplayImpl && ((EGLDisplayImpl) o).mEGLDisplay == mEGLDisplay;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLDisplay);
    }
}
