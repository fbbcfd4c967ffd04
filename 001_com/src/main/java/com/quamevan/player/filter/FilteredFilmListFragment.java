/*
 * Shows the films of one category, with the category id and an "is_bt" flag read from the fragment
 * arguments, through a FilterListManager that owns the list, the pull-to-refresh view and the
 * adapter. The manager's loader queries FilmDBUtil for each page and, when "is_bt" is false, first
 * loads the category recommendation. Ad insertion follows the fragment's visibility: ads are
 * allowed only while visible, and the first batch is added once the fragment becomes visible with
 * rows already loaded.
 */
package com.quamevan.player.filter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.base.R;
import com.bumptech.glide.Glide;
import com.altevia.player.db.film.FilmDBUtil;

import java.util.List;

public class FilteredFilmListFragment extends BaseFragment {
	
	RecyclerView recyclerView;
	
	SwipeRefreshLayout swipeRefreshLayout;
	
	private long categoryId;
	boolean isVisibleToUser = false;
	private FilmDBUtil.CategoryRecommend categoryRecommend;

	public FilteredFilmListFragment() {
		// Required empty public constructor
	}
	private FilterListManager filterListManager = new FilterListManager();
	private boolean isBt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// getArguments must not be null here; a missing id defaults to -1.
		categoryId = bundle.getLong("category_id", -1);
		isBt = bundle.getBoolean("is_bt", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_filtered_films, container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.SwipeRefreshLayout);
		// setUserVisibleHint can run before the view exists, so the flag it stored is applied
		// here.
		filterListManager.setAddInitializedAd(isVisibleToUser);
		filterListManager.init(recyclerView, swipeRefreshLayout, new FilterListManager.OnLoadListener() {
			@Override
			public List<FilmDBUtil.FilmInfo> loadData(int size, int limit) {
				if (!isBt) {
					// For "is_bt" lists no recommendation is fetched, and the previously held one,
					// if any, is passed on.
					categoryRecommend = FilmDBUtil.getCategoryRecommend(getContext(), categoryId);
				}
				filterListManager.setRecommend(categoryRecommend);
				return FilmDBUtil.loadFilteredVideoInfo(getContext(), categoryId, size, limit, isBt);
			}

			@Override
			public void onLoaded(boolean success, List<FilmDBUtil.FilmInfo> datas, FilterListManager.UIUpdateEvent.LOADED_STATE loadType, int loadSize) {

			}
		});
		// Passes whatever recommendation is held at this moment, which may still be null.
		filterListManager.initView(getContext(), true, 10, categoryRecommend);

		return view;
	}

	@Override
	public void onRestoreSaveStateWhenResume(@Nullable Bundle savedInstanceState) {
		super.onRestoreSaveStateWhenResume(savedInstanceState);
		filterListManager.onPauseResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears Glide's memory cache and cancels the manager's work when the view goes away.
		Glide.get(getContext()).clearMemory();
		filterListManager.cancel();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		if (filterListManager != null && filterListManager.getAdapter() != null) {
			filterListManager.setAddInitializedAd(isVisibleToUser);
			// Adds ads only when the list already has rows and none were inserted before, so
			// becoming visible repeatedly does not add duplicate batches.
			if (isVisibleToUser && filterListManager.getAdapter().getItemCount() > 0 && filterListManager.getAdapter().getAdCtrs().size() == 0) {
				filterListManager.getAdapter().addAd();
				filterListManager.getAdapter().notifyDataSetChanged();
			}
		}
	}
}
