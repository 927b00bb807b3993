/*
 * Checks MediaActivityParams and its builder: the defaults when only the video is set, the error
 * when the video URI is missing, and the rejection of nulls. It also checks that theme colours
 * read from a context survive Java serialization with equality and hash intact.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.selmevia.fakeme.lite.R;
import com.selmevia.fakeme.lite.demo.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BuilderTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void paramsDefaultBothFlagsAndNeedOnlyTheVideo() {
        // A File is turned into its file: URI string, as the expected value shows.
        MediaActivityParams params = MediaActivityParams.builder().setVideoFile(new File("/data/recorder-1.mp4")).build();
        assertEquals("file:///data/recorder-1.mp4", params.getVideoFileUri());
        assertFalse(params.isConfirmation());
        assertFalse(params.isProcessed());
        // Without a context, the theme params equal a default ThemeStyle, whose primary colour is
        // 0.
        assertEquals(ThemeStyle.newBuilder().build(), params.getThemeParams());
        assertEquals(0, params.getThemeParams().getColorPrimary());

        // Setting other properties does not stand in for the video URI: build fails and names the
        // missing property.
        IllegalStateException missing = assertThrows(IllegalStateException.class,
                () -> MediaActivityParams.builder().setProcessed(true).build());
        assertEquals("Missing required properties: videoFileUri", missing.getMessage());
        assertThrows(NullPointerException.class, () -> MediaActivityParams.builder().setVideoFileUri((String) null));
        assertThrows(NullPointerException.class, () -> MediaActivityParams.builder().setThemeParams(null));
    }

    @Test
    public void themedParamsCarryTheAppThemeColorsThroughSerialization() throws Exception {
        // The app's screens run in AppTheme.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // builderWithTheme fills the ThemeStyle from the context's theme, so the colours checked
        // below are the ones AppTheme defines.
        MediaActivityParams params = MediaActivityParams.builderWithTheme(context)
                .setVideoFileUri("content://media/video/7").setProcessed(true).build();
        ThemeStyle theme = params.getThemeParams();
        assertEquals(0xFF1565C0, theme.getColorPrimary());
        assertEquals(0xFF0D47A1, theme.getColorPrimaryDark());
        assertEquals(0xFFF57F17, theme.getColorAccent());
        assertTrue(params.isProcessed());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(params);
        }
        // The params make a round trip through an in-memory object stream; the copy must equal the
        // original and have the same hash.
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(params, copy);
        assertEquals(params.hashCode(), copy.hashCode());
        // The same URI without setProcessed(true) gives unequal params, so the processed flag
        // takes part in equality.
        assertNotEquals(params, MediaActivityParams.builderWithTheme(context)
                .setVideoFileUri("content://media/video/7").build());
    }
}
