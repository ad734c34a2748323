/*
 * Holds the movie search choices in a three-row list and turns them into a MovieSearchParameters.
 * Tapping a row builds a new single-choice dialog. Its OK confirms the chosen index and writes the
 * label into the adapter row through updateRow; its Cancel button or a cancel of the dialog
 * restores the last confirmed index. createSearchFilter maps the current indexes through the code
 * tables, checkChanged compares the row labels with the initial ones, and reset restores both
 * labels and indexes.
 */
package com.jalnetec.app.atlasbook.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.UiUtilities;
import com.jalnetec.nb.data.GPSPoint;
import com.jalnetec.nb.data.Pair;
import com.jalnetec.nb.search.event.MovieSearchParameters;

/**
 * A three-row wizard with play time at 0 (now playing or coming soon), genre at 1 and sort order
 * at 2. Each row opens its own single-choice dialog; the twin of EventWizardList.
 */
public class MovieWizardList extends ListView {
	/**
	 * Row indexes into the adapter values, used by the click handler, updateRow and getTimeResult.
	 */
	public static final int NOW_PLAY_ITEM_POS = 0;
	public static final int GENRE_ITEM_POS = 1;
	public static final int SORT_ITEM_POS = 2;

	/**
	 * Sent in the "movie-genre" pair, by index of R.array.movie_wizard_genres. Index 0 is "All".
	 */
	private static final String[] GENRE_CODES = { "All", "Action", "Comedy", "Drama", "Family" };

	/**
	 * Sent in the "sort-by" pair, by index of R.array.movie_wizard_sort.
	 */
	private static final String[] SORT_CODES = { "title", "rating" };

	/**
	 * Kept for resource lookups and for building dialogs after construction.
	 */
	private Context context;
	/**
	 * Play-time labels; index 0 maps to NowPlaying and any other index to ComingSoon.
	 */
	private String[] mPlayTimes;
	/**
	 * Genre labels; a chosen index also indexes GENRE_CODES, so the two must stay aligned.
	 */
	private String[] mGenres;
	/**
	 * Sort labels; a chosen index also indexes SORT_CODES, so the two must stay aligned.
	 */
	private String[] mSorts;
	/**
	 * The current value follows taps in a dialog, the previous one is the last confirmed with OK;
	 * Cancel copies previous back into current.
	 */
	private int mCurrentTime = 0;
	private int mPreviousTime = 0;
	private int mCurrentGenre = 0;
	private int mPreviousGenre = 0;
	private int mCurrentSort = 0;
	private int mPreviousSort = 0;

	/**
	 * Holds the row labels that the wizard reads and writes; built once and reused by reset.
	 */
	private WizardListAdapter adapter;

