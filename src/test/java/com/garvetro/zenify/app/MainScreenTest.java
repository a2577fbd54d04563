package com.garvetro.zenify.app;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.garvetro.zenify.app.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainScreenTest extends AppHarness {

    @Test
    public void showsWelcomeAndLevelProgress() {
        signedInUser("main@phone.example");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("main screen", () -> true);

        assertEquals("LEVEL 1", ((TextView) main.findViewById(R.id.level_name)).getText().toString());
        assertEquals("0% complete", ((TextView) main.findViewById(R.id.completed_txt)).getText().toString());
    }
}
