/*
 * Detects taps on a RecyclerView's rows without consuming any touch. Every event passes through a
 * GestureDetector, and when it reports a finished single tap over a child with a valid adapter
 * position, the row view and that position go to the listener.
 */
package ir.melvono.baham.shop;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a single tap on a RecyclerView row into onItemClick(rowView, adapterPosition).
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        // Returning true here makes mGestureDetector.onTouchEvent return true for the finger-up
        // event of a tap, which is how onInterceptTouchEvent recognises one.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            int position = view.getChildAdapterPosition(childView);
            if (position != RecyclerView.NO_POSITION)
                mListener.onItemClick(childView, position);
        }
        // Returning false never intercepts, so rows and scrolling still get every event.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
