/*
 * Stand-in for android.support.v7.widget.RecyclerView (recyclerview-v7), which no package registry
 * serves; only the members this app calls.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling list that shows one row per adapter position. Rows are stacked in a vertical
 * LinearLayout inside this ScrollView. As in the real list, setAdapter and notifyDataSetChanged
 * only mark the rows stale; they are created and bound on the next measure pass (or, failing that,
 * on the next turn of the main loop), so changes an adapter gets right after setAdapter still
 * show. A row whose view type is unchanged keeps its holder and is bound again.
 */
public class RecyclerView extends ScrollView {

    private final LinearLayout mRows;
    private final List<ViewHolder> mHolders = new ArrayList<ViewHolder>();
    private Adapter mAdapter;
    private LayoutManager mLayoutManager;
    private boolean mRowsStale = false;
    /** The row to scroll to once the rows are laid out, or -1. */
    private int mPendingScrollPosition = -1;

    private final Runnable mUpdateRows = new Runnable() {
        @Override
        public void run() {
            updateRowsIfStale();
        }
    };

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        addView(mRows, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Sets how the rows are arranged. No rows are shown until a layout manager is set.
     */
    public void setLayoutManager(LayoutManager layout) {
        mLayoutManager = layout;
        markRowsStale();
    }

    /**
     * Replaces the adapter; every row is created again from the new one.
     */
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mObservers.remove(this);
        }
        mAdapter = adapter;
        mHolders.clear();
        mRows.removeAllViews();
        if (adapter != null) {
            adapter.mObservers.add(this);
        }
        markRowsStale();
    }

    /**
     * Shows the row at the given position at the top, as far as the list can scroll.
     */
    public void scrollToPosition(int position) {
        mPendingScrollPosition = position;
        if (!mRowsStale && !isLayoutRequested()) {
            scrollToPendingPosition(false);
        } else {
            requestLayout();
        }
    }

    /**
     * Like scrollToPosition, but animates the scroll when the rows are already in place.
     */
    public void smoothScrollToPosition(int position) {
        mPendingScrollPosition = position;
        if (!mRowsStale && !isLayoutRequested()) {
            scrollToPendingPosition(true);
        } else {
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        updateRowsIfStale();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!mRowsStale) {
            scrollToPendingPosition(false);
        }
    }

    private void markRowsStale() {
        mRowsStale = true;
        requestLayout();
        removeCallbacks(mUpdateRows);
        post(mUpdateRows);
    }

    /**
     * Brings the rows in line with the adapter: one row per position, created with the position's
     * view type (or kept when the type is the same as before) and then bound.
     */
    @SuppressWarnings("unchecked")
    private void updateRowsIfStale() {
        if (!mRowsStale || mLayoutManager == null) {
            return;
        }
        mRowsStale = false;
        int count = mAdapter != null ? mAdapter.getItemCount() : 0;
        // Unlike the real RecyclerView, which makes views only for the rows on screen and recycles
        // them, every position here gets its own view, so a long list keeps all its rows.
        for (int position = 0; position < count; position++) {
            int viewType = mAdapter.getItemViewType(position);
            ViewHolder holder = position < mHolders.size() ? mHolders.get(position) : null;
            if (holder == null || holder.mItemViewType != viewType) {
                holder = mAdapter.onCreateViewHolder(mRows, viewType);
                holder.mItemViewType = viewType;
                if (position < mHolders.size()) {
                    mHolders.set(position, holder);
                    mRows.removeViewAt(position);
                } else {
                    mHolders.add(holder);
                }
                mRows.addView(holder.itemView, position);
            }
            holder.mPosition = position;
            mAdapter.onBindViewHolder(holder, position);
        }
        while (mHolders.size() > count) {
            mHolders.remove(mHolders.size() - 1).mPosition = -1;
            mRows.removeViewAt(mRows.getChildCount() - 1);
        }
        requestLayout();
    }

    private void scrollToPendingPosition(boolean smooth) {
        if (mPendingScrollPosition < 0 || mPendingScrollPosition >= mHolders.size()) {
            mPendingScrollPosition = -1;
            return;
        }
        // The row is put at the top; a real LinearLayoutManager scrolls only as far as needed to
        // make it visible.
        int y = mHolders.get(mPendingScrollPosition).itemView.getTop();
        mPendingScrollPosition = -1;
        if (smooth) {
            smoothScrollTo(0, y);
        } else {
            scrollTo(0, y);
        }
    }

    /**
     * Makes the views of the list's rows and binds data to them.
     */
    public abstract static class Adapter<VH extends ViewHolder> {

        private final List<RecyclerView> mObservers = new ArrayList<RecyclerView>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /**
         * The view type of the row at the position; rows are only reused for the same type.
         */
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Tells every list showing this adapter that all of its rows must be bound again.
         */
        public final void notifyDataSetChanged() {
            for (RecyclerView recyclerView : mObservers) {
                recyclerView.markRowsStale();
            }
        }
    }

    /**
     * Holds the view of one row and the position it is bound to.
     */
    public abstract static class ViewHolder {

        public final View itemView;
        int mPosition = -1;
        int mItemViewType = 0;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * The adapter position this holder was last bound to, or -1 when it shows no row.
         */
        public final int getPosition() {
            return mPosition;
        }
    }

    /**
     * Decides how the rows of the list are arranged; the rows here always stand one under the
     * other.
     */
    public abstract static class LayoutManager {
    }
}
