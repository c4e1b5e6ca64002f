package mx.lanvotec;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import mx.lanvotec.util.AppConstants;

public class SmokeTest extends ScreenTest {
    @Test
    public void builtIn() throws Exception {
        AppConstants.preferences.edit().putBoolean("ready", true).apply();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> texts(main).contains("Canal Uno"));
        System.out.println(texts(main));
    }
}
