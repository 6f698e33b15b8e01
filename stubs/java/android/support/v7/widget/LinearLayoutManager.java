/*
 * Stand-in for android.support.v7.widget.LinearLayoutManager (recyclerview-v7), which no package
 * registry serves; only the members this app calls.
 */
package android.support.v7.widget;

import android.content.Context;

/**
 * Arranges the rows of a RecyclerView one under the other.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
