package android.databinding;

import android.view.View;

import com.quamevan.player.R;
import com.quamevan.player.discovery.databinding.AlbumDesBinding;
import com.quamevan.player.discovery.databinding.AlbumGroupBinding;
import com.quamevan.player.discovery.databinding.AlbumListTitleBinding;
import com.quamevan.player.discovery.databinding.AlbumPerfactBinding;
import com.quamevan.player.discovery.databinding.AlbumTitledBinding;
import com.quamevan.player.discovery.databinding.AlbumTitledGroupBinding;
import com.quamevan.player.discovery.databinding.AlbumVideoBinding;
import com.quamevan.player.discovery.databinding.DiscoveryBinding;
import com.quamevan.player.discovery.databinding.ItemRankingDetailDesBinding;
import com.quamevan.player.discovery.databinding.ItemRankingDetailListTitleBinding;
import com.quamevan.player.discovery.databinding.RankingBinding;
import com.quamevan.player.discovery.databinding.RankingDetailBinding;
import com.quamevan.player.discovery.databinding.RankingGroupBinding;
import com.quamevan.player.discovery.databinding.RankingListTitleBinding;
import com.quamevan.player.discovery.databinding.RankingVideoBinding;
import com.norbelio.banner.databinding.BannerImageBinding;
import com.norbelio.banner.databinding.BannerIndicatorBinding;
import com.norbelio.banner.databinding.BannerViewBinding;

