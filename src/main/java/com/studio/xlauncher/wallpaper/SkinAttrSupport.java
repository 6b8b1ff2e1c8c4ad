package com.studio.xlauncher.wallpaper;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the views of a tree that ask for theme resources. A view asks through its tag:
 * "skin:&lt;resource name&gt;:&lt;attribute&gt;", several joined by "|", attribute being
 * background, src or textColor, e.g. "skin:page_bg:background|skin:title_color:textColor".
 */
public class SkinAttrSupport {

    private static final String tag = "SkinAttrSupport";

    static final String PREFIX = "skin:";
    private static final String SEPARATOR = "\\|";

    /**
     * Null for a null root, else every tagged view of the tree (possibly none).
     */
    public static List<SkinView> getSkinViews(View root) {
        if (root == null) {
            return null;
        }
        List<SkinView> skinViews = new ArrayList<>();
        collect(root, skinViews);
        return skinViews;
    }

    private static void collect(View view, List<SkinView> out) {
        List<SkinView.SkinAttr> attrs = parseTag(view.getTag());
        if (!attrs.isEmpty()) {
            out.add(new SkinView(view, attrs));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static List<SkinView.SkinAttr> parseTag(Object tagObject) {
        List<SkinView.SkinAttr> attrs = new ArrayList<>();
        if (!(tagObject instanceof String)) {
            return attrs;
        }
        for (String part : ((String) tagObject).split(SEPARATOR)) {
            part = part.trim();
            if (!part.startsWith(PREFIX)) {
                continue;
            }
            String[] items = part.substring(PREFIX.length()).split(":");
            if (items.length == 2 && items[0].length() > 0 && items[1].length() > 0) {
                attrs.add(new SkinView.SkinAttr(items[0], items[1]));
            }
        }
        return attrs;
    }
}
