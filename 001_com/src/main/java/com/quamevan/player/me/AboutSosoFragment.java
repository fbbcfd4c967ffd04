/*
 * Shows the same about screen as AboutFragment: a version block and up to four group entries,
 * taken from ContactusGroupUtil's list or from two fixed string resources. It adds a back button
 * and an icon tap counter. A back tap is forwarded to the AboutClickOnBack set through
 * setAboutClickOnBack and does nothing while none is set. Icon taps go through iconClickHandler,
 * which counts taps that come within 3 seconds of each other and shows a countdown toast from the
 * fourth tap on.
 */
package com.quamevan.player.me;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.base.R;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.contactus.ContactusGroupUtil;
import com.quamevan.player.common.contactus.contactinfo;
import com.quamevan.player.common.contactus.contactlist;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.updatedb.UpdateDBManager;
import com.quamevan.player.utils.AddQQGroupUtil;

public class AboutSosoFragment extends BaseFragment {
    private View mView = null;
    private ImageView icon;
    private ImageButton imgbt_back_about;
    /**
     * May be null; it is checked at tap time, so setAboutClickOnBack can be called before or after
     * onCreateView.
     */
    private AboutClickOnBack aboutClickOnBack;
    TextView txtGroup1, txtGroup2, txtGroup3, txtGroup4;

    public void setAboutClickOnBack(AboutClickOnBack mAboutClickOnBack) {
        aboutClickOnBack = mAboutClickOnBack;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_about_soso, container, false);
        icon = (ImageView) mView.findViewById(R.id.icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the pending reset (message 1) before counting restarts the 3-second
                // window on every tap, so only taps less than 3 seconds apart keep adding up.
                iconClickHandler.removeMessages(1);
                iconClickHandler.sendEmptyMessage(0);
            }
        });

        imgbt_back_about = mView.findViewById(R.id.imgbt_back_about);
        // findViewById returns null when the inflated layout has no view with this id; the check
        // then skips the listener.
        if (imgbt_back_about != null) {
            imgbt_back_about.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (aboutClickOnBack != null) {
                        aboutClickOnBack.doBack();
                    }
                }
            });
        }

        TextView txtName = (TextView) mView.findViewById(R.id.txt_name);
        txtName.setText(R.string.app_name);
        TextView txtVersion = (TextView) mView.findViewById(R.id.txt_version);
        String version = TextUtil.getString(R.string.app_version, UtilBase.getVersionName());
        version += ("\n" + TextUtil.getString(R.string.plugin_version, PluginMidWareManager.Companion.getPluginVersionCode()));
        version += ("\n" + TextUtil.getString(R.string.db_version, UpdateDBManager.getDBVersion(UtilBase.getAppContext())));
        txtVersion.setText(version);

        // These lookups must happen before the group fill below, which writes to these fields.
        txtGroup1 = mView.findViewById(R.id.txt_group1);
        txtGroup2 = mView.findViewById(R.id.txt_group2);
        txtGroup3 = mView.findViewById(R.id.txt_group3);
        txtGroup4 = mView.findViewById(R.id.txt_group4);
        ContactusGroupUtil.initContactParser("http://contacts.example/contact/contact_qq_group.json");
        // Falls back to the two fixed entries when the fetch is flagged as failed or has not
        // produced a list yet.
        if (ContactusGroupUtil.isGetQQInfoFaile || ContactusGroupUtil.getQQGroupInfoList() == null) {
            initQQGroupDefalut();
        } else {
            // Items past the fourth are dropped by initQQGroup, because only positions 0 to 3 map
            // to a slot.
            for (int i = 0; i < ContactusGroupUtil.getQQGroupInfoList().getCount(); i++) {
                initQQGroup(i, ContactusGroupUtil.getQQGroupInfoList().getItem(i));
            }
        }
        return mView;
    }

    /**
     * Fixed fallback: slot 1 shows about_group3 and joins through joinQQGroup3, and slot 2 shows
     * about_group4 and joins through joinQQGroup4.
     */
    public void initQQGroupDefalut() {
        txtGroup1.setVisibility(View.VISIBLE);
        txtGroup2.setVisibility(View.VISIBLE);
        String txtGroupStr3 = TextUtil.getString(R.string.about_group3);
        String txtGroupStr4 = TextUtil.getString(R.string.about_group4);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtGroup1.setText(Html.fromHtml(txtGroupStr3, Html.FROM_HTML_MODE_COMPACT));
            txtGroup2.setText(Html.fromHtml(txtGroupStr4, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtGroup1.setText(Html.fromHtml(txtGroupStr3));
            txtGroup2.setText(Html.fromHtml(txtGroupStr4));
        }

        txtGroup1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddQQGroupUtil.joinQQGroup3(getContext());
            }
        });
        txtGroup2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddQQGroupUtil.joinQQGroup4(getContext());
            }
        });
    }

    /**
     * Unlike the early return in AboutFragment, setText runs even when no slot matched; it ignores
     * a null view, so a position of 4 or more still shows nothing and sets no listener.
     */
    public void initQQGroup(int position, final contactinfo _contactinfo) {
        if (_contactinfo != null) {
            TextView tv = null;
            if (position == 0) {
                txtGroup1.setVisibility(View.VISIBLE);
                tv = txtGroup1;
            } else if (position == 1) {
                txtGroup2.setVisibility(View.VISIBLE);
                tv = txtGroup2;
            } else if (position == 2) {
                txtGroup3.setVisibility(View.VISIBLE);
                tv = txtGroup3;
            } else if (position == 3) {
                txtGroup4.setVisibility(View.VISIBLE);
                tv = txtGroup4;
            }
            setText(tv, _contactinfo.mCaption);
            if (tv != null) {
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AddQQGroupUtil.jionQQGroupByServer(getContext(), _contactinfo.mStartup_code);
                    }
                });
            }
        }
    }


    /**
     * Chooses the HTML parse call by API level, since the flags form exists only from API 24 (N);
     * a null view is ignored.
     */
    private void setText(TextView tv, String str) {
        if (tv != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tv.setText(Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT));
            } else {
                tv.setText(Html.fromHtml(str));
            }
        }
    }


    private boolean isGetQQInfoFaile(int nCode, contactlist _contactlist) {
        return (nCode == 2)
                || (nCode == 1)
                || (_contactlist.getCount() <= 0);
    }

    /**
     * Callback that the host supplies to handle a back tap; this fragment only calls it.
     */
    public interface AboutClickOnBack {
        void doBack();
    }

    // Counts quick taps on the icon; message 1 resets the counter after 3 seconds.
    Handler iconClickHandler = new Handler(new Handler.Callback() {
        // The counter lives inside the callback for as long as the handler does, and only message
        // 1 sets it back to zero.
        int count = 0;

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                count = 0;
            } else {
                // Every counted tap schedules a reset; the icon listener has already removed the
                // previous one, so at most one reset is pending at a time.
                iconClickHandler.sendEmptyMessageDelayed(1, 3000);
                if (count > 2) {
                    // The toast says how many more taps will open the error log, computed as 5
                    // minus the count before the increment: the 4th tap sees count 3 and shows 2,
                    // the 5th shows 1 and the 6th shows 0.
                    Toast.makeText(getContext(), String.format("再点击%s次打开错误日志", (5 - count) + ""), Toast.LENGTH_SHORT).show();
                    if (count > 4) {
                    }
                }
                // The increment comes after the check, so the first three taps (count 0, 1, 2)
                // show nothing.
                count++;
            }
            return true;
        }
    });
}
