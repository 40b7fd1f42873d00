package com.cyraRix.host;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.badlogic.gdx.Gdx;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

/**
 * The host's part of the wallpaper manager and the display: it binds a wallpaper service as the
 * picker (preview) or the home screen does, attaches an engine, creates and sizes its surface,
 * then runs the frame thread. Touches, page scrolls and visibility go to the engine.
 */
public class WallpaperHost {
    public final WallpaperService service;
    public final WallpaperService.Engine engine;
    public final FrameThread frames;
    public final int width, height;

    private WallpaperHost(Class<? extends WallpaperService> serviceClass, boolean preview) throws Exception {
        service = Robolectric.setupService(serviceClass);
        engine = service.onCreateEngine();
        Class<?> wrapperClass = Class.forName(WallpaperService.class.getName() + "$IWallpaperEngineWrapper");
        Object wrapper = unsafeAllocate(wrapperClass);
        ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);

        DisplayMetrics display = service.getResources().getDisplayMetrics();
        width = display.widthPixels;
        height = display.heightPixels;
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, 0, width, height);
        setVisible(true);

        frames = new FrameThread((GLSurfaceView.Renderer) Gdx.graphics, width, height);
        frames.startDrawing();
    }

    /** Binds the service, attaches an engine (the picker's preview when preview is true) and starts drawing. */
    public static WallpaperHost start(Class<? extends WallpaperService> serviceClass, boolean preview) {
        try {
            return new WallpaperHost(serviceClass, preview);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        engine.onTouchEvent(event);
        event.recycle();
    }

    public void doubleTap(float x, float y) {
        for (int i = 0; i < 2; i++) {
            touch(MotionEvent.ACTION_DOWN, x, y);
            touch(MotionEvent.ACTION_UP, x, y);
        }
    }

    /** A page scroll of the home screen: offset 0 is the first page, 1 the last. */
    public void scrollTo(float offset) {
        engine.onOffsetsChanged(offset, 0.5f, 0.25f, 0f, Math.round(-offset * width), 0);
    }

    /** Shows or hides the wallpaper, as the system reports it to the engine. */
    public void setVisible(boolean visible) {
        ReflectionHelpers.setField(engine, "mReportedVisible", visible);
        engine.onVisibilityChanged(visible);
    }

    /** Hides the wallpaper, as the home screen does when an app opens, and stops drawing. */
    public void pause() {
        setVisible(false);
        frames.finish();
    }

    public void stop() {
        frames.finish();
    }

    private static Object unsafeAllocate(Class<?> type) throws Exception {
        Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        field.setAccessible(true);
        Object unsafe = field.get(null);
        return unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type);
    }
}
