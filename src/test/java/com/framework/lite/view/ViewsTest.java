/*
 * Renders the custom views into bitmaps under Robolectric's native graphics and checks single
 * pixels, and measures a list nested in a scroll view. draw() measures, lays out and draws a view
 * at an exact size, so bitmap coordinates match view coordinates. The attribute set gives the bars
 * XML values, which the setters in each test then override.
 */
package com.framework.lite.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import protect.privacy.security.app.lock.antivirus.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    /**
     * A set-up Activity gives the views a themed context to inflate attributes from.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Both progress bars read these custom attributes in their constructors.
     */
    private final AttributeSet attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.maxProgress, "200").addAttribute(R.attr.progress, "100").build();

    /**
     * EXACTLY specs force the requested size, and the view is laid out at the origin. A new
     * ARGB_8888 bitmap starts fully transparent, so any pixel the view does not paint reads
     * TRANSPARENT.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void progressBarsFillTheirShareFromTheBottom() {
        BoostColorProgressBar boost = new BoostColorProgressBar(activity, attrs);
        boost.setMaxProgress(200);
        boost.setProgress(150);
        // 300 exceeds the max of 200, and the bar keeps 150 instead of clamping to 200.
        boost.setProgress(300);
        assertEquals(150f, boost.getProgress(), 0f);
        // 150 of 200 is 75% of the 400-px height, so rows 100 to 400 are filled from the bottom;
        // (150, 350) lies inside the fill and (150, 50) lies above it.
        Bitmap b = draw(boost, 200, 400);
        assertEquals(Color.rgb(51, 224, 115), b.getPixel(150, 350));
        assertEquals(Color.TRANSPARENT, b.getPixel(150, 50));

        // Only the level changes here, yet the same progress of 150 now draws in another colour,
        // so the colour depends on progress against this level.
        boost.setFirstLevel(160);
        b = draw(boost, 200, 400);
        assertEquals(Color.rgb(230, 30, 35), b.getPixel(150, 350));

        PowerBoostProgressBar power = new PowerBoostProgressBar(activity, attrs);
        power.setMaxProgress(200);
        power.setProgress(50);
        power.setProgressColor(Color.BLUE);
        // 50 of 200 is 25% of 400, so only rows 300 to 400 are filled; (150, 350) is blue and
        // (150, 250) is still transparent.
        b = draw(power, 200, 400);
        assertEquals(Color.BLUE, b.getPixel(150, 350));
        assertEquals(Color.TRANSPARENT, b.getPixel(150, 250));
    }

    @Test
    public void listInsideAScrollViewTakesItsFullHeight() {
        ListScrollView scroll = new ListScrollView(activity, null);
        ListViewForScrollView list = new ListViewForScrollView(activity, null);
        // Thirty rows are far taller than the 200-px scroll view they sit in.
        String[] rows = new String[30];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = "row " + i;
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        scroll.addView(list);
        draw(scroll, 300, 200);
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        // Measuring one row alone at width 300 with unspecified height gives one row's natural
        // height.
        row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // The list measured at least thirty rows tall, so it was not cut to the scroll view's
        // height.
        assertTrue(list.getMeasuredHeight() >= rows.length * row.getMeasuredHeight());
        // Layout gave the list the full height it measured.
        assertEquals(list.getMeasuredHeight(), list.getHeight());
    }
}
