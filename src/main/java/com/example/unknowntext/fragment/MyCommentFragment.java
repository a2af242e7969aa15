/*
 * Lists the signed-in user's comments from App.myCommentData, paged through the BmobPostUitl
 * singleton. Refresh asks for page 0 and load-more for BmobPostUitl.MyCommentsCurPage, and a
 * success listener notifies the adapter. Without a current user it only shows a toast and opens
 * TabLoginFragmentActivity, leaving the list with no adapter or listeners. Tapping a row opens
 * CommentActivity with the tapped comment's getMainData() value, but only while the network is
 * connected.
 */
package com.example.unknowntext.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.bmob.v3.BmobUser;

import com.example.unknowntext.App;
import com.example.unknowntext.BaseFragment;
import com.example.unknowntext.R;
import com.example.unknowntext.activity.CommentActivity;
import com.example.unknowntext.adapter.MyCommentsAdapter;
import com.example.unknowntext.bmobutil.BmobPostUitl;
import com.example.unknowntext.custom.widget.MyPullToRefreshListView;
import com.example.unknowntext.util.NetUtils;
import com.example.unknowntext.util.ToastFactory;

/**
 *  我的评论fragment
 */
public class MyCommentFragment extends BaseFragment {
    private MyPullToRefreshListView listView;
    private MyCommentsAdapter mAdapter;

    @Override
    protected int setLayout() {
        return R.layout.fragment_mycomment;
    }

    @Override
    protected void initView(View view) {
        listView = (MyPullToRefreshListView) view.findViewById(R.id.mycomment_listview);
        setAdapter();
    }

    @Override
    protected void initListener() {

    }

    private void setAdapter(){
        if (BmobUser.getCurrentUser(getActivity()) == null){
            ToastFactory.getToast(getActivity(), "您还没有登录").show();
            startActivity(new Intent(getActivity(), TabLoginFragmentActivity.class));
        } else {
            // The first request goes out before the success listener and the adapter are set; the
            // null check in onSuccess covers a reply that arrives before mAdapter exists.
            BmobPostUitl.getInstance().requestBmobForGetMyComments(getActivity(), 0, BmobPostUitl.STATE_REFRESH, listView);
            listView.setonRefreshListener(new MyPullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    BmobPostUitl.getInstance().requestBmobForGetMyComments(getActivity(), 0, BmobPostUitl.STATE_REFRESH, listView);
                }
            });
            listView.setonLoadMoreListener(new MyPullToRefreshListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    BmobPostUitl.getInstance().requestBmobForGetMyComments(getActivity(), BmobPostUitl.MyCommentsCurPage, BmobPostUitl.STATE_MORE, listView);
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // With no network only a toast is shown. Otherwise commentData is cleared and
                    // the row position, one ahead of the list index, picks the comment, so
                    // position 1 opens entry 0 of App.myCommentData.
                    if (!NetUtils.isConnected(getActivity())){
                        ToastFactory.getToast(getActivity(), getActivity().getString(R.string.connetion_failure)).show();
                    } else {
                        App.commentData.clear();
                        Intent intent = new Intent(getActivity(), CommentActivity.class);
                        intent.putExtra("data", App.myCommentData.get(position - 1).getMainData());
                        intent.putExtra("position", position - 1);
                        getActivity().overridePendingTransition(0, R.anim.zoomin);
                        getActivity().startActivity(intent);
                    }
                }
            });
            BmobPostUitl.getInstance().setOnGetMyCommentsListener(new BmobPostUitl.requestBmobForGetMyComments() {
                @Override
                public void onSuccess() {
                    // Runs after both refresh and load-more replies, so the adapter is notified
                    // and the list's load-more state is completed each time.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                        listView.onLoadMoreComplete();
                    }
                }
            });
            mAdapter = new MyCommentsAdapter(getActivity());
            listView.setAdapter(mAdapter);
        }
    }
}
