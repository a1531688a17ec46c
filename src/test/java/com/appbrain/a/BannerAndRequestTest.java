/*
 * Checks two things. First, that a w built on a frame layout passes exactly one true value to its
 * listener, and after a measure holds a single child at the measured height. Second, that a
 * request built by aa from user data keeps at most ten keywords, each cut to fifteen characters.
 * The second test sets static user data, so it puts null back in a finally block and later tests
 * start without it.
 */
package com.appbrain.a;

import android.app.Activity;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.appbrain.AppBrainUserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The first commit's banner controller (w) and ad-request builder (aa) over the ad SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BannerAndRequestTest {

    @Test
    public void aBannerIsReportedAndHeldAtTheMeasuredHeight() {
        // setup() takes the activity through create, start and resume, and idling the main looper
        // runs anything queued before the container is used.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        shadowOf(Looper.getMainLooper()).idle();

        // Every value given to the callback lands here, so the string "[true]" asserts exactly one
        // call, and that it carried true.
        final List<Boolean> results = new ArrayList<>();
        w banner = new w(container, null);
        banner.a(results::add);
        banner.a();
        assertEquals("[true]", results.toString());

        // MeasureSpec packs mode and size into one int, and EXACTLY with 120 leaves 120 as the
        // only height the later check accepts.
        banner.f(MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.getChildCount());
        assertEquals(120, container.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void requestsCarryAtMostTenKeywordsCutToFifteenCharacters() {
        List<String> keywords = new ArrayList<>();
        // Twelve keywords of sixteen or seventeen characters each; "keyword number " is fifteen
        // characters, so any keyword cut to fifteen equals that prefix, and twelve is more than
        // the ten the test expects to survive.
        for (int i = 0; i < 12; i++) {
            keywords.add("keyword number " + i);
        }
        aa.a(new AppBrainUserData(null, null, AppBrainUserData.Gender.UNKNOWN, keywords));
        try {
            // buildActivity(...).get() creates the activity without running its lifecycle; here it
            // only serves as the Context.
            List<String> sent = aa.a(Robolectric.buildActivity(Activity.class).get()).a().keywords;
            assertEquals(10, sent.size());
            for (String keyword : sent) {
                assertEquals("keyword number ", keyword);
            }
        } finally {
            // The cast picks the AppBrainUserData overload, since a bare null would be ambiguous
            // between the two a methods.
            aa.a((AppBrainUserData) null);
        }
    }
}
