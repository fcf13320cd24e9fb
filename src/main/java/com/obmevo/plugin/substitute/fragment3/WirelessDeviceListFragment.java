package com.obmevo.plugin.substitute.fragment3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jh.R;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.dialog.EmergencyTipsDialog;
import com.obmevo.plugin.substitute.entity.EmergencyToolBean;
import com.obmevo.plugin.substitute.entity.WirelessDeviceTypeBean;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 无线设备
 */
public class WirelessDeviceListFragment extends BaseFragment implements OnClickListener {
	/**
	 * These views are bound once in initView. The tvdev branch hides the touch controls and
	 * exposes clearView, because that mode is driven by the remote keys in onKeyDown.
	 */
	private ImageView backButton;
	private ListView toolsListView;
	private Button addButton;
	private TextView toolsNumTips;
	private TextView editButton;
	private TextView titleView;
	private TextView clearView;

	/**
	 * The adapter is built over selectedTools, the same list object that loadTools clears and
	 * refills, so the rows always reflect that list.
	 */
	private CommonAdapter<EmergencyToolBean> toolsAdapter;
	/**
	 * Holds every stored tool of all types, as read from the "etlist" preference. Saving writes
	 * this whole list back, not just the current type.
	 */
	private List<EmergencyToolBean> tools = new ArrayList<>();
	/**
	 * Static so that dialogs and other screens can post message 1 to reload this list. Each
	 * initToolList replaces it, so it points at the newest instance.
	 */
	public static Handler refreshHandler;// 数据刷新回调
	private Handler ownRefreshHandler;
	/**
	 * The subset of tools whose type equals deviceType. It holds the same object references as
	 * tools, which lets tools.remove and removeAll match them.
	 */
	private List<EmergencyToolBean> selectedTools = new ArrayList<>();// 当前类型的设备
	private boolean editMode = false;

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	private Gson gson = new Gson();