/**
 * Maps layout resource ids and root-view tags to the binding classes of the discovery, ranking and
 * banner layouts. Lookups for anything else return null or 0.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 14;

    public DataBinderMapper() {
    }

    /**
     * Binds a single-root view to its binding class by layout id. A layout id not listed here
     * returns null, so a new bound layout needs a case here, a case in getLayoutId and an import.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch(layoutId) {
        case R.layout.fragment_discovery:
            return DiscoveryBinding.bind(view, bindingComponent);
        case R.layout.fragment_ranking_detail:
            return RankingDetailBinding.bind(view, bindingComponent);
        case R.layout.item_album_detail_des:
            return AlbumDesBinding.bind(view, bindingComponent);
        case R.layout.item_album_detail_list_title:
            return AlbumListTitleBinding.bind(view, bindingComponent);
        case R.layout.item_album_detail_video:
            return AlbumVideoBinding.bind(view, bindingComponent);
        case R.layout.item_discovery_album_group:
            return AlbumGroupBinding.bind(view, bindingComponent);
        case R.layout.item_discovery_album_perfect:
            return AlbumPerfactBinding.bind(view, bindingComponent);
        case R.layout.item_discovery_album_titled:
            return AlbumTitledBinding.bind(view, bindingComponent);
        case R.layout.item_discovery_album_titled_group:
            return AlbumTitledGroupBinding.bind(view, bindingComponent);
        case R.layout.item_discovery_ranking:
            return RankingBinding.bind(view, bindingComponent);
        case R.layout.item_discovery_ranking_group:
            return RankingGroupBinding.bind(view, bindingComponent);
        case R.layout.item_ranking_detail_des:
            return ItemRankingDetailDesBinding.bind(view, bindingComponent);
        case R.layout.item_ranking_detail_list_title:
            return ItemRankingDetailListTitleBinding.bind(view, bindingComponent);
        case R.layout.item_ranking_detail_video:
            return RankingVideoBinding.bind(view, bindingComponent);
        case R.layout.item_ranking_list_title:
            return RankingListTitleBinding.bind(view, bindingComponent);
        case R.layout.widget_banner:
            return BannerViewBinding.bind(view, bindingComponent);
        case R.layout.widget_banner_img_item:
            return BannerImageBinding.bind(view, bindingComponent);
        case R.layout.widget_banner_indicator_item:
            return BannerIndicatorBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * Returns null for every layout, so none of the layouts here can be bound from several root
     * views.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
        return null;
    }

    /**
     * Turns a root-view tag of the form "layout/<name>_0" into its layout id. A null or unknown
     * tag gives 0.
     */
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // The switch picks a candidate by String.hashCode, then equals confirms it, because
        // different strings can share a hash. Each case constant must equal the hash of the tag it
        // checks, so renaming a layout means changing both.
        final int code = tag.hashCode();
        switch(code) {
        case -1937145878: {
            if(tag.equals("layout/item_discovery_album_group_0")) {
                return R.layout.item_discovery_album_group;
            }
            break;
        }
        case -1792521659: {
            if(tag.equals("layout/item_ranking_detail_des_0")) {
                return R.layout.item_ranking_detail_des;
            }
            break;
        }
        case -1687899471: {
            if(tag.equals("layout/item_discovery_ranking_0")) {
                return R.layout.item_discovery_ranking;
            }
            break;
        }
        case -1435325458: {
            if(tag.equals("layout/item_ranking_detail_video_0")) {
                return R.layout.item_ranking_detail_video;
            }
            break;
        }
        case -1357728109: {
            if(tag.equals("layout/widget_banner_0")) {
                return R.layout.widget_banner;
            }
            break;
        }
        case -1137257876: {
            if(tag.equals("layout/item_album_detail_des_0")) {
                return R.layout.item_album_detail_des;
            }
            break;
        }
        case -579990056: {
            if(tag.equals("layout/item_ranking_list_title_0")) {
                return R.layout.item_ranking_list_title;
            }
            break;
        }
        case -102775881: {
            if(tag.equals("layout/fragment_discovery_0")) {
                return R.layout.fragment_discovery;
            }
            break;
        }
        case 77834104: {
            if(tag.equals("layout/item_discovery_album_perfect_0")) {
                return R.layout.item_discovery_album_perfect;
            }
            break;
        }
        case 638748017: {
            if(tag.equals("layout/widget_banner_indicator_item_0")) {
                return R.layout.widget_banner_indicator_item;
            }
            break;
        }
        case 676904213: {
            if(tag.equals("layout/fragment_ranking_detail_0")) {
                return R.layout.fragment_ranking_detail;
            }
            break;
        }
        case 713393027: {
            if(tag.equals("layout/item_discovery_album_titled_group_0")) {
                return R.layout.item_discovery_album_titled_group;
            }
            break;
        }
        case 1140924959: {
            if(tag.equals("layout/item_album_detail_list_title_0")) {
                return R.layout.item_album_detail_list_title;
            }
            break;
        }
        case 1207944789: {
            if(tag.equals("layout/item_album_detail_video_0")) {
                return R.layout.item_album_detail_video;
            }
            break;
        }
        case 1309379325: {
            if(tag.equals("layout/widget_banner_img_item_0")) {
                return R.layout.widget_banner_img_item;
            }
            break;
        }
        case 1327000625: {
            if(tag.equals("layout/item_discovery_ranking_group_0")) {
                return R.layout.item_discovery_ranking_group;
            }
            break;
        }
        case 1672139814: {
            if(tag.equals("layout/item_ranking_detail_list_title_0")) {
                return R.layout.item_ranking_detail_list_title;
            }
            break;
        }
        case 1996631939: {
            if(tag.equals("layout/item_discovery_album_titled_0")) {
                return R.layout.item_discovery_album_titled;
            }
            break;
        }
        }
        // Reached when no case matched, or when the hash matched but the text differed.
        return 0;
    }

    /**
     * Maps a binding variable id to its name by its position in sKeys. For example, 0 gives
     * "_all", 4 gives "item" and 7 gives "viewPool". Negative ids, or 8 and above, give null.
     */
    String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    /**
     * The array order defines the ids. Inserting a name shifts every later id, and that shift must
     * be matched wherever those ids are used.
     */
    private static class InnerBrLookup {
        static String[] sKeys = new String[]{
            "_all"
            ,"banner"
            ,"cutType"
            ,"imageLoader"
            ,"item"
            ,"radius"
            ,"scaleType"
            ,"viewPool"};
    }
}
