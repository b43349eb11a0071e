package media.core.guide.target;

import android.view.View;

import media.core.guide.shape.Shape;

/** One step of a guide: the view it points at, its text, 't' to put the text above the view or 'b' below it, and the shape left clear. */
public class GuideTarget {

    public final View view;
    public final String text;
    public final char side;
    public final Shape shape;

    public GuideTarget(View view, String text, char side, Shape shape) {
        this.view = view;
        this.text = text;
        this.side = side;
        this.shape = shape;
    }
}
