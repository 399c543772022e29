/*
 * Shows the saved multi-point results, reading them from DBManager in pages of 20 and adding the
 * next page when the user scrolls to the end. The first page uses -1 as its cursor; later pages
 * pass the testId of the last row loaded. hasMore is true only after a full page, and the scroll
 * listener checks it before every fetch. An empty first page shows a tip in place of the list.
 */
package cn.veltanix.netmaster.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.activity.BaseActivity;
import cn.veltanix.netmaster.db.DBManager;
import cn.veltanix.netmaster.entity.MultiSpeedResult;

import java.util.List;

public class MultiSpeedListAct extends BaseActivity {
    private RecyclerView rv_history;
    private MultiSpeedAdapter mAdapter;
    private List<MultiSpeedResult> data;
    /**
     * True only while the last page read had exactly 20 rows.
     */
    private boolean hasMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_multilist);
        initToolbar();

        rv_history = findViewById(R.id.rv_history);
        mAdapter = new MultiSpeedAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rv_history.setLayoutManager(manager);
        DividerItemDecoration decoration = new DividerItemDecoration(rv_history.getContext(), DividerItemDecoration.VERTICAL);
        rv_history.addItemDecoration(decoration);
        rv_history.setAdapter(mAdapter);

        // -1L is the cursor for the first page.
        data = DBManager.getInstance().getList(-1L, 20);
        // A full page means more rows may exist: 20 rows set hasMore, while 13 rows end paging.
        // With exactly 20 in total, the next fetch comes back empty and clears it.
        hasMore = (data != null && data.size() == 20);
        if (data == null || data.isEmpty()) {
            rv_history.setVisibility(View.GONE);
            findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
        } else {
            mAdapter.setData(data);
        }

        rv_history.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                int totalItemCount = lm.getItemCount();
                // No item is fully visible when a single row is taller than the list, so the
                // partly visible last item is used then.
                int lastVisibleItem = ((LinearLayoutManager) lm).findLastCompletelyVisibleItemPosition();
                if (lastVisibleItem == -1) {
                    lastVisibleItem = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                }
                // Loads only at the last item and only while scrolling forward. For example, with
                // 20 rows loaded, the next page is read when position 19 shows.
                if (hasMore && lastVisibleItem == (totalItemCount - 1) && (dx > 0 || dy > 0)) {
                    // data is not null here because hasMore can only be true after a non-null
                    // first page; the cursor is the last row's testId.
                    List<MultiSpeedResult> list = DBManager.getInstance().getList(data.get(data.size() - 1).testId, 20);
                    hasMore = (list != null && list.size() == 20);

                    if (list != null && !list.isEmpty()) {
                        // The page is added to the same list the adapter holds, and setData
                        // redraws it.
                        data.addAll(list);
                        mAdapter.setData(data);
                    }
                }
            }
        });
    }

    private void initToolbar() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.title_multi_history));
        ImageButton iv_left = findViewById(R.id.iv_left);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back button only closes this screen.
                finish();
            }
        });
        iv_left.setVisibility(View.VISIBLE);
    }
}
