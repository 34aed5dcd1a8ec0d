package com.dalsavo.pomodorotechnique.widget.swipeRecyclerViewLib;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds each holder in two steps: the row's content view, then the holder around it.
 */
public abstract class SwipeRecyclerAdapter extends RecyclerView.Adapter {

    public abstract View createContentView(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder createViewHolder(View contentView, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(createContentView(parent, viewType), viewType);
    }
}
