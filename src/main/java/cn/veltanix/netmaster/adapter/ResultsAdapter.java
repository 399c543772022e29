/*
 * Backs a list view of saved speed-test results, one row per SpeedTestResult. setData swaps in a
 * new list and triggers a redraw, and getCount and getItem then read that list. getView inflates a
 * row once, caches its text views in a ViewHolder stored as the view's tag, and fills them on
 * every call, including for recycled rows.
 */
package cn.veltanix.netmaster.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.data.SpeedTestResult;
import cn.veltanix.netmaster.utils.StringUtil;

import java.util.List;

public class ResultsAdapter extends BaseAdapter {

    private static final int ODD_COLOR = Color.parseColor("#eeeeee");

    private static final int EVEN_COLOR = Color.parseColor("#ffffff");

    private Context mContext;

    private List<SpeedTestResult> mResults;

    public ResultsAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list is kept by reference, not copied, and a null list shows as an empty view because
     * getCount returns 0.
     */
    public void setData(List<SpeedTestResult> results) {
        mResults = results;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mResults == null){
            return 0;
        }
        return mResults.size();
    }

    @Override
    public Object getItem(int position) {
        if (mResults == null){
            return null;
        }
        return mResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up only this once.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.view_result_item, null);
            holder.rootView = (ConstraintLayout) convertView.findViewById(R.id.ll_root);
            holder.networkTv = (TextView) convertView.findViewById(R.id.tv_network);
            holder.timeTv = (TextView) convertView.findViewById(R.id.tv_time);
            holder.speedDownTv = (TextView) convertView.findViewById(R.id.tv_speed_down);
            holder.speedUpTv = (TextView) convertView.findViewById(R.id.tv_speed_up);
            holder.timeLapseTv = (TextView) convertView.findViewById(R.id.tv_time_lapse);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //设置数据
        SpeedTestResult result = mResults.get(position);
        holder.networkTv.setText(result.getAccessType());
        holder.timeTv.setText(StringUtil.convertTimestampToDateString(result.getDatetime()));
        // Speeds are shown with two decimals, so 12.345 becomes "12.35".
        holder.speedDownTv.setText(String.format("%.2f", result.getSpeedDown()));
        holder.speedUpTv.setText(String.format("%.2f", result.getSpeedUp()));
        // 时延计算规则
        if ((int)result.getAvgRTT()==0) {
            holder.timeLapseTv.setText("--");
        } else {
            holder.timeLapseTv.setText(String.format("%.0f", result.getAvgRTT()));
        }
        return convertView;
    }

    private class ViewHolder {
        ConstraintLayout rootView;
        TextView networkTv;
        TextView timeTv;
        TextView speedDownTv;
        TextView speedUpTv;
        TextView timeLapseTv;
    }
}
