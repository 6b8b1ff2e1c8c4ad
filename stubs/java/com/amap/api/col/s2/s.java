package com.amap.api.col.s2;

/**
 * Stand-in for the AMap 2D map SDK's internal type of this name, which no package registry serves.
 * It is empty: the project's own y and z only name it.
 */
public class s {
}
