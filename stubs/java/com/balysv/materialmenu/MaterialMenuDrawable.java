// Stand-in for material-menu's MaterialMenuDrawable, a library no registry serves: a drawable of three lines in burger, arrow or X form.
package com.balysv.materialmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    /** Each state is three lines, {x1, y1, x2, y2} each, in a 24 by 24 box. */
    public enum IconState {
        /**
         * The library's IconState also has CHECK; this stub has only BURGER, ARROW and X.
         */
        BURGER(new float[][]{{3, 6, 21, 6}, {3, 12, 21, 12}, {3, 18, 21, 18}}),
        ARROW(new float[][]{{3, 12, 11, 4}, {3, 12, 21, 12}, {3, 12, 11, 20}}),
        X(new float[][]{{5, 5, 19, 19}, {12, 12, 12, 12}, {5, 19, 19, 5}});

        private final float[][] lines;

        IconState(float[][] lines) {
            this.lines = lines;
        }
    }

    /** Line width in dp. */
    public enum Stroke {
        /**
         * The library's Stroke also has REGULAR and EXTRA_THIN; only THIN exists here.
         */
        THIN(2);

        private final int width;

        Stroke(int width) {
            this.width = width;
        }
    }

    private static final int SIZE_DP = 24;
    private static final long ANIMATION_MS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState from = IconState.BURGER;
    private IconState state = IconState.BURGER;
    private float progress = 1;
    private ValueAnimator animator;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = Math.round(SIZE_DP * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.width * density);
    }

    public void setIconState(IconState iconState) {
        if (animator != null) {
            animator.cancel();
        }
        from = iconState;
        state = iconState;
        progress = 1;
        invalidateSelf();
    }

    /** Moves the lines from the shown state to the given one. */
    public void animateIconState(IconState iconState) {
        if (animator != null) {
            animator.cancel();
        }
        from = state;
        state = iconState;
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    public void setVisible(boolean visible) {
        setVisible(visible, false);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isVisible()) {
            return;
        }
        Rect bounds = getBounds();
        float scale = Math.min(bounds.width(), bounds.height()) / (float) SIZE_DP;
        float left = bounds.left + (bounds.width() - SIZE_DP * scale) / 2;
        float top = bounds.top + (bounds.height() - SIZE_DP * scale) / 2;
        for (int i = 0; i < 3; i++) {
            float[] a = from.lines[i];
            float[] b = state.lines[i];
            float[] p = new float[4];
            for (int j = 0; j < 4; j++) {
                p[j] = (a[j] + (b[j] - a[j]) * progress) * scale;
            }
            canvas.drawLine(left + p[0], top + p[1], left + p[2], top + p[3], paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
