/*
 * Shows the cached movie results one page at a time, with name, rating and play time, and asks the
 * server for more when the cache runs out. fillViewsWithCache takes the result table, the cache's
 * hasMore flag and the play time, then redraws the header and the list. requestForMore posts the
 * next-page command with SearchCallBack, whose OnResult passes the reply to the inherited
 * handleKeyReply. The callback also shows and removes the progress, timeout and error dialogs that
 * onCreateDialog builds. highlight follows taps and selections and is what getHighlightPosition
 * returns.
 */
package com.jalnetec.app.atlasbook.search;

import com.jalnetec.app.atlasbook.Constant;
import com.jalnetec.app.atlasbook.commonui.BaseCallback;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.CacheManager;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.core.interfaces.ISdkReply;
import com.jalnetec.app.atlasbook.core.sdk.EventSearchRequest;
import com.jalnetec.app.util.LanguageUtil;
import com.jalnetec.app.util.MenuHelper;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.nb.data.EventContent;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Paged list of the movies found (cached EventContent rows, opened by command 8017). A tap opens
 * the movie page of the detail view (8009 type 6); more results come with 8018 and are cancelled
 * with 8040.
 */
public class MovieResultList extends AbsCacheReaderActivity {
	/**
	 * Row keys that map name, rating and time to the three text views of movie_list_item.
	 */
	private static final String KEY_NAME = "key_name";
	private static final String KEY_RATING = "key_rating";
	private static final String KEY_TIME = "key_time";

