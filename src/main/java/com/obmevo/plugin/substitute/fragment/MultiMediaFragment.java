/*
 * Lists media messages on five pager pages with a tab strip and a sliding underline, and deletes
 * selected ones. Tabs and pages drive each other: a tab click sets the pager item, and a page
 * change slides the underline and reloads that page's messages into the shared adapter. The
 * ensureView button toggles edit mode. The first press makes the adapter editable and relabels the
 * button "删除". The second press opens the confirm dialog, whose confirm deletes each selected row
 * and reloads. currentTab, messages and adapter are shared by the listeners, the dialog and
 * loadMessages.
 */
package com.obmevo.plugin.substitute.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.adapter.MultiMediaAdapter;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.dialog.ConfirmDialog;
import com.obmevo.plugin.substitute.entity.MultiMediaMsg;
import com.obmevo.plugin.substitute.view.PagerContainer;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.database.DBOperate;
import com.jalnevo.qmsdk.database.DBService;

import java.util.ArrayList;
import java.util.List;

public class MultiMediaFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private TextView titleView;
    private ImageView backView;
    private TextView ensureView;
    private PagerContainer pagerContainer;
    private ViewPager viewPager;
    private MultiMediaAdapter adapter;
    private ImageView bottomLine;
    private TextView tabAll;
    private TextView tabHealth;
    private TextView tabArt;
    private TextView tabMovie;
    private TextView tabOther;
    /**
     * These hold the underline width and the x offsets of tabs 1 to 4. setupIndicator sets them
     * from the screen width, and slideIndicator reads them.
     */
    private int tabWidth;
    private int tabOffset1;
    private int tabOffset2;
    private int tabOffset3;
    private int tabOffset4;

    /** 当前所在的tab */
    private int currentTab = 0;

    /**
     * The dialog is built once in initView and reused for every delete. Its listener reads
     * messages and currentTab only at the moment it is confirmed.
     */
    private ConfirmDialog confirmDialog;

    /** The messages shown, as loadMessages read them. */
    private List<MultiMediaMsg> messages = new ArrayList<MultiMediaMsg>();

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle b) {

		rootView = inflater.inflate(R.layout.fragment_multi_media, container, false);
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		ensureView = (TextView) rootView.findViewById(R.id.tv_ensure);
		backView = (ImageView) rootView.findViewById(R.id.iv_back);
		bottomLine = (ImageView) rootView.findViewById(R.id.iv_bottom_line);
		tabAll = (TextView) rootView.findViewById(R.id.tv_tab_all);
		tabHealth = (TextView) rootView.findViewById(R.id.tv_tab_health);
		tabArt = (TextView) rootView.findViewById(R.id.tv_tab_art);
		tabMovie = (TextView) rootView.findViewById(R.id.tv_tab_movie);
		tabOther = (TextView) rootView.findViewById(R.id.tv_tab_other);

		titleView.setText("消息");
		ensureView.setText("编辑");
		ensureView.setVisibility(View.VISIBLE);

		// setupPager creates the adapter and loads page 0. The dialog and click handlers wired
		// below rely on the adapter already existing.
		pagerContainer = (PagerContainer) rootView.findViewById(R.id.pager_container_multimedia);
		setupPager();

		backView.setOnClickListener(this);
		ensureView.setOnClickListener(this);
		backView.setOnClickListener(this);
		// Tab index i maps to pager item i: 0 is 全部, 1 to 3 are the topic pages, and 4 is 其他.
		tabAll.setOnClickListener(new TabClickListener(0));
		tabHealth.setOnClickListener(new TabClickListener(1));
		tabArt.setOnClickListener(new TabClickListener(2));
		tabMovie.setOnClickListener(new TabClickListener(3));
		tabOther.setOnClickListener(new TabClickListener(4));

		// 选项卡滑动
		setupIndicator();

		// This only builds and wires the dialog. It appears on the second press of ensureView.
		showDeleteDialog();

		return rootView;
	}

	/**
	 * Both buttons leave edit mode and restore the "编辑" label. Only confirm deletes the selected
	 * messages from the history and reloads the current tab.
	 */
	private void showDeleteDialog() {
		confirmDialog = new ConfirmDialog(getOwner());
		confirmDialog.setMessage("确定删除选中的消息?");
		confirmDialog.setTitle("提示");
		confirmDialog.setButtons(StringResolver.getString(R.string.ensure), "#0078ff", StringResolver.getString(R.string.cancel_), "#0078ff");
		confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void onConfirm() {
				// Selection is read from the MultiMediaMsg objects in messages. One DELETE is
				// issued per selected row, each through a new DBService.
				for (MultiMediaMsg msg : messages) {
					if (msg.isSelected()) {
						// The rowid comes from the query in loadMessages, so ids match rows only
						// while messages reflects the latest load.
						new DBService(getOwner(), historyDatabase()).execSQL("delete from history where rowid=?", new Object[]{msg.getId()});
					}
				}
				ensureView.setText("编辑");
				adapter.setEditable(false);
				confirmDialog.dismiss();

				// Reloading the current page builds a new list, so the deleted rows drop out of
				// the adapter.
				loadMessages(currentTab);
			}

			@Override
			public void onCancel() {
				ensureView.setText("编辑");
				adapter.setEditable(false);
				confirmDialog.dismiss();
			}
		});
	}

	private void setupPager() {
		viewPager = pagerContainer.getViewPager();
		// There is one page key per tab, and the adapter's page count follows this list.
		List<String> partners = new ArrayList<String>();
		partners.add("0");
		partners.add("1");
		partners.add("2");
		partners.add("3");
		partners.add("4");

		adapter = new MultiMediaAdapter(getOwner(), partners);
		viewPager.setAdapter(adapter);
		// Setting the limit to the page count keeps every page alive, so switching tabs does not
		// rebuild page views.
		viewPager.setOffscreenPageLimit(adapter.getCount());
		viewPager.setPageMargin(50);
		viewPager.setClipChildren(false);
		viewPager.setOnPageChangeListener(new PageChangeListener());

		// ViewPager does not call onPageSelected for the initial page, so page 0 is loaded here
		// directly.
		loadMessages(0);
	}

	private void setupIndicator() {

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each tab gets a fifth of the screen width. For example, 1080 px gives a = 216, offsets
		// of 216, 432, 648 and 864, and a padding of 54 px on each side.
		int a = (int) (screenWidth / 5.0);
		params.width = a;
		params.height = 4;
		bottomLine.setLayoutParams(params);
		tabWidth = bottomLine.getLayoutParams().width;

		// This insets the underline by a quarter of the tab width on both sides.
		int b = tabWidth / 4;
		bottomLine.setPadding(b, 0, b, 0);
		tabOffset1 = a;
		tabOffset2 = tabOffset1 * 2;
		tabOffset3 = tabOffset1 * 3;
		tabOffset4 = tabOffset1 * 4;
	}

	public class TabClickListener implements View.OnClickListener {

		private int tabIndex = 0;

		public TabClickListener(int index) {
			this.tabIndex = index;
		}

		@Override
		public void onClick(View v) {
			// Only the pager is moved here. The underline and the data follow through
			// onPageSelected.
			viewPager.setCurrentItem(tabIndex);
		}
	}

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        /** 位移动画 */
        Animation slideAnim = null;

        @Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// slideIndicator also updates currentTab, and the delete dialog reloads whatever page
			// that field names.
			slideIndicator(position);
			loadMessages(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * 滑动指示条
		 *
		 * @param index 要显示的页
		 */
		private void slideIndicator(int index) {
			slideAnim = null;
			// 不变
			if (index == currentTab) {
				// Selecting the current tab again starts no animation and leaves currentTab
				// unchanged.
				return;
			}
			// 移动到
			int toOffset = 0;
			// Any index outside 0 to 4 falls through with an offset of 0.
			if (index == 0) {
				toOffset = 0;
			} else if (index == 1) {
				toOffset = tabOffset1;
			} else if (index == 2) {
				toOffset = tabOffset2;
			} else if (index == 3) {
				toOffset = tabOffset3;
			} else if (index == 4) {
				toOffset = tabOffset4;
			}

			// 从
			int fromOffset = 0;
			if (currentTab == 0) {
				fromOffset = 0;
			} else if (currentTab == 1) {
				fromOffset = tabOffset1;
			} else if (currentTab == 2) {
				fromOffset = tabOffset2;
			} else if (currentTab == 3) {
				fromOffset = tabOffset3;
			} else if (currentTab == 4) {
				fromOffset = tabOffset4;
			}

			// The line animates from the old tab's offset to the new one. For example, going from
			// tab 1 to tab 3 on a 1080 px screen moves it from 216 to 648.
			slideAnim = new TranslateAnimation(fromOffset, toOffset, 0, 0);
			currentTab = index;

			// Fill-after keeps the line drawn at its end position, because a view animation does
			// not move the view itself. The next slide starts from the offset of the tab stored in
			// currentTab.
			slideAnim.setFillAfter(true);
			slideAnim.setDuration(300);

			bottomLine.startAnimation(slideAnim);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.iv_back:
			CommonUtils.xjbBackToHome();
			break;

		case R.id.tv_ensure:

			// Edit mode is tracked only by the button label, so the label decides whether a press
			// enters edit mode or asks to delete.
			if (ensureView.getText().toString().equals("编辑")) {
				ensureView.setText("删除");
				adapter.setEditable(true);
			} else {
                confirmDialog.show();
			}
			break;
		}
	}

	/**
	 * Fills the adapter with the page's media messages (history types 7 to 10: voice, link and
	 * picture entries) from the local history "<identity>.db" that MasterHistoryFragment reads,
	 * newest first, replacing what was shown. The history keeps no topic, so every message is one
	 * of 其他 (page 4) and of 全部 (page 0); the topic pages 1 to 3 stay empty.
	 */
	private void loadMessages(int page) {
		// A new list is assigned rather than clearing the old one, so each load hands the adapter
		// a fresh list.
		messages = new ArrayList<MultiMediaMsg>();
		// Pages 1 to 3 skip the query and show an empty list.
		if (page == 0 || page == 4) {
			// The four type values are bound as strings, and rows come back newest first by the
			// time column.
			Cursor cursor = new DBOperate().doQuery(getOwner(), historyDatabase(),
					"select rowid, time, msg_type, msg_content from history where msg_type in (?,?,?,?) order by time desc",
					new String[]{"7", "8", "9", "10"});
			while (cursor.moveToNext()) {
				MultiMediaMsg msg = new MultiMediaMsg();
				msg.setId(cursor.getLong(0));
				msg.setDate(cursor.getString(1));
				String content = cursor.getString(3);
				// type 8 is a link when it holds an address (as VideoHistoryAdapter shows it), else voice
				msg.setTitle(cursor.getInt(2) >= 9 ? "[图片]" : content != null && content.contains("://") ? content : "[语音]");
				messages.add(msg);
			}
			// The cursor is closed once all rows are read, and a new one is opened on every load.
			cursor.close();
		}
		adapter.setData(messages);
	}

	private String historyDatabase() {
		// The database file follows the stored identity, e.g. identity "u42" opens "u42.db", so a
		// change of identity switches to a different history.
		return SdkPreferenceUtil.getInstance().getIdentity() + ".db";
	}

	@Override
	public String getRealName() {
		return "MultiMedia";
	}

}
