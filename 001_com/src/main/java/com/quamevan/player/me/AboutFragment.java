/*
 * Builds the about screen: it inflates the layout, fills up to four group entries and writes a
 * three-line version block. The group entries come from the list held by ContactusGroupUtil once a
 * fetch has succeeded; otherwise two fixed entries from string resources fill the first two slots.
 * Each filled entry is rendered as HTML, and tapping it calls AddQQGroupUtil with either a fixed
 * group or the item's startup code. The view fields are only assigned in onCreateView, so
 * initQQGroupDefalut and initQQGroup must run after those lookups.
 */
package com.quamevan.player.me;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.base.R;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.contactus.ContactusGroupUtil;
import com.quamevan.player.common.contactus.contactinfo;
import com.quamevan.player.common.contactus.contactlist;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.updatedb.UpdateDBManager;
import com.quamevan.player.utils.AddQQGroupUtil;

public class AboutFragment extends Fragment {
    private View mView = null;
    /**
     * The four slots that group entries go into; code here only ever makes them visible, so any
     * slot left unfilled keeps the visibility the layout gives it.
     */
    private TextView txt_group1, txt_group2, txt_group3, txt_group4;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // attaching it here would add it twice.
        mView = inflater.inflate(R.layout.fragment_about, container, false);

        // These lookups must come before the group fill below, which writes to these fields.
        txt_group1 = mView.findViewById(R.id.txt_group1);
        txt_group2 = mView.findViewById(R.id.txt_group2);
        txt_group3 = mView.findViewById(R.id.txt_group3);
        txt_group4 = mView.findViewById(R.id.txt_group4);
        
        // Starts the fetch unless an earlier screen did. Its answer comes later: the list shows
        // only when a fetch has already succeeded.
        ContactusGroupUtil.initContactParser("http://contacts.example/contact/contact_qq_group.json");
        if (ContactusGroupUtil.isGetQQInfoFaile || ContactusGroupUtil.getQQGroupInfoList() == null) {
            // If fetching fails (or has not answered yet), two fixed groups from string resources
            // fill the first two slots.
            initQQGroupDefalut();
        } else {
            // Each item goes to the slot at its own index; for a list of 6 items, slots 0 to 3 are
            // filled and items 4 and 5 are dropped by initQQGroup.
            for (int i = 0; i < ContactusGroupUtil.getQQGroupInfoList().getCount(); i++) {
                initQQGroup(i, ContactusGroupUtil.getQQGroupInfoList().getItem(i));
            }
        }

        TextView txtName = (TextView) mView.findViewById(R.id.txt_name);
        txtName.setText(R.string.app_name);
        TextView txtVersion = (TextView) mView.findViewById(R.id.txt_version);
        // Each TextUtil.getString call formats one resource with one value, and the newlines join
        // the app version name, plugin version code and database version into three lines.
        String version = TextUtil.getString(R.string.app_version, UtilBase.getVersionName());
        version += ("\n" + TextUtil.getString(R.string.plugin_version, PluginMidWareManager.Companion.getPluginVersionCode()));
        version += ("\n" + TextUtil.getString(R.string.db_version, UpdateDBManager.getDBVersion(UtilBase.getAppContext())));
        txtVersion.setText(version);

        return mView;
    }

    /**
     * Fixed fallback: the about_group3 caption goes into slot 1 and joins through joinQQGroup3,
     * and the about_group4 caption goes into slot 2 and joins through joinQQGroup4; slots 3 and 4
     * are left alone.
     */
    public void initQQGroupDefalut() {
        txt_group1.setVisibility(View.VISIBLE);
        txt_group2.setVisibility(View.VISIBLE);
        String txtGroupStr3 = TextUtil.getString(R.string.about_group3);
        String txtGroupStr4 = TextUtil.getString(R.string.about_group4);
        // The two-argument Html.fromHtml exists only from API 24 (N); older releases need the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txt_group1.setText(Html.fromHtml(txtGroupStr3, Html.FROM_HTML_MODE_COMPACT));
            txt_group2.setText(Html.fromHtml(txtGroupStr4, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txt_group1.setText(Html.fromHtml(txtGroupStr3));
            txt_group2.setText(Html.fromHtml(txtGroupStr4));
        }

        txt_group1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getContext() is read when the tap happens, not when the listener is set, and it
                // returns null if the fragment is detached by then.
                AddQQGroupUtil.joinQQGroup3(getContext());
            }
        });
        txt_group2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddQQGroupUtil.joinQQGroup4(getContext());
            }
        });
    }

    /**
     * Maps position 0 to 3 onto a slot, shows it, renders the caption as HTML and joins by the
     * item's startup code on tap; a null item or a position outside 0 to 3 changes nothing.
     */
    public void initQQGroup(int position, final contactinfo _contactinfo) {
        if (_contactinfo != null) {
            TextView tv = null;
            if (position == 0) {
                txt_group1.setVisibility(View.VISIBLE);
                tv = txt_group1;
            } else if (position == 1) {
                txt_group2.setVisibility(View.VISIBLE);
                tv = txt_group2;
            } else if (position == 2) {
                txt_group3.setVisibility(View.VISIBLE);
                tv = txt_group3;
            } else if (position == 3) {
                txt_group4.setVisibility(View.VISIBLE);
                tv = txt_group4;
            }
            // Without this return, a position of 4 or more would reach setOnClickListener on a
            // null view.
            if (tv == null) {
                return;
            }
            setText(tv, _contactinfo.mCaption);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is captured as final, so its startup code is read at tap time from
                    // the same object.
                    AddQQGroupUtil.jionQQGroupByServer(getContext(), _contactinfo.mStartup_code);
                }
            });
        }
    }

    /**
     * Renders HTML on either API path; a null view is ignored.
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

    Handler iconClickHandler = new Handler(new Handler.Callback() {
        int count = 0;

        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });
}
