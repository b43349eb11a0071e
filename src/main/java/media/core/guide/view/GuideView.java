/*
 * Dims the activity's content with translucent black and erases the current target's shape from
 * it, placing a single text view above or below the target. showSequence attaches the view to the
 * content frame and starts at index 0. Each click advances current, and past the last target the
 * view removes itself from its parent. The target rectangle is recomputed from window coordinates
 * in both onLayout and onDraw, so it follows the target after every layout pass.
 */
package media.core.guide.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import media.core.guide.target.GuideTarget;

/**
 * A guide over the activity's content: the screen is dimmed but for the current target, left clear in
 * its shape, with the target's text above or below it. A tap moves to the next target, and after the last
 * the guide goes. Targets are measured when laid out and drawn, as the guide may start before layout.
 */
public class GuideView extends FrameLayout {

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final TextView textView;
    private List<GuideTarget> targets;
    private int current;

    public GuideView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; this turns drawing on so the dim layer appears.
        setWillNotDraw(false);
        // A software layer gives the view its own buffer. The CLEAR paint then erases only the dim
        // colour drawn here, and the activity shows through the hole.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // current is incremented before the check. With three targets, the first two
                // clicks show targets 1 and 2, and the third click removes the overlay.
                // showSequence must have set targets before any click.
                if (++current < targets.size()) {
                    showCurrent();
                } else {
                    ((ViewGroup) getParent()).removeView(GuideView.this);
                }
            }
        });
    }

    public void showSequence(List<GuideTarget> targets) {
        this.targets = targets;
        current = 0;
        // The context must be an Activity, or the cast throws. The guide is added last, on top of
        // the content's existing children.
        ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showCurrent();
    }

    private void showCurrent() {
        textView.setText(targets.get(current).text);
        // A new layout pass lets onLayout move the text for the new target, and invalidate redraws
        // the hole.
        requestLayout();
        invalidate();
    }

    private GuideTarget measureCurrent() {
        GuideTarget target = targets.get(current);
        int[] origin = new int[2];
        int[] location = new int[2];
        getLocationInWindow(origin);
        target.view.getLocationInWindow(location);
        // Subtracting the overlay's own window position gives the target's position in this view's
        // coordinates. For example, a target at window y=300 under an overlay at y=80 gives a top
        // of 220.
        float left = location[0] - origin[0];
        float top = location[1] - origin[1];
        bounds.set(left, top, left + target.view.getWidth(), top + target.view.getHeight());
        return target;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // For 't', the text's bottom edge meets the target's top. Any other side character puts
        // the text's top at the target's bottom. The result is clamped inside the overlay, so
        // y=-40 becomes 0.
        float y = measureCurrent().side == 't' ? bounds.top - textView.getHeight() : bounds.bottom;
        textView.setY(Math.max(0, Math.min(y, getHeight() - textView.getHeight())));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        GuideTarget target = measureCurrent();
        // An alpha of 0xCC is 204 out of 255, about 80 percent opaque black.
        canvas.drawColor(0xCC000000);
        target.shape.draw(canvas, bounds, clearPaint);
    }
}
