/*
 * Shows the saved speed-test results in a list and opens a report for the tapped row.
 * onViewCreated loads the results once from SpeedDBHelper, keeps them in mResults and gives them
 * to ResultsAdapter. A tap reads mResults by row position, so rows must stay in the order of
 * mResults. updateList changes that list and asks the adapter to redraw.
 */
package cn.veltanix.netmaster.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.activity.SpeedTestReportActivity;
import cn.veltanix.netmaster.adapter.ResultsAdapter;
import cn.veltanix.netmaster.data.SpeedTestResult;
import cn.veltanix.netmaster.helper.SpeedDBHelper;

import java.util.List;

/**
 * The history tab: the saved results, newest first; a row opens its report.
 */
public class ResultsFragment extends BaseFragment {

    private ResultsAdapter mAdapter;
    private List<SpeedTestResult> mResults;

    public static Fragment getInstance() {
        return new ResultsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the returned view is not attached here; the fragment manager
        // adds it.
        return inflater.inflate(R.layout.fragment_results, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.tab2_text);
        mResults = new SpeedDBHelper().getAllSpeedTestResults();
        mAdapter = new ResultsAdapter(getActivity());
        mAdapter.setData(mResults);
        ListView list = view.findViewById(R.id.lv_results);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                Intent intent = new Intent(getActivity(), SpeedTestReportActivity.class);
                // The extra key "test_results" is the name under which SpeedTestReportActivity
                // gets the result.
                intent.putExtra("test_results", mResults.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Puts a new result at the top of the list.
     */
    public void updateList(SpeedTestResult result) {
        // Before onViewCreated has run, mResults is null, and the result is dropped rather than
        // kept for later.
        if (mResults == null) {
            return;
        }
        // Inserting at index 0 moves every existing row down by one position; the click listener
        // reads mResults, so it stays in step.
        mResults.add(0, result);
        mAdapter.notifyDataSetChanged();
    }
}