	private WirelessDeviceTypeBean deviceType;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wireless_device, container, false);
		// One-shot handoff: the caller must put "w_d_cur" in the global map before this fragment
		// is built, and the entry is removed right after reading. If it is absent, deviceType is
		// null and the title line throws.
		deviceType = (WirelessDeviceTypeBean) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("w_d_cur");
		SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("w_d_cur");

		// The "emergencytools" file keeps the full tool list as JSON under "etlist". Every save
		// and reload goes through this key.
		prefs = SdkInterfaceManager.getHostApplicationItf().getApplication().getSharedPreferences("emergencytools", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		backButton = (ImageView) V.f(view, R.id.iv_back);
		backButton.setOnClickListener(this);
		TextView backText = (TextView) V.f(view, R.id.tv_back);
		backText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});
		editButton = (TextView) V.f(view, R.id.tv_emergency_edit);
		editButton.setOnClickListener(this);
		toolsNumTips = (TextView) V.f(view, R.id.tools_num_tips);
		toolsListView = (ListView) V.f(view, R.id.tools_listview);
		addButton = (Button) V.f(view, R.id.btn_add);
		addButton.setOnClickListener(this);

		titleView = (TextView) V.f(view, R.id.tv_modifyname_title);
		titleView.setText(deviceType.getName());
		clearView = (TextView) V.f(view, R.id.tv_emergency_clear);

		initToolList();

		// On tvdev devices the clear action replaces edit mode. The add button label gains "1--->"
		// to match the 1 key, which opens the same dialog.
		if (CommonUtils.judgeFunction("tvdev")) {
			backButton.setVisibility(View.GONE);
			backText.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			clearView.setVisibility(View.VISIBLE);
			clearView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (tools == null) {
							tools = new ArrayList<EmergencyToolBean>();
						}
						// Drops every tool of the current type from the full list. It must be
						// committed before message 1 is sent, because loadTools rereads prefs
						// rather than memory.
						tools.removeAll(selectedTools);
						prefsEditor.putString("etlist", gson.toJson(tools)).commit();
						CommonUtils.uploadWDList();
						refreshHandler.sendEmptyMessage(1);
						// Also refreshes AddEmergencyToolFragment's list. Any exception here is
						// only logged, and the commit above stays in effect.
						AddEmergencyToolFragment.handler.sendEmptyMessage(1);
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			});
			addButton.setText("1--->添加");
		}

		return view;
	}

	// 初始化列表数据
	private void initToolList() {
		toolsAdapter = new CommonAdapter<EmergencyToolBean>(MainFragmentController.getInstance().getOwner(), selectedTools, R.layout.emergency_item) {

			@Override
			public void convert(ViewHolder holder, EmergencyToolBean t) {
				bindItem(holder, t);
			}

			public void bindItem(ViewHolder holder, final EmergencyToolBean tool) {
				ImageView delButton = (ImageView) holder.getView(R.id.iv_del);
				final LinearLayout itemView = (LinearLayout) holder.getConvertView();
				LinearLayout nameLayout = (LinearLayout) holder.getView(R.id.btn_mod_name);
				// Edit mode is read at bind time, so a toggle only shows up after the adapter
				// rebinds, which the refresh message triggers.
				if (editMode) {
					delButton.setVisibility(View.VISIBLE);
					nameLayout.setVisibility(View.VISIBLE);
				} else {
					delButton.setVisibility(View.GONE);
					nameLayout.setVisibility(View.GONE);
				}

				String type_name = "";
				// Type codes "1" to "6" map to label strings. Any other code leaves the row text
				// empty rather than showing the bare name.
				switch (tool.getType()) {
					case "1":
						type_name = StringResolver.getString(R.string.w_d_type_1) + "-" + tool.getName();
						break;
					case "2":
						type_name = StringResolver.getString(R.string.w_d_type_2) + "-" + tool.getName();
						break;
					case "3":
						type_name = StringResolver.getString(R.string.w_d_type_3) + "-" + tool.getName();
						break;
					case "4":
						type_name = StringResolver.getString(R.string.w_d_type_4) + "-" + tool.getName();
						break;
					case "5":
						type_name = StringResolver.getString(R.string.w_d_type_5) + "-" + tool.getName();
						break;
					case "6":
						type_name = StringResolver.getString(R.string.w_d_type_6) + "-" + tool.getName();
						break;
					default:
						break;
				}
				holder.setText(R.id.tool_name, type_name);

				delButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Slides the row right by its own width over 300 ms. Removal waits for the
						// animation end so the row is not rebound while it is still moving.
						TranslateAnimation translateAnimation = new TranslateAnimation(0, itemView.getWidth(), 0, 0);
						translateAnimation.setDuration(300);
						translateAnimation.setFillAfter(false);
						translateAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// Removes only in memory: from selectedTools for display and from
								// tools for the next save. Storage changes only when the edit is
								// confirmed, and cancel reloads and restores it.
								selectedTools.remove(tool);
								tools.remove(tool);
								toolsAdapter.notifyDataSetChanged();
								updateToolsTips();
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
						itemView.clearAnimation();
						itemView.startAnimation(translateAnimation);
					}
				});

				nameLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// ModifyNameFragment receives the tool through the global map key
						// "w_d_curitem".
						SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("w_d_curitem", tool);
						MainFragmentController.getInstance().chgFragment(ModifyNameFragment.class.getName());
					}
				});
			}
		};
		toolsListView.setAdapter(toolsAdapter);

		// The Handler binds to the looper of the thread that runs initView. Returning false lets
		// the Handler's own handleMessage run as well.
		refreshHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 1) {
					loadTools();
				}
				return false;
			}
		});

		ownRefreshHandler = refreshHandler;

		// The first load is posted, not run inline, so it happens after initView returns.
		refreshHandler.sendEmptyMessage(1);
	}

	// 加载数据
	public void loadTools() {
		// A TypeToken keeps the generic element type that erasure would lose, so Gson builds
		// EmergencyToolBean objects.
		Type listType = new TypeToken<ArrayList<EmergencyToolBean>>() {}.getType();
		tools = new ArrayList<EmergencyToolBean>();
		tools = gson.fromJson(prefs.getString("etlist", ""), listType);
		// Gson yields null when nothing is stored, so a missing list is treated as an empty one.
		if (tools == null) {
			tools = new ArrayList<EmergencyToolBean>();
		}
		selectedTools.clear();

		//按照设备类型查看数据
		for (EmergencyToolBean eb : tools) {
			if (eb.getType().equals(deviceType.getType())) {
				selectedTools.add(eb);
			}
		}

		toolsAdapter.setData(selectedTools);
		toolsAdapter.notifyDataSetChanged();

		updateToolsTips();
	}

	/**
	 * Builds the count line, e.g. with 3 matching tools: emergency_suc + "3" + units + the type
	 * label. With none, it uses the no_wireless_device text instead.
	 */
	private void updateToolsTips() {
		String typename = "";
		switch (deviceType.getType()) {
			case "1":
				typename = StringResolver.getString(R.string.w_d_type_1);
				break;
			case "2":
				typename = StringResolver.getString(R.string.w_d_type_2);
				break;
			case "3":
				typename = StringResolver.getString(R.string.w_d_type_3);
				break;
			case "4":
				typename = StringResolver.getString(R.string.w_d_type_4);
				break;
			case "5":
				typename = StringResolver.getString(R.string.w_d_type_5);
				break;
			case "6":
				typename = StringResolver.getString(R.string.w_d_type_6);
				break;
			default:
				break;
		}
		if (selectedTools.size() > 0) {
			toolsNumTips.setText(StringResolver.getString(R.string.emergency_suc) + selectedTools.size() + StringResolver.getString(R.string.units) + typename);
		} else {
			toolsNumTips.setText(StringResolver.getString(R.string.no_wireless_device) + " " + typename);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_add) {
			// The dialog gets refreshHandler and the current type so it can add a tool of this
			// type and trigger a reload.
			EmergencyTipsDialog dialog = new EmergencyTipsDialog(MainFragmentController.getInstance().getOwner(), refreshHandler, EmergencyTipsDialog.TipsMode.TIPS, deviceType.getType());
			dialog.show();
		} else if (id == R.id.tv_emergency_edit) {
			// While editing, the button reads "save" and asks for confirmation before leaving edit
			// mode.
			if (editMode) {
				final EmergencyTipsDialog confirmDialog = new EmergencyTipsDialog(MainFragmentController.getInstance().getOwner(), refreshHandler, EmergencyTipsDialog.TipsMode.CONFIRMTIPS, deviceType.getType());
				confirmDialog.show();
				confirmDialog.setOkListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						editButton.setText(StringResolver.getString(R.string.edit));
						editMode = false;
						// Persists the full list, including deletions made in edit mode, then
						// uploads it and refreshes both lists.
						prefsEditor.putString("etlist", gson.toJson(tools)).commit();
						CommonUtils.uploadWDList();
						refreshHandler.sendEmptyMessage(1);
						AddEmergencyToolFragment.handler.sendEmptyMessage(1);
						confirmDialog.dismiss();
					}
				});
				confirmDialog.setCancelListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						editButton.setText(StringResolver.getString(R.string.edit));
						editMode = false;
						// Cancel saves nothing. The reload from prefs brings back rows that were
						// deleted only in memory.
						refreshHandler.sendEmptyMessage(1);
						confirmDialog.dismiss();
					}
				});
			} else {
				editButton.setText(StringResolver.getString(R.string.save));
				editMode = true;
				// The reload rebinds rows so the delete and rename controls appear.
				refreshHandler.sendEmptyMessage(1);
			}
		} else if (id == R.id.iv_back) {
			MainFragmentController.getInstance().chgFragment("back");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_INFO: {
				logKey("info--->");
				break;
			}
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER: {
				logKey("enter--->");
				break;
			}
			case KeyEvent.KEYCODE_PAGE_UP:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
				logKey("page up--->");
				break;
			}
			case KeyEvent.KEYCODE_PAGE_DOWN:
			case KeyEvent.KEYCODE_MEDIA_NEXT: {
				logKey("page down--->");
				break;
			}
			case KeyEvent.KEYCODE_DPAD_LEFT: {
				logKey("left--->");
				break;
			}

			case KeyEvent.KEYCODE_DPAD_RIGHT: {
				logKey("right--->");
				break;
			}
			case KeyEvent.KEYCODE_DPAD_UP: {
				logKey("up--->");
				break;
			}
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					logKey("down--->");
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_UP: {
				logKey("voice up--->");
				break;
			}
			case KeyEvent.KEYCODE_VOLUME_DOWN: {
				logKey("voice down--->");
				break;
			}
			case KeyEvent.KEYCODE_BACK: {
				logKey("back--->");
				// Consumes the back key so it does not reach super. The 0 key navigates back
				// instead.
				return true;
			}
			case KeyEvent.KEYCODE_SETTINGS: {
				logKey("setting--->");
				break;
			}
			case KeyEvent.KEYCODE_0: {
				logKey("0--->");
				MainFragmentController.getInstance().chgFragment("back");
				break;
			}
			case KeyEvent.KEYCODE_1: {
				logKey("1--->");
                final EmergencyTipsDialog dialog = new EmergencyTipsDialog(MainFragmentController.getInstance().getOwner(), refreshHandler, EmergencyTipsDialog.TipsMode.TIPS, deviceType.getType());
                dialog.show();

				break;
			}
			case KeyEvent.KEYCODE_2: {
				logKey("2--->");
                // Same as the clear button: removes all tools of this type, then persists, uploads
                // and refreshes.
                try {
                    if (tools == null) {
                        tools = new ArrayList<EmergencyToolBean>();
                    }
                    tools.removeAll(selectedTools);
                    prefsEditor.putString("etlist", gson.toJson(tools)).commit();
                    CommonUtils.uploadWDList();
                    refreshHandler.sendEmptyMessage(1);
                    AddEmergencyToolFragment.handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
				break;
			}
			case KeyEvent.KEYCODE_3: {
				logKey("3--->");
				break;
			}
			case KeyEvent.KEYCODE_4: {
				logKey("4--->");
				break;
			}
			case KeyEvent.KEYCODE_5: {
				logKey("5--->");
				break;
			}
			case KeyEvent.KEYCODE_6: {
				logKey("6--->");
				break;
			}
			case KeyEvent.KEYCODE_7: {
				logKey("7--->");
				break;
			}
			case KeyEvent.KEYCODE_8: {
				logKey("8--->");
				break;
			}
			case KeyEvent.KEYCODE_9: {
				logKey("9--->");
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void logKey(String s) {
	}

	@Override
	public String getRealName() {
		return "WirelessDeviceList";
	}

	@Override
	public void onDestroy() {
		if (ownRefreshHandler != null) {
			ownRefreshHandler.removeCallbacksAndMessages(null);
			if (refreshHandler == ownRefreshHandler) {
				refreshHandler = null;
			}
			ownRefreshHandler = null;
		}
		super.onDestroy();
	}

}
