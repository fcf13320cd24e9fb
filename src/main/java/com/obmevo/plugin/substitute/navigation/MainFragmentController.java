/*
 * Routes screen changes for one host activity by adding and removing fragments in a single
 * container, using fragList (in add order) and currentTag as its own back stack. One controller is
 * shared through the host's global map under "FragmentController", and getController must be
 * called with the current activity, because a new owner clears that stack. chgFragment forwards to
 * switchFragment, which applies the background-launch, rate-limit and in-call guards, treats
 * "back" as either a pop or a double-press exit, builds the target fragment, and commits it. The
 * handler then tells the visible fragment it is shown. popToHome and popToTag unwind the stack in
 * one transaction.
 */
package com.obmevo.plugin.substitute.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jh.R;
import com.obmevo.base.FragmentController;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.L;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.fragment.CallFragment;
import com.obmevo.plugin.substitute.fragment.FirstUseFragment;
import com.obmevo.plugin.substitute.fragment.H5Fragment;
import com.obmevo.plugin.substitute.fragment.LoadingFragment;
import com.obmevo.plugin.substitute.fragment2.ContactMainFragment;
import com.obmevo.plugin.substitute.fragment2.MsgVoiceFragment;
import com.obmevo.plugin.substitute.fragment2.SendVoiceFragment;
import com.obmevo.plugin.substitute.fragment2.ContactFragment;
import com.obmevo.plugin.substitute.fragment2.LoginFragment;
import com.obmevo.plugin.substitute.fragment3.SelectLoginModelFragment;
import com.obmevo.plugin.substitute.fragment3.ShopFragment4;
import com.obmevo.plugin.substitute.fragment3.SubAlbumFragment;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.obmevo.plugin.substitute.fragment3.SubLedFragment;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.wdmj.fragment.WDMJCallFragment;
import com.jalnevo.qmsdk.apprtc.CallUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class MainFragmentController extends FragmentController {

    /**
     * Counts consecutive "back" requests that found nothing to pop. It is reset to 0 after every
     * successful add and after the second press, so a forward switch between presses restarts the
     * count.
     */
    private int backPressCount = 0;
    /**
     * A value of 0 means the next guarded switch is never throttled, which is why "back" and the
     * loading screen store 0 here.
     */
    long lastSwitchTime = 0;//上次切换页面的时间，用于限制快速切换

    /**
     * Used by getController when no activity is given; the owner stays null, so switchFragment
     * takes the start-activity path until an owner is set.
     */
    public MainFragmentController() {
    }

    public MainFragmentController(Activity owner) {
        super(owner);
    }


    /**
     * Returns the shared controller from the host map, creating and storing it on first use. A
     * null owner never replaces or clears an existing owner.
     */
    public static FragmentController getController(Activity owner) {

        FragmentController controller = (FragmentController) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("FragmentController");
        if (controller == null) {
            if (owner == null) {
                controller = new MainFragmentController();
            } else {
                controller = new MainFragmentController(owner);
            }
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("FragmentController", controller);
        }
        // 确保拥有者是新的activity
        if (controller.getOwner() == null || !controller.getOwner().equals(owner)) {
            // A different activity has its own fragment manager, so the old list and current tag
            // are dropped; otherwise back and pop would walk fragments of the old activity.
            if (owner != null) {
                controller.setOwner(owner);
                controller.fragList.clear();
                controller.currentTag = null;
            }
        }

        // 如果有需要，更新handler
        if (controller.getHandler() == null && owner != null) {
            // Any message makes the handler call onShow on the fragment under the current tag,
            // assuming every tracked fragment is a BaseFragment; a failed lookup or cast is only
            // logged. The handler is created only when none is set.
            Handler temp = new Handler(owner.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        if (getInstance().currentTag != null) {
                            ((BaseFragment) getInstance().getFragmentByTag(
                                    getInstance().currentTag)).onShow();
                        }
                    } catch (Exception e) {
                        Log.e("sub", "Handler e:currentTag:" + getInstance().currentTag + ":getFragmentByTag:" + getInstance().getFragmentByTag(
                                getInstance().currentTag));
                    }
                }
            };
            controller.setHandler(temp);
        }
        return controller;
    }

    /**
     * With no owner, switchFragment hands its target to the host to start the activity, and both
     * pop methods only ask the host to start it.
     */
    public void clearOwner() {
        setOwner(null);
    }

    @Override
    public void chgFragment(String newTag) {
        switchFragment(R.id.frame_main, newTag, null);
    }

    @Override
    public void removeAll() {
        // Skipped while no activity is attached.
        if (getOwner() != null) {
            super.removeAll();
        }
    }

    @Override
    public void chgFragment(String newTag, Bundle b) {
        switchFragment(R.id.frame_main, newTag, b);
    }


    /**
     * newtag is either a BaseFragment class name or one of the special tags "back", "call_in" and
     * "call_out". b becomes the new fragment's arguments and is ignored for "back". The guards
     * below run in order, and any of them may end the call without a change.
     */
    public void switchFragment(int container, String newtag, Bundle b) {

        // The flag marks a launch from the background. For "back" with at least two entries, the
        // checked screen is the one below the top: from [A, SubLedFragment] it is A. If that
        // screen is not in the list, the flag is removed and the task is sent back, but the switch
        // still continues.
        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("msgfrombackground") != null) {
            //从后台调起的，切换到的页面不是需要挂载activity的页面，直接退出

            //查看返回的是那个界面
            String swtoWhichView = newtag;
            if (newtag.equals("back") && fragList.size() >= 2) {
                swtoWhichView = fragList.get(fragList.size() - 2).getTag();
            }

            if (!swtoWhichView.equals(SubLedFragment.class.getName())
                    && !swtoWhichView.equals(SubAlbumFragment.class.getName())
                    && !swtoWhichView.equals(SendVoiceFragment.class.getName())
                    && !swtoWhichView.equals(ShopFragment4.class.getName())
                    && !swtoWhichView.equals(LoadingFragment.class.getName())
                    && !swtoWhichView.equals(MsgVoiceFragment.class.getName())
            ) {
                //退出界面
                SdkInterfaceManager.getHostApplicationItf().addlog("msg from bg,so mv back");
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("msgfrombackground");
                Activity aty = getOwner();
                if (aty != null) {
                    aty.moveTaskToBack(true);
                }
            }
        }
        // 加载页面不能被取消
        if ((currentTag == null
                || !currentTag.equals(LoadingFragment.class.getName()))
                && !newtag.equals(LoginFragment.class.getName())
                && !newtag.equals(SelectLoginModelFragment.class.getName())
                && !newtag.equals(LoadingFragment.class.getName())
                && !newtag.equals(ContactFragment.class.getName())
                && !newtag.equals(ContactMainFragment.class.getName())
                && !newtag.equals(SubContactFragment.class.getName())
                && !newtag.equals("call_in")
                && !newtag.equals("call_out")
                && !newtag.equals("back")) {
            // Throttle: from t=1000, a switch at t=1300 gives 300 < 500 and is dropped. This does
            // not apply while the loading screen is current or when the target is one of the
            // exempt tags, and the album fragment passes even when throttled.
            if (((System.currentTimeMillis() - lastSwitchTime) < 500)) {
                SdkInterfaceManager.getHostApplicationItf().addlog("return chafragment:" + newtag);
                //如果是相册的库，那就让他继续跑
                if (!newtag.equals(SubAlbumFragment.class.getName())) {
                    L.e("\u8fdb\u5165\u9650\u65f6\u5207\u6362\u673a\u5236tag=" + newtag);
                    return;
                }

            }
        }
        // 不能返回通话
        if (newtag.equals("back") && currentTag != null) {
            // "back" is ignored on a call screen until the call is hung up.
            if (currentTag.equals("call_in")
                    || currentTag.equals("call_out")) {
                if (!CallUtils.getInst().isHungup()) {
                    return;
                }
            } else if (currentTag.equals(H5Fragment.class.getName())) {
                // goBack returning true means the web page consumed "back" within its own history,
                // so the fragment stays.
                if (((H5Fragment) getFragmentByTag(currentTag)).goBack()) {
                    return;
                }
            }
        }

        // The time is recorded before the owner check, so a switch that is handed to the activity
        // still throttles the next one.
        if (newtag.equals("back") || newtag.equals(LoadingFragment.class.getName())) {
            lastSwitchTime = 0;
        } else {
            lastSwitchTime = System.currentTimeMillis();
        }

        // 如果没有拥有者,转到activity
        if (getOwner() == null) {
            // The tag and bundle travel in an Intent stored as "startIntent" in the host map; no
            // fragment is changed here.
            Intent intent = new Intent();
            intent.putExtra("change_tag", newtag);
            intent.putExtra("change_tag_bundle", b);
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("startIntent", intent);
            SdkInterfaceManager.getHostApplicationItf().hostMethod("startActivity", null, null);
            return;
        }
        //退出聊天页面
        if (!newtag.equalsIgnoreCase("back")) {
            // Any forward switch closes the chat view first.
            ChatFragmentNavigator.hideChat();
        }

        //防止重复加入返回栈
        if (currentTag != null && newtag.equals(currentTag)) {
            // Switching to the current tag is not added again; the message makes the handler run
            // onShow on it once more.
            showCurrentTag();
            if (getHandler() != null) {
                getHandler().sendEmptyMessage(0);
            }
            return;
        }

        //防止通话过程中，切换系统其他页面
        if (currentTag != null && !newtag.equalsIgnoreCase("back") && (currentTag.equals("call_in") || currentTag.equals("call_out")) && !newtag.equals(LoadingFragment.class.getName())) {
            return;
        }
        // Reached only when a real change may follow, so the keyboard does not stay over the next
        // screen.
        CommonUtils.hideSoftInput();

        // 获得将要切换的fragment
        Fragment toFragment = null;
        // The call tags reuse a single instance from the call fragment class. The
        // "wdmjcallfragment" flag in the host map selects WDMJCallFragment over CallFragment, and
        // either call tag is refused while a call screen is already current.
        if (newtag.equals("call_out")) {
            if (currentTag != null && (currentTag.equals("call_in") || currentTag.equals("call_out"))) {
                return;
            }
            if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("wdmjcallfragment") != null) {
                toFragment = WDMJCallFragment.getInstance();
            } else {
                toFragment = CallFragment.getInstance();
            }

            if (toFragment == null) {
                return;
            }
        } else if (newtag.equals("call_in")) {
            if (currentTag != null && (currentTag.equals("call_out") || currentTag.equals("call_in"))) {
                return;
            }
            if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("wdmjcallfragment") != null) {
                toFragment = WDMJCallFragment.getInstance();
            } else {
                toFragment = CallFragment.getInstance();
            }

            if (toFragment == null) {
                return;
            }
        } else {
            if (newtag.equalsIgnoreCase("back")) {
                if (currentTag != null) {
                    // A pop needs at least two entries. Login and first-use screens are never
                    // popped and fall through to the exit count below.
                    if (fragList.size() > 1) {
                        // 禁忌1:不能强制退出这两个页面
                        if (currentTag.equals(LoginFragment.class.getName()) || currentTag.equals(FirstUseFragment.class.getName())) {
                        } else {
                            Fragment oldfrg = fragmentManager.findFragmentByTag(currentTag);
                            if (oldfrg != null) {
                                ((BaseFragment) oldfrg).base_finish();
                                FragmentTransaction ft = fragmentManager.beginTransaction();
                                if (!CommonUtils.judgeFunction("noAnim")) {
                                    ft.setCustomAnimations(
                                            R.animator.fragment_slide_left_enter,
                                            R.animator.fragment_slide_left_exit);
                                }
                                ft.remove(oldfrg);
                                ft.commitAllowingStateLoss();
                                fragList.remove(oldfrg);
                            }
                            // The fragment below stays attached beneath the removed one, so
                            // nothing is added; it only becomes current and receives onShow
                            // through the handler.
                            currentTag = fragList.get(fragList.size() - 1).getTag();
                            if (getHandler() != null) {
                                getHandler().sendEmptyMessage(0);
                            }
                            return;
                        }
                    }
                }
                // Double press: the first shows a toast (worded differently on login and first-use
                // screens). The second either releases the device state and exits the app on those
                // screens, or moves the task to the back elsewhere. No time window is checked;
                // only a successful switch resets the count.
                backPressCount++;
                if (backPressCount == 1) {
                    if (currentTag != null && (currentTag.equals(LoginFragment.class.getName()) || currentTag.equals(FirstUseFragment.class.getName()))) {
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.again_pressing_to_exit_t));
                        SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.again_pressing_to_exit_t));
                    } else {
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.again_pressing_to_exit));
                        SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.again_pressing_to_exit));
                    }
                    return;
                } else if (backPressCount == 2) {
                    backPressCount = 0;
                    if (currentTag != null && (currentTag.equals(LoginFragment.class.getName()) || currentTag.equals(FirstUseFragment.class.getName()))) {
                        DeviceStateManager.getInstance().release();
                        SdkInterfaceManager.getHostApplicationItf().exit();
                    } else {
                        // 获得主activity 退到后台
                        Activity aty = getOwner();
                        aty.moveTaskToBack(true);
                    }
                }
                return;
            } else {
                // Any other tag must be the full class name of a BaseFragment with a public
                // no-argument constructor. An unknown class, a failed construction or a failed
                // cast is logged and leaves toFragment null, so the switch is dropped below.
                try {
                    // 获得将要切换的fragment
                    toFragment = (BaseFragment) Class.forName(newtag).newInstance();
                    Log.d("sub", "owner2:" + ((BaseFragment) toFragment).getOwner());
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    SdkInterfaceManager.getHostApplicationItf().addlog("chgFragment:" + (e == null ? "null" : e.getMessage()));
                }
            }
        }

        if (toFragment == null) {
            return;
        }

        try {
            // setArguments can throw when the fragment is already active, as a reused call
            // fragment may be; the exception is printed and the switch goes on.
            toFragment.setArguments(b);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!CommonUtils.judgeFunction("noAnim")) {
            ft.setCustomAnimations(
                    R.animator.fragment_slide_right_enter,
                    R.animator.fragment_slide_left_exit);
        }
        //防止重复tag
        try {
            // An earlier fragment with the same tag is removed from both the manager and the list,
            // so each tag appears once. For example, [A, B, C] switching to A gives [B, C, A] with
            // a new A.
            if (getFragmentByTag(newtag) != null) {
                SdkInterfaceManager.getHostApplicationItf().addlog("frag repeat:" + newtag);
                ft.remove(getFragmentByTag(newtag));
                fragList.remove(getFragmentByTag(newtag));
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Fragments are added, not replaced, so lower screens stay attached, and the list order
        // mirrors the add order that back and the pop methods rely on. Committing with state loss
        // lets the switch happen after state is saved, at the cost of losing it on restore.
        ft.add(container, toFragment, newtag);
        currentTag = newtag;
        ft.commitAllowingStateLoss();
        fragList.add(toFragment);
        backPressCount = 0;
    }

    /**
     * Removes fragments from the top until SubContactFragment is current or one entry remains, all
     * in one commit with no animation and no onShow message. For example, [SubContactFragment, A,
     * B] loses B, then A.
     */
    public void popToHome() {
        if (getOwner() == null) {
            SdkInterfaceManager.getHostApplicationItf().hostMethod("startActivity", null, null);
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        while (true) {
            Fragment oldfrg = fragmentManager.findFragmentByTag(currentTag);
            if (SubContactFragment.class.getName().equals(currentTag)) {
                break;
            }
            if (fragList.size() <= 1) {
                SdkInterfaceManager.getHostApplicationItf().addlog("err:currentTag:" + currentTag);
                break;
            }
            if (oldfrg != null) {
                ((BaseFragment) oldfrg).base_finish();
                ft.remove(oldfrg);
                fragList.remove(oldfrg);
            } else {
                SdkInterfaceManager.getHostApplicationItf().addlog("err:oldfrg null:" + currentTag);
                ft.remove(fragList.remove(fragList.size() - 1));
            }
            currentTag = fragList.get(fragList.size() - 1).getTag();
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * The same as popToHome but stops at homeTAG. A tag that is not in the stack unwinds down to
     * the bottom entry and logs the current tag.
     */
    public void popToTag(String homeTAG) {
        if (getOwner() == null) {
            SdkInterfaceManager.getHostApplicationItf().hostMethod("startActivity", null, null);
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        while (true) {
            Fragment oldfrg = fragmentManager.findFragmentByTag(currentTag);
            if (currentTag != null && currentTag.equals(homeTAG)) {
                break;
            }
            if (fragList.size() <= 1) {
                SdkInterfaceManager.getHostApplicationItf().addlog("err:currentTag:" + currentTag);
                break;
            }
            if (oldfrg != null) {
                ((BaseFragment) oldfrg).base_finish();
                ft.remove(oldfrg);
                fragList.remove(oldfrg);
            } else {
                SdkInterfaceManager.getHostApplicationItf().addlog("err:oldfrg null:" + currentTag);
                ft.remove(fragList.remove(fragList.size() - 1));
            }
            currentTag = fragList.get(fragList.size() - 1).getTag();
        }
        ft.commitAllowingStateLoss();
    }
}
