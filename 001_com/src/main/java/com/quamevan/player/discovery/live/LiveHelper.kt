/*
 * Builds the live channel pager from a ChannelResponse: applyResponse runs LiveBaseHelper over the
 * response, then CategoryPagerAdapter makes one RecyclerView page per category. Each page is fed
 * by a ChannelProvider, which returns the category's picked channels in a single load, and bound
 * by a ChannelItemPresenter. The page lists are shared through the papers map, keyed by category
 * id and held by soft references. The pager can therefore reuse a destroyed page while memory
 * allows, and a click can refresh every cached page.
 */
package com.quamevan.player.discovery.live

import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.quamevan.player.discovery.live.model.ChannelItem
import com.quamevan.player.discovery.rcy.ItemPresenter
import com.quamevan.player.discovery.rcy.ItemViewHolder
import com.quamevan.player.discovery.rcy.ListAdapter
import com.quamevan.player.discovery.rcy.ListDataProvider
import com.quamevan.player.discovery.rcy.ListItem
import com.quamevan.player.live.Channel
import com.quamevan.player.live.ChannelResponse
import com.quamevan.player.utils.LiveBaseHelper

import java.lang.ref.SoftReference

/**
 * Lays the live channel list out: a tab and a page per category, the page listing the channels the
 * user keeps (LiveBaseHelper), each a ChannelItem.
 */
object LiveHelper {

    /**
     * Callbacks from the pages to the screen that hosts them.
     */
    interface LiveAction {
        /** The category whose page opens first; null for the first one. */
        fun getLastCategoryId(): Long?

        /** Told of every channel item as its page is made. */
        fun onChannelItem(item: ChannelItem)

        fun onChannelClick(item: ChannelItem)
    }

    /**
     * Shows the response in the pager and its tabs. papers keeps the lists of the pages by category
     * id; the lists of an earlier response are dropped.
     */
    fun applyResponse(response: ChannelResponse, pager: ViewPager, tabs: TabLayout,
                      papers: MutableMap<Long, SoftReference<RecyclerView>>, context: Context, action: LiveAction) {
        // Runs on the response before any page is built; the pages then list only channels whose
        // isPicked is true.
        LiveBaseHelper.pickNotFixedChannels(context, response)
        val categories = response.channelCategories ?: emptyList<ChannelResponse.ChannelCategory>()
        // Without this, lists cached for an earlier response would be reused by category id and
        // show its old channels.
        papers.clear()
        pager.adapter = CategoryPagerAdapter(categories, papers, action)
        tabs.setupWithViewPager(pager)
        val lastCategoryId = action.getLastCategoryId()
        // indexOfFirst gives -1 when no category matches, and a new adapter already opens on page
        // 0, so only an index above 0 moves the pager. For example, a match on the third category
        // gives 2.
        val index = categories.indexOfFirst { it.id == lastCategoryId }
        if (index > 0) pager.currentItem = index
    }

    private class CategoryPagerAdapter(private val categories: List<ChannelResponse.ChannelCategory>,
                                       private val papers: MutableMap<Long, SoftReference<RecyclerView>>,
                                       private val action: LiveAction) : PagerAdapter() {

        override fun getCount(): Int = categories.size

        override fun getPageTitle(position: Int): CharSequence? = categories[position].name

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val category = categories[position]
            // The cached list is reused unless its soft reference has been cleared. Otherwise a
            // new list is built, loaded and cached.
            val list = papers[category.id]?.get() ?: RecyclerView(container.context).also { list ->
                list.layoutManager = LinearLayoutManager(container.context)
                // The casts widen the channel-typed provider and presenter to the types
                // ListAdapter takes.
                @Suppress("UNCHECKED_CAST")
                ListAdapter(ChannelProvider(category, action) as ListDataProvider<ListItem, Any>,
                        ChannelItemPresenter(list, papers, action) as ItemPresenter<ListItem>).apply {
                    enableHeaderFooter(list, false, false, 0, false)
                    reload()
                }
                papers[category.id] = SoftReference(list)
            }
            (list.parent as? ViewGroup)?.removeView(list)
            container.addView(list)
            // The list is its own key, which isViewFromObject compares by identity.
            return list
        }

        /**
         * Only detaches; the list stays in papers for reuse.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

    private class ChannelProvider(private val category: ChannelResponse.ChannelCategory,
                                  private val action: LiveAction) : ListDataProvider<ChannelItem, Channel>() {
        override fun loadData(start: Int, limit: Int, endItem: Channel?): List<Channel>? {
            // Every channel comes in the first load, so any later offset gets null.
            if (start != 0) return null
            return category.channels?.filter { it.isPicked }
        }

        override fun convert(data: Channel): ChannelItem {
            // A category without an id gives its items -1.
            return ChannelItem(data, category.id ?: -1L, 0).also { action.onChannelItem(it) }
        }
    }

    private class ChannelItemPresenter(recyclerView: RecyclerView,
                                       private val papers: MutableMap<Long, SoftReference<RecyclerView>>,
                                       private val action: LiveAction) : ItemPresenter<ChannelItem>(recyclerView) {
        override fun getViewIds(): Array<Int>? = null

        override fun getLayoutId(viewType: Int): Int = com.quamevan.player.discovery.R.layout.item_live_channel

        override fun update(holder: ItemViewHolder?, data: ChannelItem?) {
            super.update(holder, data)
            // Set on every bind, so a recycled row's listener acts on its current item.
            holder?.itemView?.setOnClickListener {
                data?.let {
                    action.onChannelClick(it)
                    // the selection moved: every page shows it again
                    papers.values.forEach { ref -> ref.get()?.adapter?.notifyDataSetChanged() }
                }
            }
        }
    }
}
