/*
 * Checks VideoFile, which pairs a video with its thumbnail: two pairs are equal exactly when both
 * files match, sorting puts the most recently modified video first, a null thumbnail is refused,
 * and deleting the files a second time raises no error. Each test builds real files in a JUnit
 * temporary folder through the pair helper.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.selmevia.fakeme.lite.demo.TestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VideoFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Only the video's modification time is set, and each thumbnail keeps its creation time, so
     * the expected order can come only from the video's time.
     */
    private VideoFile pair(String name, long modified) throws Exception {
        File video = folder.newFile(name + ".mp4");
        video.setLastModified(modified);
        return VideoFile.create(video, folder.newFile(name + ".jpg"));
    }

    @Test
    public void pairsAreEqualByTheirFilesAndSortNewestFirst() throws Exception {
        VideoFile old = pair("recorder-1", 1_000_000L);
        VideoFile newest = pair("recorder-2", 3_000_000L);
        VideoFile middle = pair("recorder-3", 2_000_000L);

        VideoFile same = VideoFile.create(old.getVideoFile(), old.getThumbnailFile());
        assertEquals(old, same);
        assertEquals(old.hashCode(), same.hashCode());
        // The same video with another pair's thumbnail is unequal, so the thumbnail takes part in
        // equality.
        assertNotEquals(old, VideoFile.create(old.getVideoFile(), middle.getThumbnailFile()));
        assertThrows(NullPointerException.class, () -> VideoFile.create(old.getVideoFile(), null));

        List<VideoFile> list = new ArrayList<>(Arrays.asList(old, newest, middle));
        // Video times of 1,000,000, 3,000,000 and 2,000,000 ms sort to recorder-2, recorder-3,
        // recorder-1.
        Collections.sort(list);
        assertEquals(Arrays.asList(newest, middle, old), list);
    }

    @Test
    public void deleteFilesRemovesBothAndSkipsMissingOnes() throws Exception {
        VideoFile file = pair("recorder-1", 1_000_000L);
        file.deleteFiles();
        assertFalse(file.getVideoFile().exists());
        assertFalse(file.getThumbnailFile().exists());
        // Already gone: no error.
        file.deleteFiles();
    }
}
