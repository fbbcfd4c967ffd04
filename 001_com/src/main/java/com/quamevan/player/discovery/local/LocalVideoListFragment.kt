/*
 * Lists the device's local videos grouped by the folder that holds them, in a RecyclerView where
 * each folder row can expand into its video rows. onViewCreated sets up the toolbar, buttons and
 * URL editor, and calls showLocalVideos. showLocalVideos builds a ListAdapter whose data provider
 * returns folders made by sortByFolder from LocalVideoHelper, and wraps each one as a folder item.
 * toggleFolder then adds or removes a folder's video rows, depending on whether the row after the
 * folder is already a video. The adapter and the lazily inflated empty view are fields shared by
 * these steps, and onResume reloads only an empty list.
 */
package com.quamevan.player.discovery.local

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView

import com.quamevan.player.BaseFragment
import com.quamevan.player.common.SharedPreferencesUtil
import com.quamevan.player.common.StatusBarUtil
import com.quamevan.player.common.UtilBase
import com.quamevan.player.discovery.R
import com.quamevan.player.discovery.rcy.ListAdapter
import com.quamevan.player.discovery.rcy.ListDataProvider
import com.quamevan.player.discovery.rcy.ListItem
import com.quamevan.player.discovery.rcy.ListLoadStateListener

import java.io.File

