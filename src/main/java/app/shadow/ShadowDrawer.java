/*
 * Paints soft shadows from one base color: setBaseColor derives three alpha stops, drawCorner
 * fills an arc with a radial gradient and drawEdge fills a rectangle with a vertical linear
 * gradient. Both draw methods write into static color and position arrays shared by every instance
 * before building each new shader, and both modify the RectF passed in. Each draw saves the
 * canvas, concatenates the matrix and restores it afterwards.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.graphics.ColorUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ShadowDrawer {

    /**
     * Color stops for draw radial shadow (i.e. shadow of corner)
     */
    private static final int[] radialColors = new int[4];

    /**
     * Color stops for draw linear shadow (i.e. shadow of edges)
     */
    private static final int[] linearColors = new int[3];

    /**
     * Slots 1 and 2 are overwritten from the shadow size on every drawCorner call; only slots 0
     * and 3 stay fixed.
     */
    private static final float[] radialPositions = new float[]{0.0f, 0f, 0.5f, 1f};

    private static final float[] linearPositions = new float[]{0.0f, 0.5f, 1f};

    /**
     * Colors of the shadow gradient, from most to least opaque
     */
    private int startColor, midColor, endColor;

    private final Path cornerPath = new Path();
    private final Paint erasePaint = new Paint();
    @NonNull
    private final Paint fillPaint = new Paint();

    /**
     * Paint object used for drawing corner shadows
     */
    @NonNull
    private final Paint cornerPaint;

    /**
     * Paint object used for drawing edge shadows
     */
    @NonNull
    private final Paint edgePaint;

    /**
     * setBaseColor can run first because fillPaint is assigned by its field initializer before the
     * constructor body, and setBaseColor does not touch cornerPaint or edgePaint.
     */
    public ShadowDrawer() {
        setBaseColor(Color.BLACK);
        erasePaint.setColor(0);

        cornerPaint = new Paint(Paint.DITHER_FLAG);
        cornerPaint.setStyle(Paint.Style.FILL);

        edgePaint = new Paint(cornerPaint);
    }

    public final void drawCorner(@NonNull Canvas canvas, @Nullable Matrix matrix, @NonNull RectF rectF, int shadowSize, float startAngle, float sweepAngle) {
        boolean negativeAngle = sweepAngle < 0f;
        int[] colors = radialColors;
        // A negative sweep skips the inset and the clip, and reverses the stops so endColor sits
        // nearest the centre and startColor at the rim.
        if (negativeAngle) {
            colors[0] = 0;
            colors[1] = this.endColor;
            colors[2] = this.midColor;
            colors[3] = this.startColor;
        } else {
            cornerPath.rewind();
            cornerPath.moveTo(rectF.centerX(), rectF.centerY());
            cornerPath.arcTo(rectF, startAngle, sweepAngle);
            cornerPath.close();
            float inset = (float) (-shadowSize);
            rectF.inset(inset, inset);
            colors[0] = 0;
            colors[1] = this.startColor;
            colors[2] = this.midColor;
            colors[3] = this.endColor;
        }
        float width = rectF.width() / 2.0f;
        // Stops before drawing when the rect has no width; for a positive sweep the path is
        // already built and the caller's rect already grown outward by shadowSize.
        if (width <= 0.0f) return;
        // Example: a 20x20 rect with shadowSize 10 is inset to 40 wide, radius 20, so innerRatio
        // is 1 - 10/20 = 0.5 and the stops are transparent at 0, startColor at 0.5, midColor at
        // 0.75 and endColor at 1, fading over the outer shadowSize.
        float innerRatio = 1.0f - (((float) shadowSize) / width);
        float[] positions = radialPositions;
        positions[1] = innerRatio;
        positions[2] = ((1.0f - innerRatio) / 2.0f) + innerRatio;
        RadialGradient shader = new RadialGradient(rectF.centerX(), rectF.centerY(), width, colors, positions, Shader.TileMode.CLAMP);
        Paint paint = cornerPaint;
        paint.setShader(shader);
        canvas.save();
        canvas.concat(matrix);
        canvas.scale(1f, rectF.height() / rectF.width());
        if (!negativeAngle) {
            // Exclude the inner pie slice so only the shadow ring outside it is drawn
            canvas.clipPath(cornerPath, Region.Op.DIFFERENCE);
            canvas.drawPath(cornerPath, erasePaint);
        }

        canvas.drawArc(rectF, startAngle, sweepAngle, true, paint);
        canvas.restore();
    }

    public final void drawEdge(@NonNull Canvas canvas, @Nullable Matrix matrix, @NonNull RectF rectF, int shadowSize) {
        // Net effect: the top moves up by shadowSize while the bottom stays, e.g. top 10, bottom
        // 20 and size 5 become top 5, bottom 20 in the caller's rect.
        rectF.bottom += (float) shadowSize;
        rectF.offset(0f, (float) (-shadowSize));
        int[] colors = linearColors;
        colors[0] = this.endColor;
        colors[1] = this.midColor;
        colors[2] = this.startColor;
        float width = rectF.left;
        float top = rectF.top;
        float left = rectF.left;
        float bottom = rectF.bottom;
        // Both x coordinates are rectF.left, so the gradient runs only top to bottom, from
        // endColor (alpha 0) at the top to startColor at the bottom.
        Shader shader = new LinearGradient(width, top, left, bottom, colors, linearPositions, Shader.TileMode.CLAMP);
        Paint paint = edgePaint;
        paint.setShader(shader);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rectF, paint);
        canvas.restore();
    }

    @NonNull
    public final Paint getPaint() {
        return fillPaint;
    }

    public final void setBaseColor(int color) {
        // Keeps the base RGB with alphas 68, 20 and 0 out of 255; black gives startColor
        // 0x44000000, midColor 0x14000000 and a fully transparent endColor.
        startColor = ColorUtils.setAlphaComponent(color, 68);
        midColor = ColorUtils.setAlphaComponent(color, 20);
        endColor = ColorUtils.setAlphaComponent(color, 0);
        fillPaint.setColor(startColor);
    }
}
