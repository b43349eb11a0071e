package media.core.guide.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** The outline that a guide leaves clear around its target. */
public interface Shape {
    void draw(Canvas canvas, RectF bounds, Paint paint);
}
