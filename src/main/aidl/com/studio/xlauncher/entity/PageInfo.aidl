// Parcelable entity PageInfo, passed across the service binder.
package com.studio.xlauncher.entity;

parcelable PageInfo;
