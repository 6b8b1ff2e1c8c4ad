/*
 * Shows the activation screen for ordinary users: a banner image loaded through Volley and a QR
 * code fetched from a web service. After the activity is created it shows a spinner, starts the
 * banner load and binds to LauncherService. When the binding connects, getTwocodeInfo reads an
 * identifier from the service, requests a QR URL keyed by the factory code plus that identifier,
 * and draws the returned URL as a bitmap. A failed request or a non-success result reveals an
 * error view whose click retries both loads, and a later-activate button opens MainSelectActivity
 * and closes this one.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.LauncherService;
import com.studio.xlauncher.R;
import com.studio.xlauncher.retrofit.ServiceGenerator;
import com.studio.xlauncher.retrofit.entity.TwoCodeInfo;
import com.studio.xlauncher.retrofit.service.ITwoCodeService;
import com.studio.xlauncher.theme.MainSelectActivity;
import com.studio.xlauncher.utils.BitmapCache;
import com.studio.xlauncher.utils.ImageUtils;
import com.studio.xlauncher.utils.SPUtils;
import com.studio.xlauncher.utils.SystemUtils;
import com.studio.xlauncher.view.roundimageview.RoundedImageView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserActiveFragment extends Fragment {
    private NetworkImageView operateImage;
    private RoundedImageView twoCode;
    private View laterActiveV;
    //用来管理请求队列的类
    private RequestQueue mQueue;
    //图片加载类
    private ImageLoader mImageLoader;
    private SPUtils spUtils;
    private ILauncherService launcherService;
    private ServiceConnection connection;
    private ProgressBar loading;
    private View networkError;
    // 二维码请求的订阅，onDestroy 时取消
    private Subscription subscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void bindLauncherService() {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                launcherService = ILauncherService.Stub.asInterface(service);
                getTwocodeInfo();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(getContext(), LauncherService.class);
        getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        spUtils = new SPUtils(getContext(), "xlancher_cache");
        View view = inflater.inflate(R.layout.fragment_active_normaluser, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loading, operateImage and mImageLoader are all set by initView during onCreateView,
        // which runs before this.
        loading.setVisibility(View.VISIBLE);
        // The load goes through the ImageLoader built in initView, which keeps bitmaps in the
        // shared BitmapCache.
        operateImage.setImageUrl("http://cdn.example/img/pic_vip_title.png", mImageLoader);
        bindLauncherService();
    }


    private void initView(View view) {
        operateImage = (NetworkImageView) view.findViewById(R.id.operate_img);
        twoCode = (RoundedImageView) view.findViewById(R.id.two_code);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        networkError = view.findViewById(R.id.network_error);
        networkError.setOnClickListener(new View.OnClickListener() {
            // Retry path: restarts the QR request and reloads the banner, showing the spinner and
            // hiding the error until a new result arrives.
            @Override
            public void onClick(View v) {
                getTwocodeInfo();
                loading.setVisibility(View.VISIBLE);
                networkError.setVisibility(View.GONE);
                // Resource ids of 0 mean no placeholder and no error image are shown while the
                // banner loads.
                ImageLoader.ImageListener listener =
                        ImageLoader.getImageListener(operateImage, 0, 0);
                mImageLoader.get("http://cdn.example/img/pic_vip_title.png", listener);
            }
        });
        laterActiveV = view.findViewById(R.id.later_active);
        laterActiveV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainSelectActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
        // One request queue per fragment, stopped in onDestroy.
        mQueue = Volley.newRequestQueue(getContext());
        mImageLoader = new ImageLoader(mQueue, BitmapCache.getInstance());
    }

    private void getTwocodeInfo() {
        // If the service is not connected or the remote call fails, path stays empty and the
        // request key is the factory code alone.
        String path = "";
        if (launcherService != null) {
            try {
                path = launcherService.getUu();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        final String finalPath = path;
        ITwoCodeService service = ServiceGenerator.createService(ITwoCodeService.class);
        // The key is the factory code followed directly by the identifier, with no separator.
        Observable<TwoCodeInfo> codeObservable = service.getTwoCode(SystemUtils.getFactoryCode(getContext()) + finalPath);
        // The call runs on an io thread and results arrive on the main thread, so the callbacks
        // may touch views. Each retry overwrites subscription, so only the newest request is held.
        subscription = codeObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TwoCodeInfo>() {
                    @Override
                    public void onCompleted() {
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error, such as a network failure, hides the spinner and reveals the
                        // error view, whose click starts a retry.
                        loading.setVisibility(View.GONE);
                        networkError.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(TwoCodeInfo twoCodeInfo) {
                        // Only result 1 counts as success; any other result shows the error view,
                        // and the spinner is hidden in both cases.
                        if (twoCodeInfo.getResult() == 1) {
                            String path = twoCodeInfo.getScurl();
                            // The returned scurl is encoded as a square QR bitmap whose side is
                            // the dp_220 dimension in pixels.
                            int size = getResources().getDimensionPixelSize(R.dimen.dp_220);
                            Bitmap bitmap = ImageUtils.encodeAsBitmap(path, size);
                            twoCode.setImageBitmap(bitmap);
                        } else {
                            networkError.setVisibility(View.VISIBLE);
                        }
                        loading.setVisibility(View.GONE);
                    }
                });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bind in onActivityCreated. connection is set only there, so that call
        // must have run first. A QR answer still on its way no longer reaches the screen, and the
        // image queue built in onCreateView stops its threads.
        getContext().unbindService(connection);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // mQueue is created in initView, so onCreateView must have run before this.
        mQueue.stop();
    }
}
