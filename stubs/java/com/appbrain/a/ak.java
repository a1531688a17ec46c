// Stand-in for the AppBrain ad SDK (not served by any registry): the house banner. Its "ad" is a
// plain view made here, at the height the controller asks for.
package com.appbrain.a;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.appbrain.BannerListener;

public final class ak {

    w.a a(final Context context, final String slotId, BannerListener listener) {
        return new w.a() {
            @Override
            public String a() {
                return "banner:" + slotId;
            }

            @Override
            public View a(int forAdHeight) {
                TextView banner = new TextView(context);
                banner.setText("Ad");
                banner.setGravity(Gravity.CENTER);
                banner.setTextColor(Color.WHITE);
                banner.setBackgroundColor(Color.DKGRAY);
                return banner;
            }
        };
    }

    public void a(int adSlot) {
    }

    public void a(AttributeSet attrs) {
    }

    public void b(int margin) {
    }

    public void c(int orientation) {
    }

    public void d(int gravity) {
    }
}
