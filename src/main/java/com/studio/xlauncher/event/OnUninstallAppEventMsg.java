package com.studio.xlauncher.event;

import com.studio.xlauncher.entity.ApplicationInfo;

/**
 * EventBus message: an app's row was removed from the grid; isDeletePage tells whether its page
 * went with it.
 */
public class OnUninstallAppEventMsg {
    private boolean deletePage;
    private ApplicationInfo entity;

    public boolean isDeletePage() {
        return deletePage;
    }

    public void setDeletePage(boolean deletePage) {
        this.deletePage = deletePage;
    }

    public ApplicationInfo getEntity() {
        return entity;
    }

    public void setEntity(ApplicationInfo entity) {
        this.entity = entity;
    }
}
