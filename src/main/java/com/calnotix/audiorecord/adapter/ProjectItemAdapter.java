/*
 * Shows a paged list of projects followed by one footer row. getItemCount adds the footer and
 * getItemViewType gives it the last position. Binding the footer calls listener.onUpLoad while
 * hasMore is true, so reaching the end requests the next page. updateList then appends or replaces
 * rows and clears hasMore when a page comes back empty or null. The status passed in is the same
 * for all rows and decides the button and reject-reason views of each. setOnRefreshListener must
 * be called before rows bind, since clicks and the footer use listener.
 */
package com.calnotix.audiorecord.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.audiorecord.R;
import com.calnotix.audiorecord.base.BaseRecyclerAdapter;
import com.calnotix.audiorecord.bean.ProjectListBean;
import com.calnotix.audiorecord.interfacepackage.RefreshListener;
import com.calnotix.audiorecord.utils.Constants;

import java.util.List;

/**
 * 项目列表Adapter
 */
public class ProjectItemAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {
    private RefreshListener listener;
    /**
     * These two values are what getItemViewType returns and what onCreateViewHolder tests.
     */
    private int normalType = 0; // 第一种ViewType
    private int footType = 1; // 第二种ViewType
    /**
     * Set once in the constructor and compared against the Constants project states.
     */
    private int status;
    private boolean hasMore;


    public ProjectItemAdapter(Context context, List data, int status) {
        super(context, data);
        this.status = status;
        // Starts true so that the first footer bind asks for data.
        hasMore = true;
    }

    public void setOnRefreshListener(RefreshListener l) {
        this.listener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than normalType gets the footer layout.
        if (viewType == normalType) {
            View view = inflater.inflate(R.layout.item_project_item, parent, false);
            return new ViewHolder(view);
        }
        View view = inflater.inflate(R.layout.rv_foot, parent, false);
        return new FootHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            ProjectListBean bean = (ProjectListBean) data.get(position);
            viewHolder.tvProjectName.setText(bean.getName());
            // A status matching none of the cases changes neither view, so a recycled holder keeps
            // what it last showed.
            switch (status) {
                case Constants.TOBEAUTHORIZED:
                    viewHolder.tvRejectReason.setVisibility(View.GONE);
                    viewHolder.btnSignature.setText(context.getString(R.string.authorized_signature));
                    viewHolder.btnSignature.setVisibility(View.VISIBLE);
                    break;
                case Constants.AUTHORIZED:
                    viewHolder.tvRejectReason.setVisibility(View.GONE);
                    // An audit status of "2" hides the re-sign button; any other value shows it.
                    if (bean.getLs_audit_status().equals("2")) {
                        viewHolder.btnSignature.setText(context.getString(R.string.re_sign));
                        viewHolder.btnSignature.setVisibility(View.GONE);
                    } else {
                        viewHolder.btnSignature.setText(context.getString(R.string.re_sign));
                        viewHolder.btnSignature.setVisibility(View.VISIBLE);
                    }
                    break;
                case Constants.VOIDED:
                    viewHolder.tvRejectReason.setVisibility(View.GONE);
                    viewHolder.btnSignature.setVisibility(View.GONE);
                    break;
                case Constants.REGECT:
                    viewHolder.btnSignature.setVisibility(View.VISIBLE);
                    viewHolder.btnSignature.setText(context.getString(R.string.re_sign));
                    viewHolder.tvRejectReason.setVisibility(View.VISIBLE);
                    viewHolder.tvRejectReason.setText(bean.getReject_reason());
                    break;
                case Constants.PROJECTVOIDED:
                case Constants.AUTHORIZATIONFREE:
                    viewHolder.tvRejectReason.setVisibility(View.GONE);
                    viewHolder.btnSignature.setVisibility(View.GONE);
                    break;
            }
            viewHolder.btnSignature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is captured at bind time, and the button forwards it whenever
                    // it is visible.
                    listener.onItemClick(view, position);

                }
            });
            viewHolder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap is forwarded only in the AUTHORIZED and REGECT states.
                    if (status == Constants.AUTHORIZED || status == Constants.REGECT) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        } else {
            FootHolder holder_foot = (FootHolder) holder;
            holder_foot.tips.setVisibility(View.VISIBLE);
            if (hasMore) {
                // Runs each time the footer binds while hasMore is true, so rebinding can call it
                // again before updateList clears the flag.
                listener.onUpLoad();
            } else {
                holder_foot.tips.setText(context.getString(R.string.no_more));
            }
        }
    }

    public void updateList(List newDatas, boolean isFirstPage) {
        if (newDatas != null) {
            // A first page resets hasMore and replaces the old rows instead of appending to them.
            if (isFirstPage) {
                hasMore = true;
                data.clear();
            }
            data.addAll(newDatas);
        }
        // For example, a page of 0 items appends nothing and sets hasMore false, so the next
        // footer bind shows no_more; null leaves the rows untouched but also stops loading.
        if (newDatas == null || newDatas.size() == 0) {
            hasMore = false;
        }
        // Rebinding everything also rebinds the footer, which can trigger onUpLoad again while
        // hasMore is true.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        // Empty data still gives a count of 1, so position 0 is the footer.
        return data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return footType;
        }
        return normalType;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvProjectName;
        Button btnSignature;
        TextView tvRejectReason;
        LinearLayout llContainer;

        public ViewHolder(View view) {
            super(view);
            tvProjectName = view.findViewById(R.id.tv_project_name);
            tvRejectReason = view.findViewById(R.id.reject_reason);
            btnSignature = view.findViewById(R.id.btn_signature);
            llContainer = view.findViewById(R.id.ll_container);
        }
    }

    class FootHolder extends RecyclerView.ViewHolder {

        private TextView tips;

        public FootHolder(View view) {
            super(view);
            tips = view.findViewById(R.id.tips);
        }
    }
}
