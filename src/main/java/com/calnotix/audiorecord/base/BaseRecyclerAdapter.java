package com.calnotix.audiorecord.base;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.audiorecord.interfacepackage.OnItemClickListener;

import java.util.List;

/**
 * RecyclerView adapter over the caller's own list (kept, not copied, so the caller's later
 * changes show after a notify).
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * The caller's list itself, raw-typed; after changing it, call a notify method so the rows
     * match.
     */
    protected List data;
    /**
     * Null until setOnItemClickListener is called, so a subclass has to check it before use.
     */
    protected OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context, List data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
