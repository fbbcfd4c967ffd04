/*
 * Turns a layout resource id or a root-view tag into the generated binding for one of the three
 * banner layouts, and a BR field id into its name. Tag lookups go through getLayoutId, binding
 * creation through getDataBinder, and BR ids through the InnerBrLookup table.
 */
package android.databinding;

import android.view.View;

import com.quamevan.player.R;
import com.norbelio.banner.databinding.BannerImageBinding;
import com.norbelio.banner.databinding.BannerIndicatorBinding;
import com.norbelio.banner.databinding.BannerViewBinding;

/**
 * Maps layout resource ids and root-view tags to the binding classes of the banner layouts.
 * Lookups for anything else return null or 0.
 */
class DataBinderMapper {
    final static int TARGET_MIN_SDK = 14;

    public DataBinderMapper() {
    }

    /**
     * Each known layout id binds the given root view through its binding class's static bind; any
     * other id returns null.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch(layoutId) {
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
     * Returns null for every input, so no layout here is bound from multiple root views.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
        return null;
    }

    /**
     * A null tag gives 0. The switch on the tag's hashCode only narrows the candidates; equals
     * then confirms the exact tag, so a different string with the same hash breaks out and also
     * gets 0.
     */
    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        final int code = tag.hashCode();
        switch(code) {
        case -1357728109: {
            if(tag.equals("layout/widget_banner_0")) {
                return R.layout.widget_banner;
            }
            break;
        }
        case 638748017: {
            if(tag.equals("layout/widget_banner_indicator_item_0")) {
                return R.layout.widget_banner_indicator_item;
            }
            break;
        }
        case 1309379325: {
            if(tag.equals("layout/widget_banner_img_item_0")) {
                return R.layout.widget_banner_img_item;
            }
            break;
        }
        }
        return 0;
    }

    /**
     * The id is used directly as an array index: id 1 gives "banner", while -1 or 8 (the array
     * length) gives null.
     */
    String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    /**
     * Each string's position is its BR id, so reordering or inserting entries changes what every
     * id resolves to.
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
