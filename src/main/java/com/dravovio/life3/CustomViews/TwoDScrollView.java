package com.dravovio.life3.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Scrolls its one child (the tree's RelativeLayout) in both directions. The child is measured
 * without limits, so it grows to the furthest node. Only drags are intercepted, so the nodes keep
 * their click and long-click.
 */
public class TwoDScrollView extends FrameLayout {

	private int touchSlop;
	private float lastX, lastY;
	private boolean dragging;

	/**
	 * smoothScrollTo is called while the tree is being drawn (in onCreate or in a query callback),
	 * before the child has its new size, so the target is kept here and applied, clamped, in the
	 * next onLayout.
	 */
	private boolean pending;
	private int pendingX, pendingY;

	public TwoDScrollView(Context context) {
		super(context);
		init(context);
	}

	public TwoDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TwoDScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void smoothScrollTo(int x, int y) {
		pendingX = x;
		pendingY = y;
		pending = true;
		requestLayout();
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The move is not animated: it lands in this layout, so getScrollX and getScrollY give
		// the new position right away. Without a target it only keeps the position inside a
		// child that may have shrunk.
		if (pending) {
			pending = false;
			scrollTo(clampX(pendingX), clampY(pendingY));
		} else {
			scrollTo(clampX(getScrollX()), clampY(getScrollY()));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A touch on an empty area reaches here; returning true takes it, so the moves that
		// follow come here too.
		track(ev);
		if (dragging && (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
			// Only whole pixels are consumed; the rest carries over to the next move.
			int dx = (int) (lastX - ev.getX());
			int dy = (int) (lastY - ev.getY());
			lastX -= dx;
			lastY -= dy;
			scrollTo(clampX(getScrollX() + dx), clampY(getScrollY() + dy));
		}
		return true;
	}

	/** A drag starts once a move goes past the touch slop from the down, and ends with the up. */
	private void track(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop)) {
				dragging = true;
				lastX = ev.getX();
				lastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
	}

	private int clampX(int x) {
		int max = getChildCount() == 0 ? 0 : getChildAt(0).getRight() - getWidth();
		return Math.max(0, Math.min(x, max));
	}

	private int clampY(int y) {
		int max = getChildCount() == 0 ? 0 : getChildAt(0).getBottom() - getHeight();
		return Math.max(0, Math.min(y, max));
	}
}
