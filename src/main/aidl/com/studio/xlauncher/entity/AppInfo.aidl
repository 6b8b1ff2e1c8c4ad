// Parcelable entity AppInfo, passed across the service binder.
package com.studio.xlauncher.entity;

parcelable AppInfo;
