/*
 * Wraps Bmob cloud calls for a crowd-reviewed posting flow and its comment features. A new post is
 * saved as a Checking record marked under review, other users vote on it through
 * requestBmobForCheckIt, and once the vote thresholds are reached requestBmobForCompleteCheck
 * copies the text into a MainData record and marks the Checking as succeeded. Results go back
 * through one listener field per request kind, which the caller must set with the matching setOn…
 * method before calling, because the singleton shares it and a later registration replaces the
 * earlier one. The paged loaders fill static lists on App and keep static page counters here, so
 * screens read the lists after the callback fires.
 */
package com.example.unknowntext.bmobutil;

import android.content.Context;

import cn.bmob.v3.BmobInstallation;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobPushManager;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobQuery.CachePolicy;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobRelation;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.DeleteListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.example.unknowntext.App;
import com.example.unknowntext.adapter.UserCenterAdapter;
import com.example.unknowntext.custom.widget.MyPullToRefreshListView;
import com.example.unknowntext.custom.widget.PullZoomListView;
import com.example.unknowntext.data.Checking;
import com.example.unknowntext.data.Comment;
import com.example.unknowntext.data.MainData;
import com.example.unknowntext.data.Report;
import com.example.unknowntext.data.User;
import com.example.unknowntext.db.DatabaseUtil;
import com.example.unknowntext.util.Sputil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Lives as one instance from getInstance, so every listener field below is shared by all callers.
 */
public class BmobPostUitl {

	/**
	 * Lazily created by getInstance on first use.
	 */
	private static BmobPostUitl mBmobPostUitl;
	/**
	 * Index-aligned with CHECKING_STATUS: index 0 is under review, 1 is success, 2 is failure.
	 */
	public static final String[] CHECKING_STATUS_Eng = { "checking", "success",
			"failure" };
	/**
	 * These exact strings are written to the checkStatus column and used as query filters, so the
	 * index is what the code relies on: 0 under review, 1 review succeeded, 2 review failed.
	 */
	public static final String[] CHECKING_STATUS = { "审核中", "审核成功", "审核失败" };
	/**
	 * Feedback texts for a failed review; the vote rejection paths always store index 0.
	 */
	public static final String[] CHECKED_FAILURE = { "小伙伴似乎觉得不太好笑", "内容含有广告",
			"淫秽色情", "内容重复", "内容不符规定" };
	/**
	 * Reasons offered for a report, in display order.
	 */
	public static final String[] REPORT = { "垃圾广告", "以前看过", "淫秽色情", "其他" };
	public static int curPage = 0;
	/**
	 * Page counters for the paged loaders: reset to 0 on a refresh that returns data, then
	 * incremented once per non-empty page, so callers can pass them back as the next page number.
	 */
	public static int commentCurPage = 0;
	public static int MyTextDataCurPage = 0;
	public static int CheckingDataCurPage = 0;
	public static int failureDataCurPage = 0;
	public static int MyCommentsCurPage = 0;
	/**
	 * One record per page for the review queue, so page N skips exactly N records.
	 */
	private int limit = 1;
	/**
	 * Values for actionType: REFRESH replaces the target App list, MORE appends to it.
	 */
	public static final int STATE_REFRESH = 0;
	public static final int STATE_MORE = 1;

	/**
	 * Page sizes; a page that comes back full (10 items) is taken to mean more may exist, so
	 * load-more is enabled.
	 */
	private int commentLimit = 10;
	private int MyTextDataLimit = 10;
	private int CheckingDataLimit = 10;
	private int failureDataLimit = 10;
	private int MyCommentsLimit = 10;

	public interface requestBmobForGetMyTextData {
		void onSuccess();

		void onError();
	}

	/**
	 * onComplete means the post reached the approval threshold and is being published; onSuccess
	 * means it was rejected or a single vote was recorded.
	 */
	public interface requestBmobForCheckIt {
		void onSuccess();

		void onComplete();

		void onError();
	}

	/**
	 * Receives the next Checking the current user should review, or onError when none is left.
	 */
	public interface requestBmobForHelpForIt {
		void onSuccess(Checking ck);

		void onError();
	}

	public interface requestBmobForComment {
		void onSuccess();

		void onError();
	}

