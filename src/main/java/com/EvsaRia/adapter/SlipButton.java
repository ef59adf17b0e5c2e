/*
 * Toggle view that draws itself from nowChoose. Each finished touch calls performClick, which
 * flips the state, redraws and tells the listener. setNowChoose redraws without notifying the
 * listener.
 */
package com.EvsaRia.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：开为绿色、滑块在右，关为灰色、滑块在左
 */
public class SlipButton extends View {
	private boolean nowChoose = false;
	private OnChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetOnChangedListener(OnChangedListener l) {
		listener = l;
	}

	public void setNowChoose(boolean checked) {
		nowChoose = checked;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// Returning true claims the gesture from its down event; otherwise ACTION_UP would never
		// arrive.
		return true;
	}

	@Override
	public boolean performClick() {
		setNowChoose(!nowChoose);
		if (listener != null) {
			listener.OnChanged(nowChoose);
		}
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		paint.setColor(nowChoose ? 0xFF2E7D32 : 0xFF9E9E9E);
		canvas.drawRoundRect(new RectF(0, 0, w, h), h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		// The knob's radius is 3 pixels less than half the height, and it is centred half a height
		// in from the left or right end.
		canvas.drawCircle(nowChoose ? w - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
	}
}
