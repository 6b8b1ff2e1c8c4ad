/*
 * Extends IAMap with overloads that pair a latitude/longitude or an integer x/y with an overlay
 * argument, plus two redraw requests.
 */
package com.amap.api.col.s2;

import android.os.RemoteException;

import com.amap.api.interfaces.IAMap;

public interface y extends IAMap{
	az a();

    void a(double lat, double lon, ae overlay);
    
    void a(int x, int y, s overlay);
    
    void a(double lat, double lon, s overlay);

    bh d() throws RemoteException;
    
    void b(double lat, double lon, ae overlay);
    
    void b(int x, int y, s overlay);

    /**
     * 重新绘制
     */
    void invalidate();


    void postInvalidate();
}
