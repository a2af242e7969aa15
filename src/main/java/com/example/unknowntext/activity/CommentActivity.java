/*
 * Shows one post with its comments in a pull-to-refresh list, and sends new comments or replies
 * through BmobPostUitl. initView reads the post from the "data" extra. initListener then builds
 * the adapter over that post and the shared App.commentData list, registers the load callbacks and
 * fires the first page request, so it relies on initView having run. Tapping a comment row stores
 * it in mToComment, which turns the next send into a reply to that comment's author. A successful
 * send clears mToComment, reloads page 0 and raises the post's comment count locally.
 */
package com.example.unknowntext.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import com.example.unknowntext.App;
import com.example.unknowntext.BaseActivity;
import com.example.unknowntext.R;
import com.example.unknowntext.adapter.CommentAdapter;
import com.example.unknowntext.bmobutil.BmobPostUitl;
import com.example.unknowntext.custom.widget.CustomProgressBar;
import com.example.unknowntext.custom.widget.MyPullToRefreshListView;
import com.example.unknowntext.custom.widget.ShareAlertDialog;
import com.example.unknowntext.data.Comment;
import com.example.unknowntext.data.MainData;
import com.example.unknowntext.data.User;
import com.example.unknowntext.fragment.TabLoginFragmentActivity;
import com.example.unknowntext.util.CommontUtil;
import com.example.unknowntext.util.StringUtil;

