package com.quamevan.player.common.ad;

import java.util.List;

/**
 * The reply of v1/player/adc: which ad networks to try, first to last, as
 * {"code": 0, "order": [{"name": "&lt;adMap key&gt;"}, ...]}. Names that no network registered in
 * AdManager.adMap are skipped.
 */
public class AdOrder {
    private List<OrderInfo> order;

    public List<OrderInfo> getOrder() {
        return order;
    }
}
