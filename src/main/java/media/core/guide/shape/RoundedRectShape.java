package media.core.guide.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** The target's own rectangle, its corners rounded by the given radius. */
public class RoundedRectShape implements Shape {

    private final float radius;

    public RoundedRectShape(float radius) {
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas, RectF bounds, Paint paint) {
        canvas.drawRoundRect(bounds, radius, radius, paint);
    }
}
