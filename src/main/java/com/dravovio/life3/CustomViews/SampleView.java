package com.dravovio.life3.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class SampleView extends View {
private Paint mPaint = new Paint();
DisplayMetrics metrics = new DisplayMetrics();
int startX, startY, endX, endY;
/**
 * The line runs from (startX, startY) to (endX, endY), in pixels, drawn without dp conversion.
 */
public SampleView(Context context, int startX, int startY, int endX, int endY) {
    super(context);
	this.startX = startX;
	this.startY = startY;
	this.endX = endX;
	this.endY = endY;
}
public SampleView(Context c, AttributeSet atrs) {
    super(c, atrs);
}
/**
 * Truncates toward zero: 2 dp at density 2.0 gives 4 px, and 1 dp at density 1.5 gives 1 px.
 */
public int dpToPx(int dp) {
    DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
    return (int) (dp * (displayMetrics.density));
}
@Override
protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(measureWidth(widthMeasureSpec),
            measureHeight(heightMeasureSpec));
}

// Takes the size from the parent's current width rather than from measureSpec
private int measureWidth(int measureSpec) {
    int result = 0;
    // Needs a parent that is a View. A width below 2^30 has no mode bits, so it reads as
    // UNSPECIFIED and the whole width is used. Before the parent's first layout its width is 0,
    // so the view is at least as wide as its line and stroke need.
    int widthMode = MeasureSpec.getMode(((View) this.getParent()).getWidth());
    int widthSize = MeasureSpec.getSize(((View) this.getParent()).getWidth());
    if (widthMode == MeasureSpec.UNSPECIFIED) {
        result = widthSize;
    }
    return Math.max(result, Math.max(startX, endX) + dpToPx(2));
}

// Takes the size from the parent's current height rather than from measureSpec
private int measureHeight(int measureSpec) {
	int result = 0;
    // Same rule as measureWidth, applied to the parent's height.
    int heightMode = MeasureSpec.getMode(((View) this.getParent()).getHeight());
    int heightSize = MeasureSpec.getSize(((View) this.getParent()).getHeight());
    if (heightMode == MeasureSpec.UNSPECIFIED) {
        result = heightSize;
    }
    return Math.max(result, Math.max(startY, endY) + dpToPx(2));
}
@Override
    protected void onDraw(android.graphics.Canvas canvas) {
    	// One Paint is kept in a field and reused, so drawing allocates no new Paint.
    	final Paint paint = mPaint;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(dpToPx(2));

        canvas.drawLine(startX, startY, endX, endY, paint);
    }
}
