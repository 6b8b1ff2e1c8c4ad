package com.studio.xlauncher.event;

import com.studio.xlauncher.entity.ApplicationInfo;

/**
 * EventBus message: an app was added to the grid. Without a vacancy its row opened a new page.
 */
public class OnInstallAppEventMsg {
    private boolean hasVacancy;
    private ApplicationInfo entity;

    public boolean isHasVacancy() {
        return hasVacancy;
    }

    public void setHasVacancy(boolean hasVacancy) {
        this.hasVacancy = hasVacancy;
    }

    public ApplicationInfo getEntity() {
        return entity;
    }

    public void setEntity(ApplicationInfo entity) {
        this.entity = entity;
    }
}
