/*
 * Binds a list of channel entries to list rows, each showing the channel name, an icon picked by
 * that name, and a three-column grid of the channel's categories. Each entry is a map holding a
 * Channel under "channel" and a list of Category under "category_list". Tapping the row or a
 * category cell first posts a sticky ChannelEvent through EventBus, then starts the channel detail
 * activity with the channel id in a Bundle. Icon resource ids come from a map supplied by the
 * caller.
 */
package com.quamevan.player.filter.channel;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.common.RecyclerViewSpaceItemDecoration;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.filter.R;
import com.altevia.player.db.film.bean.Category;
import com.altevia.player.db.film.bean.Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Description: 频道列表的适配器
 */
public class ChannelFragmentAdapter extends BaseAdapter {
    /**
     * Each element is a map keyed by "channel" and "category_list". The constructor replaces this
     * empty list with the caller's list, which may be null.
     */
    private List<Map> dataList = new ArrayList<>();
    /**
     * Maps icon keys to drawable resource ids. matchIcon unboxes these values into an int, so a
     * missing key causes a NullPointerException.
     */
    private Map<String, Integer> icMap = new HashMap<>();

    private Context context;

    /**
     * Keeps the caller's list and map by reference, so later changes to them show up on the next
     * bind.
     */
    public ChannelFragmentAdapter(Context context, List list, Map icMap) {
        this.context = context;
        this.dataList = list;
        this.icMap = icMap;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches the child views only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_channel_layout, null);
            holder.imgView = (ImageView) convertView.findViewById(R.id.img_item_channel);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_item_channel);
            holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.recyclerView_channel_item);
            holder.rl_item_channel = (RelativeLayout) convertView.findViewById(R.id.rl_item_channel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both casts rely on the map holding values of these types; a missing "channel" entry
        // throws here.
        final String name = ((Channel) dataList.get(position).get("channel")).getName();
        final List<Category> category_list = (List) dataList.get(position).get("category_list");
        holder.textView.setText(name);
        holder.imgView.setImageResource(matchIcon(name));
        holder.rl_item_channel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelDetailFragment.ChannelEvent channelResult = new ChannelDetailFragment.ChannelEvent();
                // Reads the channel from dataList when the click happens, not from the name
                // captured at bind time.
                channelResult.channelId = ((Channel) dataList.get(position).get("channel")).getId();
                EventBus.getDefault().postSticky(channelResult);

                Bundle bundle = new Bundle();
                bundle.putLong("channelId",channelResult.channelId);

                UtilBase.startActivity(context, UtilBase.getChannelDetailActivityClass(),bundle,true);

            }
        });
        // Builds a new grid adapter on every bind, so recycled rows show this position's
        // categories.
        initRecyclerView(holder, category_list);

        return convertView;
    }

    private void initRecyclerView(ViewHolder holder, final List<Category> category_list) {
        // getDimension returns pixels as a float; the cast drops the fraction.
        int space_vertical = (int) (context.getResources().getDimension(R.dimen.margin_channel_item_vertical));
        int space_horizontal = (int) (context.getResources().getDimension(R.dimen.margin_channel_item_horizontal));
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        holder.recyclerView.setLayoutManager(layoutManager);
        // A recycled RecyclerView keeps its decorations, so adding one on every bind would stack
        // the spacing. The holder flag limits it to one.
        if (!holder.isAddItemDecoration) {
            holder.recyclerView.addItemDecoration(new RecyclerViewSpaceItemDecoration(space_horizontal, space_horizontal, space_vertical, space_vertical));
        }
        holder.isAddItemDecoration = true;

        ChannelRecyclerViewAdapter adapter = new ChannelRecyclerViewAdapter(context, category_list);
        adapter.setOnItemClickListener(new ChannelRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ChannelDetailFragment.ChannelEvent channelResult = new ChannelDetailFragment.ChannelEvent();
                // A category click also sets categoryID, but the Bundle carries only the channel
                // id. The category reaches the detail screen only through the sticky event.
                channelResult.channelId = category_list.get(position).getChannel_id();
                channelResult.categoryID = category_list.get(position).getId();
                EventBus.getDefault().postSticky(channelResult);

                Bundle bundle = new Bundle();
                bundle.putLong("channelId",channelResult.channelId);

                UtilBase.startActivity(context, UtilBase.getChannelDetailActivityClass(),bundle,true);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        holder.recyclerView.setAdapter(adapter);
    }

    private int matchIcon(String name) {
        // An empty name falls back to the default icon. A null name would throw here.
        if (!name.isEmpty()) {
            switch (name) {
                case "电视剧":
                    return icMap.get("icon_tv");
                case "电影":
                        return icMap.get("icon_film");
                case "动漫":
                        return icMap.get("icon_animation");
                case "综艺":
                        return icMap.get("icon_variety");
                default:
                    return icMap.get("icon_default");
            }
        } else {
            return icMap.get("icon_default");
        }
    }

    /**
     * Caches a row's child views, plus a flag recording whether the grid already has its spacing
     * decoration.
     */
    private static class ViewHolder {
        ImageView imgView;
        RecyclerView recyclerView;
        TextView textView;
        RelativeLayout rl_item_channel;
        boolean isAddItemDecoration = false;

    }
}
