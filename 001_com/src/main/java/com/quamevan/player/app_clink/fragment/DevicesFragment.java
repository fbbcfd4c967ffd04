/*
 * Shows a bottom dialog that lists DLNA devices found on the connected Wi-Fi and lets the user
 * pick one. The ControlPointWrap singleton is started and asked to search on background threads.
 * Found and lost devices come back as DeviceEvent posts handled on the main thread; these update
 * the DeviceDataProvider behind the list and switch between the list and the empty layout. A
 * tapped row is posted to the same bus and handled in the same method, which saves the device and
 * marks it selected in DLNAContainer. It then either starts the play activity or reposts the input
 * data, so what a tap does depends on setInputData and setPostMsgType.
 */
package com.quamevan.player.app_clink.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.app_clink.R;
import com.quamevan.player.app_clink.comm.DeviceEvent;
import com.quamevan.player.app_clink.comm.NetworkUtils;
import com.quamevan.player.app_clink.dlna.ControlPointWrap;
import com.quamevan.player.app_clink.dlna.DLNAContainer;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.AppMessage;
import com.quamevan.player.common.widget.BaseDialogFragment;
import com.quamevan.player.paly.ControlInputData;

import org.cybergarage.upnp.Device;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DevicesFragment extends BaseDialogFragment {

    /**
     * 暂存当前播放的Device信息的空间定义
     */
    protected static final String DEVICE = "DEVICE";
    /**
     * The SharedPreferences file named by DEVICE holds the chosen device's UDN under this key;
     * saveDevice writes it and getDevice reads it.
     */
    protected static final String SELECTED_DEVICE = "SELECTED_DEVICE";

    //Fragment视图对象
    private View mView = null;
    //设备列表视图对象
    private ListView mlstDevices = null;
    //设备列表的数据适配器对象
    private DevicesAdapter mAdapter = null;
    //设备列表的数据提供者
    private DeviceDataProvider mDataProvider = new DeviceDataProvider();

    private TextView mTxtView = null;
    private ControlInputData mInputData = null;
    private LinearLayout mLayoutCenter = null;
    private RelativeLayout mLayoutEmpty = null;

    /**
     * Message type that decides what a device tap does; it stays 0 until setPostMsgType is called.
     */
    private int mPostMsgType = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        mView = mInflater.inflate(R.layout.fragment_devices, container, false);
        mTxtView = (TextView) mView.findViewById(R.id.txt_wifiname);
        // The title shows the connected Wi-Fi name formatted into device_title.
        String wifiName = NetworkUtils.getConnectedWifiName(UtilBase.getAppContext());
        String text = String.format(getResources().getString(R.string.device_title), wifiName);
        mTxtView.setText(text);

        initView();
        initEvents();

        // The dialog starts on the empty layout until the first device is added.
        showEmptyContent(true);

        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // refreshDevices also runs from onCreateDialog, so each dialog show clears the list and
        // searches twice. Registered first, or the devices it reports arrive before onResume
        // registers and are lost.
        registerEventBus();
        refreshDevices();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sizing waits for onStart because it uses the dialog's window, and it is redone on every
        // configuration change.
        boolean isLand = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        onResetSize(isLand);
    }

    /**
     * The width always spans the screen, and the height is 60% of the screen in landscape and 40%
     * in portrait, truncated. On a 1080x1920 portrait screen the window becomes 1080 by 768.
     */
    protected void onResetSize(boolean isLand) {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = -1;
        int height = -1;

        if (isLand) {
            width = dm.widthPixels;
            height = (int) (dm.heightPixels * 0.6);
        } else {
            width = dm.widthPixels;
            height = (int) (dm.heightPixels * 0.4);
        }

        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        boolean isLand = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        onResetSize(isLand);
    }

    /**
     * The window sits at the bottom at full width with no title, and a touch outside closes it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = new Dialog(getActivity(), R.style.myDialogTheme);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setCanceledOnTouchOutside(true);

        Window window = dlg.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(wlp);

        // Dialog creation comes before onCreateView, so on a first show mAdapter is still null
        // here and refreshDevices only clears the provider, skipping the adapter and empty-view
        // updates.
        refreshDevices();
        return dlg;
    }

    /**
     * 初始化界面
     */
    public void initView() {
        mLayoutEmpty = (RelativeLayout) mView.findViewById(R.id.layout_empty);
        mLayoutCenter = (LinearLayout) mView.findViewById(R.id.layout_center);

        steupHistoryListView();
    }

    /**
     * Cancel closes the dialog and refresh restarts the search.
     */
    protected void initEvents() {
        TextView txtView = (TextView) mView.findViewById(R.id.txt_cancel);
        txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        txtView = (TextView) mView.findViewById(R.id.txt_refresh);
        txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshDevices();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        registerEventBus();

        //启动服务
        startServices();
    }

    /**
     * The start runs on a worker thread and is skipped once the control point reports it has
     * started; a false result shows a toast, and an exception is only logged.
     */
    private void startServices() {
        //如果服务已经启动好，则不再做任何处理
        if (ControlPointWrap.getInstance().isStarted())
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!ControlPointWrap.getInstance().start()) {
                        ToastUtils.show(R.string.device_start_seach_failed);
                    }
                } catch (Exception e) {
                    LogUtil.e("DevicesFragment->startServices: start services, err=", e.getMessage());
                }
            }
        }).start();
    }

    /**
     * The provider is cleared and, when the adapter exists, the list is redrawn empty before
     * container data is read and a new search starts, so each refresh rebuilds the list from the
     * events that follow.
     */
    private void refreshDevices() {
        mDataProvider.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            showEmptyContent(true);
        }

        ControlPointWrap.getInstance().readContainerData();

        startSeachService();
    }

    /**
     * 初始化设备列表
     */
    protected void steupHistoryListView() {
        // The adapter shares the provider and gets the UDN last saved by saveDevice.
        mlstDevices = (ListView) mView.findViewById(R.id.lst_devices);
        mAdapter = new DevicesAdapter(mView.getContext(), mDataProvider, getDevice());
        mlstDevices.setAdapter(mAdapter);
        mlstDevices.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        mlstDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //填装数据
                Device device = mDataProvider.getData(position);
                postEvent(AppMessage.MSG_CLINK_CLICKDEVICE, device);
            }
        });
    }

    protected void postEvent(int eventMsg, Object data) {
        DeviceEvent event = new DeviceEvent(eventMsg, data);
        EventBus.getDefault().post(event);
    }

    protected void postSticky(int eventMsg, Object data) {
        DeviceEvent event = new DeviceEvent(eventMsg, data);
        EventBus.getDefault().postSticky(event);
    }

    protected void startPlay(ControlInputData data) {
        // The play activity gets the input data under INTENT_CONTROL_INPUT_DATA and starts with
        // FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(UtilBase.getAppContext(), UtilBase.getClinkActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("INTENT_CONTROL_INPUT_DATA", data);
        startActivity(intent);
    }

    /**
     * 把选中的DLNA_Device保存下来
     */
    protected void saveDevice(Device device) {
        // A null device leaves the saved choice unchanged; commit writes before returning.
        if (device == null)
            return;

        SharedPreferences sp = mView.getContext().getSharedPreferences(DEVICE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SELECTED_DEVICE, device.getUDN());
        editor.commit();
    }

    public String getDevice() {
        SharedPreferences sp = mView.getContext().getSharedPreferences(DEVICE, Context.MODE_PRIVATE);
        String selectDevice = sp.getString(SELECTED_DEVICE, "");
        return selectDevice;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistering here stops events from reaching views that no longer exist.
        unregisterEventBus();
    }

    /**
     * 启动搜索操作
     */
    public synchronized boolean startSeachService() {
        // The search runs on a new thread and its errors are only printed, so true is returned as
        // soon as the thread starts, whatever the search does.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ControlPointWrap.getInstance().search();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        return true;
    }

    /**
     * 注册消息处理
     */
    protected void registeEvent() {
        EventBus.getDefault().register(this);
    }

    /**
     * 取消消息处理
     */
    protected void unRegisteEvent() {
        // isRegistered is checked first, so this can run even when registration never happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceEvent msg) {
        // A null payload returns from the whole method without changing anything.
        switch (msg.mMsgType) {
            // 设备已添加
            case AppMessage.MSG_CLINK_ADDDEVICE:
            {
                Device device = (Device) msg.mMsgData;
                if (device == null)
                    return;

                // The list and the empty view change only when addDevice returns true.
                if (mDataProvider.addDevice(device)) {
                    mAdapter.notifyDataSetChanged();
                    showEmptyContent(false);
                }
            }
            break;

            // 设备已移除
            case AppMessage.MSG_CLINK_REMOVEDEVICE:
            {
                Device device = (Device) msg.mMsgData;
                if (device == null)
                    return;

                if (mDataProvider.removeDevice(device)) {
                    mAdapter.notifyDataSetChanged();
                    // The empty layout comes back once the last device is removed.
                    showEmptyContent(mDataProvider.getCount() > 0 ? false : true);
                }
            }
            break;

            // 设备已选中
            case AppMessage.MSG_CLINK_CLICKDEVICE:
            {
                final Device device = (Device) msg.mMsgData;
                if (device == null)
                    return;
                // The device is saved and marked selected before anything acts on the choice, and
                // the dialog closes last.
                saveDevice(device);

                DLNAContainer.getInstance().setSelectedDevice(device);

                // With MSG_CLINK_SELECTDEVICE the play activity starts at once; any other type
                // reposts the input data on the bus under that type.
                if (getPostMsgType() == AppMessage.MSG_CLINK_SELECTDEVICE)
                    startPlay(getInputData());
                else
                    postEvent(getPostMsgType(), getInputData());

                dismiss();
            }
            break;
        }
    }

    public void setInputData(ControlInputData inputData) {
        this.mInputData = inputData;
    }

    public ControlInputData getInputData() {
        return mInputData;
    }

    public void setPostMsgType(int msgType) {
        this.mPostMsgType = msgType;
    }

    public int getPostMsgType() {
        return this.mPostMsgType;
    }

    protected void showEmptyContent(boolean bFlag) {
        // true shows only the empty layout, and false shows only the device list.
        if (bFlag) {
            mLayoutCenter.setVisibility(View.GONE);
            mLayoutEmpty.setVisibility(View.VISIBLE);
        } else {
            mLayoutCenter.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
        }
    }
}
