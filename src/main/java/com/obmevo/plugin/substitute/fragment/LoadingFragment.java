/*
 * Shows a spinner after a one-second delay and runs a timeout watchdog while the screen is up.
 * initView posts the spinner start through animHandler, then resets and starts timeoutHandler.
 * That handler re-posts itself every second until the count runs out. It then toasts a timeout,
 * leaves the payment screen if that is current, and hides the chat. onDestroy removes the pending
 * tick, which stops the watchdog.
 */
package com.obmevo.plugin.substitute.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.jh.R;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.fragment2.PayForFragment;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class LoadingFragment extends BaseFragment implements Runnable {

    ImageView loadingView;
    private Animation rotateAnim;
    private final int delayMillis = 1000;
    private final int maxRetries = 30;
    int retryCount = 0;
    /**
     * Each tick raises retryCount by one. Because the check uses >, the timeout fires on the tick
     * where the count is already 31. Since the first tick arrives one second after initView with a
     * count of 0, that is about 32 seconds in.
     */
    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (retryCount > maxRetries) {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.operation_timeout));
                // The controller only navigates back when its current tag equals the payment
                // screen's class name.
                if (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(PayForFragment.class.getName())) {
                    MainFragmentController.getInstance().chgFragment("back");
                }
                ChatFragmentNavigator.hideChat();
                return;
            }
            retryCount++;
            timeoutHandler.sendEmptyMessageDelayed(0, delayMillis);
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View view = inflater.inflate(R.layout.fragment_loading, container, false);
        loadingView = (ImageView) view.findViewById(R.id.iv_loading);

        // The animation turns once per second around the view's own centre. A repeat count of 30
        // gives 31 turns in all, about the span of the watchdog.
        rotateAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(delayMillis);
        rotateAnim.setFillAfter(true);
        rotateAnim.setRepeatCount(maxRetries);
        // The view stays hidden until run makes it visible, one delay after initView.
        loadingView.setVisibility(View.INVISIBLE);

        animHandler.postDelayed(this, delayMillis);

        // Removing any pending tick and zeroing the count before posting restarts the watchdog
        // from scratch whenever the view is built again.
        timeoutHandler.removeMessages(0);
        retryCount = 0;
        timeoutHandler.sendEmptyMessageDelayed(0, delayMillis);

        return view;
    }

    Handler animHandler = new Handler();

    @Override
    public void run() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(rotateAnim);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        timeoutHandler.removeMessages(0);

    }

    @Override
    public String getRealName() {
        return "Loading";
    }
}
