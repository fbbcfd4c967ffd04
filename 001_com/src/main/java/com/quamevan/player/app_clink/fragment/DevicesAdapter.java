/*
 * Adapts a DeviceDataProvider to a list view: each row inflates item_clink_device, shows a
 * renderer's friendly name and marks the row whose UDN equals the UDN given at construction. Rows
 * read the provider live by position, so the provider's current count and order decide what is
 * shown.
 */
package com.quamevan.player.app_clink.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.player.app_clink.R;

import org.cybergarage.upnp.Device;

/**
 * Rows of the device picker: each renderer's name, with a mark on the one last chosen (by UDN).
 */
public class DevicesAdapter extends BaseAdapter {

    private Context mContext;
    private DeviceDataProvider mDatas;
    /**
     * Set only in the constructor and never null, so the mark cannot move to another renderer
     * without a new adapter.
     */
    private String mSelectedUDN;

    public DevicesAdapter(Context context, DeviceDataProvider datas, String selectedUDN) {
        mContext = context;
        mDatas = datas;
        mSelectedUDN = selectedUDN == null ? "" : selectedUDN;
    }

    @Override
    public int getCount() {
        return mDatas.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.getData(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the provider's list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_clink_device, parent, false);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_clink_device_name);
            holder.imgSelected = (ImageView) convertView.findViewById(R.id.img_clink_device_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Device device = mDatas.getData(position);
        if (device != null) {
            holder.txtName.setText(device.getFriendlyName());
            // INVISIBLE rather than GONE keeps the mark's space, so names line up on every row.
            holder.imgSelected.setVisibility(mSelectedUDN.equals(device.getUDN()) ? View.VISIBLE : View.INVISIBLE);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView txtName;
        ImageView imgSelected;
    }
}
