/*
 * Base for the plugin's fragments: subclasses supply a name and a root view, and the base handles
 * per-screen side effects, a broadcast receiver and teardown. onShow runs on every start and
 * whenever the fragment is unhidden. It hides the bottom UI menu, logs the screen, toggles a
 * floating drag view kept in the host's global map, and keeps the ISCall2OpenYX preference in step
 * with the screen named by getRealName. onCreate retains the instance and registers a receiver for
 * connectivity changes and two plugin actions, which it routes to overridable hooks. onDestroy
 * unregisters the receiver and clears image drawables from the view tree.
 */
package com.obmevo.plugin.substitute.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bm.library.PhotoView;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.FontOverride;
import com.obmevo.plugin.substitute.fragment2.MasterSettingFragment;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public abstract class BaseFragment extends Fragment {

    private ViewGroup mLayout;
    private boolean isFinished = false;

    /**
     * The values "Call", "Black" and "Loading" change what onShow does. A null name skips
     * everything in onShow after the log line.
     */
    public abstract String getRealName();

    protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void onShow() {
        CommonUtils.hideBottomUIMenu();
        SdkInterfaceManager.getHostApplicationItf().addlog(getRealName() + ":onShow");
        // The entry is cast to ImageView, so anything stored under "FloatDragView" must be one.
        // When it is absent, visibility is left alone.
        Object d = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("FloatDragView");
        if (this.getRealName() != null) {
            // The Call and Black screens hide the floating view. Loading leaves it unchanged, and
            // every other screen shows it.
            if (this.getRealName().equals("Call") || this.getRealName().equals("Black")) {
                if (d != null) {
                    ((ImageView) d).setVisibility(View.GONE);
                }
            } else {
                if (!this.getRealName().equals("Loading") && d != null) {
                    ((ImageView) d).setVisibility(View.VISIBLE);
                }
            }
            // Example: a Call screen while getCallringring is false stores "1". A later Loading
            // screen keeps "1", and the next other screen resets it to "0".
            if (this.getRealName().equals("Call")) {
                if (!SdkPreferenceUtil.getInstance().getCallringring()) {
                    SdkPreferenceUtil.getInstance().setString("ISCall2OpenYX", "1");
                }
            } else {
                if (!this.getRealName().equals("Loading")) {
                    if (SdkPreferenceUtil.getInstance().getString("ISCall2OpenYX", "0").equals("1")) {
                        SdkPreferenceUtil.getInstance().setString("ISCall2OpenYX", "0");
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        onShow();
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onShow();
        }
    }

    protected void doActionRefresh(Bundle extras) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is not recreated with its activity, so onCreate, and with it the
        // receiver registration, runs once per instance.
        this.setRetainInstance(true);
        setNetReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Skipped once FontOverride.typeFaceIsChanged is set. Only an English UI maps the Segoe UI
        // font file onto SERIF.
        if (!FontOverride.typeFaceIsChanged) {
            if (CommonUtils.isEnLanguage()) {
                FontOverride.setDefaultFont(getOwner(), "SERIF", "fonts/SegoeUI-Regular.ttf");
            }
        }
        // initView must return a ViewGroup, or the cast fails. A clickable root consumes taps on
        // its empty areas, so they do not reach views underneath.
        mLayout = (ViewGroup) initView(inflater, container, savedInstanceState);
        mLayout.setClickable(true);
        return mLayout;
    }

    /**
     * Only sets the flag read by isFinished. When the current tag is call_out or call_in, it also
     * logs.
     */
    public void base_finish() {
        if (MainFragmentController.getInstance().currentTag != null && (MainFragmentController
                .getInstance().currentTag.equals("call_out")
                || MainFragmentController.getInstance().currentTag
                .equals("call_in"))) {
            SdkInterfaceManager.getHostApplicationItf().addlog("call finish true");
        }
        isFinished = true;
    }

    public boolean isFinished() {
        return isFinished;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isFinished = true;
        destoryViewImage(mLayout);
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is swallowed here.
            if (mReceiver != null) {
                getActivity().getApplicationContext().unregisterReceiver(mReceiver);
            }
        } catch (IllegalArgumentException e) {
        }
        try {
            if (this instanceof MasterSettingFragment) {
                ((MasterSettingFragment) this).dismissDialogs();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        SdkInterfaceManager.getHostApplicationItf().addlog(getRealName() + ":onDestroy");
    }

    /**
     * Recurses into nested groups. Any exception, such as a drawable that is not a BitmapDrawable
     * or is null, ends the walk of the current group only, because each nested call has its own
     * try.
     */
    private void destoryViewImage(ViewGroup parent) {
        try {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof ImageView) {
                    BitmapDrawable bd = (BitmapDrawable) ((ImageView) child).getDrawable();
                    destoryImg(bd);
                    ((ImageView) child).setImageDrawable(null);
                } else if (child instanceof ImageButton) {
                    BitmapDrawable bd = (BitmapDrawable) ((ImageButton) child).getDrawable();
                    destoryImg(bd);
                    ((ImageButton) child).setImageDrawable(null);
                } else if (child instanceof PhotoView) {
                    BitmapDrawable bd = (BitmapDrawable) ((PhotoView) child).getDrawable();
                    destoryImg(bd);
                    ((PhotoView) child).setImageDrawable(null);
                } else if (child instanceof ViewGroup) {
                    destoryViewImage((ViewGroup) child);
                }
            }
        } catch (Exception e) {
        }
    }

    private void destoryImg(BitmapDrawable bd) {
        Bitmap bm = bd.getBitmap();
        if (bm != null) {
            bm.isRecycled();
        }
    }

    /**
     * The default reports the key as not handled. Subclasses override it to consume keys.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Returns the controller's activity rather than getActivity(), and onCreateView passes it to
     * the font setup.
     */
    public Activity getOwner() {
        return MainFragmentController.getInstance().getOwner();
    }

    /**
     * Registered on the application context. From API 33 it is registered as not exported, so only
     * broadcasts from inside the app are delivered.
     */
    private void setNetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.obmevo.plugin.substitute.action_refresh");
        filter.addAction("com.obmevo.plugin.substitute.action_bundle");
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().getApplicationContext().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().getApplicationContext().registerReceiver(mReceiver, filter);
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {// 检测网络状态
                ConnectivityManager connectMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
                // Counts as connected only when there is an active network and it reports itself
                // available.
                boolean isConnectTivity = (null != mNetworkInfo && mNetworkInfo.isAvailable());
                if (isConnectTivity) {
                    connectTivityService();
                } else {
                    connectTivityErroe();
                }
            } else if (action.equals("com.obmevo.plugin.substitute.action_refresh")) {
                // A plain refresh passes null, so overrides of doActionRefresh must accept null
                // extras.
                doActionRefresh(null);
            } else if (action.equals("com.obmevo.plugin.substitute.action_bundle")) {
                // The bundle extra uses the action string as its key. If it is missing, null is
                // passed on.
                Bundle extras = intent.getBundleExtra("com.obmevo.plugin.substitute.action_bundle");
                doActionRefresh(extras);
            }
        }
    };

    /**
     * 有网络服务
     */
    protected void connectTivityService() {
    }


    /**
     * 设备未连接网络或者连接网络错误
     */
    protected void connectTivityErroe() {
    }

}
