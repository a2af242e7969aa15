/*
 * Lists the user's liked entries held in App.likesData, loaded through the BmobUtil singleton.
 * Refresh asks for page 0, load-more for BmobUtil.LikesCurPage, and the likes listener notifies
 * the adapter. When no user is signed in it only shows a toast and opens TabLoginFragmentActivity,
 * so no list setup happens. Tapping a row opens CommentActivity with that entry and its index.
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
import com.example.unknowntext.adapter.LikesAdapter;
import com.example.unknowntext.bmobutil.BmobUtil;
import com.example.unknowntext.custom.widget.CustomProgressBar;
import com.example.unknowntext.custom.widget.MyPullToRefreshListView;
import com.example.unknowntext.util.ToastFactory;

/*
* 我赞过的fragment
* */
public class MyPraisedFragment extends BaseFragment {
    private MyPullToRefreshListView listView;
    private LikesAdapter mAdapter;

    @Override
    protected int setLayout() {
        return R.layout.fragment_mypraised;
    }

    @Override
    protected void initView(View view) {
        listView = (MyPullToRefreshListView) view.findViewById(R.id.mypraised_listview);
        setAdapter();
    }

    @Override
    protected void initListener() {

    }

    private void setAdapter() {
        if (BmobUser.getCurrentUser(getActivity()) == null){
            ToastFactory.getToast(getActivity(), "您还没有登录").show();
            startActivity(new Intent(getActivity(), TabLoginFragmentActivity.class));
        } else {
            // Sent before the listener and the adapter below exist; the null check in onSuccess
            // covers a reply that arrives before mAdapter is set.
            BmobUtil.getInstance().requestBmobForGetLikes(getActivity(), 0, BmobUtil.STATE_REFRESH, listView);
            listView.setonRefreshListener(new MyPullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    BmobUtil.getInstance().requestBmobForGetLikes(getActivity(), 0, BmobUtil.STATE_REFRESH, listView);
                }
            });
            listView.setonLoadMoreListener(new MyPullToRefreshListView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    BmobUtil.getInstance().requestBmobForGetLikes(getActivity(), BmobUtil.LikesCurPage, BmobUtil.STATE_MORE, listView);
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // commentData is cleared so CommentActivity starts with an empty shared
                    // comment list. The position is one ahead of the index, so position 1 opens
                    // entry 0 of App.likesData.
                    App.commentData.clear();
                    Intent intent = new Intent(getActivity(), CommentActivity.class);
                    intent.putExtra("data", App.likesData.get(position - 1));
                    intent.putExtra("position", position - 1);
                    getActivity().overridePendingTransition(0, R.anim.zoomin);
                    getActivity().startActivity(intent);
                }
            });
            BmobUtil.getInstance().setOnGetLikesListener(new BmobUtil.requestBmobForGetLikes() {
                @Override
                public void onSuccess() {
                    // Runs after both refresh and load-more replies and completes the list's
                    // load-more state each time.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                        listView.onLoadMoreComplete();
                    }
                }
            });
            mAdapter = new LikesAdapter(getActivity(), App.likesData, wxapi);
            listView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onStop() {
        // Drops the static reference to the progress bar when this screen stops, as MainFragment
        // does.
        if (CustomProgressBar.mCustomProgressBar != null) CustomProgressBar.mCustomProgressBar = null;
        super.onStop();
    }
}
