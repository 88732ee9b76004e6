/*
 * Builds MainActivity directly with Robolectric's runner, not through AppTestBase, and checks that
 * the screen after setup() carries the home generate and logout buttons.
 */
package hr.galraria.mtoken;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsOnHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.home_generate_button));
        assertNotNull(activity.findViewById(R.id.home_logout));
    }
}
