/*
 * Merges ad and ICircle into one type and declares no members of its own.
 */
package com.amap.api.col.s2;

import com.amap.api.interfaces.ICircle;

public interface z extends ad, ICircle{
}
