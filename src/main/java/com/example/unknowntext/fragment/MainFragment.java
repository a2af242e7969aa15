/*
 * Shows the main feed in a pull-to-refresh list backed by the shared App.mainData list. Refresh
 * and load-more both ask the BmobUtil singleton for data: refresh from page 0, load-more from
 * BmobUtil.curPage. One completion listener pads MainAdapter.isOpen with false so it holds one
 * entry per item before the adapter is notified. Tapping a row opens CommentActivity with that
 * item and its index.
 */
package com.example.unknowntext.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.example.unknowntext.App;
import com.example.unknowntext.BaseFragment;
import com.example.unknowntext.R;
import com.example.unknowntext.activity.CommentActivity;
import com.example.unknowntext.adapter.MainAdapter;
import com.example.unknowntext.bmobutil.BmobUtil;
import com.example.unknowntext.custom.widget.CustomProgressBar;
import com.example.unknowntext.custom.widget.MyPullToRefreshListView;
import com.example.unknowntext.custom.widget.ShareAlertDialog;

/**
 * 主界面fragment,显示内容
 */
public class MainFragment extends BaseFragment {
    private MyPullToRefreshListView listView;
    private MainAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, null, savedInstanceState);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(View view) {
        listView = (MyPullToRefreshListView) view.findViewById(R.id.mylist);
        setAdapter();
    }

    @Override
    protected void initListener() {

    }

    private void setAdapter() {
        // The first request is sent before the completion listener and the adapter are set below.
        // If it finishes early, adapter is still null and only isOpen is filled. isOpen is cleared
        // first, as the refresh does.
        MainAdapter.isOpen.clear();
        BmobUtil.getInstance().requestBmobForMainData(0, BmobUtil.STATE_REFRESH, getActivity(), listView);
        listView.setonRefreshListener(new MyPullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MainAdapter.isOpen.clear();
                BmobUtil.getInstance().requestBmobForMainData(0, BmobUtil.STATE_REFRESH, getActivity(), listView);
            }
        });
        listView.setonLoadMoreListener(new MyPullToRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // curPage is a static BmobUtil field read at each load-more, while refresh always
                // asks for page 0.
                BmobUtil.getInstance().requestBmobForMainData(BmobUtil.curPage, BmobUtil.STATE_MORE, getActivity(), listView);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // commentData is cleared so CommentActivity starts from an empty shared comment
                // list. The row position is one ahead of the index in App.mainData, so position 1
                // opens item 0.
                App.commentData.clear();
                Intent intent = new Intent(getActivity(), CommentActivity.class);
                intent.putExtra("data", App.mainData.get(position - 1));
                intent.putExtra("position", position - 1);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(0, R.anim.zoomin);
            }
        });
        BmobUtil.getInstance().setOnRequestListener(new BmobUtil.requestBmobForMainDataCallBack() {
            @Override
            public void onComplete() {
                // Keeps isOpen the same length as App.mainData by appending false for each new
                // item. After a refresh clears it, 10 items add 10 entries; a load-more that grows
                // the data from 10 to 20 adds 10 more and leaves the existing flags unchanged.
                if (MainAdapter.isOpen.isEmpty()) {
                    for (int i = 0; i < App.mainData.size(); i++)
                        MainAdapter.isOpen.add(false);
                } else {
                    for (int i = MainAdapter.isOpen.size(); i < App.mainData.size(); i++)
                        MainAdapter.isOpen.add(false);
                }
                // onLoadMoreComplete is called after refreshes as well as after load-more.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    listView.onLoadMoreComplete();
                }
            }
        });
        adapter = new MainAdapter(getActivity(), App.mainData, wxapi);
        listView.setAdapter(adapter);
    }

    @Override
    public void onStop() {
        // Drops the static references to the share dialog and the progress bar when this screen
        // stops.
        if (ShareAlertDialog.mShareAlertDialog != null) ShareAlertDialog.mShareAlertDialog = null;
        if (CustomProgressBar.mCustomProgressBar != null) CustomProgressBar.mCustomProgressBar = null;
        super.onStop();
    }
}
