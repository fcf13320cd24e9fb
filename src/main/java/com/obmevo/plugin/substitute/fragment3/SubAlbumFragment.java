/*
 * Shows the photos stored in a photofile directory in three ways: a grid, a full-screen browse
 * pager and an automatic slideshow. It also downloads photos that contacts send and adds them to
 * that album. loadPictureList fills the shared picPaths list, newest first, and the grid adapter,
 * the pager adapter and every navigation method read from that list. Moving between pages goes
 * through the ViewPager listener, which compares the new page with currentIndex and then calls
 * showNextPicture (crossfade) or showPrevPicture (plain swap). SlideRunnable advances the pager on
 * a timer, and autoHandler opens the slideshow after a minute without browsing, using delayToken
 * to drop stale timers.
 */
package com.obmevo.plugin.substitute.fragment3;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.MsgInfo;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.dialog.ActionSheetDialog;
import com.obmevo.plugin.substitute.dialog.ItemClickListener;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.FileUtil;
import com.obmevo.plugin.substitute.common.ImageMethod;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.dialog.ActionListDialog;
import com.obmevo.plugin.substitute.dialog.LogErrorDialog;
import com.obmevo.plugin.substitute.entity.BtmPicBean;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.image.ImageSaver;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.FileDeliver;
import com.obmevo.util.WakeLockMgr;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Serves as the touch listener for the content view, the browse overlay and the grid, so an
 * ACTION_DOWN on any of them keeps the screen on for 300000 ms (5 minutes).
 */
public class SubAlbumFragment extends BaseFragment implements OnTouchListener,PhotoView.e{

	/**
	 * 显示待机界面时，黑色背景下的大图片
	 */
	PhotoView slideImage;
	/**
	 * 图片相册的主控件ViewPager
	 */
	private ViewPager viewPager;
	/**
	 * 显示待机界面时，模糊背景下的大图片
	 */
	PhotoView slideBackground;
	/**
	 * 浏览模式的标题上的返回按钮
	 */
	ImageView backButton;
	/**
	 * 浏览模式的标题上的删除按钮
	 */
	ImageView deleteButton;
	/**
	 * 浏览模式的轮播按钮，在底部
	 */
	ImageView carouselButton2;
	/**
	 * 底部操作按钮
	 */
	RelativeLayout bottomButtons;
	/**
	 * 底部跳转按钮，按钮后面有箭头
	 */
	RelativeLayout arrowLayout;
	/**
	 * 浏览模式的父布局
	 */
	View parentLayout;
	/**
	 * 界面左边的箭头
	 */
	ImageView leftArrow;
	/**
	 * 界面右边的箭头
	 */
	ImageView rightArrow;
	/**
	 * 显示当前图片是第几张和总共多少图片
	 */
	TextView pageNumText;
	/**
	 * 高斯模糊后的主界面图片
	 */
	ImageView backgroundImage;
	/**
	 * 浏览模式的轮播按钮，在title上
	 */
	ImageView slideButton;
	/**
	 * 浏览模式的返回按钮，在title上
	 */
	ImageView backSlideButton;
	/**
	 * 浏览模式的删除按钮，在title上
	 */
	ImageView deleteSlideButton;
	/**
	 * 主界面网格视图
	 */
	GridView gridView;
	/**
	 * 最上层布局，包括显示黑色背景下的大图片。模糊背景下的大图片及浏览界面的各种按钮等
	 */
	FrameLayout slideLayout;
	/**
	 * 显示“图片相册为空”的布局
	 */
	LinearLayout emptyLayout;
	/**
	 * 删除图片的操作菜单
	 */
	protected ActionSheetDialog actionSheet;
	/**
	 * 存储图片路径的集合
	 */
	private List<String> picPaths;
	
	/**
	 * Image loader singleton; initView initializes it with a default configuration at the end.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built at the end of initView: a placeholder for empty URIs and failed loads, a memory cache,
	 * and RGB_565 bitmaps, which use two bytes per pixel instead of four for ARGB_8888.
	 */
	DisplayImageOptions displayOptions;

	/**
	 * Shared by loadPictureList, showNextPicture and showPrevPicture, so a reload does not clear
	 * picPaths while a transition reads it. Because the lock is reentrant, a nested call on the
	 * same thread does not block, for example when setCurrentItem inside loadPictureList fires the
	 * page listener.
	 */
	private Lock lock = new ReentrantLock();
	
	/**
	 * 判断是否是新照片
	 */
	private boolean isNewPhoto = false;

	/**
	 * 幻灯片播放器
	 */
	private SlideRunnable slideRunnable = new SlideRunnable();
	/**
	 * viewPager的适配器
	 */
	PhotoPagerAdapter pagerAdapter;


	/**
	 * 下一张图片的路径
	 */
	String nextPicPath = "";
	/**
	 * 是否是第一次显示界面
	 */
	boolean firstShow = true;
	// 备份、还原菜单
	private ActionListDialog menuDialog;
	/**
	 * Handles the delete action sheet. The path is taken from the current pager page when the item
	 * is tapped, so the confirmation deletes that file even if the pager moves before OK is
	 * pressed.
	 */
	ItemClickListener actionSheetListener = new ItemClickListener() {

		@Override
		public void onItemClick(Object model, final int position) {
			final String path = picPaths.get(viewPager.getCurrentItem());
			// Records the following photo's path only when one exists. With 5 photos on index 4,
			// 4+1 is not below 5, so nextPicPath keeps its old value.
			if (picPaths.size() > viewPager.getCurrentItem() + 1) {
				nextPicPath = picPaths.get(viewPager.getCurrentItem() + 1);
			}
			switch (position) {
			case 0:// 删除图片
				final LogErrorDialog dialog = CommonUtils
						.showDialog(StringResolver.getString(R.string.del_pic)+"?");

				dialog.setOkListener(new View.OnClickListener() {// 点击确定按钮的监听器  
					public void onClick(View v) {
						dialog.dismiss();
						File file = new File(path);
						// Nothing is refreshed when delete returns false, so a failed delete
						// leaves the list and the view as they were.
						boolean deleted = file.delete();
						if (deleted) {
							loadPictureList();
							// After the reload, an empty album closes the overlay. Otherwise
							// showPicture redraws at the pager's current index and wraps to the
							// first photo when that index is past the end.
							if (picPaths.isEmpty()) {
								parentLayout.setVisibility(View.GONE);
							} else {
								showPicture(viewPager.getCurrentItem());
							}
						}
					}
				});
				break;
			}
			// The sheet is dismissed as soon as the confirmation dialog is shown, whichever item
			// was chosen.
			actionSheet.dismissSheet();
		}
	};

