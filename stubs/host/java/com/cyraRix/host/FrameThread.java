package com.cyraRix.host;

import android.opengl.GLSurfaceView;

import com.badlogic.gdx.Gdx;

import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * The host's part of the phone's GL thread: GLSurfaceView's own thread gets no window surface
 * here, so this thread hands the renderer (libGDX's graphics) a stand-in GL10 that names
 * "OpenGL ES 2.0", then draws a frame about every 16 ms until it is finished.
 */
public class FrameThread extends Thread {
    private static final long FRAME_MILLIS = 16;

    private final GLSurfaceView.Renderer renderer;
    private final int width, height;
    private volatile boolean drawing = true;
    private volatile long frames;

    public FrameThread(GLSurfaceView.Renderer renderer, int width, int height) {
        super("GLThread stand-in");
        this.renderer = renderer;
        this.width = width;
        this.height = height;
        setDaemon(true);
    }

    @Override
    public void run() {
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glGetString")) return "OpenGL ES 2.0";
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    return null;
                });
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLConfig[] configs = new EGLConfig[1];
        egl.eglGetConfigs(egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY), configs, 1, new int[1]);
        renderer.onSurfaceCreated(gl, configs[0]);
        renderer.onSurfaceChanged(gl, width, height);
        while (drawing) {
            renderer.onDrawFrame(gl);
            frames++;
            try {
                Thread.sleep(FRAME_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Starts drawing and waits, at most ten seconds, for the first frame, as a screen shows it. */
    public void startDrawing() {
        start();
        long end = System.currentTimeMillis() + 10000;
        while (frames == 0 && isAlive() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Runs a question on this thread between two frames, as libGDX runs posted runnables. */
    public <T> T ask(Callable<T> question) {
        CompletableFuture<T> answer = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                answer.complete(question.call());
            } catch (Throwable t) {
                answer.completeExceptionally(t);
            }
        });
        try {
            return answer.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits, at most the given seconds, for a condition asked between frames; returns whether it held. */
    public boolean await(Callable<Boolean> condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            if (ask(condition)) return true;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    public void finish() {
        drawing = false;
        try {
            join(5000);
        } catch (InterruptedException ignored) {
        }
    }
}
