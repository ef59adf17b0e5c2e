/*
 * Callback that SlipButton uses to report its new on/off state after a tap.
 */
package com.EvsaRia.adapter;

public interface OnChangedListener {
	void OnChanged(boolean CheckState);
}