	/**
	 * Has no error callback, so a failed count reports nothing.
	 */
	public interface requestBmobForQueryCommentCount {
		void onSuccess(int commentCount);
	}

	public interface requestBmobForSendComment {
		void onSuccess(Comment comment);

		void onError();
	}

	public interface ICommentToUser {
		void onSuccess(Comment comment);

		void onFailuere();
	}

	public interface requestBmobForGetCheckingData {
		void onSuccess();

		void onError();
	}

	public interface requestBmobForDeleteCheckData {
		void onSuccess();

		void onError();
	}

	public interface requestBmobForDeleteMainData {
		void onSuccess();

		void onError();
	}

	/**
	 * Has only onSuccess, so a failed comment query does not notify the listener.
	 */
	public interface requestBmobForGetMyComments {
		void onSuccess();
	}

	public interface requestBmobForGetMainDataById {
		void onSuccess(MainData mainData);

		void onErorr();
	}

	public interface requestBmobForSentPost {
		public void onSuccess();

		public void onError();
	}

	/**
	 * Creates the instance on first call and returns the same one afterwards.
	 */
	public static BmobPostUitl getInstance() {
		if (mBmobPostUitl == null) {
			mBmobPostUitl = new BmobPostUitl();
		}
		return mBmobPostUitl;
	}

	/**
	 * Saves a Report whose content holds the reported objectId, with no completion callback.
	 */
	public void requestBmobForReport(Context mContext, String objectId,
			User user, Checking checking) {
		Report report = new Report();
		report.setContent(objectId);
		report.setUser(user);
		report.setChecking(checking);
		report.save(mContext);

	}

	/**
	 * Runs the lookup but ignores both outcomes.
	 */
	public void requestBmobForGetReport(Context mContext, String objectId) {
		BmobQuery<Report> queryReport = new BmobQuery<Report>();
		queryReport.addWhereEqualTo("objectId", objectId);
		queryReport.findObjects(mContext, new FindListener<Report>() {

			@Override
			public void onSuccess(List<Report> data) {

			}

			@Override
			public void onError(int errorCode, String message) {

			}
		});
	}

	/**
	 * Must be set before requestBmobForCheckIt runs, since every branch calls it.
	 */
	public requestBmobForCheckIt ci;

	public void setOnCheckItListener(requestBmobForCheckIt ci) {
		this.ci = ci;
	}

	/**
	 * The thresholds use the good and bad counts the caller passes in, not fields of ck. A post
	 * older than 12 hours is rejected at bad >= 50 and approved at good >= 51; a newer one needs
	 * bad > 75 or good >= 65. For example, with a post made 2 hours ago, bad 75 and good 25, no
	 * threshold is met, so the vote is just recorded. With a post made 13 hours ago and bad 50,
	 * the first branch rejects it.
	 */
	public void requestBmobForCheckIt(final boolean isGood,
			final Context context, final Checking ck, int checkedPeople,
			int good, int bad) {
		System.out.println(ck.getObjectId());
		final Checking checking = new Checking();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			// Parses the Bmob createdAt string; if it does not match the pattern, the method
			// returns without calling any listener.
			date = df.parse(ck.getCreatedAt());
		} catch (Exception e) {
			return;
		}