/**
 * 评论界面: 列表第 1 行是帖子, 第 2 行是分隔, 之后每行一条评论(第 0 行是下拉刷新头).
 * 点击某条评论后, 输入框改为回复该评论的用户; 点击帖子则恢复为普通评论.
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mActionBarBack, mActionBarSubmit;
	private TextView mActionBarTitle;
	private MyPullToRefreshListView mListView;
	private EditText mCommentEdit;
	private Button mSend;
	private MainData mData;
	private CommentAdapter mAdapter;
	/** 被回复的评论, 为 null 时发送普通评论 */
	private Comment mToComment;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_comment);
		mActionBarBack = (ImageView) findViewById(R.id.action_bar_back);
		mActionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		mActionBarSubmit = (ImageView) findViewById(R.id.action_bar_submit);
		mListView = (MyPullToRefreshListView) findViewById(R.id.comment_list);
		mCommentEdit = (EditText) findViewById(R.id.comment_edit);
		mSend = (Button) findViewById(R.id.comment_send);
		// Every comment request below is keyed by this post's object id.
		mData = (MainData) getIntent().getSerializableExtra("data");
	}

	@Override
	protected void initListener() {
		mActionBarBack.setOnClickListener(this);
		mSend.setOnClickListener(this);
		mActionBarTitle.setText(getString(R.string.comment));
		mActionBarSubmit.setVisibility(View.GONE);
		// The adapter gets the shared App.commentData list, and onSuccess below only calls
		// notifyDataSetChanged, so the rows follow whatever that list holds.
		mAdapter = new CommentAdapter(this, mData, App.commentData, wxapi);
		mListView.setAdapter(mAdapter);
		BmobPostUitl.getInstance().setOnGetCommentListener(new BmobPostUitl.requestBmobForComment() {
			@Override
			public void onSuccess() {
				mAdapter.notifyDataSetChanged();
				mListView.onLoadMoreComplete();
			}

			@Override
			public void onError() {
				mListView.onLoadMoreComplete();
				toast(getString(R.string.connetion_failure));
			}
		});
		mListView.setonRefreshListener(new MyPullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts at page 0, while load-more below continues from
				// BmobPostUitl.commentCurPage.
				BmobPostUitl.getInstance().requestBmobForComment(CommentActivity.this, 0, BmobPostUitl.STATE_REFRESH, mData.getObjectId(), mListView);
			}
		});
		mListView.setonLoadMoreListener(new MyPullToRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				BmobPostUitl.getInstance().requestBmobForComment(CommentActivity.this, BmobPostUitl.commentCurPage, BmobPostUitl.STATE_MORE, mData.getObjectId(), mListView);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 评论从列表位置 3 开始(刷新头、帖子、分隔之后), 位置 3 对应 App.commentData 的第 0 条
				mToComment = position >= 3 ? App.commentData.get(position - 3) : null;
				// Null means the post or separator row was tapped, for example position 1 or 2, so
				// the hint goes back to a plain comment. Position 5 maps to commentData.get(2).
				if (mToComment == null) {
					mCommentEdit.setHint(R.string.comment_input_hint);
				} else {
					User toUser = mToComment.getUser();
					// The hint shows the nickname unless it is empty, in which case it shows the
					// username passed through StringUtil.userNameFormat.
					mCommentEdit.setHint("回复 " + (toUser.getNick().isEmpty() ? StringUtil.userNameFormat(toUser.getUsername()) : toUser.getNick()));
					mCommentEdit.requestFocus();
				}
			}
		});
		// The initial load of page 0 is made after the listeners above are set, so its result
		// reaches them.
		BmobPostUitl.getInstance().requestBmobForComment(this, 0, BmobPostUitl.STATE_REFRESH, mData.getObjectId(), mListView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back:
			finish();
			// zoomout animates this screen away; 0 means the screen underneath gets no enter
			// animation.
			overridePendingTransition(R.anim.zoomout, 0);
			break;
		case R.id.comment_send:
			sendComment();
			break;
		}
	}

	/**
	 * Requires a logged-in user and opens the login screen otherwise. Text that is empty after
	 * trimming is rejected before the progress dialog appears. mToComment then decides between a
	 * plain comment and a reply.
	 */
	private void sendComment() {
		User user = BmobUser.getCurrentUser(this, User.class);
		if (user == null) {
			toast(getString(R.string.not_login));
			startActivity(new Intent(this, TabLoginFragmentActivity.class));
			return;
		}
		String content = mCommentEdit.getText().toString().trim();
		if (content.isEmpty()) {
			toast("评论内容不能为空");
			return;
		}
		CustomProgressBar.getInstance(this).showProgress("发送中...");
		if (mToComment == null) {
			// Plain comments report back through a listener set on the singleton before the
			// request. Replies pass their callback with the call itself.
			BmobPostUitl.getInstance().setOnSentCommentListener(new BmobPostUitl.requestBmobForSendComment() {
				@Override
				public void onSuccess(Comment comment) {
					onSent(comment);
				}

				@Override
				public void onError() {
					onSendFailure();
				}
			});
			BmobPostUitl.getInstance().requestBmobForSendComment(this, user, mData, content);
		} else {
			// The tapped comment's author is passed as the target of the reply.
			BmobPostUitl.getInstance().requestBmobForCommentToUser(this, mToComment.getUser(), mData, content, new BmobPostUitl.ICommentToUser() {
				@Override
				public void onSuccess(Comment comment) {
					onSent(comment);
				}

				@Override
				public void onFailuere() {
					onSendFailure();
				}
			});
		}
	}

	/** 像下拉刷新一样重新加载第一页, 新评论显示在最上面, 帖子的评论数加一 */
	private void onSent(Comment comment) {
		CustomProgressBar.getInstance(this).onCancel();
		BmobPostUitl.getInstance().requestBmobForComment(this, 0, BmobPostUitl.STATE_REFRESH, mData.getObjectId(), mListView);
		// The post's count is raised locally by one instead of being fetched again.
		mData.setCommenCount(mData.getCommentCount() + 1);
		mAdapter.notifyDataSetChanged();
		// Resetting mToComment makes the next send a plain comment again, matching the restored
		// hint.
		mToComment = null;
		mCommentEdit.setText("");
		mCommentEdit.setHint(R.string.comment_input_hint);
		CommontUtil.hideSoftInputView(this);
		toast("评论成功");
	}

	private void onSendFailure() {
		CustomProgressBar.getInstance(this).onCancel();
		toast("评论失败,请稍后再试");
	}

	@Override
	public void onStop() {
		// The shared progress dialog is tied to the Context that created it, so clearing the
		// static field makes the next screen build its own. ShareAlertDialog's static instance is
		// cleared the same way.
		if (CustomProgressBar.mCustomProgressBar != null) {
			CustomProgressBar.mCustomProgressBar = null;
		}
		if (ShareAlertDialog.mShareAlertDialog != null) {
			ShareAlertDialog.mShareAlertDialog = null;
		}
		super.onStop();
	}
}
