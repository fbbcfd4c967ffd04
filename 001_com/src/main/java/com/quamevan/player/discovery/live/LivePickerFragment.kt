package com.quamevan.player.discovery.live

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.quamevan.player.BaseFragment
import com.quamevan.player.discovery.R
import com.quamevan.player.live.Channel
import com.quamevan.player.live.ChannelResponse

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

/**
 * The channel picker over the live page: every channel of every category, each to be added to its
 * category's list or taken out of it. The changes go to the user database (LivePickerDbOperator)
 * one after another on one thread; on closing, the live page reloads its channels when anything
 * changed and shows its pick button again.
 */
class LivePickerFragment : BaseFragment() {
    private val actions = PublishSubject.create<LivePickAction>()
    private var actionDisposable: Disposable? = null
    private var loadDisposable: Disposable? = null
    private var changed = false

    /**
     * 0 adds the channel to the category, 1 forgets the user's change of it, 2 takes a fixed
     * channel out of the category.
     */
    class LivePickAction(val action: Int, val category: ChannelResponse.ChannelCategory?, val channel: Channel)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fg_live_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        actionDisposable = actions.observeOn(Schedulers.single()).subscribe(LivePickerDbOperator)
        view.findViewById<View>(R.id.live_picker_close)?.setOnClickListener {
            fragmentManager?.popBackStack("CHANNEL_PICKER", android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        val list = view.findViewById<RecyclerView>(R.id.live_picker_list)!!
        list.layoutManager = LinearLayoutManager(view.context)
        val loading = view.findViewById<View>(R.id.live_picker_loading)!!
        loading.visibility = View.VISIBLE
        loadDisposable = Observable.create(LivePickerLoader(view.context.applicationContext))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                loading.visibility = View.GONE
                it.second?.let { response -> list.adapter = PickerAdapter(response, it.first) }
            }, {
                loading.visibility = View.GONE
            })
    }

    override fun onDestroyView() {
        loadDisposable?.dispose()
        // after the changes still waiting on the same thread
        val reload = changed
        val pending = actionDisposable
        Schedulers.single().scheduleDirect {
            pending?.dispose()
            if (reload) LiveFragment.subject.onNext(LiveFragment.PlayAction(5, "", LiveFragment.idGen.incrementAndGet()))
            LiveFragment.subject.onNext(LiveFragment.PlayAction(7, "", LiveFragment.idGen.incrementAndGet()))
        }
        super.onDestroyView()
    }

    private fun pick(category: ChannelResponse.ChannelCategory, channel: Channel) {
        val action = when {
            channel.isPicked && channel.isFixed -> 2
            !channel.isPicked && !channel.isFixed -> 0
            else -> 1
        }
        channel.isPicked = !channel.isPicked
        changed = true
        actions.onNext(LivePickAction(action, category, channel))
    }

    private inner class PickerAdapter(response: ChannelResponse, listed: Map<Long, List<String>?>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /** Category rows, each followed by its channel rows (category, channel). */
        private val rows = mutableListOf<Pair<ChannelResponse.ChannelCategory, Channel?>>()
        private val playing = arguments?.getString("CHANNEL_ID")

        init {
            response.channelCategories?.forEach { category ->
                rows.add(Pair(category, null))
                category.channels?.forEach { rows.add(Pair(category, it)) }
            }
        }

        override fun getItemCount(): Int = rows.size

        override fun getItemViewType(position: Int): Int = if (rows[position].second == null) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = if (viewType == 1) R.layout.item_live_picker_category else R.layout.item_live_picker_channel
            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val (category, channel) = rows[position]
            if (channel == null) {
                val count = category.channels?.count { it.isPicked } ?: 0
                (holder.itemView as TextView).text = getString(R.string.live_picker_category, category.name, count)
                return
            }
            holder.itemView.findViewById<TextView>(R.id.live_picker_channel_name)?.text = channel.name
            holder.itemView.findViewById<View>(R.id.live_picker_channel_playing)?.visibility =
                if (channel.channelId == playing) View.VISIBLE else View.GONE
            val button = holder.itemView.findViewById<TextView>(R.id.live_picker_channel_btn)!!
            button.setText(if (channel.isPicked) R.string.live_picker_remove else R.string.live_picker_add)
            button.setOnClickListener {
                pick(category, channel)
                notifyDataSetChanged()
            }
        }
    }

    companion object {
        /** The picker; channelId is the playing channel, marked in the list. */
        fun instance(channelId: String?): LivePickerFragment {
            return LivePickerFragment().apply {
                arguments = Bundle().apply { putString("CHANNEL_ID", channelId) }
            }
        }
    }
}
