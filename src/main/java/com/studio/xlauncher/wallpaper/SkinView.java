/*
 * Pairs one view with the theme resources its tag asked for, and pushes those resources onto the
 * view. apply fetches the resource manager from the ThemeConfigManager singleton and hands the
 * view to each SkinAttr in list order. Each attribute looks its resource up by name and sets it as
 * the background, the image or the text colour. An attribute whose name matches none of the three,
 * or whose view is of the wrong kind, changes nothing.
 */
package com.studio.xlauncher.wallpaper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * A view and the theme resources it asks for (see SkinAttrSupport). apply sets them from the
 * current theme; a resource the theme lacks leaves the view as it is.
 */
public class SkinView {

    private static final String tag = "SkinView";

    private View view;
    private List<SkinAttr> attrs;

    public SkinView(View view, List<SkinAttr> attrs) {
        this.view = view;
        this.attrs = attrs;
    }

    public void apply(Context context) {
        // The manager is looked up on every call, so apply uses the theme current at that moment,
        // not the one current when the SkinView was built.
        ResourceManager rm = ThemeConfigManager.getInstance(context).getResourceManager();
        for (SkinAttr attr : attrs) {
            attr.apply(view, rm);
        }
    }

    public static class SkinAttr {
        static final String BACKGROUND = "background";
        static final String SRC = "src";
        static final String TEXT_COLOR = "textColor";

        private String resName;
        private String attrName;

        public SkinAttr(String resName, String attrName) {
            this.resName = resName;
            this.attrName = attrName;
        }

        void apply(View view, ResourceManager rm) {
            // Names are compared exactly, case included, so "Background" matches no branch and is
            // skipped. A background can be set on any view, while src needs an ImageView and
            // textColor needs a TextView.
            if (BACKGROUND.equals(attrName)) {
                Drawable drawable = rm.getDrawableByName(resName);
                if (drawable != null) {
                    view.setBackgroundDrawable(drawable);
                }
            } else if (SRC.equals(attrName) && view instanceof ImageView) {
                Drawable drawable = rm.getDrawableByName(resName);
                if (drawable != null) {
                    ((ImageView) view).setImageDrawable(drawable);
                }
            } else if (TEXT_COLOR.equals(attrName) && view instanceof TextView) {
                ColorStateList colors = rm.getColorStateList(resName);
                if (colors != null) {
                    ((TextView) view).setTextColor(colors);
                }
            }
        }
    }
}
