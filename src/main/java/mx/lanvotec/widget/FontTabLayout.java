/*
 * A TabLayout that sets a typeface, loaded from the app's assets, on the text of each tab as the
 * tab is added. Every constructor loads the font first, and the addTab override walks the new tab
 * view's children after the superclass has created them.
 */
package mx.lanvotec.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class FontTabLayout extends TabLayout {

    private Typeface typeface;

    public FontTabLayout(Context context) {
        super(context);
        loadFont();
    }

    public FontTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFont();
    }

    public FontTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadFont();
    }

    private void loadFont() {
        // Loaded once per view and reused for every tab.
        typeface = Typeface.createFromAsset(getContext().getAssets(),  "fonts/dash_pixel-7.ttf");
    }

    @Override
    public final void addTab(TabLayout.Tab tab, int position, boolean setSelection) {
        super.addTab(tab, position, setSelection);

        // Apply the custom font to the text views of the added tab
        ViewGroup vg = (ViewGroup) getChildAt(0);
        ViewGroup tabsContainer = (ViewGroup) vg.getChildAt(tab.getPosition());

        for (int j = 0, count = tabsContainer.getChildCount(); j < count; j++) {
            View tabViewChild = tabsContainer.getChildAt(j);

            // Only direct TextView children are styled; deeper views are left alone.
            if (tabViewChild instanceof TextView) {
                ((TextView) tabViewChild).setTypeface(typeface, Typeface.NORMAL);
            }
        }
    }
}
