/*
 * Builds the "me" page: it shows counts of downloads, favorites and play history, opens other
 * screens on tap, shows and clears the cache size, and shows a badge on the share button. EventBus
 * registration lasts from onCreate to onDestroy, and it carries most of the data flow. When the
 * page becomes visible, it posts a request for all cache paths. A MSG_CLEARCACHE_RESPONSE_FILE
 * reply sets the size text and its click handler, which opens a confirm dialog. Confirming starts
 * a thread that runs doDelete under deleteLock, and doDelete posts PopOnDeleteEndEvent back so the
 * toast and new size text are applied on the main thread.
 */
package com.quamevan.player.me;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.base.R;
import com.quamevan.player.common.ColorUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.contactus.ContactusGroupUtil;
import com.quamevan.player.common.contactus.contactlist;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.common.widget.CustomDialogFragment;
import com.quamevan.player.common.widget.ripple.CustomSharedBt;
import com.quamevan.player.common.widget.ripple.RippleImageButton;
import com.quamevan.player.download.MyFavoriteDBManager;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.paly.download_base.PlayHistoryDBManager;
import com.quamevan.player.utils.AddQQGroupUtil;
import com.quamevan.player.utils.ShareUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyInfoFragment extends Fragment implements View.OnClickListener
{

	private static final String  TAG 					= MyInfoFragment.class.getSimpleName();

	/**
	 * Makes concurrent doDelete calls run one after another, since each confirmed dialog starts
	 * its own thread.
	 */
	private Lock deleteLock = new ReentrantLock();

	TextView rl_my_about;
	TextView rl_my_feedback;
	TextView rl_my_help;
	TextView tv_my_install_tv;
	TextView rl_my_disclaimer;
	private ViewGroup ll_recommend_addview;
	RippleImageButton imgbt_setting_my;
	/**
	 * Set in onAttach and used by onClick to start activities.
	 */
	private Context context;
	private TextView txtDownloadCenter;
	private TextView txtMyFavorite;
	private TextView txtPlayHistory;
	private TextView tv_cache;
	/**
	 * The last cache size shown, in "(size)" form. A response event or a successful delete updates
	 * it, and the cache click handler passes it to the dialog.
	 */
	private String strShowBefore;
	private CustomSharedBt bt_share_app;

	/**
	 * Kept so onResume can refresh the counts; it stays null until onCreateView runs, and
	 * initShowCount skips work then.
	 */
	private View mView = null;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// EventBus throws if the same subscriber is registered twice, so registration is checked
		// first.
		if (!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().unregister(this);
		}

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.fragment_infoofmy, container, false);
		bindView(mView);
		// bindView does not look up the three count views; this call assigns them, so it must come
		// before their listeners are set below.
		initShowCount(mView);
		rl_my_about.setOnClickListener(this);
		rl_my_help.setOnClickListener(this);
		tv_my_install_tv.setOnClickListener(this);
		rl_my_disclaimer.setOnClickListener(this);
		txtDownloadCenter.setOnClickListener(this);
		txtPlayHistory.setOnClickListener(this);
		imgbt_setting_my.setOnClickListener(this);
		bt_share_app.setOnClickListener(this);
		txtMyFavorite.setOnClickListener(this);

		// Starts loading the contact group list, which the feedback click reads later.
		ContactusGroupUtil.initContactParser("http://files.example/contact/contact_qq_group.json");
		rl_my_feedback.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A fetch that has not answered yet has no list: the fixed group serves then too.
				if (ContactusGroupUtil.isGetQQInfoFaile || ContactusGroupUtil.getQQGroupInfoList() == null)
				{
					AddQQGroupUtil.joinQQGroup4(getContext());
				} else
				{
					// Only the first group's start code is used.
					AddQQGroupUtil.jionQQGroupByServer(getContext(), ContactusGroupUtil.getQQGroupInfoList().getItem(0).mStartup_code);
				}

			}
		});

		return mView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Counts are reloaded on every resume, so the numbers change after the user returns from
		// the download, favorite or history screens.
		initShowCount(mView);
	}

	/**
	 * Builds each label as the resource text plus a suffix. For example, 3 favorites gives the
	 * label followed by " (3)" in the second colour, and a count of 0 leaves the suffix empty so
	 * only the label shows.
	 */
	protected void initShowCount(View view)
	{
		if (view != null)
		{
			txtDownloadCenter = (TextView) view.findViewById(R.id.txt_downloadcenter);
			txtMyFavorite = (TextView) view.findViewById(R.id.txt_my_favorite);
			txtPlayHistory = (TextView) view.findViewById(R.id.txt_play_history);

			// Downloads are counted per film id, not per file.
			long nDownloadCount = DownloadDBManager.getDownloadCountGroupByFilmId(getContext());
			String strText = "";
			if (nDownloadCount > 0)
			{
				strText += " (" + nDownloadCount + ")";
			}
			txtDownloadCenter.setText(getColorMeStr(getResources().getString(R.string.download_center), strText));

			long nFavoriteCount = MyFavoriteDBManager.getCount(getContext());
			strText = "";
			if (nFavoriteCount > 0)
			{
				strText += " (" + nFavoriteCount + ")";
			}
			txtMyFavorite.setText(getColorMeStr(getResources().getString(R.string.my_favorite), strText));

			long nPlayCount = PlayHistoryDBManager.getCount(getContext());
			strText = "";
			if (nPlayCount > 0)
			{
				strText += " (" + nPlayCount + ")";
			}
			txtPlayHistory.setText(getColorMeStr(getResources().getString(R.string.watch_history), strText));
		}
	}

	/**
	 * Runs when the pager shows or hides this page, possibly before the view exists, which is why
	 * bt_share_app is checked for null.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
		{
			// Asks for every cache path; the answer comes back as MSG_CLEARCACHE_RESPONSE_FILE in
			// onEventMainThread.
			DownloadTaskEvent event = new DownloadTaskEvent(AppMessage.MSG_CLEARCACHE_REQALL, null);
			EventBus.getDefault().post(event);

			if (bt_share_app != null)
			{
				// The badge is shown when ShareUtil reports the share as overdue and hidden
				// otherwise; onNotifiShareState applies it.
				if(ShareUtil.isOverdueNonShare())
				{
					EventBus.getDefault().post(new ShareUtil.NotifiShareStateEvent(true));
				}else
				{
					EventBus.getDefault().post(new ShareUtil.NotifiShareStateEvent(false));
				}
			}

			//设置我的页面状态栏的颜色（导航栏和状态栏）
			StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.colorStatusBlue);

		} else
		{
			//设置非我的页面状态栏的颜色
			StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.white);
		}
	}

	private void bindView(View view)
	{
		rl_my_about = (TextView) view.findViewById(R.id.rl_my_about);
		rl_my_help = (TextView) view.findViewById(R.id.rl_my_help);
		tv_my_install_tv = (TextView) view.findViewById(R.id.tv_my_install_tv);
		rl_my_disclaimer = (TextView) view.findViewById(R.id.rl_my_disclaimer);
		ll_recommend_addview = (ViewGroup) view.findViewById(R.id.ll_recommend_addview);
		imgbt_setting_my = (RippleImageButton) view.findViewById(R.id.imgbt_setting_my);
		rl_my_feedback = (TextView) view.findViewById(R.id.rl_my_feedback);
		tv_cache = (TextView) view.findViewById(R.id.tv_cache);
		bt_share_app = (CustomSharedBt) view.findViewById(R.id.bt_share_app);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		this.context = context;
	}

	/**
	 * Chooses the target by view id; the feedback view has its own listener and is not handled
	 * here.
	 */
	@Override
	public void onClick(View v)
	{

		if (v.getId() == R.id.rl_my_disclaimer)
		{//免责声明
			UtilBase.startActivity(context, UtilBase.getDisclaimerActivityClass());
		} else if (v.getId() == R.id.rl_my_about)
		{//关于我们
			UtilBase.startActivity(context, UtilBase.getAboutActivityClass());
		} else if (v.getId() == R.id.rl_my_help)
		{
			//影院帮助
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://app.example/help/wmplayer_mobile_help.htm");
			UtilBase.startActivity(getContext(), UtilBase.getWebActivityClass(), bundle, false);
		} else if (v.getId() == R.id.tv_my_install_tv)
		{
			//电视安装教程
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://app.example/help/help_install_tv.html");
			UtilBase.startActivity(getContext(), UtilBase.getWebActivityClass(), bundle, false);
		} else if (v.getId() == R.id.txt_downloadcenter)
		{
			//离线缓存
			UtilBase.startActivity(context, UtilBase.getDownloadHistoryActivityClass());
		} else if (v.getId() == R.id.txt_play_history)
		{
			//播放历史
			UtilBase.startActivity(context, UtilBase.getPlayHistoryActivityClass());
		} else if (v.getId() == R.id.imgbt_setting_my)
		{
			//设置
			UtilBase.startActivity(context, UtilBase.getSettingsActivityClass());
		} else if (v.getId() == R.id.txt_my_favorite)
		{
			//我的收藏
			UtilBase.startActivity(context, UtilBase.getMyFavoriteActivityClass());
		} else if (v.getId() == R.id.bt_share_app)
		{
			//推荐给好友
			shareApp();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DownloadTaskEvent event)
	{
		// Only the cache-file response is handled; every other message type is ignored.
		switch (event.mMsgType)
		{
			case AppMessage.MSG_CLEARCACHE_RESPONSE_FILE:
			{
				List<String>listPath = null;
				if(event.mMsgData != null)
				{
					// Unchecked cast: the payload must be a List of folder path strings.
					listPath = (List<String>) event.mMsgData;
				}
				if (listPath != null)
				{
					// Adds up the folder sizes and wraps the formatted size in parentheses, the
					// same form that showDeleteConfirmDialog compares with "(0.0B)".
					strShowBefore="("+ CacheSettingUtil.getFormatSize(getFileSize(listPath)) + ")";
					tv_cache.setText(getColorMeStr(TextUtil.getString(R.string.clear_cache_data), strShowBefore));
					// Each response replaces the click handler so the dialog gets the newest path
					// list; strShowBefore is read when the click happens, not captured.
					final List<String> finalListPath = listPath;
					tv_cache.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDeleteConfirmDialog(finalListPath, strShowBefore);
                        }
                    });
				}
			}
			break;

			default:
				break;
		}
	}

	/**
	 * Returns two-part text, with str1 in the me_info_txt colour and str2 in the blueText colour.
	 */
	private SpannableStringBuilder getColorMeStr(String str1,String str2)
	{
		String[] content = new String[]{str1, str2};
		int colors[] = {ColorUtil.getColor(R.color.me_info_txt), ColorUtil.getColor(R.color.blueText)};
		return TextUtil.getMultiColorText(content, colors);
	}

	/**
	 * Carries a toast message and new size text from the delete thread to the main thread. A null
	 * or empty field means that part is skipped.
	 */
	private class PopOnDeleteEndEvent
	{
		private String toastMessage;
		private String textStr;

		public PopOnDeleteEndEvent(String message,String str)
		{
			toastMessage = message;
			textStr = str;
		}

	}

	/**
	 * Runs on the main thread so tv_cache can be changed. textStr is set only after a successful
	 * delete, so on a failure only the toast shows.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void popOnDeleteEnd(PopOnDeleteEndEvent event)
	{
		if(event.toastMessage != null && event.toastMessage.length() > 0)
		{
			ToastUtils.show(event.toastMessage);
		}
		if(event.textStr != null && event.textStr.length() > 0)
		{
			tv_cache.setText(getColorMeStr(TextUtil.getString(R.string.clear_cache_data), event.textStr));
			strShowBefore =  event.textStr;
		}

	}

	/**
	 * Sums getFolderSize over the paths and returns 0 for an empty list; a null list would throw.
	 */
	public long getFileSize(List<String> listPath)
	{
		long haveDeleteLength = 0L;
		if(listPath.size() <= 0 )
		{
			haveDeleteLength = 0L;
		}
		else
		{
			for(String path : listPath)
			{
				haveDeleteLength += CacheSettingUtil.getFolderSize(path);
			}
		}

		return haveDeleteLength;
	}

	public void showDeleteConfirmDialog(List<String> listPath, String deleteSize)
	{
		// nothing to delete when the cache size is empty
		if("(0.0B)".equals(deleteSize))
		{
			ToastUtils.show(TextUtil.getString(R.string.delete_unwanted));
			return;
		}
		final CustomDialogFragment customDialogFragment = new CustomDialogFragment();
		String strAlertMsg = TextUtil.getString(R.string.make_sure_delete);
		// The size text, such as "(12MB)", fills the placeholder in the confirm message.
		strAlertMsg = String.format(strAlertMsg, deleteSize);
		customDialogFragment.setContent(strAlertMsg);
		customDialogFragment.setConfirmText(getString(R.string.confirm));
		customDialogFragment.setConfirmBtColor(getResources().getColor(R.color.colorBlueText));
		customDialogFragment.setCancelText(getString(R.string.cancel));
		customDialogFragment.setIgnoreBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener()
		{
			@Override
			public void onClick(View view) {
				customDialogFragment.dismiss();
			}
		});
		customDialogFragment.setConfirmBtnOnBtnClickListener(new CustomDialogFragment.OnBtnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog closes first and the deletion then runs on a new thread; its results
				// come back only through PopOnDeleteEndEvent.
				customDialogFragment.dismiss();
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						doDelete(listPath, deleteSize);
					}
				}).start();

			}
		});
		customDialogFragment.show(getActivity().getSupportFragmentManager(), "setting_delete_dialogfragment");
	}

	/**
	 * Holds deleteLock for the whole run and releases it in finally, even when an exception is
	 * thrown.
	 */
	public void doDelete(List<String> listPath, String haveDeleteSize)
	{
		deleteLock.lock();
		try
		{
			boolean result;
			boolean isRemoveDone = true;
			String strShowAfter;
			if (listPath.size() > 0)
			{
				// Paths are removed in order. The first failure posts a failure toast and stops
				// the loop, so later paths stay and the size text is not changed.
				for (int i = 0; i < listPath.size(); ++i)
				{
					result = CacheSettingUtil.removeTargetPathCache(listPath.get(i));
					if(!result)
					{
						EventBus.getDefault().post(new PopOnDeleteEndEvent(TextUtil.getString(R.string.delete_faile), null));
						isRemoveDone = false;
						break;
					}
				}
				if(isRemoveDone)
				{
					// After all paths are removed, the play-cache records are cleared as well.
					DownloadDBManager.deletePlayCache(getContext());
					// Measures the same paths again after removal to get the new size text; the
					// success toast adds the size deleted, as shown in the dialog.
					strShowAfter = "(" + CacheSettingUtil.getFormatSize(getFileSize(listPath)) + ")";
					EventBus.getDefault().post(new PopOnDeleteEndEvent(TextUtil.getString(R.string.delete_success) + haveDeleteSize, strShowAfter));
				}
			} else
			{
				// An empty list posts the nothing-to-delete toast.
				EventBus.getDefault().post(new PopOnDeleteEndEvent(TextUtil.getString(R.string.delete_unwanted), null));
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
			EventBus.getDefault().post(new PopOnDeleteEndEvent(TextUtil.getString(R.string.delete_faile), null));

			// Besides the failure toast, the exception is sent to the analytics error report.
			MobclickAgent.reportError(UtilBase.getAppContext(), ex);
		}finally
		{
			deleteLock.unlock();
		}
	}

	/**
	 * Handles share callbacks. Only a successful share saves the current time and posts an event
	 * that hides the badge; errors add the throwable's message to the failure toast.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {

		}

		@Override
		public void onResult(SHARE_MEDIA share_media) {
			ToastUtils.show(TextUtil.getString(R.string.share_success));
			long time = System.currentTimeMillis();
			ShareUtil.saveTime(time);
			EventBus.getDefault().post(new ShareUtil.NotifiShareStateEvent(false));
		}

		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			ToastUtils.show(TextUtil.getString(R.string.share_failure)+throwable.getMessage());
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {
			ToastUtils.show(TextUtil.getString(R.string.cancel_share));
		}
	};

	public void shareApp()
	{
     ShareUtil.shareApp(getActivity(), getContext(),"http://app.example/WMSuperPlayer_android_code.html",umShareListener);
	}

	/**
	 * The badge follows the event's flag, and the null check skips it when the views are not bound
	 * yet.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNotifiShareState(ShareUtil.NotifiShareStateEvent event)
	{
		if(bt_share_app != null)
		{
			bt_share_app.setBadgerVisibility(event.isShow);
		}
	}

	/**
	 * True when nCode is 1 or 2, or when the list is empty; a null list would throw.
	 */
	private boolean  isGetQQInfoFaile(int nCode,contactlist _contactlist)
	{
		return  (nCode == 2 || nCode == 1 ||  _contactlist.getCount() <= 0);
	}
}
