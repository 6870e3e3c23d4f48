package app.adapter;

import android.view.View;

public final class LongPressListener implements View.OnLongClickListener {
    public final SelectionHandler.SelectionViewHolder holder;
    public final SelectionHandler adapter;
    
    public LongPressListener(SelectionHandler.SelectionViewHolder holder, SelectionHandler adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick( View view) {
        SelectionHandler.onItemLongClick(holder, adapter, view);
        return true;
    }
}