class LocalVideoListFragment : BaseFragment() {
    /**
     * Created in showLocalVideos, so it stays null until the view exists, and onResume and
     * toggleFolder do nothing before that.
     */
    private var adapter: ListAdapter? = null
    /**
     * Inflated from a ViewStub the first time a load comes back empty; a stub can be inflated only
     * once, so the result is kept here and reused.
     */
    private var noDataView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fg_local_video_list, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only while a context is attached; it is that context, used for drawables and
        // listeners.
        context?.let {
            showLocalVideos()

            // 已通过审核或者不是审核版本时显示返回按钮
            val auditState = SharedPreferencesUtil
                .instance("AuditState")
                .getData(UtilBase.getAppContext(), "AuditState", false)
            // The back arrow and its finish handler are set only when the stored AuditState flag
            // is true or this is not an audit build; otherwise the toolbar has no navigation icon.
            if (auditState || !UtilBase.isAuditVersion()) {
                requireView()
                    .findViewById<Toolbar>(R.id.audit_toolbar)!!
                    .navigationIcon = ContextCompat.getDrawable(
                    it,
                    R.drawable.ic_arrow_back_black
                )
                requireView()
                    .findViewById<Toolbar>(R.id.audit_toolbar)!!
                    .setNavigationOnClickListener {
                        activity?.finish()
                    }
            }
            // 改变状态栏颜色
            StatusBarUtil.setColor(
                activity as Activity,
                -1
            )

            // 播放记录按钮
            requireView()
                .findViewById<FloatingActionButton>(R.id.local_history_btn)!!
                .setOnClickListener(LocalHistoryClickListener(it))

            requireView()
                .findViewById<Toolbar>(R.id.audit_toolbar)!!
                .inflateMenu(R.menu.menu_audit)
            requireView()
                .findViewById<Toolbar>(R.id.audit_toolbar)!!
                .setOnMenuItemClickListener(LocalMenuItemClickListener(it))

            requireView()
                .findViewById<TextView>(R.id.url_edit_box)!!
                .setOnClickListener {
                    // Any earlier URL_EDITOR entry is popped inclusively before the new one is
                    // added, so repeated taps leave at most one editor entry on the back stack.
                    fragmentManager?.popBackStack(
                        "URL_EDITOR",
                        FragmentManager.POP_BACK_STACK_INCLUSIVE
                    )
                    // The transaction is added to the back stack under the same name, so the pop
                    // above can find it on the next tap.
                    VideoUrlEditorDialog().show(
                        fragmentManager?.beginTransaction()?.addToBackStack("URL_EDITOR"),
                        "URL_EDITOR"
                    )
                }
        }
    }

    /**
     * Groups videos by parent directory, naming each folder by the text after the last "/". For
     * example "/sdcard/Movies/a.mp4" and "/sdcard/Movies/b.mp4" give one folder "/sdcard/Movies"
     * named "Movies" with count 2 and their sizes summed. Paths without a parent are skipped, and
     * folders keep first-seen order because mutableMapOf is insertion-ordered.
     */
    private fun sortByFolder(videos: List<LocalVideo>): List<LocalVideoFolder> {
        val folders = mutableMapOf<String, LocalVideoFolder>()
        videos.forEach {
            val parent = File(it.path).parent ?: return@forEach
            val folder = folders[parent]
            if (folder == null) {
                folders[parent] = LocalVideoFolder(
                        parent,
                        parent.substringAfterLast("/")
                    )
            }
            folders[parent]!!.also { videoFolder ->
                videoFolder.count += 1
                videoFolder.size += it.size
                videoFolder.videos.add(it)
            }
        }

        return folders.values.toMutableList()
    }

    /**
     * Rebuilds count and size from the folder's current video list, so they match it after videos
     * change; a null item or null data leaves things as they are.
     */
    fun updateFolder(folderItem: LocalVideoFolderItem?) {
        folderItem?.data?.count = 0
        folderItem?.data?.size = 0
        folderItem?.data?.videos?.forEach {
            folderItem.data?.count = folderItem.data!!.count + 1
            folderItem.data?.size = folderItem.data!!.size + it.size
        }
    }

    private fun showLocalVideos() {
        context?.let {
            adapter = ListAdapter(object : ListDataProvider<ListItem, Any>() {

                override fun loadData(start: Int, limit: Int, endItem: Any?): List<Any>? {
                    // Only the first page returns data and any later page returns null, so the
                    // whole folder list arrives in one load.
                    if (start != 0) { return null }

                    return sortByFolder(LocalVideoHelper.getVideos(UtilBase.getAppContext())).map { folder ->
                        folder
                    }.toMutableList()
                }

                // Loads yield only folders, which go to the else branch; the cast there throws for
                // any type other than LocalVideo or LocalVideoFolder.
                override fun convert(data: Any): ListItem {
                    return data.let {
                        if (it is LocalVideo) {
                            LocalVideoItem(null, it, 0)
                        } else {
                            LocalVideoFolderItem(it as LocalVideoFolder, 1)
                        }
                    }
                }

            }, LocalVideoItemPresenter(
                this,
                it,
                requireView()
                    .findViewById<RecyclerView>(R.id.lv_list)!!
            ))

            // The layout manager must be set before showListSkeleton, which reads it back from the
            // RecyclerView.
            requireView()
                .findViewById<RecyclerView>(R.id.lv_list)!!
                .layoutManager = LinearLayoutManager(it, RecyclerView.VERTICAL, false)
            requireView()
                .findViewById<RecyclerView>(R.id.lv_list)!!
                .addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(it))
            // A null or empty result inflates the stub once, shows it and brings it in front of
            // the list; any non-empty result hides it again.
            adapter?.setListLoadStateListener(object : ListLoadStateListener {
                override fun onDataInitialized(data: MutableList<Any>?) {
                    if (data.isNullOrEmpty()) {
                        synchronized(this) {
                            if (noDataView == null) {
                                noDataView = view
                                    ?.findViewById<ViewStub>(R.id.audit_no_local_videos)
                                    ?.inflate()
                            }
                        }

                        noDataView?.visibility = View.VISIBLE
                        noDataView?.bringToFront()
                    } else {
                        noDataView?.visibility = View.GONE
                    }
                }
            })
            adapter?.enableHeaderFooter(
                requireView().findViewById(R.id.lv_list),
                true,
                false,
                8,
                false
            )
            adapter?.showListSkeleton(
                requireView().findViewById(R.id.lv_list),
                R.layout.item_skeleton_news,
                requireView().findViewById<RecyclerView>(R.id.lv_list)!!.layoutManager
            )
            // Starts the load, which calls loadData with start 0.
            adapter?.reload()
        }
    }

    /**
     * If the row right after the folder is a video row, the folder is treated as expanded and as
     * many rows as it has videos are removed; otherwise its videos are inserted after it. This
     * relies on expanded rows sitting directly under their folder and on the video list not
     * changing while expanded.
     */
    fun toggleFolder(item: LocalVideoFolderItem) {
        val nextItem = adapter?.getNextItem(item)
        if (nextItem is LocalVideoItem) {
            adapter?.remove(
                    item,
                    (item.data as LocalVideoFolder).videos.size
            )
        } else {
            adapter?.insertItems(
                    getVideoItems((item.data as LocalVideoFolder).videos, item),
                    item
            )
        }
    }

    private fun getVideoItems(videos: List<LocalVideo>, parent: LocalVideoFolderItem): MutableList<LocalVideoItem> {
        return mutableListOf<LocalVideoItem>().apply {
            // Each child row keeps a reference to its folder item.
            videos.forEach { this.add(LocalVideoItem(parent, it, 0)) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads only when the list holds no items, such as after an empty load; a filled list is
        // kept as it is.
        adapter?.takeIf { it.itemCount == 0 }?.refresh()
    }
}
