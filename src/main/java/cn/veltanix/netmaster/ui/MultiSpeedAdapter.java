/*
 * RecyclerView adapter for the saved multi-point results. Each row shows the network name, local
 * and multi-point download speeds, the access-point count and the test time. Tapping a row opens
 * MultiSpeedTestAct with that result as the "data" extra. setData swaps in the list reference and
 * redraws every row; MultiSpeedListAct passes the same growing list on each page.
 */
package cn.veltanix.netmaster.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.entity.MultiSpeedResult;
import cn.veltanix.netmaster.utils.StringUtil;

import java.util.List;
import java.util.Locale;

public class MultiSpeedAdapter extends RecyclerView.Adapter<MultiSpeedAdapter.MultiHolder> {
    private List<MultiSpeedResult> mData;

    /**
     * The list is held, not copied; after changing it, a caller has to call setData again for the
     * rows to update.
     */
    public void setData(List<MultiSpeedResult> data) {
        mData = data;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MultiHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MultiHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multi_his, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MultiHolder holder, int position) {
        MultiSpeedResult item = mData.get(position);
        holder.wifi_name.setText(item.ssid);
        // A positive apCount marks a multi-point result; otherwise the row is labeled single-point
        // and the multi section is hidden.
        if (item.apCount > 0) {
            holder.ll_multi.setVisibility(View.VISIBLE);
            holder.tv_count.setVisibility(View.VISIBLE);
            holder.tv_local_title.setText("本机测速");
        } else {
            holder.ll_multi.setVisibility(View.GONE);
            // INVISIBLE keeps the count view's space, so both row types keep the same layout.
            holder.tv_count.setVisibility(View.INVISIBLE);
            holder.tv_local_title.setText("单点测速");
        }
        holder.tv_local_down.setText(StringUtil.formatSpeed(item.localDownload));
        holder.tv_multi_down.setText(StringUtil.formatSpeed(item.multiDownload));
        holder.tv_count.setText(String.format(Locale.getDefault(), "%d个接入点", item.apCount));
        // testId is shown as the test's date, and MultiSpeedListAct also uses it as the paging
        // cursor.
        holder.tv_time.setText(StringUtil.convertTimestampToDateString(item.testId));
        holder.item.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), MultiSpeedTestAct.class);
            // Passing the item as an extra means MultiSpeedResult is Serializable or Parcelable.
            intent.putExtra("data", item);
            v.getContext().startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // Before the first setData there is no list, so the adapter reports zero rows.
        return mData == null ? 0 : mData.size();
    }

    static class MultiHolder extends RecyclerView.ViewHolder {
        View item, ll_multi;
        TextView wifi_name, tv_local_title, tv_local_down, tv_multi_down, tv_time, tv_isp, tv_count;

        public MultiHolder(@NonNull View itemView) {
            super(itemView);
            item = itemView;
            ll_multi = itemView.findViewById(R.id.ll_multi);
            tv_local_title = itemView.findViewById(R.id.tv_local_title);
            wifi_name = itemView.findViewById(R.id.wifi_name);
            tv_local_down = itemView.findViewById(R.id.tv_local_down);
            tv_multi_down = itemView.findViewById(R.id.tv_multi_down);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_isp = itemView.findViewById(R.id.tv_isp);
            tv_count = itemView.findViewById(R.id.tv_count);
        }
    }
}
