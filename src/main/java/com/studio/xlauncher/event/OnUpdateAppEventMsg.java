package com.studio.xlauncher.event;

import com.studio.xlauncher.entity.ApplicationInfo;

/**
 * EventBus message: an updated app's grid row was refreshed.
 */
public class OnUpdateAppEventMsg {
    private ApplicationInfo entity;

    public ApplicationInfo getEntity() {
        return entity;
    }

    public void setEntity(ApplicationInfo entity) {
        this.entity = entity;
    }
}
