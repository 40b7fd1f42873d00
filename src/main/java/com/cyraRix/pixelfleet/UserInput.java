/*
 * Holds one input event: its type, the touch point in action and UI coordinates, and the pointer
 * index.
 */
package com.cyrarix.pixelfleet;

import static com.cyrarix.pixelfleet.Constants.*;

import com.badlogic.gdx.math.Vector2;

public class UserInput {
	InputType inputType;
	Vector2 touchPosUI;
	Vector2 touchPosAction;
	int pointer;

	/**
	 * The parameters list the action position before the UI position, the reverse of the field
	 * order.
	 */
	public UserInput(InputType inputType, Vector2 touchPosAction, Vector2 touchPosUI, int pointer) {
		this.inputType = inputType;
		this.touchPosUI = touchPosUI;
		this.touchPosAction = touchPosAction;
		this.pointer = pointer;
	}
}
