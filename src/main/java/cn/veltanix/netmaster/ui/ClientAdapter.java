/*
 * Shows a list of ClientInfo entries in a RecyclerView as a vertical tree. The first row gets a
 * router icon and each later row a phone icon, and connector lines are shown or hidden by
 * position. Each row also lists the entry's names as inflated child views. setClients replaces the
 * whole list and refreshes every row.
 */
package cn.veltanix.netmaster.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.entity.ClientInfo;

import java.util.ArrayList;
import java.util.List;

public class ClientAdapter extends RecyclerView.Adapter<ClientAdapter.ClientHolder> {
    private List<ClientInfo> clients = new ArrayList<>();

    /**
     * Copies into the adapter's own list, so later changes to the caller's list do not show until
     * setClients is called again; a null argument makes addAll throw.
     */
    public void setClients(List<ClientInfo> clients) {
        this.clients.clear();
        this.clients.addAll(clients);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ClientHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_client, parent, false);
        return new ClientHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ClientHolder holder, int position) {
        ClientInfo clientInfo = clients.get(position);
        holder.tv_ssid.setText(clientInfo.ssid);
        holder.tv_bssid.setText(clientInfo.bssid);
        //可能只有一条数据，需要隐藏左边线
        if (getItemCount() == 1) {
            holder.line_left.setVisibility(View.INVISIBLE);
        } else {
            holder.line_left.setVisibility(View.VISIBLE);
        }

        // For example, with three rows, row 0 hides line_up and shows ll_v_line, row 1 shows both
        // connector ends, and row 2 hides line_down.
        if (position == 0) {
            //第一个Item，隐藏line_up
            holder.line_up.setVisibility(View.INVISIBLE);
            holder.ll_v_line.setVisibility(View.VISIBLE);
            holder.ic_icon.setBackgroundResource(R.drawable.ic_router);
        } else {
            holder.line_up.setVisibility(View.VISIBLE);
            holder.ll_v_line.setVisibility(View.INVISIBLE);
            holder.ic_icon.setBackgroundResource(R.drawable.ic_phone_result);
        }

        if (position == (getItemCount() - 1)) {
            //最后一个Item，隐藏line_down
            holder.line_down.setVisibility(View.INVISIBLE);
        } else {
            holder.line_down.setVisibility(View.VISIBLE);
        }

        // Recycled holders keep their old child views, so they are cleared before each rebind;
        // otherwise names would pile up.
        holder.ll_clients.removeAllViews();
        // Only an entry with two or more names gets the grey rounded background; one or zero names
        // shows none.
        if (clientInfo.names.size() > 1) {
            holder.ll_clients.setBackgroundResource(R.drawable.shape_radius_rect_grey);
        } else {
            holder.ll_clients.setBackground(null);
        }
        for (String name : clientInfo.names) {
            View clientView = LayoutInflater.from(holder.ll_clients.getContext()).inflate(R.layout.item_client_info, holder.ll_clients, false);
            ImageView header = clientView.findViewById(R.id.iv_phone);
            TextView tvName = clientView.findViewById(R.id.tv_name);
            tvName.setText(name);

            // A name containing 本 gets the local-phone icon, and any other name gets the
            // multi-phone icon.
            if (name.contains("本")) {
                header.setBackgroundResource(R.drawable.ic_phone_local);
            } else {
                header.setBackgroundResource(R.drawable.ic_phone_multi);
            }

            holder.ll_clients.addView(clientView);
        }
    }

    @Override
    public int getItemCount() {
        return clients.size();
    }


    /**
     * Looks up each row's views once so that later binds reuse them.
     */
    static class ClientHolder extends RecyclerView.ViewHolder {

        View ic_icon, line_down, ll_v_line, line_up, line_left;
        LinearLayout ll_clients;
        TextView tv_ssid, tv_bssid;

        public ClientHolder(@NonNull View itemView) {
            super(itemView);
            ic_icon = itemView.findViewById(R.id.ic_icon);
            line_down = itemView.findViewById(R.id.line_down);
            ll_v_line = itemView.findViewById(R.id.ll_v_line);
            line_up = itemView.findViewById(R.id.line_up);
            line_left = itemView.findViewById(R.id.line_left);
            ll_clients = itemView.findViewById(R.id.ll_clients);
            tv_ssid = itemView.findViewById(R.id.tv_ssid);
            tv_bssid = itemView.findViewById(R.id.tv_bssid);
        }
    }
}
