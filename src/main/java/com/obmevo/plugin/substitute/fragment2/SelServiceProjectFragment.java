/*
 * Lets the user browse a two-level service tree fetched from the host network interface: each
 * top-level node becomes a tab and a ViewPager page, and each page shows that node's child
 * categories in a list beside a sectioned, pinned-header list built from the same children. The
 * parsed tree in treeRoot and the titles list are filled once in the network callback, before
 * refreshTabs and ServicePagerAdapter read them by the same index. Tab headers and pager stay in
 * step through TabClickListener and the page-change listener, which restyles titleViews and
 * lineViews. Within a page, clicking a category scrolls the sectioned list, and scrolling that
 * list highlights the category; the shared syncScroll flag keeps a click-driven scroll from being
 * treated as a user scroll. Cancel and back discard the shared "selmap" entry, while OK keeps it
 * and returns.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.adapter.ClassifyAdapter;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.entity.LongCareItemTreeNode;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.ChildViewPager;
import com.obmevo.plugin.substitute.view.PinnedHeaderListView;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelServiceProjectFragment extends BaseFragment implements View.OnClickListener {

    ChildViewPager viewPager;


    LinearLayout tab_view;

    /**
     * Names of the top-level nodes in tree order; index i is both tab i and pager page i, and its
     * size is the page count.
     */
    List<String> titles = new ArrayList<String>();

    /**
     * Null until a usable response is parsed; the pager adapter is created only after this has
     * been set.
     */
    LongCareItemTreeNode treeRoot;


    private Button cancel_btn;
    private Button ok_btn;

    private TextView titleView;
    private ImageView backView;
    private FrameLayout overlayLayout;

    private List<LongCareItemTreeNode> treeNodes = new ArrayList<LongCareItemTreeNode>();

    /**
     * Tab title and underline views keyed by tab index, rebuilt by refreshTabs and restyled on
     * every page change.
     */
    private Map<Integer, TextView> titleViews = new HashMap<Integer, TextView>();
    private Map<Integer, View> lineViews = new HashMap<Integer, View>();

    /**
     * False only between a category click and the next scroll callback of the sectioned list,
     * which sets it back to true; creating a page also sets it to true.
     */
    boolean syncScroll = true;

    private int removeDelay = 500;
    private int pendingIndex = 0;
    private boolean removing = false;
    /**
     * Message code 0 clears every child of the overlay and lowers the removing flag; other codes
     * are ignored.
     */
    private Handler removeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    try {
                        overlayLayout.removeAllViews();
                    } catch (Exception ex) {
                    }
                    removing = false;
                }
                break;
            }
        }
    };

    @Override
    public String getRealName() {
        return "SelServiceProject";
    }


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sel_sporject, container, false);
        titleView = V.f(view, R.id.tv_title);
        backView = V.f(view, R.id.iv_back);
        tab_view = V.f(view, R.id.tab_view);
        viewPager = V.f(view, R.id.my_view_pager);
        cancel_btn = V.f(view, R.id.btn_cancel);
        ok_btn = V.f(view, R.id.btn_ok);

        // Cancel drops the shared "selmap" entry before navigating back, so picks made here are
        // discarded.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("selmap");
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller's current tag is checked after navigating back, so the refresh
                // runs only when the screen returned to is registered under the
                // ExecuteSpecialOrderFragment class name; "selmap" is left in the global map.
                MainFragmentController.getInstance().chgFragment("back");
                if (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(ExecuteSpecialOrderFragment.class.getName())) {
                    ExecuteSpecialOrderFragment executeSpecialOrderFragment = (ExecuteSpecialOrderFragment) MainFragmentController.getInstance().getFragmentByTag(ExecuteSpecialOrderFragment.class.getName());
                    executeSpecialOrderFragment.refreshSelectedItems();
                }
            }
        });
        // The overlay is attached to the activity's decor view here and detached again in
        // onDestroyView.
        overlayLayout = addOverlay();
        titleView.setText("选择服务项目");
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("selmap");
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        // Tabs and pager are built only inside processMessage, so they stay empty until a usable
        // response is parsed.
        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/longcare/getserviceitemlist", "", null, new ResultCallback() {
            @Override
            public void processMessage(String data) {
                try {
                    // A null or empty response, or a tree with no top-level children, leaves the
                    // screen empty with no message; malformed JSON is only printed.
                    if (data == null || data.equals("")) {
                        return;
                    }
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    treeRoot = gson.fromJson(data, LongCareItemTreeNode.class);
                    if (treeRoot.getNextLevel() == null || treeRoot.getNextLevel().size() == 0) {
                        return;
                    }
                    for (LongCareItemTreeNode l : treeRoot.getNextLevel()) {
                        // Concatenating with "" writes a null item name as the text "null".
                        titles.add("" + l.getItem_name());
                    }
                    // titles must be complete before the tabs are built and the adapter created,
                    // since both take their counts from it.
                    refreshTabs();
                    ServicePagerAdapter adapter = new ServicePagerAdapter();
                    viewPager.setAdapter(adapter);
                    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset,
                                                   int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int arg0) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Every tab is first reset to the muted color and hidden underline,
                            // then only the selected page's tab is highlighted and underlined.
                            Iterator it = titleViews.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry entry = (Map.Entry) it.next();
                                TextView textView = (TextView) entry.getValue();
                                textView.setTextColor(Color.parseColor("#666666"));
                            }
                            Iterator lineIt = lineViews.entrySet().iterator();
                            while (lineIt.hasNext()) {
                                Map.Entry line = (Map.Entry) lineIt.next();
                                View lineView = (View) line.getValue();
                                lineView.setVisibility(View.INVISIBLE);
                            }
                            TextView titleview = titleViews.get(position);
                            titleview.setTextColor(Color.parseColor("#e62a29"));
                            View lineview = lineViews.get(position);
                            lineview.setVisibility(View.VISIBLE);
                        }

                    });
                } catch (com.google.gson.JsonSyntaxException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            public void onError(int errorCode) {
                // A failed request shows a toast and leaves the tabs and pager empty; errorCode is
                // not inspected.
                SdkInterfaceManager.getHostApplicationItf().toast("获取服务项目失败,请稍候重试~");
            }
        });
        return view;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }
    }

    /**
     * Rebuilds one tab view per title, each an equal share of the screen width: 1080 px over 4
     * titles gives 270 px. The height scales 110 by screen height over 1280, so a 1920 px high
     * screen gives 1.5 and 165 px. With no titles the loop never runs, so the division is never
     * reached. Only tab 0 starts with its underline shown, matching the pager's first page.
     */
    private void refreshTabs() {
        tab_view.removeAllViews();
        titleViews.clear();
        lineViews.clear();
        for (int i = 0; i < titles.size(); i++) {
            //为其单独创建一个child项,初始化更新
            View view = LayoutInflater.from(getOwner()).inflate(R.layout.item_title, null);

            DisplayMetrics dm = getOwner().getResources().getDisplayMetrics();
            //获取屏幕宽度
            int screenWidth = dm.widthPixels;
            //获取屏幕高度
            float dpi = dm.heightPixels;
            float densityH = dpi / 1280;
            int width = (int) ((float) screenWidth / titles.size());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, (int) (110 * densityH));
            TextView tv_title = V.f(view, R.id.tv_title);
            tv_title.setText("" + titles.get(i));
            View lineview = V.f(view, R.id.line_red);
            if (i == 0) {
                lineview.setVisibility(View.VISIBLE);
            } else {
                lineview.setVisibility(View.INVISIBLE);
            }
            titleViews.put(i, tv_title);
            lineViews.put(i, lineview);
            view.setOnClickListener(new TabClickListener(i));
            tab_view.addView(view, lp);
        }
    }


    /**
     * Bound to a fixed tab index; moving the pager to another page fires the page-change listener,
     * which restyles the tabs.
     */
    public class TabClickListener implements View.OnClickListener {
        int index;

        public TabClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }

    }


    /**
     * One page per title. Each page keeps its own selected category in selectedIds.
     */
    public class ServicePagerAdapter extends PagerAdapter {

        /**
         * Pages currently instantiated; destroyItem drops them again.
         */
        private List<View> pageViews = new ArrayList<View>();

        /**
         * Selected category id per page, keyed by that page's category list. A missing entry
         * means none is chosen yet.
         */
        private Map<ListView, Long> selectedIds = new HashMap<ListView, Long>();

        /**
         * Wired per page to the category list; it holds that page's own lists and adapters, so a
         * click on one page never touches another page.
         */
        private class ItemClickListener implements AdapterView.OnItemClickListener {
            private ListView listView;
            private PinnedHeaderListView pinnedListView;
            private ClassifyAdapter classifyAdapter;
            private CommonAdapter<LongCareItemTreeNode> itemAdapter;

            public ItemClickListener(ListView listView, PinnedHeaderListView pinnedListView, ClassifyAdapter classifyAdapter, CommonAdapter<LongCareItemTreeNode> itemAdapter) {
                this.listView = listView;
                this.pinnedListView = pinnedListView;
                this.classifyAdapter = classifyAdapter;
                this.itemAdapter = itemAdapter;
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cleared first so the scroll caused by setSelection below is not read back by
                // ScrollSyncListener as a user scroll, which would overwrite the clicked
                // selection.
                syncScroll = false;
                LongCareItemTreeNode item = (LongCareItemTreeNode) parent.getItemAtPosition(position);
                // Recording the clicked id and then refreshing the adapter makes bindItem repaint
                // that row in the highlight color and every other row muted.
                selectedIds.put(listView, item.getId());
                this.itemAdapter.notifyDataSetChanged();
                // each preceding section takes its items plus one header row
                int scrollY = 0;
                // With sections of 3 and 2 items, clicking category 2 gives (3+1)+(2+1) = 7, the
                // row where section 2 starts.
                for (int i = 0; i < position; i++) {
                    scrollY += classifyAdapter.getCountForSection(i) + 1;
                }
                pinnedListView.setSelection(scrollY);
            }
        }

        private class ScrollSyncListener implements AbsListView.OnScrollListener {
            private ListView listView;
            private ClassifyAdapter classifyAdapter;

            public ScrollSyncListener(ListView listView, ClassifyAdapter classifyAdapter) {
                this.listView = listView;
                this.classifyAdapter = classifyAdapter;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // highlight the category whose section is at the top, unless a click caused the scroll
                if (syncScroll) {
                    // A page whose top-level node has no children has no ClassifyAdapter, and its
                    // category list is empty.
                    if (classifyAdapter == null) {
                        return;
                    }
                    // i counts the category list's attached child rows; offset by the first
                    // visible position, it is compared with the section number of the top visible item.
                    int section = classifyAdapter.getSectionForPosition(firstVisibleItem);
                    selectedIds.put(listView, ((LongCareItemTreeNode) listView.getItemAtPosition(section)).getId());
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        if (i + listView.getFirstVisiblePosition() == section) {
                            listView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
                        } else {
                            listView.getChildAt(i).setBackgroundColor(Color.parseColor("#F4F4F5"));
                        }
                    }
                } else {
                    // The one scroll callback after a click is skipped and the flag restored, so
                    // later user scrolls sync again.
                    syncScroll = true;
                }
            }
        }


        @Override
        public int getCount() {
            // Equals the tab count, because tabs and pages are both built from titles.
            return titles.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so identity comparison
            // suffices.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds page position from treeRoot's child at the same index: that child's children
            // feed both the category list and the sectioned list. When the child is null or has no
            // children, both lists get no data and classifyAdapter stays null.
            LayoutInflater inflater = LayoutInflater.from(getOwner());
            View item = inflater.inflate(R.layout.viewpage_item_fwxm, null);
            final ListView categorize_item = V.f(item, R.id.classify_mainlist);
            PinnedHeaderListView leftlist = V.f(item, R.id.classify_morelist);
            ClassifyAdapter classifyAdapter = null;
            List<LongCareItemTreeNode> categorize_item_list = new ArrayList<LongCareItemTreeNode>();
            if (treeRoot.getNextLevel().get(position) != null && treeRoot.getNextLevel().get(position).getNextLevel() != null && treeRoot.getNextLevel().get(position).getNextLevel().size() > 0) {
                classifyAdapter = new ClassifyAdapter(getActivity(), treeRoot.getNextLevel().get(position).getNextLevel());
                classifyAdapter.setClassifyListener(new ClassifyAdapter.ClassifyListener() {
                });


                leftlist.setAdapter(classifyAdapter);
                for (LongCareItemTreeNode node : treeRoot.getNextLevel().get(position).getNextLevel()) {
                    categorize_item_list.add(node);
                }
            }


            CommonAdapter<LongCareItemTreeNode> mainItemAdapter = new CommonAdapter<LongCareItemTreeNode>(
                    getOwner(), categorize_item_list, R.layout.categorize_item) {

                @Override
                public void convert(ViewHolder helper, LongCareItemTreeNode item) {
                    bindItem(helper, item);
                }

                public void bindItem(ViewHolder helper, LongCareItemTreeNode item) {
                    TextView main_note = helper.getView(R.id.mainitem_txt);
                    main_note.setText("" + item.getItem_name());
                    // Each page reads its own entry, so selections on different pages are
                    // independent. With no entry yet, the row at position 0 claims the selection,
                    // so a fresh page starts with its first category highlighted.
                    Long pageSelectedId = selectedIds.get(categorize_item);
                    if (pageSelectedId == null) {
                        if (helper.getPosition() == 0) {
                            selectedIds.put(categorize_item, item.getId());
                            main_note.setBackgroundColor(Color.parseColor("#ffffff"));
                        } else {
                            main_note.setBackgroundColor(Color.parseColor("#F4F4F5"));
                        }
                    } else if (pageSelectedId.longValue() == item.getId()) {
                        main_note.setBackgroundColor(Color.parseColor("#ffffff"));
                    } else {
                        main_note.setBackgroundColor(Color.parseColor("#F4F4F5"));
                    }
                }
            };
            categorize_item.setAdapter(mainItemAdapter);

            // Reset here so a flag left false by a click on another page does not skip this page's
            // first scroll callback.
            syncScroll = true;
            categorize_item.setOnItemClickListener(new ItemClickListener(categorize_item, leftlist, classifyAdapter, mainItemAdapter));
            leftlist.setOnScrollListener(new ScrollSyncListener(categorize_item, classifyAdapter));
            pageViews.add(item);
            ((ViewPager) container).addView(item);
            return item;
        }

        @Override
        public int getItemPosition(Object object) {
            // Defers to PagerAdapter, which reports every page as unchanged, so
            // notifyDataSetChanged does not rebuild existing pages.
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                // The page's own view is removed. Any
                // failure is logged.
                pageViews.remove(object);
                ((ViewPager) container).removeView((View) object);
            } catch (Exception ex) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    private FrameLayout addOverlay() {
        // The transparent full-size layer sits on the activity's decor view, outside this
        // fragment's own view tree, which is why onDestroyView detaches it explicitly.
        ViewGroup decor = (ViewGroup) getActivity().getWindow().getDecorView();
        FrameLayout frameLayout = new FrameLayout(getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.setBackgroundResource(android.R.color.transparent);
        decor.addView(frameLayout);
        return frameLayout;
    }

    @Override
    public void onLowMemory() {
        // Clears the overlay's children at once, holding removing true only while that runs.
        removing = true;
        try {
            overlayLayout.removeAllViews();
        } catch (Exception ex) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
        }
        removing = false;
        super.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        // Removing through its parent detaches the overlay from the decor view; a null or already
        // detached overlay is skipped.
        if (overlayLayout != null && overlayLayout.getParent() != null) {
            ((ViewGroup) overlayLayout.getParent()).removeView(overlayLayout);
        }
        super.onDestroyView();
    }


}