	private TextView loadingText;
	private LinearLayout loadingLayout;
	
	/**
	 * Index 0 is backup and index 1 is restore, which matches the order in which initView adds the
	 * two BtmPicBean entries.
	 */
	OnItemClickListener menuItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
				switch(arg2){
				case 0://备份
					MainFragmentController.getInstance().chgFragment(BackupFragment.class.getName());
					break;
				case 1://还原
					final LogErrorDialog dialog = CommonUtils
							.showDialog(StringResolver.getString(R.string.ensure_restore)+"?");

					dialog.setOkListener(new View.OnClickListener() {// 点击确定按钮的监听器  
						public void onClick(View v) {
							dialog.dismiss();
							try {
								// The copy runs inside this click handler, so the loading layout
								// is made visible and hidden again within the same call.
								loadingText.setText(StringResolver.getString(R.string.restore));
								loadingLayout.setVisibility(View.VISIBLE);
								String newFilePath = SdkPreferenceUtil.getInstance()
										.getString("photopath", "");
								// An empty 'photopath' preference, which is also the default, is
								// treated as no backup recorded.
								if (newFilePath.equals("")) {
									SdkInterfaceManager.getHostApplicationItf()
											.toast(StringResolver.getString(R.string.no_backup)+"~");
								} else {
									// Copies the backup folder onto FileUtil.getOldFilePath(). Any
									// exception during the copy is turned into a failure toast.
									FileUtil.copyFolder(newFilePath,
											FileUtil.getOldFilePath());
								}
							} catch (Exception e) {
								SdkInterfaceManager.getHostApplicationItf()
										.toast(StringResolver.getString(R.string.restore_fail));
							} finally {
								// Runs whether the restore succeeded, failed or found no backup,
								// so the grid always reflects the current directory contents.
								loadPictureList();
								loadingLayout.setVisibility(View.GONE);
							}
						}
					});
					break;
				}
				// Dismissed for both menu items.
				menuDialog.dismiss();
		}
	};

	/**
	 * Builds the view tree and wires every button. onShow and the navigation methods use the
	 * fields assigned here, so this must run before them.
	 */
	@Override
	protected View initView(LayoutInflater inflator,
			ViewGroup contain, Bundle bundle) {
		Log.d("sub","initView");
		View contentView = inflator.inflate(
				R.layout.fragment_sub_new_album, contain, false);
		contentView.setOnTouchListener(this);
		((ImageView)contentView.findViewById(R.id.iv_back)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both the back icon and its label ask the controller to change to the 'back'
				// fragment.
				MainFragmentController.getInstance().chgFragment("back");
			}
		});
		((TextView) V.f(contentView, R.id.tv_back)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});
		emptyLayout = (LinearLayout)contentView.findViewById(R.id.ll_subalbum_nopicture);
		picPaths = new ArrayList<String>();
		
		fadeInAnim.setDuration(300);
		fadeOutAnim.setDuration(300);
		
		loadingLayout = (LinearLayout)V.f(contentView, R.id.loading_ll);
		loadingText = (TextView)V.f(contentView, R.id.tv_loading);
		
		arrowLayout = (RelativeLayout) V
				.f(contentView, R.id.rl_jiantou);
		leftArrow = (ImageView) V.f(contentView,
				R.id.left_jiantou);
		rightArrow = (ImageView) V.f(contentView,
				R.id.right_jiantou);
		
		// When the 'tvdev' function is enabled, the arrows get other images and new layout params.
		// The left arrow keeps the default top-left position and the right arrow aligns to the
		// parent's right edge.
		if(QMCoreApi.judgeFunction("tvdev")){
			rightArrow.setImageResource(R.drawable.next_pic);
			leftArrow.setImageResource(R.drawable.pre_pic);
			try {
				// 设置其在布局中的位置。
				RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				leftArrow.setLayoutParams(rll);

				// 设置其在布局中的位置。
				RelativeLayout.LayoutParams rll2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rll2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rightArrow.setLayoutParams(rll2);
			} catch (Exception e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		}
		
		
		slideLayout = (FrameLayout) V.f(contentView,
				R.id.slide_layout);
		slideBackground = (PhotoView) V.f(
				contentView, R.id.slide_img_bg);
		slideImage = (PhotoView) V.f(
				contentView, R.id.slide_img);
		bottomButtons = (RelativeLayout) V.f(
				contentView, R.id.rl_btm_button);
		deleteSlideButton = (ImageView) V.f(
				contentView, R.id.iv_del_2);
		// The same delete-with-confirmation flow as actionSheetListener, reached from the title
		// button without opening the sheet.
		deleteSlideButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String path = picPaths.get(viewPager.getCurrentItem());
				if (picPaths.size() > viewPager.getCurrentItem() + 1) {
					nextPicPath = picPaths.get(viewPager.getCurrentItem() + 1);
				}
				final LogErrorDialog dialog = CommonUtils
						.showDialog(StringResolver.getString(R.string.del_pic)+"?");

				dialog.setOkListener(new View.OnClickListener() {// 点击确定按钮的监听器  
					public void onClick(View v) {
						dialog.dismiss();
						File file = new File(path);
						boolean deleted = file.delete();
						if (deleted) {
							loadPictureList();
							if (picPaths.isEmpty()) {
								parentLayout.setVisibility(View.GONE);
							} else {
								showPicture(viewPager.getCurrentItem());
							}
						}
					}
				});

				actionSheet.dismissSheet();
			}
		});
		slideButton = (ImageView) V.f(contentView,
				R.id.iv_slide);
		slideButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keeps the screen on for 300000 ms and starts the slideshow with the stored
				// switch time, which startAutoPlay treats as seconds.
				WakeLockMgr.getInst(getOwner())
						.showScreen(5 * 60 * 1000);
				startAutoPlay(SdkPreferenceUtil.getInstance()
						.getSwitchTime());
				showSlideView();
			}
		});
		backSlideButton = (ImageView) V.f(
				contentView, R.id.iv_back_2);
		backSlideButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the overlay re-arms the idle timer. Incrementing delayToken makes any
				// earlier timer message stale, and the new message opens the slideshow after 60000
				// ms if the overlay is still hidden.
				parentLayout.setVisibility(View.GONE);
				delayToken++;
				autoHandler.sendEmptyMessageDelayed(delayToken, 60 * 1000);
			}
		});
		slideLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the slideshow layer stops auto play and brings back the browse
				// controls.
				stopAutoPlay();
				showBrowseControls();
			}
		});
		leftArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				prevPicture();
			}
		});
		rightArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nextPicture();
			}
		});
		parentLayout = contentView.findViewById(R.id.fl_subalbum_parent);
		parentLayout.setOnTouchListener(this);
		parentLayout.setVisibility(View.GONE);
		backgroundImage = (ImageView) contentView.findViewById(R.id.iv_subalbum_bg);
		viewPager = (ViewPager) V.f(contentView,
				R.id.my_pagers);
		viewPager.requestFocus();
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					// 页面滚动完成后调用
					// arg0:点击或是滑动到的新page的索引
					@Override
					public void onPageSelected(int arg0) {
						// currentIndex holds the last page seen here. A forward move crossfades, a
						// backward move swaps without animation, and an unchanged index does
						// nothing. Example: from 2, selecting 3 calls showNextPicture and
						// selecting 1 calls showPrevPicture.
						if (currentIndex < arg0) {
							showNextPicture();
						} else if (currentIndex > arg0) {
							showPrevPicture();
						}
						currentIndex = arg0;
					}

					// 当页面开始滚动的时候调用
					// arg0:当前点击或者滑动的page的索引
					//arg1:当前page偏移的百分比
					@Override
					public void onPageScrolled(int Index, float arg1, int arg2) {
					}

					// 当页面滚动状态改变时调用
					// arg0 : 当前的状态,0表示什么都没做，1表示正在滑动，2表示滑动完毕并且已经界面已经固定。
					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});

		gridView = (GridView) contentView.findViewById(R.id.gv_subalbum_pictures);
		gridView.setOnTouchListener(this);
		gridView.setAdapter(gridAdapter);
		gridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Loads the tapped photo into both slide images and the blurred background
						// before the overlay becomes visible.
						final String path = picPaths.get(position);
						ImageMethod.loadByPicasso(getOwner(),
								"file://" + path,slideImage);
						ImageMethod.loadByPicasso(getOwner(),
								"file://" + path,slideBackground);
						parentLayout.setBackgroundColor(Color
								.parseColor("#ff000000"));
						ImageMethod.loadByblurPicasso(getOwner(),
								"file://" + path,backgroundImage);							
						parentLayout.setVisibility(View.VISIBLE);
						showBrowseControls();
						// The counter is one-based, so position 2 of 5 reads '3/5'.
						pageNumText.setText((position + 1)
								+ "/" + picPaths.size());
						// currentIndex is set before setCurrentItem, so the page listener sees no
						// change and runs no transition.
						currentIndex = position;
						viewPager.setCurrentItem(position);
						// The first photo hides the left arrow and the last photo hides the right
						// one. With a single photo the first branch wins, so only the right arrow
						// stays visible.
						if (viewPager.getCurrentItem() + 1 == 1) {
							leftArrow.setVisibility(View.GONE);
							rightArrow.setVisibility(View.VISIBLE);
						} else if (viewPager.getCurrentItem() + 1 == picPaths
								.size()) {
							leftArrow.setVisibility(View.VISIBLE);
							rightArrow.setVisibility(View.GONE);
						} else {
							leftArrow.setVisibility(View.VISIBLE);
							rightArrow.setVisibility(View.VISIBLE);
						}
					}
				});
		// 主界面轮播按钮
		((ImageView) contentView.findViewById(R.id.iv_subalbum_carousel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					WakeLockMgr.getInst(getOwner())
							.showScreen(5 * 60 * 1000);
					// On an empty album this shows a toast and leaves the overlay closed.
					if (picPaths.size() == 0) {
						SdkInterfaceManager
								.getHostApplicationItf()
								.toast(
										StringResolver.getString(R.string.photo_album_empty));
						return;
					}
					parentLayout.setVisibility(View.VISIBLE);
					// A delay of 0 posts SlideRunnable at once, so the pager advances one step
					// right away and then every ten seconds.
					startAutoPlay(0);
					showSlideView();
			}
		});
		carouselButton2 = (ImageView) contentView
				.findViewById(R.id.iv_subalbum_carousel2);
		carouselButton2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WakeLockMgr.getInst(getOwner())
						.showScreen(5 * 60 * 1000);
				startAutoPlay(SdkPreferenceUtil.getInstance()
						.getSwitchTime());
				showSlideView();
			}
		});
		// 浏览模式的返回按钮
		backButton = (ImageView) contentView
				.findViewById(R.id.iv_subalbum_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				parentLayout.setVisibility(View.GONE);
				delayToken++;
				autoHandler.sendEmptyMessageDelayed(delayToken, 60 * 1000);
			}
		});

		// The sheet lists a single Delete item, so actionSheetListener only ever receives position
		// 0.
		actionSheet = new ActionSheetDialog(null, null,
				StringResolver.getString(R.string.cancel_),
				new String[] {StringResolver.getString(R.string.delete) }, null,
				getOwner(), ActionSheetDialog.DialogType.ActionSheet,
				actionSheetListener);

		// 备份、还原菜单
		List<BtmPicBean> list = new ArrayList<BtmPicBean>();
		BtmPicBean picBean = new BtmPicBean(R.drawable.beifang);
		list.add(picBean);
		BtmPicBean picBean2 = new BtmPicBean(R.drawable.huanyuan);
		list.add(picBean2);
		// The menu shows the backup and restore icons, and menuItemClickListener handles the taps
		// on them.
		menuDialog = new ActionListDialog(MainFragmentController
				.getInstance().getOwner(), list,menuItemClickListener);

		// 删除
		deleteButton = (ImageView) contentView.findViewById(R.id.iv_subalbum_del);
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				actionSheet.showSheet();
			}
		});
		// 备份、还原
		bgChangeButton = (ImageView) contentView
				.findViewById(R.id.iv_subalbum_bfhy);
		bgChangeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menuDialog.show();
			}
		});
		// Shows the button that opens the backup and restore menu.
		bgChangeButton.setVisibility(View.VISIBLE);
		// 主界面显示图片是第几张
		pageNumText = (TextView) contentView.findViewById(R.id.tv_subalbum_num);
		pageNumText.setVisibility(View.VISIBLE);
		Bundle bundle2 = getArguments();
		// Arguments are processed only while firstShow is still true, and only when arguments
		// exist. Later shows reach the new-photo download through onShow instead.
		if (bundle2 != null) {
			isNewPhoto = bundle2.getBoolean("isNewPhoto");
			if (firstShow) {
				firstShow = false;
				if (isNewPhoto) {
					List<MsgInfo> list2 = (List<MsgInfo>) getArguments()
							.getSerializable("newpic_list");
					if (list2 != null) {
						for (MsgInfo msgInfo : list2) {
							downloadPicture(msgInfo.getSender_uid(),
									msgInfo.getMsg_content());
						}
					}
					// After the downloads are queued, the contact fragment is refreshed if it is
					// registered with the controller.
					SubContactFragment fragment = (SubContactFragment) MainFragmentController
							.getInstance()
							.getFragmentByTag(SubContactFragment.class.getName());
					if(fragment!=null){						
						fragment.refresh();
					}
					isNewPhoto = false;
				}
			}
		}
		// Arms the first idle timer. After 60000 ms, if at least one photo exists and the overlay
		// is hidden, autoHandler opens the slideshow.
		delayToken++;
		autoHandler.sendEmptyMessageDelayed(delayToken, 60 * 1000);
		imageLoader.init(ImageLoaderConfiguration.createDefault(MainFragmentController
				.getInstance().getOwner()));
		displayOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.pic_nopic).showImageOnFail(R.drawable.pic_nopic)
		.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		Log.d("sub","initView end");
		return contentView;
	}

	/**
	 * Shows the browse layer (pager, arrows, title and bottom buttons) and hides the slideshow
	 * layer, the reverse of showSlideView. It notifies pagerAdapter, which only loadPictureList
	 * assigns.
	 */
	private void showBrowseControls() {
		carouselButton2.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
		arrowLayout.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.VISIBLE);
		slideLayout.setVisibility(View.GONE);
		bottomButtons.setVisibility(View.VISIBLE);
		pagerAdapter.notifyDataSetChanged();
	}

	private void downloadPicture(final long sender_uid, String msg_content) {
		// Looks the sender up among friends first and then through CommonUtils.getAgencyService.
		FriendInfo fi = SdkInterfaceManager.getHostApplicationItf()
				.get_friendById(sender_uid);
		if (fi == null) {
			fi = CommonUtils.getAgencyService(sender_uid);
		}
		String myName = "";
		
		if (fi != null) {
			// Picks the display name for the toast. A non-empty alias wins, user type 1 uses the
			// phone number, and other types use the phone number, the of_ string and the user
			// name. An unknown sender gives an empty name.
			if(fi.getFriend_alias_name()!=null && !fi.getFriend_alias_name().isEmpty()){
				myName = fi
						.getFriend_alias_name();
			}else if(fi.getUser_type() == 1){
				myName = fi.getUser_tel();
			}else{
				myName = fi
						.getUser_tel() +StringResolver.getString(R.string.of_)+ fi
						.getUser_name();
			}
		} else {
			myName = "";
		}
		
		ChatFragmentNavigator.showChatAndToast(StringResolver.getString(R.string.receive_)
				+ myName
				+ StringResolver.getString(R.string.receiving_sending_photo));

		// Created with the no-argument constructor, so it binds to the looper of the thread that
		// calls downloadPicture. The bitmap request delivers its result here.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				WakeLockMgr.getInst(getOwner())
						.showScreen(5 * 60 * 1000);
				// A non-null obj is a FileDeliver holding the bitmap and its URL. The bitmap is
				// saved, the list reloaded and index 0 shown, which is the newest file because
				// loadPictureList sorts newest first.
				if (msg.obj != null) {
					FileDeliver data = (FileDeliver) msg.obj;
					ImageSaver.saveBitmap((Bitmap) data.getFile(),
							data.getUrl(), true);
					loadPictureList();
					showPicture(0);
					parentLayout.setVisibility(View.VISIBLE);
					showBrowseControls();
					// The tip sound plays only when the call-ringing preference is on.
					if (SdkPreferenceUtil.getInstance()
							.getCallringring()) {
						SdkInterfaceManager.getHostApplicationItf()
								.playTipSound();
					}
					// One second later, the 'picList' entry is removed from the global map and the
					// new-photo toast is shown.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							SdkInterfaceManager.getHostApplicationItf()
									.getGlobalMap().remove("picList");
							SdkInterfaceManager
									.getHostApplicationItf()
									.toast(
											StringResolver
													.getString(R.string.receive_a_new_photo));
						}
					}, 1000);
				} else {
					SdkInterfaceManager.getHostApplicationItf().toast(
							StringResolver
									.getString(R.string.download_photo_fail));
				}
				// The chat toast is hidden on both success and failure.
				ChatFragmentNavigator.hideChat();
				super.handleMessage(msg);
			}
		};
		// The fetch has two steps: the '/app/testconnect' command runs first, and only its success
		// callback requests the bitmap. msg_content travels as the callback's save object and
		// becomes the argument of the bitmap request.
		ResultCallback phoneResult = new ResultCallback() {
			@Override
			public void processMessage(String message) {
				// No bitmap is requested once isFinished() reports true.
				if(isFinished())
					return;
				final BitmapFactory.Options options = new BitmapFactory.Options();
				// The bitmap is decoded as ARGB_8888 with the purgeable and input-shareable flags
				// set.
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inPurgeable = true;
				options.inInputShareable = true;
				SdkInterfaceManager.getHostNetItf().c2s_getBitmap(
						(String) this.getSaveobj(), handler, options);
			}

			@Override
			public void onError(int errorCode) {
				// A failed connectivity command hides the chat toast, shows a network error and
				// adds a log entry. No bitmap is requested in this case.
				ChatFragmentNavigator.hideChat();
				SdkInterfaceManager.getHostApplicationItf().toast(
						StringResolver
								.getString(R.string.download_photo_network_exception));
				SdkInterfaceManager
						.getHostApplicationItf()
						.addlog(
								StringResolver
										.getString(R.string.download_photo_network_exception_));
			}
		};
		phoneResult.setSaveobj(msg_content);
		SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/testconnect",
				null, null, phoneResult);
	}

	public void receivePicture(long sender_uid, String msg_content) {
		// Stops the slideshow before downloading, so no pending slide tick advances the pager
		// while the download is running.
		slideRunnable.stop();
		slideHandler.removeCallbacks(slideRunnable);
		downloadPicture(sender_uid, msg_content);
	}

	public void receivePictures(LinkedList<MsgInfo> data) {
		// Each message is handled on its own, so each one stops the slideshow and starts its own
		// download and toast.
		for (MsgInfo msgInfo : data) {
			receivePicture(msgInfo.getSender_uid(), msgInfo.getMsg_content());
		}
	}

	public void showFirstPic() {
		try {
			// Does nothing on an empty album. Otherwise it opens the overlay in browse mode on the
			// newest photo. Any exception is printed and not rethrown.
			if(picPaths.size()>0){
				String path = picPaths.get(0);
					ImageMethod.loadByPicasso(getOwner(),
							"file://" + path,slideImage);
					ImageMethod.loadByPicasso(getOwner(),
							"file://" + path,slideBackground);
					parentLayout.setBackgroundColor(Color
							.parseColor("#ff000000"));
					ImageMethod.loadByblurPicasso(getOwner(),
							"file://" + path,backgroundImage);							
				parentLayout.setVisibility(View.VISIBLE);
				showBrowseControls();
				pageNumText.setText((viewPager.getCurrentItem() + 1)
						+ "/" + picPaths.size());
				// currentIndex is preset to 0 so that setCurrentItem(0) does not start a
				// transition.
				currentIndex = 0;
				viewPager.setCurrentItem(0);
				if (viewPager.getCurrentItem() + 1 == 1) {
					leftArrow.setVisibility(View.GONE);
					rightArrow.setVisibility(View.VISIBLE);
				} else if (viewPager.getCurrentItem() + 1 == picPaths
						.size()) {
					leftArrow.setVisibility(View.VISIBLE);
					rightArrow.setVisibility(View.GONE);
				} else {
					leftArrow.setVisibility(View.VISIBLE);
					rightArrow.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so the touch still reaches normal handling after it has woken the screen.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			WakeLockMgr.getInst(getOwner())
					.showScreen(5 * 60 * 1000);
		}
		return false;
	}
	@Override
	public void a(MotionEvent paramMotionEvent) {
		// Wakes the screen on ACTION_DOWN, the same way onTouch does.
		if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			WakeLockMgr.getInst(getOwner())
					.showScreen(5 * 60 * 1000);
		}
	}
	@Override
	public void onShow(){
		super.onShow();
		WakeLockMgr.getInst(getOwner())
				.showScreen(5 * 60 * 1000);
		// Puts 1000 under 'iswitchtime' in the host's global map on every show.
		SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
				.put("iswitchtime", 1000);
		// Every show rescans the directory, so files added or removed elsewhere appear in the
		// grid.
		loadPictureList();
		// Pending new photos are handled here only after initView has done its first pass. On the
		// first show, initView downloads them instead.
		if (!firstShow && isNewPhoto) {
			@SuppressWarnings("unchecked")
			List<MsgInfo> list = (List<MsgInfo>) getArguments()
					.getSerializable("newpic_list");
			if (list != null) {
				for (MsgInfo msgInfo : list) {
					downloadPicture(msgInfo.getSender_uid(),
							msgInfo.getMsg_content());
				}
			}
			SubContactFragment fragment = (SubContactFragment) MainFragmentController
					.getInstance().getFragmentByTag(
							SubContactFragment.class.getName());
			if (fragment != null) {
				fragment.refresh();
			}
			isNewPhoto = false;
		}
		// Sends broadcast type 3 to the desk only when CommonUtils.xjbIsBg() returns false.
		if(!CommonUtils.xjbIsBg()){
			CommonUtils.sendBdcastToDesk(3,"com.jalnevo.home.receive.msg","msgType");
		}	
		Object ob = SdkInterfaceManager.getHostApplicationItf()
				.getGlobalMap().get("needSlide");
		if (ob != null) {
			// A 'needSlide' value of '1' opens the slideshow at once. The stored value must be a
			// String, or the cast throws.
			if (((String) ob).equals("1")) {

				WakeLockMgr.getInst(getOwner())
						.showScreen(5 * 60 * 1000);
				if (picPaths.size() == 0) {
					SdkInterfaceManager
							.getHostApplicationItf()
							.toast(
									StringResolver
											.getString(R.string.photo_album_empty));
					return;
				}
				parentLayout.setVisibility(View.VISIBLE);
				startAutoPlay(0);
				showSlideView();
			}
			// The flag is removed once it has been read, so one request starts the slideshow only
			// once.
			SdkInterfaceManager.getHostApplicationItf()
					.getGlobalMap().remove("needSlide");
		}
		CommonUtils.showAppBackBtn();
		// When the 'tvdev' function is enabled, each show opens the newest photo in browse mode.
		if(QMCoreApi.judgeFunction("tvdev")){			
			showFirstPic();
		}
		Log.d("sub","onShow end");
	}
	
	/**
	 * The pager index last seen by the page listener or preset by a caller. Setting it equal to
	 * the target before setCurrentItem suppresses the transition.
	 */
	private int currentIndex = 0;
	/**
	 * Grid adapter backed directly by picPaths. getItem returns null and getItemId returns 0, so
	 * the grid's click listener has only the position to go on.
	 */
	BaseAdapter gridAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return picPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) getOwner()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Reuses the recycled cell when one is passed in and inflates a new one otherwise.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item, null);
			}

			PhotoView desktop_image = (PhotoView) convertView
					.findViewById(R.id.pv_item);
			String path = picPaths.get(position);
			ImageMethod.loadByPicassoResize(getOwner(),
					"file://" + path,desktop_image);
			desktop_image.b();
			return convertView;
		}
	};

	/**
	 * Rebuilds picPaths from disk under the lock and restores the pager position. It also
	 * refreshes the empty-state view and the grid.
	 */
	public void loadPictureList() {
		lock.lock();
		try {
			picPaths.clear();
			File photoFile = null;
			// Uses external storage when it is mounted, otherwise the app's files directory. Both
			// cases point at <parent>/photofile.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				photoFile = new File(Environment.getExternalStorageDirectory(),
						"/" + CommonUtils.getAppParentFileName()
								+ "/photofile");
			} else {
				photoFile = new File(getOwner().getFilesDir()
						.getAbsolutePath(), "/" + CommonUtils.getAppParentFileName()
						+ "/photofile");
			}
			if (photoFile.exists()) {
				File[] files = photoFile.listFiles();
				// 按修改时间从新到旧排序
				Arrays.sort(files, new Comparator<File>() {
					@Override
					public int compare(File lhs, File rhs) {
						return compareByModified(lhs, rhs);
					}

					public int compareByModified(File lhs, File rhs) {
						// Compares by sign instead of casting the long difference to int, which
						// could overflow. Example: lhs 100, rhs 200 gives diff 100 and returns 1,
						// so the newer rhs sorts first.
						long diff = rhs.lastModified() - lhs.lastModified();
						if (diff > 0) {
							return 1;
						} else if (diff == 0) {
							return 0;
						} else {
							return -1;
						}
					}

					@Override
					public boolean equals(Object obj) {
						return true;
					}
				});
				for (int i = 0; i < files.length; i++) {
					// An entry named 'temp' is left out of the album.
					if (!(files[i].getName().equals("temp"))) {
						picPaths.add(files[i].getAbsolutePath());
					}
				}
				// The index is captured before the new adapter is set and restored only if it is
				// still in range. With 5 photos, 3 is restored and 5 is not.
				int current = viewPager.getCurrentItem();
				pagerAdapter = new PhotoPagerAdapter();
				viewPager.setAdapter(pagerAdapter);
				// Keeps one page on each side of the current page alive.
				viewPager.setOffscreenPageLimit(1);
				pagerAdapter.setPicPaths(picPaths);
				pagerAdapter.notifyDataSetChanged();
				try{					
					if(current<picPaths.size()){
						viewPager.setCurrentItem(current);
						ImageMethod.loadByPicasso(getOwner(),
								"file://" + picPaths.get(viewPager.getCurrentItem()),slideImage);
						ImageMethod.loadByPicasso(getOwner(),
								"file://" + picPaths.get(viewPager.getCurrentItem()),slideBackground);
					}
				}catch(Exception e){}
			}
			// Uses runOnUiThread, which runs the block at once when already on the UI thread.
			getOwner().runOnUiThread(new Runnable() {
				@Override
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
				public void run() {
					if (picPaths.size() == 0) {
						emptyLayout.setVisibility(View.VISIBLE);
					} else {
						emptyLayout.setVisibility(View.GONE);
					}
					gridAdapter.notifyDataSetChanged();
				}
			});
		} finally {
			lock.unlock();
		}
	}
	
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the message for the current token is removed. Older ones are already ignored by the
		// token check in autoHandler.
		autoHandler.removeMessages(delayToken);
		slideHandler.removeCallbacks(slideRunnable);
		recycleImages();
		// One second after destruction, asks the runtime for garbage collection and finalization.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try{
					System.gc();        
			        Runtime.getRuntime().gc(); 
			        System.runFinalization();
				}catch(Exception e){com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);} 
			}
		}, 1000);
	}

	/**
	 * Clears images from pager pages, grid cells and both slide views, and detaches both adapters.
	 * A drawable that is not a BitmapDrawable makes its cast throw, and the catch ends the method
	 * at that step.
	 */
	public void recycleImages() {
		try {
			recycleViewGroup(viewPager);
			viewPager.setAdapter(null);
			recycleViewGroup(gridView);
			gridView.setAdapter(null);
			recycleDrawable((BitmapDrawable)slideImage.getDrawable());
			slideImage.setImageDrawable(null);
			recycleDrawable((BitmapDrawable)slideBackground.getDrawable());
			slideBackground.setImageDrawable(null);
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Creates one page per path and tracks the live pages in views.
	 */
	public class PhotoPagerAdapter extends PagerAdapter {

		private List<String> picPaths = new ArrayList<String>();
		private List<View> views = new ArrayList<View>();

		/**
		 * Stores a reference to the given list, not a copy, so later changes to that list change
		 * getCount. It also clears the tracked pages.
		 */
		public void setPicPaths(List<String> picPaths) {
			this.picPaths = picPaths;
			this.views.clear();
		}

		@Override
		public int getCount() {

			return picPaths.size();

		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			// instantiateItem returns the page view itself as the key object, so comparing
			// identity is enough.
			return arg0 == arg1;

		}

		// 销毁position位置的界面
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Clears the page image before removing the view. If any step throws, the error is
			// printed and the page may stay in views.
			try {
				View page = (View) object;
				PhotoView image = (PhotoView) V.f(
						page, R.id.pv_item);
				BitmapDrawable drawable = (BitmapDrawable)image.getDrawable();
				recycleDrawable(drawable);
				image.setImageDrawable(null);
				((ViewPager) container).removeView(page);
				views.remove(page);
			} catch (Exception e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}

		}

		// 返回一个对象，这个对象表明了PagerAdapter适配器选择哪个对象放在当前的ViewPager中
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view;
			// Inflated without a parent; the view is added to the container further down.
			view = LayoutInflater.from(getOwner()).inflate(
					R.layout.item_pic, null);
			PhotoView image = (PhotoView) V.f(view, R.id.pv_item);
			String path = picPaths.get(position);
			ImageMethod.loadByPicasso(MainFragmentController.getInstance().getOwner(),
					"file://" + path,image);
			// Each page's touch callback wakes the screen on ACTION_DOWN.
			image.setTouchCallBack(new PhotoView.e() {

				@Override
				public void a(MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						WakeLockMgr.getInst(getOwner())
								.showScreen(5 * 60 * 1000);
					}

				}
			});

			image.a();
			// A tap on a page stops auto play and brings back the browse controls.
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					stopAutoPlay();
					showBrowseControls();
				}
			});
			views.add(view);
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public int getItemPosition(Object object) {

			// The default PagerAdapter result is POSITION_UNCHANGED, so notifyDataSetChanged keeps
			// existing pages. loadPictureList sets a fresh adapter to rebuild them.
			return super.getItemPosition(object);

		}

		// 此方法用来显示tab上的名字
		public CharSequence getPageTitle(int position) {
			return "";

		}
	}

	private void stopAutoPlay() {

		// Clears the running flag as well as removing queued runs, so a run that is already
		// executing does not post itself again.
		slideRunnable.stop();
		slideHandler.removeCallbacks(slideRunnable);

	}

	/**
	 * A self-rescheduling slideshow tick. The running flag decides whether each run posts the next
	 * one.
	 */
	class SlideRunnable implements Runnable {
		private boolean running = false;

		public void stop() {
			running = false;
		}

		public void start() {
			running = true;
		}

		@Override
		public void run() {
			if (picPaths.size() > 0) {
				// Advances only while this fragment is the controller's current tag, but keeps
				// rescheduling while another fragment is shown.
				if(MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(SubAlbumFragment.class.getName()))
				nextPicture();
			}
			if (running) {
				slideHandler.removeCallbacks(slideRunnable);
				slideRunnable.start();
				// After the first run, the interval is fixed at 10000 ms, whatever delay
				// startAutoPlay used.
				slideHandler.postDelayed(slideRunnable, 10 * 1000);
			}
		}
	}

	public void nextPicture() {
		if (viewPager.getCurrentItem() + 1 < picPaths.size()) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
		} else {
			// On wrap-around, currentIndex is preset to 0 so the listener does not see a backward
			// move, and showNextPicture is called directly. This also covers a single photo, where
			// the page never changes. With 4 photos on index 3, the pager goes to 0 with a
			// crossfade.
			currentIndex = 0;
			viewPager.setCurrentItem(0);
			showNextPicture();
		}
	}

	public void prevPicture() {
		if (viewPager.getCurrentItem() > 0) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
		} else {
			// From index 0 this wraps to the last photo. currentIndex is preset so the listener
			// stays silent and showPrevPicture runs directly. With 4 photos it moves from 0 to 3.
			currentIndex = picPaths.size() - 1;
			viewPager.setCurrentItem(picPaths.size() - 1);
			showPrevPicture();
		}
	}

	private Handler slideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages with what 1 advance the pager when the album has photos.
			if (msg.what == 1) {
				if (picPaths.size() > 0) {
					nextPicture();
				}
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showNextPicture() {
		lock.lock();
		try {

		// Expects at least one photo, since it indexes picPaths with the current page.
		final String path = picPaths.get(viewPager.getCurrentItem());
		ImageMethod
		.loadByPicasso(getOwner(),
				"file://" + path,slideImage);
		// Crossfade: the new image fades in over 500 ms while slideBackground, still holding the
		// previous image, fades out over the same time.
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(500);
        slideImage.startAnimation(fadeIn);
		AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
		aa.setDuration(500);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				getOwner().runOnUiThread(new Runnable(){
					@Override
					public void run(){
						slideBackground.setVisibility(View.VISIBLE);
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				getOwner().runOnUiThread(new Runnable(){
					@Override
					public void run(){
						// When the fade ends, slideBackground is hidden and given the new image,
						// so the next transition fades out from this photo.
						slideBackground.setVisibility(View.GONE);
						ImageMethod
						.loadByPicasso(getOwner(),
								"file://" + path,slideBackground);
					}
				});
			}
		});
		slideBackground.startAnimation(aa);
		ImageMethod
		.loadByblurPicasso(getOwner(),
				"file://" + path,backgroundImage);	
		// Updates the one-based counter and the arrows using the same first/last rule as the grid
		// click.
		pageNumText.setText((viewPager.getCurrentItem() + 1) + "/"
				+ picPaths.size());
		if (viewPager.getCurrentItem() + 1 == 1) {
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.VISIBLE);
		} else if (viewPager.getCurrentItem() + 1 == picPaths.size()) {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.GONE);
		} else {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
		}
		} finally{
			lock.unlock();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showPrevPicture() {
		lock.lock();
		try {

		// Backward move without animation: the blurred background and both slide images are loaded
		// straight from the current page's path.
		String path = picPaths.get(viewPager.getCurrentItem());
		ImageMethod
		.loadByblurPicasso(getOwner(),
				"file://" + path,backgroundImage);	
		ImageMethod
		.loadByPicasso(getOwner(),
				"file://" + path,slideImage);
		ImageMethod
		.loadByPicasso(getOwner(),
				"file://" + path,slideBackground);
		
		pageNumText.setText((viewPager.getCurrentItem() + 1) + "/"
				+ picPaths.size());
		if (viewPager.getCurrentItem() + 1 == 1) {
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.VISIBLE);
		} else if (viewPager.getCurrentItem() + 1 == picPaths.size()) {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.GONE);
		} else {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);
		}
		} finally{
			lock.unlock();
		}
	}

	private void recycleViewGroup(ViewGroup viewGroup) {
		try {
			
		// Walks the children depth-first, clearing image drawables and recursing into nested
		// groups. Any exception ends the walk silently.
		for (int index=0; index < viewGroup.getChildCount(); index++) {
			View view = viewGroup.getChildAt(index);
			
			if(view instanceof ImageView){
				recycleDrawable((BitmapDrawable)((ImageView)view).getDrawable());
				((ImageView)view).setImageDrawable(null);
			} else if(view instanceof ImageButton){
				recycleDrawable((BitmapDrawable)((ImageButton)view).getDrawable());
				((ImageButton)view).setImageDrawable(null);
			} else if(view instanceof PhotoView){
				recycleDrawable((BitmapDrawable)((PhotoView)view).getDrawable());
				((PhotoView)view).setImageDrawable(null);
			} else if(view instanceof ViewGroup){
				recycleViewGroup((ViewGroup) view);
			}
		}
		} catch (Exception e) {
		}
	}

	private void recycleDrawable(BitmapDrawable bmpDrawable){
		// Accepts a null drawable or a null bitmap. Any exception is printed, not thrown.
		if(bmpDrawable != null){
			try {
			Bitmap bmp = bmpDrawable.getBitmap();
			if (bmp != null) {
				bmp.isRecycled();
			}
			} catch (Exception e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		}
	}
	
	public void showPicture(int pager) {
		// An in-range index updates the background, counter, currentIndex and arrows for that
		// page.
		if (pager < picPaths.size()) {
			String path = picPaths.get(pager);
			ImageMethod.loadByblurPicasso(getOwner(),
					"file://" + path,backgroundImage);
			pageNumText.setText((viewPager.getCurrentItem() + 1) + "/"
					+ picPaths.size());
			currentIndex = pager;
			viewPager.setCurrentItem(pager);
			if (viewPager.getCurrentItem() + 1 == 1) {
				leftArrow.setVisibility(View.GONE);
				rightArrow.setVisibility(View.VISIBLE);
			} else if (viewPager.getCurrentItem() + 1 == picPaths.size()) {
				leftArrow.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.GONE);
			} else {
				leftArrow.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.VISIBLE);
			}
			currentIndex = pager;
			viewPager.setCurrentItem(pager);
		} else {
			// An index past the end wraps to the first photo with a crossfade. Example: index 4
			// with 4 paths wraps to 0.
			currentIndex = 0;
			viewPager.setCurrentItem(0);
			showNextPicture();
		}
	}

	private void startAutoPlay(long delay) {
		// delay is in seconds, so 5 posts the first run after 5000 ms. Removing queued runs first
		// keeps a single chain of SlideRunnable posts.
		SdkInterfaceManager.getHostApplicationItf()
				.toast(StringResolver.getString(R.string.photo_album_auto_play));
		slideHandler.removeCallbacks(slideRunnable);
		slideRunnable.start();
		slideHandler.postDelayed(slideRunnable, delay * 1000);
	}

	/**
	 * Bound to the application's main looper. Each message's what is the delayToken value at the
	 * time it was sent.
	 */
	Handler autoHandler = new Handler(
			SdkInterfaceManager.getHostApplicationItf().getApplication()
					.getMainLooper(), new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if(picPaths.size() == 0)
				return false;
			// Stale tokens are ignored. Example: a message sent with token 3 is dropped when a
			// later back press has raised delayToken to 4.
			if (msg.what != delayToken)
				return false;
			// Opens the slideshow only if the overlay is still hidden, so an open browse view is
			// left alone.
			if (parentLayout.getVisibility() != View.VISIBLE) {
				parentLayout.setVisibility(View.VISIBLE);
				startAutoPlay(0);
				showSlideView();
			}
			return false;
		}
	});

	/**
	 * Shows the slideshow layer and hides every browse control, the reverse of showBrowseControls.
	 */
	private void showSlideView() {
		carouselButton2.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		arrowLayout.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the pager laid out while the slideshow drives it
		// through setCurrentItem.
		viewPager.setVisibility(View.INVISIBLE);
		slideLayout.setVisibility(View.VISIBLE);
		bottomButtons.setVisibility(View.GONE);
	}

	/**
	 * Incremented each time the idle timer is re-armed. autoHandler acts only on the message
	 * carrying the current value.
	 */
	int delayToken = 0;
	ImageView bgChangeButton;
	AlphaAnimation fadeInAnim = new AlphaAnimation(0f, 1f); 
	AlphaAnimation fadeOutAnim = new AlphaAnimation(1f, 0f); 
	
	private long lastActionTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is Back, which is consumed without navigating.
		if (keyCode == 4) {
			logKey("back--->");
			return true;
		}
		// Key codes 23 and 66 are D-pad center and Enter.
		if (keyCode == 23 || keyCode == 66) {
			logKey("enter--->");
		} else if (keyCode == 165)// 信息
		{
			logKey("info--->");
		} else if (keyCode == 176)// 设置
		{
			logKey("setting--->");
		} else if (keyCode == 7) {
			// Digit 0 (key code 7) asks the controller to go back.
			logKey("0--->");
			MainFragmentController
					.getInstance().chgFragment(
							"back");
		} else if (keyCode == 8) {
			logKey("1--->");
		} else if (keyCode == 9) {
			logKey("2--->");
		} else if (keyCode == 10) {
			logKey("3--->");
		} else if (keyCode == 11) {
			logKey("4--->");
		} else if (keyCode == 12) {
			logKey("5--->");
		} else if (keyCode == 13) {
			logKey("6--->");
		} else if (keyCode == 14) {
			logKey("7--->");
		} else if (keyCode == 15) {
			logKey("8--->");
			// Digit 8 leaves the slideshow for browse mode and steps back, wrapping at the first
			// photo. Errors from the mode switch are ignored, so the step still happens.
			try {
				stopAutoPlay();
				showBrowseControls();
			} catch (Exception e) {
			}
			prevPicture();
		} else if (keyCode == 16) {
			logKey("9--->");
			// Digit 9 leaves the slideshow for browse mode and steps forward, wrapping at the last
			// photo.
			try {
				stopAutoPlay();
				showBrowseControls();
			} catch (Exception e) {
			}
			nextPicture();
		} else if (keyCode == 19) {
			logKey("up--->");
		} else if (keyCode == 20) {
			if(event.getAction() ==KeyEvent.ACTION_DOWN){
				logKey("down--->");
			}
		} else if (keyCode == 21)// 左
		{
			logKey("left--->");
		} else if (keyCode == 22)// 右
		{
			logKey("right--->");
		} else if (keyCode == 24)// 加大音量
		{
			logKey("voice up--->");
		} else if (keyCode == 25)// 减小音量
		{
			logKey("voice down--->");
		} else if (keyCode == 87 || keyCode == 93)// 下翻页
		{
			logKey("page down--->");
		} else if (keyCode == 88 || keyCode == 92)// 上翻页
		{
			logKey("page up--->");
		}
		// Every key except Back reaches the superclass after the handling above.
		return super.onKeyDown(keyCode, event);
	}

	private void logKey(String msg) {
	}

	@Override
	public String getRealName() {
		// Fixed name 'SubAlbum' returned to the base fragment.
		return "SubAlbum";
	}
}
