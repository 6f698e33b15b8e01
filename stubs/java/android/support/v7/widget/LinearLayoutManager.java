/*
 * Stand-in for android.support.v7.widget.LinearLayoutManager (recyclerview-v7), which no package
 * registry serves; only the members this app calls.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Arranges the rows of a RecyclerView one under the other.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    private final int mOrientation;

    public LinearLayoutManager(Context context) {
        mOrientation = LinearLayout.VERTICAL;
    }

    @Override
    int getOrientation() {
        return mOrientation;
    }
}
