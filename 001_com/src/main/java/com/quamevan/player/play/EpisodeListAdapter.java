/*
 * Binds one group of stages into a grid of radio buttons, each labelled through
 * EpisodeUtils.getStageDisplayName and wired to one shared OnCheckedChangeListener. Each bind
 * registers the stage with EpisodeManager and sets the button's checked state from the manager's
 * selected index or its set of marked stages, so refreshing this adapter re-applies the current
 * selection.
 */
package com.quamevan.player.play;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.quamevan.player.paly.EpisodeUtils;
import com.altevia.player.db.film.bean.FilmStage;

import java.util.ArrayList;
import java.util.List;

public class EpisodeListAdapter extends RecyclerView.Adapter<EpisodeListAdapter.ViewHolder> {

    private final List<StageButtonInfo> stageButtonInfoList = new ArrayList<>();

    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    private EpisodeManager episodeManager;

    private int itemLayout;

    EpisodeListAdapter(List<FilmStage> items, CompoundButton.OnCheckedChangeListener checkedChangeListener,
                       EpisodeManager episodeManager, int itemLayout) {
        // Each stage is wrapped in an unchecked StageButtonInfo, and the list order becomes the
        // adapter position order.
        for (FilmStage filmStage : items) {
            stageButtonInfoList.add(new StageButtonInfo(filmStage, false));
        }
        this.checkedChangeListener = checkedChangeListener;
        this.episodeManager = episodeManager;

        // Zero or a negative value, such as the -1 EpisodeManager passes by default, selects
        // R.layout.item_episode_list.
        if (itemLayout > 0) {
            this.itemLayout = itemLayout;
        } else {
            this.itemLayout = R.layout.item_episode_list;
        }
    }

    public static class StageButtonInfo {
        private FilmStage filmStage;
        private boolean isChecked;

        public StageButtonInfo(FilmStage filmStage, boolean isChecked) {
            this.filmStage = filmStage;
            this.isChecked = isChecked;
        }

        public FilmStage getFilmStage() {
            return filmStage;
        }

        public void setFilmStage(FilmStage filmStage) {
            this.filmStage = filmStage;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        FilmStage filmStage = stageButtonInfoList.get(position).getFilmStage();

        long filmStageIndex = filmStage.getStage_index();
        String stageName = EpisodeUtils.getStageDisplayName(filmStage.getFilmMain().getChannel_id(),
                filmStage.getName(), filmStageIndex);
        holder.mIdView.setText(stageName);
        // The listener is attached before setChecked below, so a checked-state change made during
        // binding reaches it.
        holder.mIdView.setOnCheckedChangeListener(checkedChangeListener);

        // The tag carries this position's StageButtonInfo so the shared listener can tell which
        // stage a button belongs to.
        holder.mIdView.setTag(stageButtonInfoList.get(position));

        // This runs before setChecked, so the manager records the checked state the recycled
        // button still has from its previous bind.
        episodeManager.addRadioButton(filmStage, holder.mIdView);

        // 设置选中
        if (episodeManager.getSelectedIndex() != null && episodeManager.getSelectedIndex() == filmStageIndex) {
            // Reached when the manager's selected index is non-null and equals this stage's index,
            // and the null check keeps the Long from being unboxed while null.
            holder.mIdView.setChecked(true);
        } else if (episodeManager.isSelectedStage(filmStageIndex)) {
            holder.mIdView.setChecked(true);
        } else {
            // The explicit false is needed because holders are recycled, and a reused button would
            // otherwise keep the state of the stage it showed before.
            holder.mIdView.setChecked(false);
        }

    }

    @Override
    public int getItemCount() {
        return stageButtonInfoList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        RadioButton mIdView;

        ViewHolder(View view) {
            super(view);
            mIdView = (RadioButton) view.findViewById(R.id.episode_item);
        }
    }

    public FilmStage getItem(int position) {
        return stageButtonInfoList.get(position).filmStage;
    }

    /**
     * After clearing, getItemCount returns 0, and the RecyclerView sees this only once the caller
     * notifies it.
     */
    public void clear() {
        if (stageButtonInfoList != null) {
            stageButtonInfoList.clear();
        }
    }

}
