/*
 * Shows a fixed placeholder screen. create builds a y-up orthographic camera of WIDTH by HEIGHT, a
 * sprite batch and the default font. render then clears to black and draws two white lines of text
 * near the middle on every frame, and dispose frees the batch and the font. resize, pause and
 * resume do nothing, so the camera keeps its 480 by 800 view whatever the surface size.
 */
package com.cyrarix.pixelfleet;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Preview implements ApplicationListener {

	public int WIDTH = 480;
	public int HEIGHT = 800;

	private BitmapFont font;
	private SpriteBatch uiBatch;
	private OrthographicCamera uiCamera;

	public Preview() {
	}

	@Override
	public void create() {

		uiCamera = new OrthographicCamera();
		// The camera is sized once from WIDTH and HEIGHT. render still reads the fields every
		// frame to place the text, so changing them after create moves the text but not the view.
		uiCamera.setToOrtho(false, WIDTH, HEIGHT);
		uiBatch = new SpriteBatch();
		font = new BitmapFont();
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		uiCamera.update();
		uiBatch.setProjectionMatrix(uiCamera.combined);

		uiBatch.begin();

		uiBatch.setColor(1f, 1f, 1f, 1f);
		font.setColor(1f, 1f, 1f, 1f);
		font.getData().setScale(1f);
		uiBatch.setColor(Color.WHITE);
		// With the default fields, integer division places the first line at x 180, baseline y
		// 400, and the second at x 175, baseline y 380.
		font.draw(uiBatch, "Preview Unavailable", WIDTH / 2 - 60, HEIGHT / 2);
		font.draw(uiBatch, "Set Wallpaper to view", WIDTH / 2 - 65, HEIGHT / 2 - 20);
		uiBatch.end();
	}

	@Override
	public void dispose() {
		// Both objects are created in create, so dispose must only follow a create.
		uiBatch.dispose();
		font.dispose();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void resume() {
	}
}
