package media.core.guide.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** A circle around the target's centre, wide enough for its longer side. */
public class CircleShape implements Shape {

    @Override
    public void draw(Canvas canvas, RectF bounds, Paint paint) {
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.max(bounds.width(), bounds.height()) / 2, paint);
    }
}
