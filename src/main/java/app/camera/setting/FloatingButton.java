package app.camera.setting;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

/**
 * A round floating button that draws itself: a disc in its colour with the icon centred on it.
 * MainActivity places the buttons on an 80 dp grid from the bottom-right corner, so the button is
 * 56 dp square and leaves a gap between neighbours.
 */
public class FloatingButton extends View {

    /** Side of the button in dp. */
    private static final int SIZE_DP = 56;

    /** Used by takePicture for the 100 ms shrink of the shutter: slow start, quick end. */
    public static TimeInterpolator shrinkInterpolator = new AccelerateInterpolator();
    /** Used for the 200 ms grow back: it swings a little past full size before it settles. */
    public static TimeInterpolator growInterpolator = new OvershootInterpolator();

    /** Set while the button is shrunk, so the grow animation runs only after a shrink. */
    public boolean animating = false;

    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable drawable;

    public FloatingButton(Context context) {
        super(context);
        // Clickable from the start: MainActivity reads isClickable() as "no capture running".
        setClickable(true);
    }

    public void setFloatingActionButtonColor(int color) {
        discPaint.setColor(color);
        invalidate();
    }

    /** The flash button swaps its icon at run time, so the button redraws at once. */
    public void setFloatingActionButtonDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float radius = Math.min(width, height) / 2f;
        canvas.drawCircle(width / 2f, height / 2f, radius, discPaint);
        if (drawable != null) {
            // The icon covers three quarters of the disc, so a ring of the disc colour stays
            // visible around it.
            int half = (int) (radius * 0.75f);
            drawable.setBounds(width / 2 - half, height / 2 - half, width / 2 + half, height / 2 + half);
            drawable.draw(canvas);
        }
    }

    /**
     * Builds a button and adds it to a FrameLayout. The margins are given in dp and converted
     * with the display density when the button is built.
     */
    public static class SimpleBuilder {
        public Drawable drawable;
        public int color;
        public int gravity;

        private final Context context;
        private int left, top, right, bottom;

        public SimpleBuilder(Context context) {
            this.context = context;
        }

        public void margins(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public FloatingButton build(FrameLayout root) {
            float density = context.getResources().getDisplayMetrics().density;
            FloatingButton button = new FloatingButton(context);
            button.setFloatingActionButtonColor(color);
            button.setFloatingActionButtonDrawable(drawable);
            int size = Math.round(SIZE_DP * density);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            params.gravity = gravity;
            params.setMargins(Math.round(left * density), Math.round(top * density),
                    Math.round(right * density), Math.round(bottom * density));
            root.addView(button, params);
            return button;
        }
    }

    /**
     * Holds what MainActivity needs to build the shutter button itself: layout parameters already
     * sized to the button, the display density and the dp to pixel conversion for the margins.
     */
    public static class LayoutBuilder {
        public Drawable drawable;
        public int color;
        public int gravity;
        public FrameLayout.LayoutParams layoutParams;
        public float density;
        public Context context;

        public LayoutBuilder(Context context) {
            this.context = context;
            density = context.getResources().getDisplayMetrics().density;
            int size = toPixels(SIZE_DP, density);
            layoutParams = new FrameLayout.LayoutParams(size, size);
        }

        public int toPixels(int dp, float density) {
            return Math.round(dp * density);
        }
    }
}
