/*
 * First-launch screen offering registration and login, with an optional carousel of five intro
 * images laid over it. The carousel is shown only when QMCoreApi.judgeFunction("bootpage") is
 * true. FirstUsePagerAdapter supplies one page per entry of picResIds. The page-change listener
 * moves the focused dot and reveals the skip text on the last page, and clicking that text hides
 * the carousel. onDestroy releases the drawable of the static first image through recycleImage.
 */
package com.obmevo.plugin.substitute.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jh.R;
import com.obmevo.plugin.substitute.common.OnlyClickListener;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.fragment2.LoginFragment;
import com.obmevo.plugin.substitute.fragment2.RegistFragment;
import com.jalnevo.qmsdk.QMCoreApi;

import java.util.ArrayList;
import java.util.List;

public class FirstUseFragment extends BaseFragment {


    private RelativeLayout bootPageLayout;
    private ViewPager viewPager;
    private LinearLayout pointLayout;
    private TextView skipText;
    /**
     * One dot per page; onPageSelected indexes this list by pager position, so it must stay as
     * long as picResIds (five each).
     */
    private List<ImageView> dots = new ArrayList<>();
    /**
     * Position whose dot is currently focused; onPageSelected reads it to unfocus the old dot
     * before overwriting it.
     */
    private int currentIndex = 0;//记录当前显示的是哪个页面
    private int[] picResIds = {R.drawable.first_1, R.drawable.first_2, R.drawable.first_3
            , R.drawable.first_4, R.drawable.first_5};
    private ImageView dotFirst, dotSecond, dotThird, dotFourth, dotFifth;
    private ImageView firstImage;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_first_use, container, false);

        ((TextView) v.findViewById(R.id.tv_first_use_test)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(RegistFragment.class.getName());
            }
        });
        ((TextView) v.findViewById(R.id.tv_first_use_startnow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(LoginFragment.class.getName());
            }
        });
        firstImage = v.findViewById(R.id.iv_first_use);
        firstImage.setImageResource(R.drawable.pic_first);

        bootPageLayout = v.findViewById(R.id.rl_boot_page);
        skipText = v.findViewById(R.id.tv_first_ljty);

        // Hiding bootPageLayout leaves the rest of the first-use layout in view.
        skipText.setOnClickListener(new OnlyClickListener() {
            @Override
            protected void onlyClick(View v) {
                bootPageLayout.setVisibility(View.GONE);
            }
        });
        if (QMCoreApi.judgeFunction("bootpage")) {
            bootPageLayout.setVisibility(View.VISIBLE);
        } else {
            bootPageLayout.setVisibility(View.GONE);
        }
        viewPager = v.findViewById(R.id.my_view_pager);
        pointLayout = V.f(v,R.id.ll_point);
        dotFirst = (ImageView) v.findViewById(R.id.dot_first);
        dotSecond = (ImageView) v.findViewById(R.id.dot_second);
        dotThird = (ImageView) v.findViewById(R.id.dot_thrid);
        dotFourth = (ImageView) v.findViewById(R.id.dot_fourth);
        dotFifth = (ImageView) v.findViewById(R.id.dot_five);
        dots.add(dotFirst);
        dots.add(dotSecond);
        dots.add(dotThird);
        dots.add(dotFourth);
        dots.add(dotFifth);
        // Reset with the first dot focused to match the pager, which starts at page 0.
        currentIndex = 0;
        dots.get(currentIndex).setImageResource(R.drawable.dot_focused);//将第一个设置为选中

        FirstUsePagerAdapter pagerAdapter = new FirstUsePagerAdapter();
        viewPager.setAdapter(pagerAdapter); //显示第一个页面
        // With five pages, a limit of 4 keeps every created page attached, so swiping within the
        // carousel does not destroy and re-inflate pages.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setClipChildren(false);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                //将前一个页面原点设置为普通状态
                dots.get(currentIndex).setImageResource(R.drawable.dot_normal);
                //把新的点设置选中格式
                dots.get(position).setImageResource(R.drawable.dot_focused);
                //记录新的currentIndex
                currentIndex = position;
                // Skip text appears only on the last page, index 4 with five images, and hides
                // again if the user swipes back.
                if (position == picResIds.length - 1) {
                    skipText.setVisibility(View.VISIBLE);
                } else {
                    skipText.setVisibility(View.GONE);
                }
            }
        });


        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (firstImage != null)
            recycleImage(firstImage);
    }

    /**
     * Static so any ImageView can use it; a null view does nothing.
     */
    public static void recycleImage(ImageView view) {
        if (view == null) {
            return;
        }
        Drawable d = view.getDrawable();
        if (d != null && d instanceof BitmapDrawable) {
            Bitmap bm = ((BitmapDrawable) d).getBitmap();
            // A BitmapDrawable without a bitmap makes the method return and leave the view as it
            // is.
            if (bm == null) {
                return;
            }
        }
        // Clears the view's image and detaches the old drawable's callback so the drawable no
        // longer refers back to the view; the bitmap itself is not recycled here.
        view.setImageBitmap(null);
        if (d != null) {
            d.setCallback(null);
        }
    }

    @Override
    public String getRealName() {
        return "FirstUse";
    }

    public class FirstUsePagerAdapter extends PagerAdapter {
        /**
         * Pages currently attached to the pager, added in instantiateItem and removed in
         * destroyItem.
         */
        private List<View> views = new ArrayList<>();

        @Override
        public int getCount() {
            return picResIds.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                View page = (View) object;
                // Clears the image before detaching the page; a failure at any step is logged
                // instead of thrown, and the steps after it are skipped.
                PhotoView item = V.f(page,R.id.pv_item);
                item.setImageDrawable(null);
                ((ViewPager) container).removeView(page);
                views.remove(page);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated without a parent because the pager attaches it itself below; the image
            // comes from picResIds at this position.
            View view = LayoutInflater.from(getOwner()).inflate(R.layout.item_first_pic, null);
            ImageView item = view.findViewById(R.id.pv_item);
            item.setImageResource(picResIds[position]);
            views.add(view);

            ((ViewPager) container).addView(view);
            return view;
        }
    }

}
