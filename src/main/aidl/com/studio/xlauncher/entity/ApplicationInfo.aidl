// Parcelable entity ApplicationInfo, passed across the service binder.
package com.studio.xlauncher.entity;

parcelable ApplicationInfo;
