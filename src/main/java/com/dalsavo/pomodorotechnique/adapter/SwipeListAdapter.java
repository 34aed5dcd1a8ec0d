/*
 * The same generic row adapter as BaseListAdapter, built on SwipeRecyclerAdapter. Instead of
 * onCreateViewHolder, it overrides createContentView to inflate the row for a view type and
 * createViewHolder to wrap it. Subclasses give a layout id per view type and a convert method that
 * fills one row. SwipeViewHolder caches child views by id. bindClickListener stores the position
 * in the view tag so one shared listener can find the clicked item.
 */
package com.dalsavo.pomodorotechnique.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalsavo.pomodorotechnique.widget.swipeRecyclerViewLib.SwipeRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SwipeListAdapter<Obj> extends SwipeRecyclerAdapter{

    protected Context context;

    private List<Obj> items;

    /**
     * Called on each bind with the item at the position; set every widget state, since holders are
     * reused.
     */
    protected abstract void convert(SwipeViewHolder holder,int position,Obj item);

    /**
     * Receives the view type through createItemView, not a position.
     */
    protected abstract int getLayoutId(int position);

    public SwipeListAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses getItems so a null list is replaced by an empty one before indexing.
        convert((SwipeViewHolder)holder,position,getItems().get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // The value passed on to the superclass; override to use more than one layout.
        return super.getItemViewType(position);
    }

    @Override
    public View createContentView(ViewGroup parent, int viewType) {
        // The content row for the given view type.
        return createItemView(viewType);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View contentView, int viewType) {
        return newViewHolder(contentView);
    }

    private SwipeViewHolder newViewHolder(View itemView){
        return new SwipeViewHolder(itemView);
    }

    protected View createItemView(int position){
        return LayoutInflater.from(context).inflate(getLayoutId(position),null);
    }

    /**
     * The unchecked cast means a wrong viewClass fails only where the result is used.
     */
    protected <T extends View> T getView(SwipeViewHolder holder, int viewId, Class<T> viewClass){
        return holder.findChildView(viewId,viewClass);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows without creating one.
        return items == null ? 0 : items.size();
    }

    private OnItemClickListener<Obj> itemClickCallback;
    private OnItemLongClickListener<Obj> itemLongClickCallback;
    private OnItemTouchListener<Obj> itemTouchCallback;

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(itemClickCallback==null){
                return;
            }

            // The position comes from the tag set in bindClickListener; the item is read from the
            // list at click time.
            itemClickCallback.onItemClick(v,items.get((Integer)v.getTag()),(Integer)v.getTag());
        }
    };

    private View.OnLongClickListener longClickListener=new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if(itemLongClickCallback==null){
                return false;
            }
            int position=(int)v.getTag();
            // The tag must hold an Integer position, or the cast fails.
            return itemLongClickCallback.onItemLongClick(v,items.get(position),position);
        }
    };

    private View.OnTouchListener touchListener=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(itemTouchCallback==null){
                return false;
            }
            return itemTouchCallback.onItemTouch(v,event);
        }
    };

    /**
     * Overwrites the view's tag and click listener; call it on every bind so reused views report
     * their current position.
     */
    public void bindClickListener(int position,View view){
        view.setTag(position);
        view.setOnClickListener(clickListener);
    }

    public class SwipeViewHolder extends RecyclerView.ViewHolder{

        private View itemView;
        private SparseArray<View> views;

        public SwipeViewHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            views=new SparseArray<>();
        }

        /**
         * Looks up each id once and caches it; an id missing from the row caches null, so it is
         * searched again each time.
         */
        public <T extends View> T findChildView(int viewId,Class<T> viewClass){
            View resultView=views.get(viewId);
            if(resultView==null){
                resultView=itemView.findViewById(viewId);
                views.put(viewId,resultView);
            }
            return (T) resultView;
        }

    }

    /**
     * Created lazily and kept, so callers may fill the returned list directly.
     */
    public List<Obj> getItems() {
        if(items==null)
            items=new ArrayList<>();
        return items;
    }

    /**
     * Keeps the given reference and does not notify the RecyclerView; the caller must trigger a
     * refresh.
     */
    public void setItems(List<Obj> items) {
        this.items = items;
    }

    public void setItemClickCallback(OnItemClickListener<Obj> itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

}
