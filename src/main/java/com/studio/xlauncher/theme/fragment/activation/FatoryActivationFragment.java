/*
 * Builds the factory activation screen. Once the activity is created it binds to LauncherService;
 * when the binding connects, it reads an identifier from the service, appends it after the factory
 * code in a URL, and draws that URL as a QR code image. Two buttons either close the activity or
 * reveal a batch activation overlay, and touching the overlay hides it again. The connection is
 * created in bindLauncherService and released in onDestroy, so the bind must have happened before
 * destruction.
 */
package com.studio.xlauncher.theme.fragment.activation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.LauncherService;
import com.studio.xlauncher.R;
import com.studio.xlauncher.utils.ImageUtils;
import com.studio.xlauncher.utils.SystemUtils;

public class FatoryActivationFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    private View tempNotActive;
    private View batchActive;
    private View batchActiveRoot;
    private ImageView twocode;
    private ILauncherService launcherService;
    private ServiceConnection connection;

    /**
     * The QR code is drawn from the connection callback, because launcherService stays null until
     * the binding connects.
     */
    private void bindLauncherService() {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                launcherService = ILauncherService.Stub.asInterface(service);
                setTwoCode();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(getContext(), LauncherService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the binding lasts until
        // unbindService in onDestroy.
        getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activation, container, false);
        batchActiveRoot = view.findViewById(R.id.batch_active_root);
        twocode = (ImageView) view.findViewById(R.id.two_code);
        tempNotActive = view.findViewById(R.id.temp_not_active);
        batchActive = view.findViewById(R.id.batch_active);
        tempNotActive.setOnClickListener(this);
        batchActive.setOnClickListener(this);
        batchActiveRoot.setOnTouchListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binding after onCreateView means twocode is already set when the connection callback
        // draws into it.
        bindLauncherService();
    }

    private void setTwoCode() {
        // Nothing is drawn while the service is not connected.
        if (launcherService != null) {
            try {
                String path = launcherService.getUu();

                // The uu parameter is the factory code followed directly by the service
                // identifier, with no separator between them.
                String finalPath = "http://weixin.qq.com/r/YOUR_QR_CODE_ID?uu=" + SystemUtils.getFactoryCode(getContext()) + path;
                // The dp_240 dimension is converted to pixels, so the bitmap size follows the
                // screen density.
                int size = getResources().getDimensionPixelSize(R.dimen.dp_240);
                Bitmap bitmap = ImageUtils.encodeAsBitmap(finalPath, size);
                twocode.setImageBitmap(bitmap);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.temp_not_active) {
            getActivity().finish();
        } else if (v.getId() == R.id.batch_active) {
            // The overlay is shown here and hidden only by its own touch handler.
            batchActiveRoot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.batch_active_root) {
            batchActiveRoot.setVisibility(View.GONE);
        }
        // Returning true consumes every touch on the overlay, so views beneath it get no events
        // while it is visible.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made in bindLauncherService; connection is assigned only there.
        getContext().unbindService(connection);
    }
}
