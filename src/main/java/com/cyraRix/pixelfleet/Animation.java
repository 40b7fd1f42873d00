/*
 * Holds one on-screen effect: its position, tint, scale, angle, and either a custom sprite or an
 * animation type with a frame range. Calling process each update advances the frame once
 * frameDuration is exceeded and wraps it past frameMax. When fade is set, it also lowers alpha.
 */
package com.cyrarix.pixelfleet;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Animation {
	Color color = Color.WHITE;
	float scale = 1.0f;
	float angle = 0.0f;
	Sprite customSprite = null;
	Constants.AnimationType animationType = Constants.AnimationType.CUSTOM;
	boolean fade = false;
	float frameTime = 0.0f;
	float fadeAmount = 0.0f;
	int frame = 0;
	/**
	 * Counts completed loops through the frames.
	 */
	int count = 0;
	int frameMax = 0;
	Constants.AnimationLabel label = Constants.AnimationLabel.OTHER;
	Vector2 position;
	float frameDuration;
	
	public Animation(Sprite customSprite, float xPos, float yPos, float angle, Color color, float timeScale, boolean fadeAnimation) {
		this.customSprite = customSprite;
		this.position = new Vector2(xPos, yPos);
		this.frameDuration = timeScale;
		this.angle = angle;
		this.fade = fadeAnimation;
		this.color = color.cpy();
		// Alpha is removed per second of delta, so it reaches zero after timeScale seconds; for
		// example, alpha 1 with timeScale 2 fades at 0.5 per second.
		fadeAmount = color.a / timeScale;
		Gdx.app.log("PixelFleet", "new animation alpha = " + this.color.a);
	}
	
	public Animation(Constants.AnimationType animationType, int startFrame, float frameDuration, float xPos, float yPos, Color color, float scale) {
		this.animationType = animationType;
		this.frameDuration = frameDuration;
		this.position = new Vector2(xPos, yPos);
		this.frameTime = 0.0f;
		this.frame = 0;
		this.count = 0;
		this.color = color;
		this.scale = scale;
		switch (animationType) {
			case HIT:
				frameMax = 4;
				break;
			case ARC:
				frameMax = 0;
				angle = MathUtils.random(360.0f);
				break;
			case CUSTOM:
				frameMax = 0;
				break;
			default:
				break;
		}
		// ARC and CUSTOM have frameMax 0, so their frame stays 0 whatever startFrame is.
		if (startFrame < frameMax) {
			frame = startFrame;
		}
	}

	public Animation(Constants.AnimationType animationType, int startFrame, float frameDuration, float xPos, float yPos, Color color, float scale, Constants.AnimationLabel label) {
		this(animationType, startFrame, frameDuration, xPos, yPos, color, scale);
		this.label = label;
	}
	
	public void process (float delta) {
		frameTime += delta;
		if (frameTime > frameDuration) {
			frame++;
			// Leftover time past frameDuration is dropped rather than carried over.
			frameTime = 0.0f;
			// For HIT, frames run from 0 to 4 before wrapping.
			if (frame > frameMax) {
				frame = 0;
				count ++;
			}
		}
		if (fade) {
			// if fading is required get rid of the alpha.
			color.a -= delta * fadeAmount;
		}
		if (color.a <= 0.0f) {
			// don't let alpha value be less than 0.
			color.a = 0.0f;
		}
	}
}