	public MovieWizardList(Context context) {
		super(context);
		this.context = context;
		mPlayTimes = context.getResources().getStringArray(R.array.movie_wizard_playtimes);
		mGenres = context.getResources().getStringArray(R.array.movie_wizard_genres);
		mSorts = context.getResources().getStringArray(R.array.movie_wizard_sort);
		populateList();

		setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tap makes a new dialog whose checked item is the current index.
				if (position == NOW_PLAY_ITEM_POS) {
					getShowtimeDialog().show();
				} else if (position == GENRE_ITEM_POS) {
					getByGenreDialog().show();
				} else if (position == SORT_ITEM_POS) {
					getSortDialog().show();
				}
			}
		});
	}

	private void populateList() {
		String[] init = context.getResources().getStringArray(R.array.movie_wizard_init_results);
		String values[] = new String[init.length];
		// The adapter starts from its own array holding the initial labels.
		System.arraycopy(init, 0, values, 0, init.length);
		// Column labels come from getMovieFilterStringArr; the values are the copy made above.
		adapter = new WizardListAdapter(context, UiUtilities.getMovieFilterStringArr(context), values);
		setAdapter(adapter);
	}

	/**
	 * The play time is sent as "movie-showing" (NowPlaying or ComingSoon), the genre as
	 * "movie-genre" and the order as "sort-by".
	 */
	public MovieSearchParameters createSearchFilter() {
		// Built with a GPSPoint at 0,0; no position is set here.
		MovieSearchParameters sf = new MovieSearchParameters(new GPSPoint(0, 0));
		sf.getSearchFilter().addSearchPair(
				new Pair("movie-showing", mCurrentTime == 0 ? "NowPlaying" : "ComingSoon"));
		// Uses the current indexes; with no dialog open they equal the confirmed ones, because
		// every cancel path restores them.
		sf.getSearchFilter().addSearchPair(new Pair("movie-genre", GENRE_CODES[mCurrentGenre]));
		sf.getSearchFilter().addSearchPair(new Pair("sort-by", SORT_CODES[mCurrentSort]));
		return sf;
	}

	public boolean checkChanged() {
		String[] originalData = context.getResources().getStringArray(R.array.movie_wizard_init_results);
		for (int i = 0; i < originalData.length; i++) {
			// True as soon as any row label differs from its initial label; picking the initial
			// label again counts as unchanged.
			if (!adapter.getValue(i).equals(originalData[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The play-time label shown in row 0; DetailViewActivity compares it to IDS_COMING_SOON.
	 */
	public String getTimeResult() {
		return adapter.getValue(NOW_PLAY_ITEM_POS);
	}

	public void reset() {
		if (adapter != null) {
			String[] initValues = context.getResources().getStringArray(
					R.array.movie_wizard_init_results);
			for (int i = 0; i < initValues.length; i++) {
				adapter.setValue(i, initValues[i]);
			}
			// Both indexes return to 0, so the next dialog opens on the first choice and a cancel
			// cannot bring back an older pick.
			mCurrentTime = mPreviousTime = 0;
			mCurrentGenre = mPreviousGenre = 0;
			mCurrentSort = mPreviousSort = 0;
			// Set again so the rows redraw with the initial labels.
			setAdapter(adapter);
		}
	}

	private Dialog getShowtimeDialog() {
		Dialog d = new AlertDialog.Builder(context).setTitle(
				context.getString(R.string.IDS_STARTING)).setSingleChoiceItems(mPlayTimes,
				mCurrentTime, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Moves only the current index; the row label waits for OK.
						mCurrentTime = which;
					}
				}).setPositiveButton(context.getString(R.string.IDS_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirms the choice, so later cancels fall back to it.
						mPreviousTime = mCurrentTime;
						updateRow(NOW_PLAY_ITEM_POS, mPlayTimes[mCurrentTime]);
					}
				}).setNegativeButton(context.getString(R.string.IDS_CANCEL),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mCurrentTime = mPreviousTime;
					}
				}).create();
		// Covers back and outside cancels; the negative button above restores the index in the
		// same way.
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mCurrentTime = mPreviousTime;
			}
		});
		return d;
	}

	/**
	 * Same current and confirmed index handling as the play-time dialog, over mGenres.
	 */
	private Dialog getByGenreDialog() {
		Dialog d = new AlertDialog.Builder(context).setTitle(
				context.getString(R.string.IDS_GENRE)).setSingleChoiceItems(mGenres,
				mCurrentGenre, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mCurrentGenre = which;
					}
				}).setPositiveButton(context.getString(R.string.IDS_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mPreviousGenre = mCurrentGenre;
						updateRow(GENRE_ITEM_POS, mGenres[mCurrentGenre]);
					}
				}).setNegativeButton(context.getString(R.string.IDS_CANCEL),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mCurrentGenre = mPreviousGenre;
					}
				}).create();
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mCurrentGenre = mPreviousGenre;
			}
		});
		return d;
	}

	/**
	 * Same current and confirmed index handling as the play-time dialog, over mSorts.
	 */
	private Dialog getSortDialog() {
		Dialog d = new AlertDialog.Builder(context).setTitle(
				context.getString(R.string.IDS_SORT)).setSingleChoiceItems(mSorts,
				mCurrentSort, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mCurrentSort = which;
					}
				}).setPositiveButton(context.getString(R.string.IDS_OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mPreviousSort = mCurrentSort;
						updateRow(SORT_ITEM_POS, mSorts[mCurrentSort]);
					}
				}).setNegativeButton(context.getString(R.string.IDS_CANCEL),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mCurrentSort = mPreviousSort;
					}
				}).create();
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mCurrentSort = mPreviousSort;
			}
		});
		return d;
	}

	/**
	 * Writes only the label; the dialog callbacks keep the index state.
	 */
	private void updateRow(int row, String value) {
		adapter.setValue(row, value);
		// Set again so the rows redraw with the new value.
		setAdapter(adapter);
	}
}
