/*
 * A TextView that draws a grey full ring, then a blue arc for the progress percent starting at the
 * top, then its own text centred over both.
 */
package idm.tube.video.manager.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A download's progress (0-100) as a ring, with its text in the middle.
 */
public class DlProgressView extends TextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public DlProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp wide, scaled by screen density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the arc's path, so insetting by its width keeps the ring inside
        // the view.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#3674F2"));
        // Starts at -90 degrees, which is 12 o'clock, and sweeps clockwise: 25 gives 90 degrees.
        // Any value of 100 or more draws the whole ring.
        canvas.drawArc(bounds, -90, 360 * progress / 100f, false, paint);
        // Drawn last, so the text sits over the ring.
        super.onDraw(canvas);
    }
}
