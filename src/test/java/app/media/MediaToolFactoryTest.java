/*
 * Checks that MediaToolFactory, given the test application and a ToolProvider that overrides
 * nothing, returns ModernToolsImpl at the SDK level Robolectric emulates.
 */
package app.media;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaToolFactoryTest {
    @Test
    public void api35GetsTheModernTools() {
        assertTrue(MediaToolFactory.create(RuntimeEnvironment.getApplication(), new ToolProvider() {
        }) instanceof ModernToolsImpl);
    }
}
