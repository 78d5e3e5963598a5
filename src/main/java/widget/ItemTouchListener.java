/*
 * Finds taps and long presses on a RecyclerView's rows with a GestureDetector and hands the row's
 * adapter position to its listener. When intercept is true, a tap on a row is also kept from the
 * row's own views.
 */
package widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import common.ItemGestureListener;

public final class ItemTouchListener implements RecyclerView.OnItemTouchListener {
    public final boolean intercept;
    public ItemGestureListener listener;
    private final GestureDetector detector;
    private RecyclerView recyclerView;

    public ItemTouchListener(Context context, boolean intercept) {
        this.intercept = intercept;
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int position = positionAt(e);
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onSingleTap(position);
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int position = positionAt(e);
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onLongPress(position);
                }
            }
        });
    }

    private int positionAt(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        return child != null ? recyclerView.getChildAdapterPosition(child) : RecyclerView.NO_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        recyclerView = rv;
        return detector.onTouchEvent(e) && intercept;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
