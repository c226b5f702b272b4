/*
 * Lists short audio scripts, using each item's first script string as the title. Completed items
 * show a green background and the rest a red one. Taps on the row or the replay icon go to the
 * base class's onItemClickListener only for completed items.
 */
package com.calnotix.audiorecord.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.base.BaseRecyclerAdapter;
import com.calnotix.audiorecord.bean.ShortAudioBean;

import java.util.List;

public class ShortAudioAdapter extends BaseRecyclerAdapter<ShortAudioAdapter.ShortAudioViewHolder> {
    public ShortAudioAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public ShortAudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_short_audio, parent, false);
        return new ShortAudioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShortAudioViewHolder holder, int position) {
        // Final so the click listeners below can read the same item.
        final ShortAudioBean bean = (ShortAudioBean) data.get(position);
        // Requires getScriptString to return at least one element; an empty array throws here.
        holder.tvItemTitle.setText(bean.getScriptString()[0]);
        if (bean.isComplete()) {
            holder.llContainer.setBackgroundColor(Color.GREEN);
        } else {
            holder.llContainer.setBackgroundColor(Color.RED);
        }
        holder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bean.isComplete()) {
                    // The row and the replay icon share one listener, so the receiver tells them
                    // apart by the view passed in.
                    onItemClickListener.onItemClick(view, position);
                }
            }
        });
        holder.ivReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bean.isComplete()) {
                    onItemClickListener.onItemClick(view, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // No footer or header rows, unlike the paged project list.
        return data.size();
    }

    class ShortAudioViewHolder extends RecyclerView.ViewHolder {
        TextView tvItemTitle;
        LinearLayout llContainer;
        ImageView ivReplay;

        public ShortAudioViewHolder(View itemView) {
            super(itemView);
            tvItemTitle = itemView.findViewById(R.id.tv_item_title);
            llContainer = itemView.findViewById(R.id.ll_container);
            ivReplay = itemView.findViewById(R.id.iv_replay);
        }
    }


}
