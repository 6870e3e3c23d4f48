/*
 * Draws a round avatar: an oval filled with the chosen colour and outlined in white, then a
 * centred white initial when one has been set, then any image resource on top. onMeasure resizes
 * the oval to the view's size, and each setter stores its state and calls invalidate so onDraw
 * repaints.
 */
package com.dalsanix.anywhereworks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.chat.ChatHelper;

public class AvatarView extends AppCompatImageView {


    /**
     * Null until setInitialAndColor runs; onDraw draws it only after textBounds has been set in
     * the same call.
     */
    String initial;
    private int color = Color.WHITE;

    Paint fillPaint, strokePaint, textPaint;
    RectF bounds = new RectF();

    public AvatarView(Context context) {
        super(context);
        initPaints();
    }

    private Rect textBounds = null;


    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Called by every constructor; the text size is 22dp converted to pixels by ChatHelper.
     */
    public void initPaints() {
        bounds = new RectF();

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        new ChatHelper();
        textPaint.setTextSize(ChatHelper.dpToPx(22));
        textPaint.setTextAlign(Paint.Align.CENTER);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        fillPaint.setColor(color);
        canvas.drawOval(bounds, fillPaint);
        canvas.drawOval(bounds, strokePaint);
        if (textBounds != null) {
            // Baseline is the vertical centre plus half the glyph height; for example a 100px-tall
            // view and a 30px glyph give 50 + 15 = 65.
            float PositionX = bounds.height() / 2;
            float PositionY = textBounds.height() / 2.0F;
            int intPositionY = Math.round(PositionX + PositionY);

            canvas.drawText(initial, getWidth() / 2.0F, intPositionY, textPaint);
        }
        // The image is drawn last, so a set image covers the circle and the initial.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The bounds span the whole measured view, so a view that is not square draws an ellipse.
        this.bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        fillPaint.setColor(this.color);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setImageAndColor(int resId, int color) {
        setImageResource(resId);
        this.color = color;
        invalidate();
    }

    public void setInitialAndColor(char i, int color) {

        this.initial = String.valueOf(i);
        textBounds = new Rect();
        textPaint.getTextBounds(initial, 0, initial.length(), textBounds);
        this.color = color;
        // Clearing the image resource keeps an earlier picture from covering the initial.
        setImageResource(0);
        invalidate();
    }


}
