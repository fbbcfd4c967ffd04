/*
 * Gives a fragment one tracked loading dialog. showLoading closes any earlier dialog, then builds
 * a new one and shows it through the child fragment manager. dismissLoading closes it and forgets
 * it. The shared mDlgLoading field means a second call to showLoading replaces the first dialog
 * instead of stacking on top of it.
 */
package com.quamevan.player.loading;

import android.support.v4.app.FragmentManager;

import com.quamevan.player.BaseFragment;

public class LoadingBaseFragment extends BaseFragment
{

    private LoadingDialogFragment mDlgLoading;

    public boolean showLoading(String loadingText)
    {
        boolean isSuccess = false;
        try
        {
            // 先释放旧的对话框，再新建后显示之
            if (mDlgLoading != null)
            {
                mDlgLoading.dismiss();
                mDlgLoading = null;
            }

            mDlgLoading  = new LoadingDialogFragment();
            mDlgLoading.setLoadingText(loadingText);

            // When no child fragment manager is available, the method returns false, but the new
            // dialog stays in mDlgLoading without being shown.
            FragmentManager fm = safeGetChildFragmentManager();
            if(fm != null)
            {
                mDlgLoading.showAllowingStateLoss(fm,"loading");
                isSuccess = true;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return isSuccess;
    }

    public boolean dismissLoading()
    {
        boolean isSuccess = false;
        if(mDlgLoading != null)
        {
            mDlgLoading.dismiss();
            mDlgLoading = null;
            isSuccess = true;
        }

        return isSuccess;
    }
}
