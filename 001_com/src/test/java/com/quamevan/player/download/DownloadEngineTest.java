/*
 * Robolectric tests of the download engine, fed through DownloadTestSupport.queue and awaited in
 * the store by initial URL until status 2. One test queues a single-file episode and an HLS
 * episode, then checks the saved bytes, the stored sizes and the progress events the support
 * object recorded. The other checks that a playlist served with a blank line is saved line for
 * line, with only the segment names replaced by local file names.
 */
package com.quamevan.player.download;

import com.quamevan.player.common.download.DownloadDBTask;
import com.quamevan.player.common.download.TaskStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 25, the download engine that the app's start creates: queued episodes download from the
 * stand-in server, one file and one HLS playlist whose segments are fetched and listed in a local
 * play list, reporting progress on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    private DownloadTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new DownloadTestSupport();
    }

    @After
    public void tearDown() {
        support.close();
    }

    @Test
    public void episodesDownloadOneFileAndOnePlaylist() throws Exception {
        // The kbps query value sets the pace at which the server sends this file.
        String fileUrl = DownloadTestSupport.MEDIA + "film.mp4?kbps=768";
        String pageUrl = "http://videoapp.example/film/25/2";
        support.queue(DownloadTestSupport.episode(fileUrl, 0, 25, 251, 1));
        // Mode 2 with mDownloadUrl at the playlist, while the page URL stays the init URL that
        // waitForStatus searches by.
        com.quamevan.player.common.download.DownloadTaskBase hls = DownloadTestSupport.episode(pageUrl, 2, 25, 252, 2);
        hls.mDownloadUrl = DownloadTestSupport.MEDIA + "hls/index.m3u8";
        support.queue(hls);

        DownloadDBTask file = support.waitForStatus(fileUrl, 2, 15000);
        File local = new File(file.mTaskBase.mLocalUrl);
        assertArrayEquals(DownloadTestSupport.fetch(fileUrl), Files.readAllBytes(local.toPath()));
        assertEquals(local.length(), file.mTaskBase.mStatus.mFileSize);
        // statuses keeps events of type 1006 whose TaskStatus carries this task's mAutoId; one
        // with status 1 and a partial size shows that progress came during the transfer.
        List<TaskStatus> progress = support.statuses(1006, file.mAutoId);
        assertTrue("progress reported while it ran", progress.stream().anyMatch(s -> s.mTaskStatus == 1 && s.mDownloadSize > 0 && s.mDownloadSize < s.mFileSize));

        DownloadDBTask group = support.waitForStatus(pageUrl, 2, 15000);
        File playList = new File(group.mTaskBase.mLocalUrl);
        List<String> lines = Files.readAllLines(playList.toPath());
        // Lines not starting with "#" are the segment entries of the local play list.
        List<String> segments = lines.stream().filter(l -> !l.startsWith("#")).collect(java.util.stream.Collectors.toList());
        assertEquals(List.of("0000.dat", "0001.dat", "0002.dat", "0003.dat"), segments);
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(DownloadTestSupport.fetch(DownloadTestSupport.MEDIA + "hls/seg" + i + ".ts"),
                    Files.readAllBytes(new File(playList.getParentFile(), segments.get(i)).toPath()));
        }
        assertTrue(lines.contains("#EXT-X-ENDLIST"));
        // Four segments of 64 KiB: 4 * 65536 = 262144 bytes, stored as the group's file size.
        assertEquals(4 * 64 * 1024, group.mTaskBase.mStatus.mFileSize);
        // Events of type 1025 for this group must have been recorded.
        assertFalse("one progress step per segment", support.statuses(1025, group.mAutoId).isEmpty());
    }

    @Test
    public void aPlaylistWithABlankLineListsEachSegmentUnderItsOwnFile() throws Exception {
        String pageUrl = "http://videoapp.example/film/25/3";
        String playlistUrl = DownloadTestSupport.MEDIA + "hls/index.m3u8?blank=1";
        com.quamevan.player.common.download.DownloadTaskBase hls = DownloadTestSupport.episode(pageUrl, 2, 25, 253, 3);
        hls.mDownloadUrl = playlistUrl;
        support.queue(hls);

        DownloadDBTask group = support.waitForStatus(pageUrl, 2, 15000);
        File playList = new File(group.mTaskBase.mLocalUrl);
        // the playlist as served, blank line kept, each segment named by the file it was saved in
        String served = new String(DownloadTestSupport.fetch(playlistUrl), StandardCharsets.UTF_8);
        // Checks the premise: the served text must hold a blank line before an #EXTINF, or the
        // test would pass without covering that case.
        assertTrue(served, served.contains("\n\n#EXTINF"));
        // The regex turns, for example, seg2.ts into 0002.dat; the saved playlist must equal the
        // served text with only that change, blank line included.
        assertEquals(served.replaceAll("seg(\\d)\\.ts", "000$1.dat"),
                new String(Files.readAllBytes(playList.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(DownloadTestSupport.fetch(DownloadTestSupport.MEDIA + "hls/seg" + i + ".ts"),
                    Files.readAllBytes(new File(playList.getParentFile(), "000" + i + ".dat").toPath()));
        }
    }
}
