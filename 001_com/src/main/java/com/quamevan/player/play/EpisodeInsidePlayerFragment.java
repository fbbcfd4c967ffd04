/*
 * Two pieces of state drive both the rows and the taps: the stage list and the stage index marked
 * as playing. Events fill that state, and each event redraws every row. A tap first maps the stage
 * to the playing source, then hides the list, and only then changes the stage. The player is
 * switched through the PlayerRelatedGetter the host supplies.
 */
package com.quamevan.player.play;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.paly.EpisodeUtils;
import com.quamevan.player.play.controller.PlayerOperator;
import com.altevia.player.db.film.bean.FilmStage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The episode list over the player in full screen (PlayerOperator.showEpisodes). It gets the
 * episodes of the episode fragment and the one playing through EpisodeInPlayerEvent; a tap plays
 * the episode picked, from the source playing when that source has it, and closes the list.
 */
public class EpisodeInsidePlayerFragment extends BaseFragment {

    /**
     * action 0: the episodes and the one playing (sticky, sent before the fragment is added);
     * action 1: only the one playing, the list staying as it is.
     */
    public static class EpisodeInPlayerEvent {
        public final int action;
        public final List<FilmStage> filmStages;
        /**
         * Matched against each stage's getStage_index() with equals; null matches no row.
         */
        public final Long selectedIndex;

        public EpisodeInPlayerEvent(int action, List<FilmStage> filmStages, Long selectedIndex) {
            this.action = action;
            this.filmStages = filmStages;
            this.selectedIndex = selectedIndex;
        }
    }

    /**
     * Final and refilled in place, so the adapter built in onViewCreated always reads this same
     * list; only an action-0 event with a list replaces its contents.
     */
    private final List<FilmStage> filmStages = new ArrayList<>();
    private Long selectedIndex;
    /**
     * Supplied by the host; while it is null a tap on a row does nothing.
     */
    private PlayerRelatedGetter playerRelatedGetter;
    private RecyclerView.Adapter<EpisodeHolder> adapter;

    public void setPlayerRelatedGetter(PlayerRelatedGetter playerRelatedGetter) {
        this.playerRelatedGetter = playerRelatedGetter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_episode_inside_player, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.episode_inside_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecyclerView.Adapter<EpisodeHolder>() {
            @Override
            public EpisodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new EpisodeHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_episode_inside_player, parent, false));
            }

            @Override
            public void onBindViewHolder(EpisodeHolder holder, int position) {
                FilmStage stage = filmStages.get(position);
                holder.name.setText(EpisodeUtils.getStageDisplayName(stage.getFilmMain().getChannel_id(),
                        stage.getName(), stage.getStage_index()));
                // Long.equals compares values, so indexes beyond the small boxed cache still
                // match, which == would not guarantee.
                holder.name.setSelected(stage.getStage_index().equals(selectedIndex));
                // The tag carries the stage to onEpisodeClick, which ignores a view whose tag is
                // not a FilmStage.
                holder.name.setTag(stage);
            }

            @Override
            public int getItemCount() {
                return filmStages.size();
            }
        };
        list.setAdapter(adapter);
        // Comes after the adapter is set, since onEpisodeInPlayerEvent calls notifyDataSetChanged
        // on it and a sticky event can be delivered as soon as the fragment subscribes.
        registerEventBus();
    }

    @Override
    public void onDestroyView() {
        unregisterEventBus();
        super.onDestroyView();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEpisodeInPlayerEvent(EpisodeInPlayerEvent event) {
        // Consuming the sticky event keeps a later view of this fragment from replaying an old
        // list or selection.
        EventBus.getDefault().removeStickyEvent(event);
        // Action 1, or action 0 without a list, keeps the current rows; an event (1, null, 3) only
        // moves the mark to the stage of index 3.
        if (event.action == 0 && event.filmStages != null) {
            filmStages.clear();
            filmStages.addAll(event.filmStages);
        }
        // Taken from every event, so an event with a null index clears the mark.
        selectedIndex = event.selectedIndex;
        adapter.notifyDataSetChanged();
    }

    private void onEpisodeClick(View itemView) {
        if (playerRelatedGetter == null || !(itemView.getTag() instanceof FilmStage)) {
            return;
        }
        // The tapped stage may be swapped for the same episode of the playing source; the stage
        // returned is the one compared and played below.
        FilmStage stage = PlayerOperator.Companion.getSameSourceStage(getContext(), playerRelatedGetter,
                (FilmStage) itemView.getTag());
        View root = getView();
        // Hides the container holding this fragment rather than removing it, so the fragment and
        // its list stay in place.
        if (root != null && root.getParent() instanceof View) {
            ((View) root.getParent()).setVisibility(View.GONE);
        }
        // The list closes even on a tap of the episode already playing; in that case nothing else
        // happens.
        if (stage.getStage_index().equals(selectedIndex)) {
            return;
        }
        selectedIndex = stage.getStage_index();
        adapter.notifyDataSetChanged();
        // get() may yield null, and then only the player changes stage.
        VideoPlayEpisodeFragment episodeFragment = playerRelatedGetter.getEpisodeFragment().get();
        if (episodeFragment != null) {
            episodeFragment.changeStageSelected(stage, true);
        }
        PlayerOperator.Companion.changeStage(getContext(), stage, playerRelatedGetter);
    }

    class EpisodeHolder extends RecyclerView.ViewHolder {
        final TextView name;

        EpisodeHolder(View itemView) {
            super(itemView);
            // The row layout's root is cast to TextView, so item_episode_inside_player must have a
            // TextView as its root.
            name = (TextView) itemView;
            // Each holder sets one listener, and the tag is refreshed on every bind, so a recycled
            // row acts on the stage it now shows.
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEpisodeClick(v);
                }
            });
        }
    }
}
