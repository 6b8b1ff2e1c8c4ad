package com.studio.xlauncher.view.pageview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.RemoteException;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.R;
import com.studio.xlauncher.callback.IMonitorCallback;
import com.studio.xlauncher.dao.ApplicationInfoDao;
import com.studio.xlauncher.entity.ApplicationInfo;
import com.studio.xlauncher.entity.PageInfo;
import com.studio.xlauncher.event.OnInstallAppEventMsg;
import com.studio.xlauncher.event.OnUninstallAppEventMsg;
import com.studio.xlauncher.event.OnUpdateAppEventMsg;
import com.studio.xlauncher.manager.GreenDaoManager;
import com.studio.xlauncher.utils.AppUtils;
import com.studio.xlauncher.view.TopOperationLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The grid slots, the two top-bar buttons, the top-bar list container and the blurred background
 * all share this one instance as their drag listener, and the slots also use it for click and
 * long-click handling.
 */
public class AllAppPagedView extends PagedView implements View.OnLongClickListener, View.OnDragListener
        , View.OnClickListener, TopOperationLayout.OnClickAppListener
{

    private final static String tag = AllAppPagedView.class.getSimpleName();

    /**
     * Inflates both the cell_layout pages and the draggable_grid_item slot views.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * Number of pages, taken from the service's PageInfo. It keeps its previous value (initially
     * 0) when there is no service or the remote call fails.
     */
    private int mNumAppsPages;

    /**
     * Slot whose app is being dragged. onLongClick sets it, moveApp moves it to the hovered slot,
     * and actionTragDrop dereferences it, so a drop needs an earlier long click in this view.
     */
    private View curDragView;

    /**
     * Top-bar list that holds apps taken out of the grid in move mode. It is also a drop target
     * that sends the dragged app back into the list.
     */
    private View appMoveListView;

    /**
     * Container of the move and delete buttons. It is hidden when a drop on the move button starts
     * move mode.
     */
    private View topButtonView;

    // all apps move button
    private View subMoveAppChild;

    // all apps delete button
    private View subDelAppChild;

    /**
     * Blurred image found in the parent view. It is registered as a drag target, so drops on it
     * reach the restoring branch of actionTragDrop.
     */
    private View backgroud;

    private TopOperationLayout appOperationTopbar;

    /**
     * Length in milliseconds of every zoom, slide and reorder animation here.
     */
    private final long DURATION = 500;

    /**
     * Handle shown below the top bar. It is hidden while a drag or move mode is active and shown
     * again when they end.
     */
    private View handleBottom;

    /**
     * Milliseconds a drag must stay over one slot, counted from its ENTERED event, before moveApp
     * reorders the page.
     */
    private final long TOUCH_THE_MOVE_TIME = 300;

    /**
     * Apps placed back on the grid in move mode. onClickApp adds them, a later click or a drop on
     * the list removes them, and onMoveOver saves the rest while onBackKeyDown discards them.
     */
    private List<ApplicationInfo> movedAppList = new ArrayList<>();

    /**
     * Time of the last DRAG_ENTERED on a grid slot, compared against TOUCH_THE_MOVE_TIME in
     * actionTragLocation.
     */
    private long stickTime = 0;

    // control if operate next app by curDragView
    private boolean isExacuteMove = false;

    /**
     * Remote service. While it is null, page counts stay unchanged, no items are bound and
     * position updates are skipped.
     */
    private ILauncherService launcherService;

    /**
     * True between DRAG_STARTED and DRAG_ENDED for any drag seen by this listener.
     */
    private boolean isDraging = false;

    /**
     * Each constructor only caches an inflater; pages are built later by loadApps.
     */
    public AllAppPagedView(Context context) {
        super(context);
        mLayoutInflater = LayoutInflater.from(context);
    }

    public AllAppPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutInflater = LayoutInflater.from(context);
    }

    public AllAppPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Must be set before loadApps, otherwise updatePageCounts and syncPageItems have nothing to
     * read.
     */
    public void setLauncherService(ILauncherService launcherService) {
        this.launcherService = launcherService;
    }

    /**
     * Must be set before loadApps, because syncPages registers the listener on this bar and looks
     * up its child views.
     */
    public void setAppOperationTopbar(TopOperationLayout appOperationTopbar) {
        this.appOperationTopbar = appOperationTopbar;
    }

    public boolean isDraging() {
        return isDraging;
    }

    /**
     * Number of slots on one page; with 4 columns and 5 rows this is 20.
     */
    public int getPageItemCount() {
        return mCellCountX * mCellCountY;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach means the @Subscribe handlers below
        // only touch views while they are on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The page count must be read before syncPages, since syncPages builds exactly mNumAppsPages
     * pages.
     */
    public void loadApps() {
        updatePageCounts();
        setDataIsReady();
        syncPages();
        requestLayout();
    }

    /**
     * A RemoteException is only printed, and the old count stays in use.
     */
    private void updatePageCounts() {
        PageInfo pageInfo = null;
        if (launcherService != null) {
            try {
                pageInfo = launcherService.getPageInfo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (pageInfo != null) {
            mNumAppsPages = pageInfo.getCount();
        }
    }

    @Override
    public void syncPages() {
        removeAllViews();
        for (int i = 0; i < mNumAppsPages; i++) {
            // Inflated without attaching, so that setupPage can measure the page before addView
            // inserts it.
            CellLayout layout = (CellLayout) mLayoutInflater.inflate(R.layout.cell_layout, this, false);
            setupPage(layout, i);
            addView(layout);
            syncPageItems(layout, i, false);
        }
        createIndicator();
        setOnDragListener(this);

        appOperationTopbar.setListener(this);
        subMoveAppChild = appOperationTopbar.findViewById(R.id.tv_move_app_main);
        subDelAppChild = appOperationTopbar.findViewById(R.id.tv_delete_app_main);
        topButtonView = appOperationTopbar.findViewById(R.id.drawable_textView_container);
        appMoveListView = appOperationTopbar.findViewById(R.id.linear_all_container);
        handleBottom = appOperationTopbar.findViewById(R.id.handle_bottom);
        // Requires the parent to be a ViewGroup that contains the blurred_image view.
        backgroud = ((ViewGroup) getParent()).findViewById(R.id.blurred_image);

        subMoveAppChild.setOnDragListener(this);
        subDelAppChild.setOnDragListener(this);
        appMoveListView.setOnDragListener(this);
        backgroud.setOnDragListener(this);
    }

    @Override
    public void syncPageItems(CellLayout layout, final int page, boolean immediate) {

        List<ApplicationInfo> appList = null;
        if (launcherService != null) {
            try {
                appList = launcherService.getAllAppPageItems(page);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        if (appList != null) {
            int i = 0;
            while (i < getPageItemCount()) {
                View child = createNewChild(layout, page, i);
                if (i < appList.size()) {
                    bindAppWithView(appList.get(i), child, false);
                }
                i++;
            }
        }
    }

    /**
     * Used when an installed app finds no free slot: it appends one page built from the service's
     * data for the given page index, then scrolls to it.
     */
    private void createNewPage(int page) {

        // Update page count
        updatePageCounts();

        CellLayout layout = (CellLayout) mLayoutInflater.inflate(R.layout.cell_layout, this, false);
        setupPage(layout, page);

        addView(layout);
        syncPageItems(layout, page, false);
        recreateIndicator();
        requestLayout();
        invalidate();

        // Page positions change when a page is added, so the offsets cached by PagedView are
        // dropped.
        invalidateCachedOffsets();

        // Snap to the last page once the new page is laid out
        layout.post(new Runnable() {
            public void run() {
                snapToPage(getPageCount() - 1);
            }
        });
    }

    /**
     * Maps a slot order to grid coordinates row by row. With 4 columns, order 9 becomes cell (1,
     * 2). The third argument is a global index: on page 2 with 20 slots, order 9 gets 49.
     */
    private View createNewChild(CellLayout layout, int page, int order) {
        View child = mLayoutInflater.inflate(R.layout.draggable_grid_item, layout, false);
        int cellXY[] = {-1, -1};
        cellXY[0] = order % mCellCountX;
        cellXY[1] = order / mCellCountX;
        layout.addViewToCellLayout(child, order, page * getPageItemCount() + order,
                new CellLayout.LayoutParams(cellXY[0], cellXY[1], 1, 1));
        return child;
    }

    /**
     * The tag holding the ApplicationInfo is what marks a slot as occupied; onClickApp, onClick
     * and setArrowVisibilityOnChildren all read it. couldMove shows the corner marker.
     */
    private void bindAppWithView(ApplicationInfo appInfo, View child, boolean couldMove) {
        child.setTag(appInfo);
        setChild(child, couldMove);
        child.setOnLongClickListener(this);
        child.setOnClickListener(this);
        child.setOnDragListener(this);
    }

    /**
     * Finds the slot from the app's stored page and position, so those must already match the
     * grid.
     */
    private void bindAppWithView(ApplicationInfo appInfo, boolean couldMove) {
        View child = getChildFromPage(appInfo.getAppPage(), appInfo.getAppPosition());
        bindAppWithView(appInfo, child, couldMove);
    }

    /**
     * Clears the tag so the slot counts as empty. It also removes the listeners, so an empty slot
     * can't be clicked, dragged or used as a hover target for moveApp.
     */
    private void unbindAppFromView(View child) {
        child.setTag(null);
        ((ImageView) child.findViewById(R.id.app_icon)).setImageBitmap(null);
        child.findViewById(R.id.app_icon_corner).setVisibility(GONE);
        ((TextView) child.findViewById(R.id.app_title)).setText("");
        child.setOnClickListener(null);
        child.setOnLongClickListener(null);
        child.setOnDragListener(null);
    }

    /**
     * Same clearing as the View overload, but the slot is located from the app's stored page and
     * position.
     */
    private void unbindAppFromView(ApplicationInfo appInfo) {
        Log.i(tag, "unbindAppFromView=" + appInfo.getLabel());
        View child = getChildFromPage(appInfo.getAppPage(), appInfo.getAppPosition());
        child.setTag(null);
        ((ImageView) child.findViewById(R.id.app_icon)).setImageBitmap(null);
        child.findViewById(R.id.app_icon_corner).setVisibility(GONE);
        ((TextView) child.findViewById(R.id.app_title)).setText("");
        child.setOnClickListener(null);
        child.setOnLongClickListener(null);
        child.setOnDragListener(null);
    }

    /**
     * Reads the app from the tag, so the tag must be set first, as bindAppWithView does. Glide
     * loads the icon resized to a dp_114 square; when no drawable is found, the image view is left
     * as it was.
     */
    private void setChild(View view, boolean couldMove) {
        ApplicationInfo appInfo = (ApplicationInfo) view.getTag();

        ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
        ResolveInfo resolveInfo = AppUtils.getResoleInfo(getContext(), appInfo.getAppPackageName(), appInfo.getClassName());
        Drawable iconDrawable = AppUtils.getIconDrawable(getContext(), resolveInfo);
        if (iconDrawable != null) {
            int size = getResources().getDimensionPixelSize(R.dimen.dp_114);
            Glide.with(this).load(iconDrawable).apply(new RequestOptions()
                    .override(size, size)).into(appIcon);
        }

        TextView appTitle = (TextView) view.findViewById(R.id.app_title);
        appTitle.setText(appInfo.getLabel());

        ImageView appCorner = (ImageView) view.findViewById(R.id.app_icon_corner);
        if (couldMove) {
            appCorner.setVisibility(VISIBLE);
        } else {
            appCorner.setVisibility(GONE);
        }
    }

    /**
     * The indicator comes from PagedView; when it is null, the page count is simply not shown.
     */
    private void createIndicator() {
        if (indicator != null) {
            indicator.setPages(mNumAppsPages);
        }
    }

    private void recreateIndicator() {
        createIndicator();
    }

    @Override
    protected void screenScrolled(int screenCenter) {
        super.screenScrolled(screenCenter);
    }

    /**
     * Applies the grid size, gaps and padding that PagedView holds to a new page before it is
     * added.
     */
    private void setupPage(CellLayout layout, int page) {
        layout.setCellCount(mCellCountX, mCellCountY);
        layout.setGap(mPageLayoutWidthGap, mPageLayoutHeightGap);
        layout.setPadding(mPageLayoutPaddingLeft, mPageLayoutPaddingTop,
                mPageLayoutPaddingRight, mPageLayoutPaddingBottom);

        // Force a measure of the page with its children hidden
        setVisibilityOnChildren(layout, View.GONE);
        layout.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
        setVisibilityOnChildren(layout, View.VISIBLE);
    }

    private void clearMovedApps() {
        movedAppList.clear();
    }

    private void setVisibilityOnChildren(ViewGroup layout, int visibility) {
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            layout.getChildAt(i).setVisibility(visibility);
        }
    }

    /**
     * Only occupied slots, those with a tag, change their corner marker; empty slots keep theirs
     * hidden.
     */
    private void setArrowVisibilityOnChildren(CellLayout layout, int visibility) {
        int childCount = layout.getPageChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = layout.getChildOnPageAt(i);
            ImageView appCorner = (ImageView) child.findViewById(R.id.app_icon_corner);
            if (child.getTag() != null) {
                appCorner.setVisibility(visibility);
            }
        }
    }

    /**
     * Shows or hides the move markers on every page, for example when move mode starts.
     */
    private void setArrowVisibility(int visibility) {
        for (int i = 0; i < getPageCount(); i++) {
            CellLayout layout = (CellLayout) getPageAt(i);
            setArrowVisibilityOnChildren(layout, visibility);
        }
    }

    /**
     * Leaves move mode visually. It restores the grid's size, slides the top-bar list away, and
     * compacts the current page with animated moves. Only after the animation ends, and a further
     * 100 ms later, are the other pages compacted without animation. getHandler must be non-null
     * here, so the view has to be attached.
     */
    private void refreshAll() {
        // Clear cache to reload data.
        GreenDaoManager.getInstance(getContext()).getSession().clear();
        // operation anim set
        AnimatorSet animatorSet = new AnimatorSet();
        // Add a series of animations to the collection
        ArrayList<Animator> animatorList = new ArrayList<>();
        // allapps pagedview anim
        composeZoomAnim(animatorList, true);
        // operation layout anim, handlebottom anim
        composeHideTopOpraBarWithAnim(animatorList);
        // refresh current page by adding anim
        refreshPage((CellLayout) getPageAt(getCurrentPage()), getCurrentPage(), animatorList);
        // animator set inisialize
        animatorSet.setDuration(DURATION);
        animatorSet.setInterpolator(new LinearOutSlowInInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                appOperationTopbar.onAnimStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                appOperationTopbar.onAnimEnd();
                // Translation and alpha are reset after the hide animation so the list appears
                // normally the next time it is shown.
                appMoveListView.setTranslationY(0);
                appMoveListView.setAlpha(1.0f);
                appMoveListView.setVisibility(GONE);
                handleBottom.setVisibility(View.VISIBLE);
                // refresh other page delay
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshOtherPage();
                    }
                }, 100);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.playTogether(animatorList);
        animatorSet.start();
    }

    /**
     * Compacts every page except the current one, which refreshAll has already handled.
     */
    private void refreshOtherPage() {
        for (int i = 0; i < getPageCount(); i++) {
            if (i != getCurrentPage()) {
                CellLayout otherLayout = (CellLayout) getPageAt(i);
                refreshPage(otherLayout, i, null);
            }
        }
    }

    /**
     * Reads the page's rows ordered by position and packs them into slots 0 to n-1, rewriting
     * their positions. For example, stored positions 0, 2 and 5 land in slots 0, 1 and 2, and the
     * row at position 5 gets position 2. Slots n and beyond are cleared, and the new positions are
     * sent through the service.
     */
    private void refreshPage(CellLayout layout, int page, List<Animator> animatorList) {
        List<ApplicationInfo> appInfoList = GreenDaoManager.getInstance(getContext()).getSession().getApplicationInfoDao().queryBuilder().
                where(ApplicationInfoDao.Properties.AppPage.eq(page)).orderAsc(ApplicationInfoDao.Properties.AppPosition).build().list();
        int i = 0;
        while (i < appInfoList.size()) {
            ApplicationInfo appInfo = appInfoList.get(i);

            int position = appInfo.getAppPosition();
            View child = layout.getChildOnPageAt(i);
            // Only the current page is animated, and only for rows whose slot changed: slot i
            // slides in from where slot position sat.
            if (animatorList != null && i != position && page == getCurrentPage()) {
                View imageView = layout.getChildOnPageAt(position);
                moveAnim(animatorList, imageView, child);
            }
            appInfo.setAppPosition(i);

            bindAppWithView(appInfo, child, false);
            child.setVisibility(View.VISIBLE);
            i++;
        }
        for (; i < getPageItemCount(); i++) {
            View noChild = layout.getChildOnPageAt(i);
            unbindAppFromView(noChild);
        }
        // update app message to db
        updateAppsDb(appInfoList);
    }

    /**
     * Redraws one page from slot `from` onward after an uninstall, without rewriting positions.
     * Slot i gets the query's row i and slides in from slot i+1. With 5 rows and from = 3, slots 3
     * and 4 take rows 3 and 4, and slots 5 onward are cleared.
     */
    private void refreshPagePart(int page, int from) {
        CellLayout layout = (CellLayout) getPageAt(page);
        List<ApplicationInfo> appInfoList = GreenDaoManager.getInstance(getContext()).getSession().getApplicationInfoDao().queryBuilder().
                where(ApplicationInfoDao.Properties.AppPage.eq(page)).orderAsc(ApplicationInfoDao.Properties.AppPosition).build().list();
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<>();
        int i = from;
        while (i < appInfoList.size()) {
            ApplicationInfo appInfo = appInfoList.get(i);
            View child = layout.getChildOnPageAt(i);
            View imageView = layout.getChildOnPageAt(i + 1);
            moveAnim(animatorList, imageView, child);
            bindAppWithView(appInfo, child, false);
            i++;
        }
        if (animatorList.size() > 0) {
            animatorSet.setDuration(DURATION);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.playTogether(animatorList);
            animatorSet.start();
        }

        if (curDragView != null) {
            // The dragged slot was hidden by onLongClick, and a drop on the delete button only
            // shows it again here or in actionTragDrop.
            curDragView.setVisibility(View.VISIBLE);
        }

        for (i = appInfoList.size(); i < getPageItemCount(); i++) {
            View noChild = layout.getChildOnPageAt(i);
            unbindAppFromView(noChild);
        }
    }

    /**
     * Sends changed positions to the service; it does nothing without a service and only prints a
     * RemoteException.
     */
    private void updateAppsDb(List<ApplicationInfo> appInfoList) {
        if (launcherService != null) {
            try {
                launcherService.updateApplications(appInfoList);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the uninstall removed the whole page, nothing is redrawn here.
     */
    private void calculateAndRefresh(ApplicationInfo appInfo, boolean isDeletePage) {
        if (!isDeletePage) {
            refreshPagePart(appInfo.getAppPage(), appInfo.getAppPosition());
        }
    }

    @Override
    public void onClick(View v) {
        synchronized (this) {
            ApplicationInfo appInfo = (ApplicationInfo) v.getTag();
            // deal with app move
            if (appOperationTopbar.isMovingApp()) {
                if (appInfo != null) {
                    appOperationTopbar.addItem(appInfo);
                    movedAppList.remove(appInfo);
                }
                unbindAppFromView(v);
            } else {
                AppUtils.startApp(getContext(), appInfo.getAppPackageName(), appInfo.getClassName());
            }
        }
    }


    @Override
    public boolean onLongClick(View v) {
        curDragView = v;

        ImageView appIcon = (ImageView) v.findViewById(R.id.app_icon);
        appIcon.startDrag(null, new OnAppDragShadowBuilder(appIcon),
                appIcon.getDrawable(), 0);
        v.setVisibility(View.INVISIBLE);

        // image shrink anim
        if (!appOperationTopbar.isMovingApp()) {
            zoomAnim(false);
        }

        if (!appOperationTopbar.isMovingApp()) {
            // hide handlebottom
            handleBottom.setVisibility(GONE);

            // appInfo not null decide show or hide topop
            ApplicationInfo appInfo = (ApplicationInfo) v.getTag();
            if (appInfo != null) {
                if (appInfo.getAppType() == -1) {
                    // hide topop
                    appOperationTopbar.displayTopButton(false);
                } else {
                    // show topop
                    appOperationTopbar.displayTopButton(true);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onClickApp(ApplicationInfo appInfo) {
        CellLayout currentPageView = (CellLayout) getPageAt(getCurrentPage());
        int currentPage = getCurrentPage();
        int i = 0;
        while (i < getPageItemCount()) {
            View child = currentPageView.getChildOnPageAt(i);
            Object tag = child.getTag();
            if (tag == null) {
                appInfo.setAppPage(currentPage);
                appInfo.setAppPosition(i);
                bindAppWithView(appInfo, child, true);
                child.setVisibility(VISIBLE);
                movedAppList.add(appInfo);
                return true;
            }
            i++;
        }
        return false;
    }

    @Override
    public void onMoveOver() {
        // Saves placed apps and forgets them, leaves move mode, then refreshAll compacts the page
        // from the database.
        updateAppsDb(movedAppList);
        clearMovedApps();
        endAppMove();
        refreshAll();
    }

    /**
     * POSTING runs the handler on the poster's thread, and it changes views, so the message must
     * be posted from the UI thread. With a vacancy, the app is bound at its stored page and
     * position; otherwise a page is appended.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAddApp(OnInstallAppEventMsg eventMsg) {
        ApplicationInfo entity = eventMsg.getEntity();
        if (eventMsg.isHasVacancy()) {
            bindAppWithView(entity, false);
        } else {
            createNewPage(entity.getAppPage());
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUninstallApp(OnUninstallAppEventMsg eventMsg) {
        Log.i(tag, "onUninstallApp");
        updatePageCounts();
        ApplicationInfo entity = eventMsg.getEntity();
        unbindAppFromView(entity);
        this.calculateAndRefresh(entity, eventMsg.isDeletePage());
    }

    /**
     * Rebinding the same slot reloads the updated app's icon and label.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onReplaceApp(OnUpdateAppEventMsg eventMsg) {
        bindAppWithView(eventMsg.getEntity(), false);
    }

    @Override
    protected void onPageEndMoving() {
        super.onPageEndMoving();
    }

    // end current app move operation
    private void endAppMove() {
        appOperationTopbar.onBackKeyDown();
        handleBottom.setVisibility(View.VISIBLE);
        EventBus.getDefault().post("openSliding");
    }

    // restore pagedview page
    public void onBackKeyDown() {
        clearMovedApps();
        endAppMove();
        refreshAll();
    }

    /**
     * With larger false, the grid shrinks to 90% and moves down by 8.5% of its height, for example
     * 85 px for a height of 1000. With true, it returns to full size at offset 0. Each animation
     * starts from the current values, so a reversal mid-animation doesn't jump.
     */
    private void zoomAnim(boolean larger) {
        clearAnimation();
        AnimatorSet synAnim = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", getScaleX(), larger ? 1.0f : 0.9f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", getScaleY(), larger ? 1.0f : 0.9f);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), larger ? 0 : getHeight() * 0.085f);
        synAnim.playTogether(scaleX, scaleY, translationY);
        synAnim.setDuration(DURATION);
        synAnim.setInterpolator(new LinearOutSlowInInterpolator());
        synAnim.start();
    }

    /**
     * Builds the same three animators as zoomAnim, but adds them to the caller's list instead of
     * starting them.
     */
    private void composeZoomAnim(List<Animator> list, boolean larger) {
        clearAnimation();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", getScaleX(), larger ? 1.0f : 0.9f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", getScaleY(), larger ? 1.0f : 0.9f);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), larger ? 0 : getHeight() * 0.085f);
        list.add(scaleX);
        list.add(scaleY);
        list.add(translationY);
    }

    /**
     * The list slides up by its own height while fading out, and the handle fades in at the same
     * time.
     */
    private void composeHideTopOpraBarWithAnim(List<Animator> list) {
        appMoveListView.clearAnimation();
        handleBottom.clearAnimation();
        float height = appMoveListView.getHeight();
        ObjectAnimator listTranslationY = ObjectAnimator.ofFloat(appMoveListView, "translationY", 0, -height);
        ObjectAnimator listAlpha = ObjectAnimator.ofFloat(appMoveListView, "alpha", 1.0f, 0.0f);
        ObjectAnimator handleAlpha = ObjectAnimator.ofFloat(handleBottom, "alpha", 0.0f, 1.0f);
        list.add(listTranslationY);
        list.add(listAlpha);
        list.add(handleAlpha);
    }

    /**
     * Reorders the current page while a drag hovers slot view. Rows come from the database ordered
     * by position, so list index i is treated as slot i. Apps between the target and source shift
     * one slot toward the source, and the dragged app takes the target position.
     */
    public void moveApp(View view) {
        List<ApplicationInfo> appInfoList = GreenDaoManager.getInstance(getContext()).getSession().getApplicationInfoDao().queryRaw("" +
                "where " + ApplicationInfoDao.Properties.AppPage.columnName + "=?" + " order by " + ApplicationInfoDao.Properties.AppPosition.columnName + " asc", "" + getCurrentPage());
        CellLayout layout = (CellLayout) getPageAt(getCurrentPage());
        // position current image
        int sourcePosition = layout.indexOfChildOnPage(curDragView);
        // position of destination image
        int targetPosition = layout.indexOfChildOnPage(view);

        // Hovering the dragged app's own slot changes nothing.
        if (sourcePosition == targetPosition) {
            return;
        }

        AnimatorSet set = new AnimatorSet();

        ArrayList<Animator> animList = new ArrayList<>();

        // Target before source, for example source 5 and target 2: rows 2, 3 and 4 become
        // positions 3, 4 and 5, each drawn in the next slot and sliding in from its old one.
        if (sourcePosition > targetPosition) {
            for (int i = 0; i < sourcePosition - targetPosition; i++) {
                int position = targetPosition + i;
                ApplicationInfo appInfo = appInfoList.get(position);
                appInfo.setAppPosition(position + 1);
                View fromSlot = layout.getChildOnPageAt(position);
                View toSlot = layout.getChildOnPageAt(position + 1);
                bindAppWithView(appInfo, toSlot, false);
                moveAnim(animList, fromSlot, toSlot);
            }
        } else if (sourcePosition < targetPosition) {
            for (int i = 0; i < targetPosition - sourcePosition; i++) {
                int position = targetPosition - i;
                ApplicationInfo appInfo = appInfoList.get(position);
                appInfo.setAppPosition(position - 1);
                View fromSlot = layout.getChildOnPageAt(position);
                View toSlot = layout.getChildOnPageAt(position - 1);
                bindAppWithView(appInfo, toSlot, false);
                moveAnim(animList, fromSlot, toSlot);
            }
        }

        set.setDuration(DURATION);
        set.setInterpolator(new DecelerateInterpolator());
        set.playTogether(animList);
        set.start();

        // The target slot now stands for the dragged app and stays hidden under the drag shadow,
        // while the old slot, which now holds a shifted app, is shown. Switching curDragView makes
        // the next hover and the drop start from the target slot.
        view.setVisibility(View.INVISIBLE);
        curDragView.setVisibility(View.VISIBLE);
        curDragView = view;
        ApplicationInfo appInfo = appInfoList.get(sourcePosition);
        appInfo.setAppPosition(targetPosition);
        bindAppWithView(appInfo, view, false);
        updateAppsDb(appInfoList);
    }

    /**
     * Animates mover from shadow's location back to its own. With shadow at x = 300 and mover at x
     * = 100, translationX runs from 200 to 0. Nothing is added if either view is null.
     */
    private void moveAnim(List<Animator> animatorList, View shadow, View mover) {
        if (shadow != null && mover != null) {
            float moveX = shadow.getX() - mover.getX();
            float moveY = shadow.getY() - mover.getY();

            ObjectAnimator moveXAnim = ObjectAnimator.ofFloat(mover, "translationX", moveX, 0);
            ObjectAnimator moveYAnim = ObjectAnimator.ofFloat(mover, "translationY", moveY, 0);
            animatorList.add(moveXAnim);
            animatorList.add(moveYAnim);
        }
    }

    /**
     * Returns false for a null app or type -1. Any other app first registers a callback with the
     * service, whose onDelete is posted to this view's handler because it clears slots and
     * redraws. Only type 3 opens the system uninstall and returns true.
     */
    private boolean uninstallApp(final ApplicationInfo appInfo) {
        if (appInfo == null || appInfo.getAppType() == -1) {
            return false;
        }

        if (launcherService != null) {
            try {
                launcherService.setMonitorApp(appInfo, new IMonitorCallback.Stub() {

                    @Override
                    public void onDelete(final ApplicationInfo appInfo, final boolean isDeletePage) throws RemoteException {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Update page count
                                updatePageCounts();
                                unbindAppFromView(appInfo);
                                calculateAndRefresh(appInfo, isDeletePage);
                            }
                        });
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        if (appInfo != null && appInfo.getAppType() == 3) {
            AppUtils.uninstallApp(getContext(), appInfo.getAppPackageName());
            return true;
        }
        return false;
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                isDraging = true;
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                // drag location action
                actionTragLocation(view);
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                // out drag location action
                actionTragExited(view);
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                // into drag location action
                actionTragEntered(view);
                break;
            case DragEvent.ACTION_DROP:
                // drop drag location action
                actionTragDrop(view);
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                isDraging = false;
            default:
                break;
        }
        return true;
    }

    // view enter Drag location action
    private void actionTragEntered(View view) {
        if (view.getId() == R.id.tv_move_app_main) {
            // app move button
            view.setBackgroundResource(R.drawable.thrapp_topbar_drop_bg_moveapp);
        } else if (view.getId() == R.id.tv_delete_app_main) {
            // app delete button
            view.setBackgroundResource(R.drawable.thrapp_topbar_drop_bg_deleteapp);
        } else if (view.getId() == R.id.linear_all_container) {
        } else if (view.getId() == R.id.all_app) {
        } else if (view.getId() == R.id.blurred_image) {
        } else {
            // get enter view page location action timestamp
            stickTime = System.currentTimeMillis();
        }
    }

    // view drag location action
    private void actionTragLocation(View view) {
        if (view.getId() == R.id.tv_move_app_main) {
        } else if (view.getId() == R.id.tv_delete_app_main) {
        } else if (view.getId() == R.id.linear_all_container) {
        } else if (view.getId() == R.id.all_app) {
        } else if (view.getId() == R.id.blurred_image) {
        } else {
            long currentTimpStamp = System.currentTimeMillis();
            if (currentTimpStamp - stickTime >= TOUCH_THE_MOVE_TIME
                    && !isExacuteMove && !appOperationTopbar.isMovingApp()) {
                isExacuteMove = true;
                moveApp(view);
            }
        }
    }

    // view exit drag location action
    private void actionTragExited(View view) {
        // current view is delete button or move button
        if (view.getId() == R.id.tv_delete_app_main || view.getId() == R.id.tv_move_app_main) {
            view.setBackgroundResource(R.drawable.thrapp_topbar_drop_bg);
        } else if (view.getId() == R.id.all_app) {
        } else if (view.getId() == R.id.linear_all_container) {
        } else if (view.getId() == R.id.blurred_image) {
        } else {
            isExacuteMove = false;
        }
    }

    // view Drag drop location action
    private void actionTragDrop(View view) {

        final ApplicationInfo appInfor = (ApplicationInfo) curDragView.getTag();
        // app move button
        if (view.getId() == R.id.tv_move_app_main) {
            // close sliding while moving apps
            EventBus.getDefault().post("closeSliding");
            subMoveAppChild.setBackgroundResource(R.drawable.thrapp_topbar_drop_bg);
            topButtonView.setVisibility(GONE);
            appMoveListView.setVisibility(View.VISIBLE);
            appOperationTopbar.setMovingApp(true);
            setArrowVisibility(View.VISIBLE);
            if (appInfor != null) {
                appOperationTopbar.addItem(appInfor);
            }
            unbindAppFromView(curDragView);
        } else if (view.getId() == R.id.linear_all_container) {
            if (appInfor != null) {
                appOperationTopbar.addItem(appInfor);
                // As in onClick: an app sent back to the list is not saved at this slot.
                movedAppList.remove(appInfor);
            }
            unbindAppFromView(curDragView);
        } else if (view.getId() == R.id.tv_delete_app_main) {
            subDelAppChild.setBackgroundResource(R.drawable.thrapp_topbar_drop_bg);
            appOperationTopbar.hideTopButton();
            curDragView.setVisibility(View.VISIBLE);
            zoomAnim(true);
            uninstallApp(appInfor);
        } else {
            isExacuteMove = false;
            curDragView.setVisibility(View.VISIBLE);
            // drag and drop pagedview action
            if (!appOperationTopbar.isMovingApp()) {
                zoomAnim(true);
                handleBottom.setVisibility(View.VISIBLE);
                appOperationTopbar.hideTopButton();
            }
        }
    }

    /**
     * Draws the icon's drawable as the drag shadow. A state or level list contributes its current
     * drawable.
     */
    private class OnAppDragShadowBuilder extends DragShadowBuilder {

        /**
         * For state and level lists, this holds only the drawable that was current when the drag
         * began.
         */
        private Drawable shadow;

        /**
         * dragView must be an ImageView, because its drawable is read directly.
         */
        public OnAppDragShadowBuilder(View dragView) {
            super(dragView);
            Drawable background = ((ImageView) dragView).getDrawable();

            if (background instanceof BitmapDrawable) {
                shadow = background;
            } else if (background instanceof StateListDrawable) {
                shadow = background.getCurrent();
            } else if (background instanceof LevelListDrawable) {
                shadow = background.getCurrent();
            } else {
                shadow = background;
            }
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
            int width = getView().findViewById(R.id.app_icon).getHeight();
            int height = getView().findViewById(R.id.app_icon).getHeight();

            shadow.setBounds(0, 0, width, height);
            shadowSize.set(width, height);
            shadowTouchPoint.set(width / 2, height / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            shadow.draw(canvas);
        }
    }

}
