package com.cyraRix.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.service.dreams.DreamService;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.android.internal.policy.PhoneWindow;
import com.badlogic.gdx.Gdx;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of the dream manager and the display: it binds a dream service, gives it a
 * window attached to the window manager, starts dreaming and runs the frame thread.
 */
public class DreamHost {
    public final DreamService service;
    public final FrameThread frames;

    private DreamHost(Class<? extends DreamService> serviceClass) {
        service = Robolectric.setupService(serviceClass);
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        Window window = new PhoneWindow(service);
        window.setWindowManager(windowManager, null, null);
        ReflectionHelpers.setField(service, "mWindow", window);
        windowManager.addView(window.getDecorView(), window.getAttributes());

        service.onAttachedToWindow();
        service.onDreamingStarted();
        shadowOf(Looper.getMainLooper()).idle();

        DisplayMetrics display = service.getResources().getDisplayMetrics();
        frames = new FrameThread((GLSurfaceView.Renderer) Gdx.graphics, display.widthPixels, display.heightPixels);
        frames.startDrawing();
    }

    /** Binds the dream service and starts dreaming. */
    public static DreamHost start(Class<? extends DreamService> serviceClass) {
        return new DreamHost(serviceClass);
    }

    /** Ends the dream as the dream manager does; the frame thread draws on until the app has paused. */
    public void stopDreaming() {
        service.onDreamingStopped();
    }

    public void stop() {
        frames.finish();
    }
}
