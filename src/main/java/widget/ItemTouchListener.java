/*
 * Finds taps and long presses on a RecyclerView's rows with a GestureDetector and hands the row's
 * adapter position to its listener; a tap on a clickable view inside a row is left to that view.
 */
package widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import common.ItemGestureListener;

/**
 * Listens to the RecyclerView it is added to but never claims a gesture, so rows and their buttons
 * still get every touch; it only reports what the detector recognises.
 */
public final class ItemTouchListener implements RecyclerView.OnItemTouchListener {
    /**
     * May stay null; gestures are then still detected but reported to no one.
     */
    public ItemGestureListener listener;
    private final GestureDetector detector;
    /**
     * Set from each intercepted event before the detector sees that event, so positionAt always
     * looks in the list that sent it.
     */
    private RecyclerView recyclerView;

    public ItemTouchListener(Context context, boolean intercept) {
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // onSingleTapUp fires on the finger's lift without waiting out the double-tap
                // timeout, so each quick tap is reported at once.
                int position = positionAt(e);
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onSingleTap(position);
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Reached only after the finger stays down past the system long-press timeout, so
                // a tap and a long press on one touch never both fire.
                int position = positionAt(e);
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onLongPress(position);
                }
            }
        });
    }

    // A gesture on a clickable view inside a row, such as its button, is that view's own.
    private int positionAt(MotionEvent e) {
        // The event's coordinates are in the list's frame; subtracting the row's left and top
        // turns them into the row's own frame for onClickableView.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null || onClickableView(child, e.getX() - child.getLeft(), e.getY() - child.getTop())) {
            return RecyclerView.NO_POSITION;
        }
        // Can still be NO_POSITION for a row that is being removed or rebound, which both callers
        // skip.
        return recyclerView.getChildAdapterPosition(child);
    }

    /**
     * Walks the children that cover the point, depth first, and shifts the point into each child's
     * frame on the way down. For example, a touch 230 px down a list on a row whose top is 200 is
     * at 30 in the row, so a button spanning 20 to 60 inside it takes the gesture. The row's own
     * clickability is never tested, only its descendants'.
     */
    private static boolean onClickableView(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View c = group.getChildAt(i);
                // Hidden and gone children are skipped, so an invisible button does not swallow
                // taps meant for the row.
                if (c.getVisibility() == View.VISIBLE && x >= c.getLeft() && x < c.getRight() && y >= c.getTop()
                        && y < c.getBottom() && (c.isClickable() || onClickableView(c, x - c.getLeft(), y - c.getTop()))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        recyclerView = rv;
        detector.onTouchEvent(e);
        // Returning false leaves the events with the list, so it never calls onTouchEvent here;
        // the detector sees the stream only through this method.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
