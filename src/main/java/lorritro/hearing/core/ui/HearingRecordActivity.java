/*
 * Lists the user's past test results. initViews sets up an ArrayAdapter with its own row layout,
 * links the empty view, and calls Hearing.getRecord, whose answer is added to the adapter on the
 * main thread. Each row shows the date and, through HearingTestActivity.showResult, the chart and
 * the loss words.
 */
package lorritro.hearing.core.ui;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import lorritro.hearing.core.Hearing;
import lorritro.hearing.core.R;
import lorritro.hearing.core.callback.ExtCallback;
import lorritro.hearing.core.mvp.BasePresenter;
import lorritro.hearing.core.mvp.MvpActivity;
import lorritro.hearing.core.testing.chart.PureToneResult;

import java.util.List;

/**
 * 测听记录
 */
public class HearingRecordActivity extends MvpActivity<BasePresenter> {

    private ArrayAdapter<PureToneResult> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.hearing_activity_record;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.hearing_record_title);
        // 0 is passed as the resource because the overridden getView inflates hearing_record_item
        // itself and never uses that argument.
        adapter = new ArrayAdapter<PureToneResult>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.hearing_record_item, parent, false);
                bindRecord(view, getItem(position));
                return view;
            }
        };
        ListView listView = findView(R.id.record_list);
        listView.setAdapter(adapter);
        // The empty view stays on screen until rows arrive, and it remains if getRecord fails.
        listView.setEmptyView(findView(R.id.record_empty));

        Hearing.getRecord(new ExtCallback<List<PureToneResult>>() {
            @Override
            public void onSuccess(List<PureToneResult> data) {
                // addAll notifies the ListView itself, so the rows appear without a separate
                // refresh.
                adapter.addAll(data);
            }

            @Override
            public void onFail(int code) {
                // 保持空列表
            }
        });
    }

    private void bindRecord(View view, PureToneResult result) {
        ((TextView) view.findViewById(R.id.record_date))
                .setText(DateFormat.format("yyyy-MM-dd HH:mm", result.getCreateTime()));
        HearingTestActivity.showResult(view.findViewById(R.id.record_chart),
                view.findViewById(R.id.record_loss), result);
    }
}