		// Rejection path: sets the failed status and feedback and counts this reviewer.
		if ((System.currentTimeMillis() - 12 * 3600 * 1000) > date.getTime()
				&& bad >= 50) {
			checking.setCheckStatus(CHECKING_STATUS[2]);
			checking.setCheckFeedBack(CHECKED_FAILURE[0]);
			checking.increment("checkedPeople");
			// The update has no listener, so ci.onSuccess fires without waiting for the server to
			// confirm it.
			checking.update(context, ck.getObjectId(), null);
			ci.onSuccess();
		} else if ((System.currentTimeMillis() - 12 * 3600 * 1000) < date
				.getTime() && bad > 75) {
			checking.setCheckStatus(CHECKING_STATUS[2]);
			checking.setCheckFeedBack(CHECKED_FAILURE[0]);
			checking.increment("checkedPeople");
			checking.update(context, ck.getObjectId(), null);
			ci.onSuccess();
		} else if (System.currentTimeMillis() - 12 * 3600 * 1000 > date
				.getTime() && good >= 51) {
			// Approval path: publishes the post as MainData, and the Checking status is flipped to
			// success only after that save succeeds.
			requestBmobForCompleteCheck(context, ck.getAuthor(),
					ck.getObjectId(), ck.getText(), ck.getTextend());
			ci.onComplete();
		} else if (System.currentTimeMillis() - 12 * 3600 * 1000 < date
				.getTime() && good >= 65) {
			requestBmobForCompleteCheck(context, ck.getAuthor(),
					ck.getObjectId(), ck.getText(), ck.getTextend());
			ci.onComplete();
		} else {
			// Moves one point from bad to good (or the reverse) so the two percentages keep
			// summing to 100. Starting from 50/50 set in requestBmobForSentPost, three good votes
			// give 53/47.
			checking.increment("goodPercen",
					Integer.valueOf(isGood ? 1 : -1));
			checking.increment("badPercen",
					Integer.valueOf(isGood ? -1 : 1));
			checking.increment("checkedPeople");

			// Only this branch reports the server outcome: onSuccess after the update, onError on
			// failure.
			checking.update(context, ck.getObjectId(), new UpdateListener() {

				@Override
				public void onSuccess() {
					ci.onSuccess();
				}

				@Override
				public void onFailure(int errorCode, String message) {
					ci.onError();
				}
			});

		}
	}

	public requestBmobForHelpForIt hfi;

	public void setOnHelpForItListener(requestBmobForHelpForIt hfi) {
		this.hfi = hfi;
	}

	/**
	 * Runs two queries. The first lists the current user's own Checking records so they can be
	 * excluded. The second picks the oldest under-review post with fewer than 50 reviewers whose
	 * id is neither the user's nor in the object set of already-handled ids, skipping page * limit
	 * rows. A current user is expected, since its objectId is read directly.
	 */
	public void requestBmobForHelpForIt(final Context context, final int page,
			final Set<String> object) {

		BmobQuery<Checking> checkingQuery = new BmobQuery<Checking>();

		checkingQuery.addWhereEqualTo("author", BmobUser.getCurrentUser(
				context).getObjectId());
		checkingQuery.findObjects(context, new FindListener<Checking>() {

			@Override
			public void onSuccess(List<Checking> data) {
				BmobQuery<Checking> query = new BmobQuery<Checking>();
				List<String> list = new ArrayList<String>();
				query.setLimit(limit);
				query.setSkip(page * limit);
				query.order("createdAt");
				query.include("author");
				query.addWhereLessThan("checkedPeople", 50);
				// Merges the caller's seen ids with the user's own post ids into one exclusion
				// list.
				if (!object.isEmpty()) {
					Iterator<String> iter = object.iterator();
					while (iter.hasNext()) {
						list.add(iter.next());
					}
				}
				if (data.size() > 0) {
					for (Checking mData : data) {
						list.add(mData.getObjectId());
					}
				}

				// Adds the not-in filter only when the list has entries.
				if (!object.isEmpty() || data.size() > 0) {

					query.addWhereNotContainedIn("objectId", list);
				}
				query.addWhereEqualTo("checkStatus", CHECKING_STATUS[0]);
				query.findObjects(context, new FindListener<Checking>() {

					@Override
					public void onSuccess(List<Checking> object) {
						// With limit 1 this holds at most one record; an empty result reports
						// onError so the caller can tell that the queue is exhausted.
						if (object.size() > 0) {
							hfi.onSuccess(object.get(0));
						} else {

							hfi.onError();
						}
					}

					@Override
					public void onError(int errorCode, String message) {
						hfi.onError();
					}
				});
			}

			@Override
			public void onError(int errorCode, String message) {
				hfi.onError();
			}
		});

	}

	public requestBmobForGetCheckingData gcd;

	public void setOnGetCheckingDataListener(requestBmobForGetCheckingData gcd) {
		this.gcd = gcd;
	}

	/**
	 * type indexes CHECKING_STATUS. Type 0 fills App.checkingData under cache key "checkingdata";
	 * any other type fills App.checkedFailureData under "checkedfailure" and also orders by
	 * updatedAt. Both branches restrict to the current user's posts.
	 */
	public void requestBmobForGetCheckingData(Context context,
			final int type, final int actionType, final int page,
			final PullZoomListView listView) {
		BmobQuery<Checking> query = new BmobQuery<Checking>();
		query.order("-createdAt");
		query.addWhereEqualTo("checkStatus", CHECKING_STATUS[type]);
		query.addWhereEqualTo("author", BmobUser.getCurrentUser(context)
				.getObjectId());
		if (type == 0) {
			// If Sputil reports a cache entry for this key, the cache is read first; otherwise the
			// network is tried first, with the cache as fallback.
			if (new Sputil(context).isExistCache("checkingdata"))
				query.setCachePolicy(CachePolicy.CACHE_ELSE_NETWORK);
			else
				query.setCachePolicy(CachePolicy.NETWORK_ELSE_CACHE);
			query.setLimit(CheckingDataLimit);
			query.setSkip(CheckingDataLimit * page);
			query.setMaxCacheAge(TimeUnit.DAYS.toMillis(7));// 此表示缓存7天
			query.findObjects(context, new FindListener<Checking>() {
				@Override
				public void onSuccess(List<Checking> data) {
					// Page flow: a refresh on page 0 that returns 10 items resets the counter to
					// 0, clears the list, appends 10, sets the counter to 1 and enables load-more.
					// The next call with page 1 skips 10. A page of 4 stops load-more.
					if (data.size() > 0) {
						if (actionType == STATE_REFRESH) {
							BmobPostUitl.CheckingDataCurPage = 0;
							App.checkingData.clear();
						}
						for (Checking mData : data) {
							App.checkingData.add(mData);
						}
						BmobPostUitl.CheckingDataCurPage++;
						if (data.size() >= CheckingDataLimit) {
							listView.startLoadMore();
							listView.isLoadMore = true;
						} else
							listView.stopLoadMore();
						listView.onRefreshComplete();
						gcd.onSuccess();
					} else {
						// An empty page still clears the list on refresh, so stale items do not
						// stay after everything has been removed.
						if (actionType == STATE_REFRESH)
							App.checkingData.clear();
						listView.stopLoadMore();
						gcd.onSuccess();
					}

				}

				@Override
				public void onError(int errorCode, String message) {
					listView.onRefreshComplete();
					listView.stopLoadMore();
					gcd.onError();
				}
			});
		} else {
			if (new Sputil(context).isExistCache("checkedfailure"))
				query.setCachePolicy(CachePolicy.CACHE_ELSE_NETWORK);
			else
				query.setCachePolicy(CachePolicy.NETWORK_ELSE_CACHE);
			query.order("-updatedAt");
			query.setMaxCacheAge(TimeUnit.DAYS.toMillis(7));// 此表示缓存7天
			query.setLimit(failureDataLimit);
			query.setSkip(failureDataLimit * page);
			query.findObjects(context, new FindListener<Checking>() {
				@Override
				public void onSuccess(List<Checking> data) {
					if (data.size() > 0) {
						if (actionType == STATE_REFRESH) {
							BmobPostUitl.failureDataCurPage = 0;
							App.checkedFailureData.clear();
						}
						for (Checking mData : data) {
							App.checkedFailureData.add(mData);
						}
						BmobPostUitl.failureDataCurPage++;
						if (data.size() >= failureDataLimit) {
							listView.startLoadMore();
							listView.isLoadMore = true;
						} else
							listView.stopLoadMore();
						listView.onRefreshComplete();
						gcd.onSuccess();
					} else {
						if (actionType == STATE_REFRESH)
							App.checkedFailureData.clear();
						listView.stopLoadMore();
						gcd.onSuccess();
					}

				}

				@Override
				public void onError(int errorCode, String message) {
					listView.onRefreshComplete();
					listView.stopLoadMore();
					gcd.onError();
				}
			});
		}

	}

	public requestBmobForDeleteCheckData dcd;

	public void setOnDeleteCheckData(requestBmobForDeleteCheckData dcd) {
		this.dcd = dcd;
	}

	/**
	 * Deletes the records in one batch using stub objects that carry only an objectId. The local
	 * list is then pruned using UserCenterAdapter.checkedItems rather than the ids passed in, and
	 * UserCenterAdapter.type picks the list: 1 means checkingData, 2 means checkedFailureData, and
	 * any other value changes no list.
	 */
	public void requestBmobForDeleteCheckData(Context context,
			List<String> objectId) {
		final List<BmobObject> checkings = new ArrayList<BmobObject>();
		for (String id : objectId) {
			Checking checking = new Checking();
			checking.setObjectId(id);
			checkings.add(checking);
		}
		new BmobObject().deleteBatch(context, checkings, new DeleteListener() {

			@Override
			public void onSuccess() {

				if (UserCenterAdapter.type == 1) {
					for (int i = 0; i < UserCenterAdapter.checkedItems
							.size(); i++) {
						App.checkingData
								.remove(UserCenterAdapter.checkedItems
										.get(i));
					}
				} else if (UserCenterAdapter.type == 2) {
					for (int i = 0; i < UserCenterAdapter.checkedItems
							.size(); i++) {
						App.checkedFailureData
								.remove(UserCenterAdapter.checkedItems
										.get(i));
					}
				}
				dcd.onSuccess();
			}

			@Override
			public void onFailure(int errorCode, String message) {
				dcd.onError();
			}
		});

	}

	public requestBmobForDeleteMainData dmd;

	public void setOnDeleteMainDataListener(requestBmobForDeleteMainData dmd) {
		this.dmd = dmd;
	}

	/**
	 * Batch-deletes published posts by id, then removes UserCenterAdapter.checkedItems from
	 * App.checkedSuccessData.
	 */
	public void requestBmobForDeleteMainData(Context context,
			List<String> objectId) {
		final List<BmobObject> mainDatas = new ArrayList<BmobObject>();
		for (String id : objectId) {
			MainData mainData = new MainData();
			mainData.setObjectId(id);
			mainDatas.add(mainData);
		}
		new BmobObject().deleteBatch(context, mainDatas, new DeleteListener() {

			@Override
			public void onSuccess() {
				for (int i = 0; i < UserCenterAdapter.checkedItems.size(); i++) {
					App.checkedSuccessData
							.remove(UserCenterAdapter.checkedItems.get(i));
				}
				dmd.onSuccess();
			}

			@Override
			public void onFailure(int errorCode, String message) {
				dmd.onError();
			}
		});

	}

	public requestBmobForSentPost sp;

	public void setOnSentPostListener(requestBmobForSentPost sp) {
		this.sp = sp;
	}

	/**
	 * 在发布瞬间插入一个审请 数据内容
	 */
	public void requestBmobForSentPost(Context context,
			Boolean isReupdate, String objectId, String content,
			String contentEnd) {
		// The new review record gets the current user as its author.
		final User user = BmobUser.getCurrentUser(context,
				User.class);
		final Checking checkingData = new Checking();
		checkingData.setText(content);
		checkingData.setTextend(contentEnd);
		// 50 matches the checkedPeople < 50 filter in the review queue.
		checkingData.setMaxPeople(50);
		checkingData.setCheckedPeople(0);
		checkingData.setCheckStatus(CHECKING_STATUS[0]);
		checkingData.setCheckFeedBack("");
		checkingData.setGoodPercen(50);
		checkingData.setBadPercen(50);
		checkingData.setAuthor(user);

		// On a resubmission, the existing record with this objectId is overwritten, which resets
		// its counts and status to under review; otherwise a new record is saved.
		if (isReupdate) {
			checkingData.update(context, objectId, new UpdateListener() {

				@Override
				public void onSuccess() {
					sp.onSuccess();
				}

				@Override
				public void onFailure(int errorCode, String message) {
					sp.onError();
				}
			});
		} else
			checkingData.save(context, new SaveListener() {

				@Override
				public void onSuccess() {
					sp.onSuccess();
				}

				@Override
				public void onFailure(int errorCode, String message) {
					sp.onError();
				}
			});
	}

	/**
	 * 在审核成功投稿到主页
	 */
	public void requestBmobForCompleteCheck(final Context context,
			User user, final String objectId, String content,
			String contentEnt) {
		// Saves the published copy with all counters at zero. Only after that save succeeds is the
		// Checking marked as success, so a failed save leaves the post under review and open to
		// further votes. Neither step reports back to a listener.
		final MainData mainData = new MainData();
		mainData.setAuthor(user);
		mainData.setText(content);
		mainData.setTextend(contentEnt);
		mainData.setPraise(0);
		mainData.setShare(0);
		mainData.setCommenCount(0);
		mainData.setLikes(null);
		mainData.save(context, new SaveListener() {

			@Override
			public void onSuccess() {
				Checking checking = new Checking();
				checking.setCheckStatus(CHECKING_STATUS[1]);
				checking.update(context, objectId, null);
			}

			@Override
			public void onFailure(int errorCode, String message) {

			}
		});

	}

	public requestBmobForQueryCommentCount qcc;

	public void setOnGetCommenCounttListener(requestBmobForQueryCommentCount qcc) {
		this.qcc = qcc;
	}

	/**
	 * Counts Comment rows whose mainData equals this objectId and passes the number to qcc, which
	 * must be registered first.
	 */
	public void requestBmobForQueryCommentCount(Context context,
			String objectId) {
		BmobQuery<Comment> countQuery = new BmobQuery<Comment>();
		countQuery.addWhereEqualTo("mainData", objectId);
		countQuery.count(context, Comment.class, new CountListener() {

			@Override
			public void onFailure(int errorCode, String message) {
			}

			@Override
			public void onSuccess(int count) {
				qcc.onSuccess(count);
			}
		});
	}

	public requestBmobForComment ct;

	public void setOnGetCommentListener(requestBmobForComment ct) {
		this.ct = ct;
	}

	/**
	 * 查询评论内容
	 */
	public void requestBmobForComment(Context context, final int page,
			final int actionType, String ObjectId,
			final MyPullToRefreshListView listView) {
		BmobQuery<Comment> query = new BmobQuery<Comment>();
		if (new Sputil(context).isExistCache(ObjectId))
			query.setCachePolicy(CachePolicy.CACHE_ELSE_NETWORK);
		else
			query.setCachePolicy(CachePolicy.NETWORK_ELSE_CACHE);
		query.setLimit(commentLimit);
		query.setSkip(commentLimit * page);
		query.order("-createdAt");
		query.include("user");
		query.addWhereEqualTo("mainData", ObjectId);
		query.findObjects(context, new FindListener<Comment>() {
			@Override
			public void onSuccess(List<Comment> data) {
				if (data.size() > 0) {
					if (actionType == STATE_REFRESH) {
						BmobPostUitl.commentCurPage = 0;
						App.commentData.clear();
					}
					for (Comment mData : data) {
						App.commentData.add(mData);
					}
					BmobPostUitl.commentCurPage++;
					if (data.size() >= commentLimit) {
						listView.startLoadMore();
						listView.isLoadMore = true;
					} else
						listView.stopLoadMore();
					listView.onRefreshComplete();
					ct.onSuccess();
				} else {
					if (actionType == STATE_REFRESH)
						App.commentData.clear();
					listView.stopLoadMore();
					ct.onSuccess();
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				listView.onRefreshComplete();
				listView.stopLoadMore();
				ct.onError();
			}
		});

	}

	/**
	 * 投稿成功后评论量增加
	 * 
	 * @param context
	 * @param count
	 * @param objectId
	 */
	public void requestBmobForCommentCountUpdate(Context context, int count,
			String objectId) {
		MainData data = new MainData();
		data.increment("commentCount");
		data.update(context, objectId, null);
	}

	public requestBmobForSendComment sc;

	public void setOnSentCommentListener(requestBmobForSendComment sc) {
		this.sc = sc;
	}

	/**
	 * 发送评论到服务器
	 */
	public void requestBmobForSendComment(final Context context,
			final User user, final MainData mainData, String content) {
		final Comment comment = new Comment();
		comment.setContent(content);
		comment.setUser(user);
		comment.setMainData(mainData);
		comment.setLike(0);
		comment.save(context, new SaveListener() {
			@Override
			public void onSuccess() {
				BmobRelation relationUser = new BmobRelation();
				/**
				 * 将当前的评论添加到评论
				 */
				relationUser.add(comment);
				/**
				 * 设置当前用户的评论字段
				 */
				user.setComments(relationUser);
				/**
				 * 更新用户表
				 */
				user.update(context);
				sc.onSuccess(comment);
				setOnGetCommenCounttListener(new requestBmobForQueryCommentCount() {

					@Override
					public void onSuccess(int commentCount) {
						requestBmobForCommentCountUpdate(context,
								commentCount, mainData.getObjectId());
					}
				});

				requestBmobForQueryCommentCount(context,
						mainData.getObjectId());
			}

			@Override
			public void onFailure(int code, String msg) {
				sc.onError();
			}
		});

	}

	public ICommentToUser commentToUser;

	/**
	 * 回复评论
	 */
	public void requestBmobForCommentToUser(final Context context,
			final User toUser, final MainData mainData, final String content,
			final ICommentToUser commentToUser) {
		// Kept in a field as well as used directly by the save callback.
		this.commentToUser = commentToUser;
		final Comment comment = new Comment();
		final User user = BmobUser.getCurrentUser(context, User.class);
		comment.setUser(user);
		comment.setContent(content);
		comment.setToUser(toUser);
		comment.setMainData(mainData);
		comment.setLike(0);
		comment.save(context, new SaveListener() {

			@Override
			public void onSuccess() {
				BmobRelation relationUser = new BmobRelation();
				relationUser.add(comment);
				user.setComments(relationUser);
				user.update(context);
				// Pushes the reply text to the devices registered under the target user's
				// installation id.
				sendMessageToUser(context, content,
						toUser.getInstallationId());
				commentToUser.onSuccess(comment);
				// Same count-then-increment chain as requestBmobForSendComment, and it likewise
				// replaces qcc.
				setOnGetCommenCounttListener(
						new requestBmobForQueryCommentCount() {

							@Override
							public void onSuccess(int commentCount) {
								requestBmobForCommentCountUpdate(
										context, commentCount,
										mainData.getObjectId());
							}
						});

				requestBmobForQueryCommentCount(
						context, mainData.getObjectId());
			}

			@Override
			public void onFailure(int code, String msg) {
				commentToUser.onFailuere();
			}

		});
	}

	/**
	 * 推送消息
	 */

	public void sendMessageToUser(Context context, String message,
			String installationId) {
		// Targets the push by filtering installations on installationId, so only matching devices
		// receive it.
		BmobPushManager<BmobInstallation> bmobPush = new BmobPushManager<BmobInstallation>(
				context);
		BmobQuery<BmobInstallation> query = BmobInstallation.getQuery();
		query.addWhereEqualTo("installationId", installationId);
		bmobPush.setQuery(query);
		bmobPush.pushMessage(message);
	}

	/**
	 * 评论点赞
	 */
	public void requestBmobForLikeComment(final Context context,
			final Comment comment) {
		// Increments like on the server; only after the update succeeds is the comment saved to
		// the local favourites database.
		comment.increment("like");
		comment.update(context, comment.getObjectId(), new UpdateListener() {

			@Override
			public void onSuccess() {
				DatabaseUtil.getInstance(context).insertFav(comment);
			}

			@Override
			public void onFailure(int errorCode, String message) {

			}
		});
	}

	public requestBmobForGetMyTextData gmtd;

	public void setOnGetMyTextDataListener(requestBmobForGetMyTextData gmtd) {
		this.gmtd = gmtd;
	}

	/**
	 * 查询自己的发帖
	 */
	public void requestBmobForGetMyTextData(Context context,
			final boolean flag, final int page, final int actionType,
			String userOjbect, final PullZoomListView listView) {
		BmobQuery<MainData> query = new BmobQuery<MainData>();
		if (new Sputil(context).isExistCache("mytextdata"))
			query.setCachePolicy(CachePolicy.CACHE_ELSE_NETWORK);
		else
			query.setCachePolicy(CachePolicy.NETWORK_ELSE_CACHE);
		query.setMaxCacheAge(TimeUnit.DAYS.toMillis(7));// 此表示缓存7天
		query.setLimit(MyTextDataLimit);
		query.setSkip(MyTextDataLimit * page);
		query.order("-createdAt");
		query.include("author");
		query.addWhereEqualTo("author", userOjbect);
		query.findObjects(context, new FindListener<MainData>() {
			@Override
			public void onSuccess(List<MainData> data) {
				if (data.size() > 0) {
					if (actionType == STATE_REFRESH) {
						BmobPostUitl.MyTextDataCurPage = 0;

						if (flag)
							App.checkedSuccessData.clear();
						else
							App.userInfo.clear();
					}
					for (MainData mData : data) {
						if (flag)
							App.checkedSuccessData.add(mData);
						else
							App.userInfo.add(mData);
					}
					BmobPostUitl.MyTextDataCurPage++;
					if (data.size() >= MyTextDataLimit) {
						listView.startLoadMore();
						listView.isLoadMore = true;
					} else
						listView.stopLoadMore();
					listView.onRefreshComplete();
				} else {
					// On an empty refresh, this clears the same list that flag would have filled.
					if (actionType == STATE_REFRESH && flag)
						App.checkedSuccessData.clear();
					else if (actionType == STATE_REFRESH)
						App.userInfo.clear();
					listView.stopLoadMore();
				}
				gmtd.onSuccess();

			}

			@Override
			public void onError(int errorCode, String message) {
				listView.onRefreshComplete();
				listView.stopLoadMore();
				gmtd.onError();

			}
		});
	}

	public requestBmobForGetMyComments gmc;

	public void setOnGetMyCommentsListener(requestBmobForGetMyComments gmc) {
		this.gmc = gmc;
	}

	/***
	 * 加载自己的评论
	 */
	public void requestBmobForGetMyComments(Context context, final int page,
			final int actionType, final MyPullToRefreshListView listView) {
		// 或查询
		User user = BmobUser.getCurrentUser(context, User.class);
		// OR query: comments written by the current user or replies addressed to them.
		// mainData.author is included so that each comment's post and its author arrive in one
		// request.
		BmobQuery<Comment> userQuery = new BmobQuery<Comment>();
		userQuery.addWhereEqualTo("user", user);
		BmobQuery<Comment> toUserQuery = new BmobQuery<Comment>();
		toUserQuery.addWhereEqualTo("toUser", user);
		List<BmobQuery<Comment>> queries = new ArrayList<BmobQuery<Comment>>();
		queries.add(userQuery);
		queries.add(toUserQuery);
		BmobQuery<Comment> mainQuery = new BmobQuery<Comment>();
		mainQuery.or(queries);
		mainQuery.setLimit(MyCommentsLimit);
		mainQuery.setSkip(MyCommentsLimit * page);
		mainQuery.include("user,mainData.author");
		mainQuery.findObjects(context, new FindListener<Comment>() {

			@Override
			public void onSuccess(List<Comment> data) {
				if (data.size() > 0) {
					if (actionType == STATE_REFRESH) {
						BmobPostUitl.MyCommentsCurPage = 0;
						App.myCommentData.clear();
					}
					for (Comment md : data) {
						App.myCommentData.add(md);
					}
					BmobPostUitl.MyCommentsCurPage++;
					if (data.size() >= MyCommentsLimit) {
						// Unlike the other loaders, this one does not set isLoadMore here.
						listView.startLoadMore();
					} else
						listView.stopLoadMore();
					listView.onRefreshComplete();
					gmc.onSuccess();
				} else {
					if (actionType == STATE_REFRESH)
						App.myCommentData.clear();
					listView.stopLoadMore();
					gmc.onSuccess();
				}
			}

			@Override
			public void onError(int code, String msg) {
				listView.onRefreshComplete();
				listView.stopLoadMore();
			}
		});
	}

	public requestBmobForGetMainDataById gmdbi;

	public void setOnGetMainDataByIdListener(
			requestBmobForGetMainDataById gmdbi) {
		this.gmdbi = gmdbi;
	}

	/**
	 * 根据mainData的objectId查询内容
	 * 
	 * @param context
	 * @param obejctId
	 */
	public void requestBmobForGetMainDataById(Context context, String obejctId) {
		BmobQuery<MainData> query = new BmobQuery<MainData>();
		query.include("author");
		query.addWhereEqualTo("objectId", obejctId);
		query.findObjects(context, new FindListener<MainData>() {

			@Override
			public void onSuccess(List<MainData> data) {
				if (data.size() > 0) {
					gmdbi.onSuccess(data.get(0));
				} else
					gmdbi.onErorr();

			}

			@Override
			public void onError(int errorCode, String message) {
				gmdbi.onErorr();
			}
		});
	}
}
