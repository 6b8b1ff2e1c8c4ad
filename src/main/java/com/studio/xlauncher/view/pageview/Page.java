/*
 * Declares counting, indexed lookup, index search and removal for the children on one page.
 */
package com.studio.xlauncher.view.pageview;

import android.view.View;

interface Page {
    public int getPageChildCount();
    public View getChildOnPageAt(int i);
    public void removeAllViewsOnPage();
    public void removeViewOnPageAt(int i);
    public int indexOfChildOnPage(View v);
}
