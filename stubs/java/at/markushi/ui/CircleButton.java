// Stand-in for CircleButton (at.markushi.ui): a round button, an ImageView that draws a filled
// circle behind its image, darker while pressed. It reads no custom attributes: the circle takes
// the theme's android:colorAccent (black if the theme has none).
package at.markushi.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class CircleButton extends ImageView {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;
    private int pressedColor;

    public CircleButton(Context context) {
        this(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_INSIDE);
        setClickable(true);
        setFocusable(true);

        TypedValue value = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        color = found && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT ? value.data : Color.BLACK;
        pressedColor = Color.argb(Color.alpha(color), Color.red(color) * 4 / 5,
                Color.green(color) * 4 / 5, Color.blue(color) * 4 / 5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        circlePaint.setColor(isPressed() ? pressedColor : color);
        canvas.drawCircle(cx, cy, Math.min(cx, cy), circlePaint);
        super.onDraw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws the circle in its pressed or normal colour.
        invalidate();
    }
}
