/*
 * Backs a RecyclerView that mixes film rows, an optional category-recommendation header, ad slots
 * and a trailing load-more footer, all held in one shared data list. Callers append rows with
 * addAll, which can also weave ad controllers into that same list at a fixed spacing. After that,
 * a single debounced refresh is posted. getItemViewType picks each row's holder by the class of
 * the list entry, and the footer always occupies the position after the last entry. Footer text
 * follows hasMoreData, which loading and noMoreData keep in step with the footer holder once it
 * exists.
 */
package com.quamevan.player.filter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevan.player.base.R;
import com.quamevan.player.common.ColorUtil;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.NetUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ViewUtils;
import com.quamevan.player.common.ad.AdInfo;
import com.quamevan.player.common.ad.controller.AdCallback;
import com.quamevan.player.common.ad.controller.FilterListAdCtr;
import com.quamevan.player.common.ad.util.AdManager;
import com.quamevan.player.common.widget.StarView;
import com.quamevan.player.common.widget.utils.GlideRoundTransform;
import com.altevia.player.db.film.FilmDBUtil;
import com.altevia.player.db.film.bean.Recommend;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

public class FilteredFilmListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private static final int TYPE_FOOTER = 0;
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_ITEM_REC = 2;
	public static final int TYPE_AD = 3;
	
	private Context context;
	
	/**
	 * Lazily built, 100-step colour gradient shared by every adapter instance; see getColor.
	 */
	private static List<Integer> colors;

	/**
	 * Static so every adapter reuses one rounded-corner transform for recommendation banners; the
	 * constructor creates it once from the application context.
	 */
	private static GlideRoundTransform glideRoundTransform;
	private OnItemClickListener onItemClickListener;
	/**
	 * Optional supplier of a custom item layout and per-holder controller; when null, or its
	 * layout id is not positive, the default film row is used.
	 */
	private FilterItemController videoItemViewHolderInterface;
	/**
	 * Holds film infos, at most one recommendation entry and the inserted FilterListAdCtr slots,
	 * in display order.
	 */
	private List<Object> data = Collections.synchronizedList(new ArrayList<>());
	public ReentrantLock getDataLock() {
		return dataLock;
	}
	private ReentrantLock dataLock = new ReentrantLock();
	private Handler dataHandler = new Handler();
	/**
	 * Runs through postDataChanged only, so bursts of appends cause one full refresh.
	 */
	private Runnable dataChangeRunnable = new Runnable() {
		@Override
		public void run() {
			notifyDataSetChanged();
		}
	};
	/**
	 * Footer state, kept even before the footer holder exists so onCreateViewHolder can apply it.
	 */
	private boolean hasMoreData = true;
	private boolean isShowLoadMore = true;

	/**
	 * Ad controllers in the order they were inserted; the last one's index in data decides where
	 * the next batch of ads starts.
	 */
	private List<FilterListAdCtr> adCtrs = new ArrayList<>();
	/**
	 * When false, addAll appends rows without inserting ads; the fragment ties this to its
	 * visibility.
	 */
	private boolean addInitializedAd = true;
	/**
	 * Most recently created footer holder, updated in place by loading and noMoreData.
	 */
	private FootViewHolder footViewHolder;
	private String adType;


	FilteredFilmListAdapter(Context context, FilterItemController videoItemViewHolderInterface, String adType) {
		this.context = context;
		this.videoItemViewHolderInterface = videoItemViewHolderInterface;
		if (glideRoundTransform == null) {
			glideRoundTransform = new GlideRoundTransform(UtilBase.getAppContext());
		}
		this.adType = adType;
	}

	/**
	 * Shows the caller's list, which the caller fills and notifies the adapter about.
	 */
	FilteredFilmListAdapter(Context context, List<Object> data, FilterItemController videoItemViewHolderInterface, String adType) {
		this(context, videoItemViewHolderInterface, adType);
		this.data = data;
	}
	
	/**
	 * Appends the rows, inserts ads only if something was actually added and ads are allowed, then
	 * schedules a refresh 200 ms later rather than notifying at once.
	 */
	public void addAll(List objects){
		int lastShowingCount = data.size();
		if (objects.size()>0) {
			data.addAll(objects);
		}
		if (objects.size() > 0 && addInitializedAd) {
			addAd();
		}
		postDataChanged();
	}
	
	/**
	 * Does not notify the RecyclerView; the caller must refresh it.
	 */
	public void add(Object object){
		data.add(object);
	}
	
	/**
	 * Both lists must be cleared together: addAd finds its start from the last controller's index
	 * in data, which would be -1 for a controller no longer in the list. No refresh is posted.
	 */
	public void clear() {
		data.clear();
		adCtrs.clear();
	}

	/**
	 * Returns null rather than throwing when the index is past the end.
	 */
	public FilterListAdCtr getAdCtr(int i) {
		if (i < adCtrs.size()) {
			return adCtrs.get(i);
		}
		return null;
	}

	public List<FilterListAdCtr> getAdCtrs() {
		return adCtrs;
	}

	/**
	 * Gives -1 when the controller is not in the list.
	 */
	public int positionOf(FilterListAdCtr adCtr) {
		return data.indexOf(adCtr);
	}

	public void addAd() {
		addAd(-1);
	}

	/**
	 * Inserts ad placeholders into the data list every "interval" items.
	 * A negative index fills the whole list, 0 only places an ad at the top,
	 * and a positive index skips the top slot.
	 */
	public void addAd(int index) {
		// Serves only as a template carrying the ad type; each slot gets its own copy from
		// getAdCtr(FilterListAdCtr).
		final FilterListAdCtr adCtr = new FilterListAdCtr();
		if (adType != null) {
			adCtr.setAdType(adType);
		}
		if (NetUtil.Companion.isNetworkAvailable() && adCtr.isEnable()) {
			AdInfo adInfo = AdManager.getAdInfo(adCtr.getAdType());
			if (adInfo == null) {
				adInfo = adCtr.instanceAdInfo();
			}

			if (!AdManager.isEnable(adCtr.getAdType())) {
				return;
			}

			if (!NetUtil.Companion.isNetworkAvailable()) {
				return;
			}

			// The spacing comes from the ad config's "interval" extra and falls back to 5 when
			// absent or not an integer.
			Map<String, String> extra = adInfo.getExtra();
			int interval = 5;
			if (extra != null && extra.containsKey("interval")) {
				try {
					interval = Integer.parseInt(extra.get("interval"));
				} catch (NumberFormatException e) {
					LogUtil.e(e);
					interval = 5;
				}
			}
			// A recommendation header at position 0 pushes the first ad to position 1. With an
			// empty list, getItem(0) is null, so this yields 0.
			int currPos = getItemViewType(0) == TYPE_ITEM_REC ? 1 : 0;
			int lastAdPos = adCtrs.size() != 0 ? positionOf(adCtrs.get(adCtrs.size()-1)) : 0;
			// With ads already present, the next ad goes interval + 1 past the last one, leaving
			// exactly interval rows between ads across successive loads.
			currPos = adCtrs.size() != 0 ? (lastAdPos + interval + 1) : currPos;

			if (index < 0) {
				// The step is interval + 1 because each insertion shifts later rows down by one.
				// Example with interval 5, no header and 12 rows: ads land at 0, 6 and 12 as the
				// list grows to 15.
				for (int i = currPos; i < data.size(); i += interval + 1) {
					FilterListAdCtr filterListAdCtr = getAdCtr(adCtr);
					data.add(i, filterListAdCtr);
					adCtrs.add(filterListAdCtr);
				}
			} else if (index == 0) {
				// The i == 0 condition allows at most one ad. It is inserted only when the list is
				// not empty and currPos is 0, which requires no existing ads and no header.
				for (int i = currPos; i < data.size() && i == 0; i += interval + 1) {
					FilterListAdCtr filterListAdCtr = getAdCtr(adCtr);
					data.add(i, filterListAdCtr);
					adCtrs.add(filterListAdCtr);
				}
			} else {
				// Example: with interval 5 and no header or earlier ads, the first ad goes at 6
				// instead of 0.
				currPos = currPos == 0 ? (currPos + interval + 1): currPos;
				for (int i = currPos; i < data.size(); i += interval + 1) {
					FilterListAdCtr filterListAdCtr = getAdCtr(adCtr);
					data.add(i, filterListAdCtr);
					adCtrs.add(filterListAdCtr);
				}
			}
		}
	}

	/**
	 * Gives each slot a fresh controller carrying the template's ad type, so every position has
	 * its own instance.
	 */
	public FilterListAdCtr getAdCtr(FilterListAdCtr adCtr) {
		FilterListAdCtr filterListAdCtr = new FilterListAdCtr();
		filterListAdCtr.setAdType(adCtr.getAdType());
		return filterListAdCtr;
	}
	
	void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	@Override
	public int getItemCount() {
		// The footer adds one row, but an empty list reports 0 so a lone footer is never shown.
		if (isShowLoadMore) {
			return !(data == null || data.size() == 0) ? (data.size() + 1) : 0;
		} else {
			return data != null ? data.size() : 0;
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		// The footer is always the last position while load-more is shown; every other position is
		// typed by the class of its entry.
		if (isShowLoadMore && position + 1 == getItemCount()) {
			return TYPE_FOOTER;
		} else {
			if (getItem(position) instanceof FilmDBUtil.CategoryRecommend) {
				return TYPE_ITEM_REC;
			} else if (getItem(position) instanceof FilterListAdCtr) {
				return TYPE_AD;
			} else {
				return TYPE_ITEM;
			}
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_ITEM) {
			// Uses the controller's layout when it supplies a positive id, otherwise the default
			// film row.
			View view = inflateItem(videoItemViewHolderInterface == null || videoItemViewHolderInterface.getLayoutId() <= 0 ? R.layout.item_video_filter_list : videoItemViewHolderInterface.getLayoutId(), parent);
			return new VideoItemViewHolder(view, videoItemViewHolderInterface);
		} else if (viewType == TYPE_FOOTER) {
			View view = inflateItem(R.layout.item_home_rec_foot, parent);
			// Kept so later loading/noMoreData calls can update the footer, and initialised from
			// the current hasMoreData.
			footViewHolder = new FootViewHolder(view);
			if (hasMoreData) {
				loading();
			} else {
				noMoreData();
			}
			return footViewHolder;
		} else if(viewType == TYPE_ITEM_REC) {
			View view = inflateItem(R.layout.item_video_filter_rec, parent);
			return new RecViewHolder(view);
		} else if(viewType == TYPE_AD) {
			View view = inflateItem(R.layout.item_video_filter_ad, parent);
			return new AdViewHolder(view);
		} else {
			// Returns null for any view type it does not know.
			return null;
		}
	}
	
	private View inflateItem(int layoutId, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(layoutId,
				parent, false);
	}
	
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof VideoItemViewHolder) {
			((VideoItemViewHolder) holder).update(holder.itemView.getContext(), data, position, onItemClickListener);
		} else if (holder instanceof RecViewHolder) {
			((RecViewHolder) holder).update(getContext(), data.get(position), onItemClickListener);
		} else if (holder instanceof AdViewHolder) {
			// The callback collapses the row to zero size on "onClosed"; showAd below resets the
			// size, so a recycled holder whose ad was closed is restored on its next bind.
			final FilterListAdCtr adCtr = (FilterListAdCtr) getItem(position);
			adCtr.setAdCallback(new AdCallback() {
				private FilterListAdCtr _ad = adCtr;
				@Nullable
				@Override
				public Object doSomething(String action, Object... args) {
					if (action.equals("onClosed")) {
						((AdViewHolder) holder).itemView.setVisibility(View.GONE);
						ViewGroup.LayoutParams lp = ((AdViewHolder) holder).itemView.getLayoutParams();
						lp.width = 0;
						lp.height = 0;
						((AdViewHolder) holder).itemView.setLayoutParams(lp);
					}
					return null;
				}
			});
			((AdViewHolder) holder).showAd(getItem(position));
			// Only an ad at the top posts RelatedEvent(1), 500 ms after the bind.
			if (position == 0) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						EventBus.getDefault().post(new RelatedEvent(1));
					}
				}, 500);
			}

		}else {
			LogUtil.d("No holder update");
		}
		
	}

	public void notifyFirstAd() {

	}

	/**
	 * Returns null for an out-of-range index instead of throwing; getItemViewType and addAd rely
	 * on this for empty lists.
	 */
	public Object getItem(int i){
		try {
			return data.get(i);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * Maps a score to one of the 100 gradient steps, e.g. score 7.5 gives index 75.
	 */
	static int getColor(double score) {
		final int[] gradientColors = new int[]{Color.parseColor("#01d009"), Color.parseColor("#f7e11e"), Color.parseColor("#e12016")};
		if (colors == null) {
			colors = ColorUtil.getLineGradientColors(gradientColors, 100);
		}
		return ColorUtil.getColor(colors, (int) (score * 10));
	}

public static class FootViewHolder extends RecyclerView.ViewHolder {

		ProgressBar progressBar;
	TextView textView;
	
	FootViewHolder(View itemView) {
		super(itemView);
		progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
		textView = (TextView) itemView.findViewById(R.id.load_more_msg);
	}
	
}
	
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
		void onItemLongClick(View view, int position);
	}
	
	private static class VideoItemViewHolder extends RecyclerView.ViewHolder {
		TextView title;
		ImageView list_item_img;
		TextView actor;
		TextView category;
		AppCompatTextView score;
		StarView score_star;
		FilterItemController filterItemController;
		
		/**
		 * Shared across holders: the first holder without a controller records the bound fields,
		 * and later holders reuse that cache.
		 */
		static SparseArray<Field> fieldSparseArray;
		
		VideoItemViewHolder(View itemView, FilterItemController videoItemViewHolderInterface) {
			super(itemView);
			if (videoItemViewHolderInterface != null)
				this.filterItemController = videoItemViewHolderInterface.newInstance();
			bindView(itemView);
		}

		public void bindView(View itemView) {
			if (filterItemController != null) {
				filterItemController.bindView(itemView);
			} else {
				if (fieldSparseArray == null) {
					fieldSparseArray = ViewUtils.bindViews(itemView, this);
				} else {
					ViewUtils.bindViews(itemView, this, fieldSparseArray);
				}
			}
		}

		public void update(Context context, final List data, final int position, final OnItemClickListener onItemClickListener) {
			if (filterItemController != null) {
				filterItemController.update(context, data, position, onItemClickListener);
				return;
			}
			// Skips binding when the hosting activity is finishing, or destroyed on API 17 and
			// above, where isDestroyed exists.
			Activity activity = ViewUtils.getActivityFromContext(context);
			if (activity != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					if (activity.isFinishing() || activity.isDestroyed()) {
						return;
					}
				} else if (activity.isFinishing()) {
					return;
				}

			}
			Object object = data.get(position);
			if (object instanceof FilmDBUtil.FilmInfo) {
				final FilmDBUtil.FilmInfo info = (FilmDBUtil.FilmInfo) object;
				if (list_item_img != null) {
					// Clears the recycled image first so the previous film's picture is not shown
					// while the new one loads.
					list_item_img.setImageDrawable(null);
					GlideUtils.loadThumbnail(context, info.getImageUrl(), list_item_img, ContextCompat.getDrawable(context, R.mipmap.ic_video_place_holder), null);

				}
				title.setText(info.getName());
				String actor_str = "";
				if (TextUtil.isEmpty(info.getActor())) {
					actor.setVisibility(View.GONE);
				} else {
					actor.setVisibility(View.VISIBLE);
					actor_str = context.getString(R.string.actor) + ": " + info.getActor();
					actor.setText(actor_str);
				}
				String region = info.getRegion();
				String regionStr = TextUtil.isEmpty(region)?"":region + "/";
				category.setText(TextUtil.getString(R.string.category) + ": " + regionStr + info.getCategory());
				// A missing score shows as -1.0; stars are half the score, e.g. 8.0 gives 4 stars.
				double s = info.getScore()==null?-1:info.getScore();
				score.setText(s + "");
				score_star.setRating((float) (s / 2.0));
				if (onItemClickListener != null) {
					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reports the position passed in at bind time, unlike RecViewHolder,
							// which reads the adapter position when clicked.
							onItemClickListener.onItemClick(v, position);
						}
					});
					itemView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							onItemClickListener.onItemLongClick(v, position);
							return true;
						}
					});
				}
			}
		}
	}

	private static class RecViewHolder extends RecyclerView.ViewHolder {
		ImageView recImg;
		TextView title;
		TextView subtitle;
		TextView caption;
		public RecViewHolder(View itemView) {
			super(itemView);
			recImg = (ImageView) itemView.findViewById(R.id.rec_img);
			title = (TextView) itemView.findViewById(R.id.rec_title);
			subtitle = (TextView) itemView.findViewById(R.id.rec_subtitle);
			caption = (TextView) itemView.findViewById(R.id.rec_caption);
		}

		public void update(Context context, Object object, @Nullable final OnItemClickListener onItemClickListener) {
			if (object instanceof FilmDBUtil.CategoryRecommend) {
				final FilmDBUtil.CategoryRecommend categoryRecommend = (FilmDBUtil.CategoryRecommend) object;
				Recommend info = categoryRecommend.recommend;
				GlideUtils.loadThumbnail(context, info.getBanner_image(), recImg, ContextCompat.getDrawable(context, R.mipmap.ic_place_holder_h), null, glideRoundTransform);
				title.setText(categoryRecommend.name);
				if (info.getSubtitle() != null) {
					subtitle.setText(info.getSubtitle());
				}
				if (info.getCaption() != null) {
					caption.setText(info.getCaption());
				}
				if (onItemClickListener != null) {
					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Uses getAdapterPosition at click time, so the reported position
							// follows later inserts.
							onItemClickListener.onItemClick(v, getAdapterPosition());
						}
					});
					itemView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							onItemClickListener.onItemLongClick(v, getAdapterPosition());
							return true;
						}
					});
				}
			}

		}
	}

	private static class AdViewHolder extends RecyclerView.ViewHolder {

		public AdViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * Re-expands the row to full width and wrapped height before showing the ad; this undoes
		 * any collapse made by an earlier "onClosed".
		 */
		public void showAd(Object adCtr) {
			if (itemView instanceof ViewGroup) {
				if (adCtr instanceof FilterListAdCtr) {
					itemView.setVisibility(View.GONE);
					ViewGroup.LayoutParams lp = itemView.getLayoutParams();
					lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
					lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					itemView.setLayoutParams(lp);
					itemView.setVisibility(View.VISIBLE);
					((FilterListAdCtr)adCtr).showAd(itemView.getContext(), (ViewGroup) itemView, false, new AdCallback() {
						@Nullable
						@Override
						public Object doSomething(String tag, Object... args) {
							return null;
						}
					});
				}

			}
		}
	}

	public Context getContext() {
		return context;
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
	}

	/**
	 * Records the state even with no footer yet, so a footer created later shows it too.
	 */
	public void loading() {
		if (footViewHolder != null) {
			footViewHolder.progressBar.setVisibility(View.VISIBLE);
			footViewHolder.textView.setText(TextUtil.getString(R.string.loading));
		}
		this.hasMoreData = true;
	}

	public void noMoreData() {
		if (footViewHolder != null ) {
			footViewHolder.progressBar.setVisibility(View.GONE);
			footViewHolder.textView.setText(TextUtil.getString(R.string.to_the_end));
		}
		this.hasMoreData = false;
	}

	/**
	 * Changes the item count without notifying; the caller must refresh.
	 */
	public void setShowLoadMore(boolean showLoadMore) {
		isShowLoadMore = showLoadMore;
	}

	public void setAddInitializedAd(boolean addInitializedAd) {
		this.addInitializedAd = addInitializedAd;
	}

	/**
	 * Drops any pending refresh before posting a new one, so several addAll calls within 200 ms
	 * cause one notifyDataSetChanged.
	 */
	private void postDataChanged() {
		dataHandler.removeCallbacks(dataChangeRunnable);
		dataHandler.postDelayed(dataChangeRunnable, 200);
	}
}
