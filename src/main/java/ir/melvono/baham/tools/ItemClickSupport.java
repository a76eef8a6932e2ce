/*
 * The instance lives in the RecyclerView's tag under R.id.item_click_support, which is how addTo
 * finds it again. Rows get the shared click and long-click handlers in two ways: the setters apply
 * them to rows attached now, and the attach listener applies them to rows attached later. The
 * handlers look up the adapter position at the moment of the tap, so they stay correct after rows
 * move or are rebound.
 */
package ir.melvono.baham.tools;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import ir.melvono.baham.R;

/**
 * Row click and long-click listeners for a RecyclerView. addTo returns the same instance for a
 * list that already has one, so a click listener and a long-click listener set by separate calls
 * both stay.
 */
public class ItemClickSupport {
    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    private final View.OnClickListener onClickListener = v -> {
        if (onItemClickListener != null) {
            // NO_POSITION, given for a view the adapter no longer tracks, is skipped, so the
            // callback never gets -1.
            int position = getRecyclerView().getChildAdapterPosition(v);
            if (position != RecyclerView.NO_POSITION)
                onItemClickListener.onItemClicked(getRecyclerView(), position, v);
        }
    };

    private final View.OnLongClickListener onLongClickListener = v -> {
        if (onItemLongClickListener != null) {
            int position = getRecyclerView().getChildAdapterPosition(v);
            if (position != RecyclerView.NO_POSITION)
                return onItemLongClickListener.onItemLongClicked(getRecyclerView(), position, v);
        }
        // false leaves the long press unconsumed when no listener is set or the row has no
        // position.
        return false;
    };

    private final RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // New rows only get handlers for listeners already set, so rows keep their own click
            // behaviour until a setter is called.
            if (onItemClickListener != null)
                view.setOnClickListener(onClickListener);
            if (onItemLongClickListener != null)
                view.setOnLongClickListener(onLongClickListener);
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Tagging the list here makes later addTo calls reuse this instance instead of adding a
        // second attach listener.
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    private RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null)
            support = new ItemClickSupport(view);
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        // Rows already on screen were attached before this call, so they are updated here. Setting
        // null still installs the handler, which then does nothing.
        for (int i = 0; i < recyclerView.getChildCount(); i++)
            recyclerView.getChildAt(i).setOnClickListener(onClickListener);
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
        for (int i = 0; i < recyclerView.getChildCount(); i++)
            recyclerView.getChildAt(i).setOnLongClickListener(onLongClickListener);
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }
}
