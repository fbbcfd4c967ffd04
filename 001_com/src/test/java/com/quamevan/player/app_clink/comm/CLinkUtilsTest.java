/*
 * Checks two mappings. CLinkUtils.isCanClink turns a source flag, a source name and an address
 * into a CanCLinkState. getCanLinkErrTextRes turns each refusal state into its string resource.
 */
package com.quamevan.player.app_clink.comm;

import com.quamevan.player.app_clink.R;
import com.quamevan.player.common.VideoUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;

/**
 * Which films the player and the downloaded list let the user cast, and the message for the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class CLinkUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void onlyAPlayableAddressOutsideBilibiliCanBeCast() throws Exception {
        String url = "http://v.example.com/film/1.m3u8";
        // With source flag 0, a non-null address from a source other than bilibili is accepted; a
        // null address gives CANLINK_ADDR_ERROR.
        assertEquals(Constant.CanCLinkState.CANLINK_NOERROR, CLinkUtils.isCanClink(0, "youku", url));
        assertEquals(Constant.CanCLinkState.CANLINK_ADDR_ERROR, CLinkUtils.isCanClink(0, "youku", null));
        assertEquals(Constant.CanCLinkState.CANLINK_NONSUPPORT_BILIBILI, CLinkUtils.isCanClink(0, VideoUtil.SOURCE_BILIBILI, url));
        // A BT film (source flag 1) is cast only once downloaded.
        assertEquals(Constant.CanCLinkState.CANLINK_BT_NOTDOWNLOAD, CLinkUtils.isCanClink(1, "bt", "magnet:?xt=urn:btih:0"));
        // With flag 1 the address must name an existing local file: the magnet link above is
        // refused, the path of a file just created is accepted.
        File downloaded = tmp.newFile("film.mp4");
        assertEquals(Constant.CanCLinkState.CANLINK_NOERROR, CLinkUtils.isCanClink(1, "bt", downloaded.getAbsolutePath()));
    }

    @Test
    public void eachRefusalHasItsMessage() {
        assertEquals(R.string.canclink_addr_error, CLinkUtils.getCanLinkErrTextRes(Constant.CanCLinkState.CANLINK_ADDR_ERROR));
        assertEquals(R.string.canclink_bt_notdownload, CLinkUtils.getCanLinkErrTextRes(Constant.CanCLinkState.CANLINK_BT_NOTDOWNLOAD));
        assertEquals(R.string.canclink_nonsupport_bilibili, CLinkUtils.getCanLinkErrTextRes(Constant.CanCLinkState.CANLINK_NONSUPPORT_BILIBILI));
        // Even CANLINK_UNKNOW maps to a message of its own.
        assertEquals(R.string.canclink_unknow, CLinkUtils.getCanLinkErrTextRes(Constant.CanCLinkState.CANLINK_UNKNOW));
    }
}