	/**
	 * Created with the activity on the main thread; shared with SearchCallBack and used to post
	 * the next-page request.
	 */
	private Handler handler = new Handler();
	private SearchCallBack callback = new SearchCallBack();
	/**
	 * Cached EventContent entries keyed by 0-based result index.
	 */
	private Hashtable<Integer, Object> mDataSet;
	private ListView mList;
	private ImageView mNext, mPrev;
	private TextView resultInfo;
	/**
	 * 0-based index of the result last tapped or selected.
	 */
	private int highlight;
	/**
	 * The same text is shown in every row; it comes from the cache extra or the now-playing
	 * string.
	 */
	private String playtime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.res_list_with_header);
		TextView title = (TextView) findViewById(R.id.l_r_title_info);
		title.setText(R.string.IDS_MOVIES);
		resultInfo = (TextView) findViewById(R.id.l_r_header_info);

		mPrev = (ImageView) findViewById(R.id.nb_left);
		mNext = (ImageView) findViewById(R.id.nb_right);
		mNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showNext();
			}
		});
		mPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showPrev();
			}
		});

		mList = (ListView) findViewById(R.id.res_wh_list);
		mList.setCacheColorHint(android.R.color.transparent);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// first is the 1-based number of the first row shown; mDataSet is keyed 0-based.
				highlight = first + position - 1;
				// highlight is set just before, so it already names this movie when the command
				// runs with type 6 and the cache key.
				UiEngine.getInstance(MovieResultList.this).handleUiCmd(Constant.SearchCmd.OPEN_DETAIL_VIEW,
						new Object[] { 6, mCacheKey }, null);
			}
		});
		mList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keeps highlight on a row that is selected without a tap.
				highlight = first + position - 1;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mList.setSelection(listHighLight);
	}

	protected void changeHeaderView() {
		if (first > 1) {
			mPrev.setEnabled(true);
			mPrev.setClickable(true);
		} else {
			mPrev.setEnabled(false);
			mPrev.setClickable(false);
		}
		// Next is usable while cached rows remain after this page, or on the last cached row when
		// the server reports more.
		if (last < mDataSet.size() || hasMore) {
			mNext.setEnabled(true);
			mNext.setClickable(true);
		} else {
			mNext.setEnabled(false);
			mNext.setClickable(false);
		}
		resultInfo.setText(getString(R.string.IDS_RESULTS) + " " + first + " - " + last);
	}

	private void populateList() {
		ArrayList<Hashtable<String, Object>> rows = new ArrayList<Hashtable<String, Object>>();
		// Covers keys first-1 to last-1; each value is cast to EventContent.
		for (int i = first - 1; i < last; i++) {
			EventContent content = (EventContent) mDataSet.get(i);
			Hashtable<String, Object> row = new Hashtable<String, Object>();
			row.put(KEY_NAME, content.getName());
			// A movie without a rating shows no MPAA text.
			row.put(KEY_RATING, content.hasRating() && content.getMPAARating() != null
					? content.getMPAARating() : "");
			// Every row gets the same play time, not one per movie.
			row.put(KEY_TIME, playtime);
			rows.add(row);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, rows, R.layout.movie_list_item,
				new String[] { KEY_NAME, KEY_RATING, KEY_TIME },
				new int[] { R.id.movie_item_name, R.id.movie_item_rating, R.id.movie_item_time });
		// CustomViewBinder gets the first chance to bind each value before SimpleAdapter's default
		// binding.
		adapter.setViewBinder(new CustomViewBinder());
		mList.setAdapter(adapter);
	}

	@Override
	protected void fillViewsWithCache(CacheManager.ResultCacheInfo cache) {
		mDataSet = cache.getResultData();
		// Follows the cache's flag, so Next can ask for more after the last cached row.
		hasMore = cache.hasMore();
		// The play time chosen in the wizard (FindMoviesView); now playing when absent.
		playtime = (String) cache.getExtra("MOVIE_PLAY_TIME");
		if (playtime == null) {
			playtime = getString(R.string.IDS_NOW_PLAYING);
		}
		changeHeaderView();
		populateList();
	}

	@Override
	protected int getHighlightPosition() {
		return highlight;
	}

	@Override
	protected void requestForMore() {
		// Posted, so the command runs on the handler's thread after the current event has
		// finished.
		handler.post(new Runnable() {
			public void run() {
				UiEngine.getInstance(MovieResultList.this).handleUiCmd(Constant.SearchCmd.MOVIE_SEARCH_NEXT,
						new Object[] { mCacheKey }, callback);
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// 3927451 gives the progress dialog, 3927452 the timeout dialog and 3927453 the error
		// dialog, all from the callback; 3927450 gives the exit confirmation and any other id
		// null.
		return id == 3927453 ? callback.getErrorDialog()
				: id == 3927451 ? callback.getProgressDialog()
						: id == 3927452 ? callback.getTimeOutDialog()
								: id == 3927450 ? UiUtilities.getExitConfirmDialog(this) : null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.basic_option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = true;
		switch (item.getItemId()) {
		case R.id.menu_home:
			MenuHelper.homeMenuPressed(this);
			break;
		case R.id.menu_exit:
			showDialog(Constant.EXIT_CONFIRM_DIALOG);
			break;
		default:
			b = false;
			break;
		}
		return b;
	}

	@Override
	public Resources getResources() {
		// Applies LanguageUtil's locale to the base context before every resource lookup.
		LanguageUtil.updateLocale(this.getBaseContext());
		return super.getResources();
	}

	/**
	 * Connects BaseCallback to this activity: results, cancel requests and showing or removing
	 * dialogs all go through the outer instance.
	 */
	class SearchCallBack extends BaseCallback {
		SearchCallBack() {
			super(MovieResultList.this, MovieResultList.this.handler);
		}

		protected void OnResult(int cmd, ISdkReply reply) {
			// The reply is cast to KeyReply before being passed on.
			MovieResultList.this.handleKeyReply((ISdkReply.KeyReply) reply);
		}

		protected void cancelRequest() {
			// A new EventSearchRequest built with 1009 and request type 6 goes out with the cancel
			// command, and this callback is passed along with it.
			EventSearchRequest req = new EventSearchRequest(1009);
			req.setRequestType(6);
			UiEngine.getInstance(MovieResultList.this).handleUiCmd(Constant.SearchCmd.SEARCH_MOVIESEARCH_CANCEL,
					new Object[] { req }, this);
		}

		protected void showDemandDialog(int which) {
			MovieResultList.this.showDialog(which);
		}

		protected void dismissDemandDialog(int which) {
			// removeDialog, not dismissDialog, so onCreateDialog builds the dialog again the next
			// time.
			MovieResultList.this.removeDialog(which);
		}
	}
}
