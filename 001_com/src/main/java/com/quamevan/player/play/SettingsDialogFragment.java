/*
 * Shows the player options as an editable list, saves them to the "PlayerOptions" preference store
 * and announces the saved list over EventBus. onCreateView fills the settings list through
 * addDefaultSettings and addSetting, which read any stored value for each key. It then binds that
 * list to a RecyclerView whose rows write edits straight back into the matching Setting. The row
 * position is the list index, so the adapter, the row watchers and the save button all work on the
 * same Setting objects. Pressing save writes every value as text, posts a SettingsEvent with
 * action 0 and closes the dialog.
 */
package com.quamevan.player.play;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.widget.XItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingsDialogFragment extends DialogFragment {
    /**
     * Rows are shown in insertion order and looked up by adapter position; the save handler and
     * SettingsEvent hand out this same list object.
     */
    List<Setting> settings = new ArrayList<>();
    private Button saveBtn;

    /**
     * One option row: value holds the current, possibly edited, value and defaultValue the one it
     * started from, and the two are compared with equals to pick the text colour. As an inner
     * class, each instance is tied to a fragment instance.
     */
    public class Setting
    {
        public Object value;
        public Object defaultValue;

        /**
         * Category id from pickOpt, shown in the row's first column; optionStr keeps the category
         * name it came from.
         */
        public int option;
        public String key;
        /**
         * Left at 0 for every row, the only view type onCreateViewHolder builds a holder for.
         */
        public int viewType = 0;

        public int valueType; // 0 == int 1 == string
        public String optionStr;
    }

    /**
     * The stored value is read as text, with the default's text as fallback, so an int default of
     * 1 asks for "1". The default's runtime type decides the row kind: Integer makes a number row
     * and String a text row.
     */
    public void addSetting(String opt, String key, Object defaultValue)
    {
        Setting setting = new Setting();
        setting.defaultValue = defaultValue;
        Object value =  SharedPreferencesUtil.instance("PlayerOptions").getData(getActivity(), key, setting.defaultValue.toString());
        setting.option = pickOpt(opt);
        setting.optionStr = opt;
        setting.key = key;
        if(setting.defaultValue instanceof Integer)
        {
            setting.valueType = 0;
            // A stored string is parsed back to int. With nothing stored, the default's own text
            // is parsed, giving back the default. Text that is no number (saved under the same key
            // by a text row) gives the default too.
            try {
                setting.value = Integer.valueOf(value.toString());
            }
            catch (NumberFormatException numberFormatException)
            {
                setting.value = setting.defaultValue;
            }
        }
        else if(setting.defaultValue instanceof String)
        {
            setting.valueType = 1;
            // Kept as getData returned it, with no parsing.
            setting.value = value;
        }

        settings.add(setting);
    }

    private void addDefaultSettings()
    {
        // Each call adds its own row, so a key listed twice (safe, protocol_whitelist, reconnect)
        // gets two rows and is written twice on save, in list order. Integer literals make number
        // rows and quoted ones text rows, so reconnect appears once as the number 1 and once as
        // the text "1".
        addSetting("OPT_CATEGORY_PLAYER", "mediacodec-hevc", 1 /* h265硬解码*/);
        addSetting("OPT_CATEGORY_FORMAT", "safe", 0 /* 是否启用安全模式*/);
        addSetting("OPT_CATEGORY_FORMAT", "protocol_whitelist", "ijkio,async,cache,crypto,file,http,https,ijkhttphook,ijkinject,ijklivehook,ijklongurl,ijksegment,ijktcphook,pipe,rtp,tcp,tls,udp,ijkurlhook,data");
        addSetting("OPT_CATEGORY_PLAYER","start-on-prepared", 0 /* 自动播放*/);
        addSetting("OPT_CATEGORY_PLAYER","mediacodec", 1 /* 硬件解码*/);
        addSetting("OPT_CATEGORY_PLAYER","opensles", 1 /* 使用OPENSLES输出*/);
        addSetting("OPT_CATEGORY_PLAYER","soundtouch", 1 /* 启用soundtouch*/);
        addSetting("OPT_CATEGORY_PLAYER","framedrop", 1 /* 百分比跳帧数*/);
        addSetting("OPT_CATEGORY_CODEC","skip_loop_filter", "48");
        addSetting("OPT_CATEGORY_CODEC","skip_frame", "8");
        addSetting("OPT_CATEGORY_FORMAT","user_agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_13_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.75 Safari/537.36");
        addSetting("OPT_CATEGORY_FORMAT","timeout", 20000000 /* 超时时间*/);
        addSetting("OPT_CATEGORY_FORMAT","connect_timeout", 15000000 /* 连接超时时间*/);
        addSetting("OPT_CATEGORY_FORMAT","icy", 0 /* 传输icy头部*/);
        addSetting("OPT_CATEGORY_FORMAT","reconnect", 1 /* 自动重连*/);
        addSetting("OPT_CATEGORY_FORMAT","auto_convert", 0 /* 自动转换*/);
        addSetting("OPT_CATEGORY_FORMAT","safe", 0 /* 是否启用安全模式*/);
        addSetting("OPT_CATEGORY_FORMAT","dns_cache", 1 /* 启用缓存*/);
        // The defaults stored are the products: 2*60*60*1000 = 7200000, 8*1024*1024 = 8388608,
        // 4*1024*1024 = 4194304 and 50*15 = 750.
        addSetting("OPT_CATEGORY_FORMAT","dns_cache_timeout", 2 * 60 * 60 * 1000 /* 缓存超时时间*/);
        addSetting("OPT_CATEGORY_PLAYER","skip-calc-frame-rate", 0 /* 启用快速帧率计算*/);
        addSetting("OPT_CATEGORY_FORMAT","async-forwards-capacity", 8 * 1024 * 1024 /* 缓存*/);
        addSetting("OPT_CATEGORY_FORMAT","async-backwards-capacity", 4 * 1024 * 1024);
        addSetting("OPT_CATEGORY_PLAYER","max-buffer-size", 8 * 1024 * 1024 /* 最大缓存*/);
        addSetting("OPT_CATEGORY_PLAYER","min-frames", 50 * 15 /* 最小帧率*/);

        addSetting("OPT_CATEGORY_FORMAT","protocol_whitelist", "ijkio,async,cache,crypto,file,http,https,ijkhttphook,ijkinject,ijklivehook,ijklongurl,ijksegment,ijktcphook,pipe,rtp,tcp,tls,udp,ijkurlhook,data");
        addSetting("OPT_CATEGORY_FORMAT","http-tcp-hook", "ijktcphook");
        addSetting("OPT_CATEGORY_FORMAT","reconnect", "1");
    }

    // Maps a category name to its option category id; format (1) is the fallback.
    private int pickOpt(String opt)
    {
        int option = 1;
        // A String switch calls equals on opt, so a null category throws NullPointerException.
        switch (opt)
        {
            case "OPT_CATEGORY_PLAYER": option = 4; break;
            case "OPT_CATEGORY_CODEC": option = 2; break;
        }
        return option;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if(getDialog().getWindow() != null) {
            // With a transparent window background, only the inflated layout's own background
            // shows.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // This must run before the dialog gets content; DialogFragment sets the view returned here
        // as that content after this method returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Rows are appended to settings before the adapter below reads its size.
        addDefaultSettings();

        View root = inflater.inflate(R.layout.fragment_settings_dialog, null);
        saveBtn = root.findViewById(R.id.settings_save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every value is written with toString, so number rows are stored as decimal text,
                // which addSetting parses back next time. A number row whose last input failed to
                // parse keeps its last valid number: typing "12" then "12a" saves 12.
                for(Setting setting: settings) {
                    SharedPreferencesUtil.instance("PlayerOptions").saveData(getActivity(), setting.key, setting.value.toString());
                }
                // The event carries the live list, not a copy; action 0 is the only action posted
                // here.
                EventBus.getDefault().post(new SettingsEvent(0, settings));
                dismiss();
            }
        });

        settingList = root.findViewById(R.id.settings);
        settingList.setLayoutManager(new LinearLayoutManager(getActivity()));
        settingList.addItemDecoration(new XItemDecoration(1,0, 2, 0, -1, ContextCompat.getColor(getActivity(), R.color.light_grey)));
        settingList.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Every Setting reports viewType 0 through getItemViewType, so this branch builds
                // each holder.
                if(viewType == 0)
                {
                    return new SettingHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_settings, parent, false));
                }
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                Setting setting = settings.get(position);
                if(holder instanceof SettingHolder) {
                    SettingHolder settingHolder = (SettingHolder)holder;
                    // The category id is shown as text and also kept as the view's tag.
                    settingHolder.optionView.setText(""+setting.option);
                    settingHolder.optionView.setTag(setting.option);
                    settingHolder.keyView.setText(setting.key);
                    // setText fires this holder's TextWatcher; once the text matches
                    // setting.value.toString(), afterTextChanged changes nothing.
                    settingHolder.valueView.setText(setting.value.toString());
                    // Green marks a value that differs from its default and black one that
                    // matches; equals compares Integer with Integer and String with String.
                    // Example: mediacodec stored as 0 against its default of 1 shows green.
                    if(!setting.value.equals(setting.defaultValue)) {
                        settingHolder.valueView.setTextColor(Color.GREEN);
                    }
                    else {
                        settingHolder.valueView.setTextColor(Color.BLACK);
                    }
                }
            }

            @Override
            public int getItemCount() {
                return settings.size();
            }

            @Override
            public int getItemViewType(int position) {
                Setting setting = settings.get(position);
                return setting.viewType;
            }
        });
        settingList.getAdapter().notifyDataSetChanged();

        return root;
    }

    private RecyclerView settingList;

    /**
     * Views for one row; the TextWatcher resolves its Setting from the holder's current adapter
     * position, so a recycled holder edits whichever row it now shows.
     */
    class SettingHolder extends RecyclerView.ViewHolder{
        TextView optionView;
        TextView keyView;
        EditText valueView;

        public SettingHolder(View itemView) {
            super(itemView);
            optionView = itemView.findViewById(R.id.setting_opt);
            keyView = itemView.findViewById(R.id.setting_key);
            valueView = itemView.findViewById(R.id.setting_value);
            valueView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int position = getAdapterPosition();
                    Setting setting = settings.get(position);

                    // Skips text that already matches the stored value, such as the text set
                    // during binding.
                    if(!setting.value.toString().equals(s.toString())) {
                        if(setting.valueType == 0)
                        {
                            try {
                                // Example: default 1, typed "0" parses to 0, which is unequal, so
                                // the text turns green; typing "1" again turns it black. Empty or
                                // non-numeric text goes to the catch, which leaves setting.value
                                // at its last parsed number.
                                setting.value = Integer.valueOf(valueView.getText().toString());

                                if(setting.value.equals(setting.defaultValue)){
                                    valueView.setTextColor(Color.BLACK);
                                }
                                else
                                {
                                    valueView.setTextColor(Color.GREEN);
                                }
                            }
                            catch (NumberFormatException numberFormatException)
                            {
                                // The toast names the key; the red colour marks text that differs
                                // from the value that will be saved.
                                ToastUtils.show(setting.key + "的值必须是数字");
                                valueView.setTextColor(Color.RED);
                            }
                        }
                        else
                        {
                            // Text rows accept any string, including an empty one, as the new
                            // value.
                            setting.value = valueView.getText().toString();
                            if(setting.value.equals(setting.defaultValue)){
                                valueView.setTextColor(Color.BLACK);
                            }
                            else
                            {
                                valueView.setTextColor(Color.GREEN);
                            }
                        }
                    }
                }
            });
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built with the fragment's theme so the dialog keeps its styling.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Calls this Dialog's own dismiss, not the fragment's, closing the window whether
                // or not the dialog is cancelable; Dialog's default back handling cancels only
                // when cancelable.
                dismiss();
            }
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Consumes every touch that reaches the dialog window itself, so Dialog's default
                // handling, which can cancel on a touch outside the window, never runs.
                return true;
            }

        };
    }

    @Override
    public void dismiss() {
        // Only delegates to DialogFragment; the save button closes the dialog through this method.
        super.dismiss();
    }

    /**
     * Posted on the default EventBus by the save button; subscribers receive the same Setting
     * objects the dialog edited.
     */
    public static class SettingsEvent
    {
        public List<Setting> settings;
        public int action;
        public SettingsEvent(int action, List<Setting> settings)
        {
            this.action = action;
            this.settings = settings;
        }
    }
}
