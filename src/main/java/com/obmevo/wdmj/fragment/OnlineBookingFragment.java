/*
 * Runs a seven-step appointment booking wizard: patient, hospital, department, doctor, time,
 * confirmation and completion. The integer place holds the current step. Each choice stores a code
 * in a field, advances place and calls setOnlineBookOnClick to show the matching panel and
 * recolour the step timeline. It then fires the next request: initData loads hospitals,
 * getDepartmentList uses hospitalCode, getDoctorList uses departmentCode, and
 * getDoctorScheduleList uses doctorCode. Each response rebuilds its own adapter inside the
 * callback, and the commit button sends every collected code together with scheduleId and
 * serviceDate.
 */
package com.obmevo.wdmj.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.jh.R;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.common.PeopleBase;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.AutoLineBreakLayout;
import com.obmevo.plugin.substitute.view.CircleImageView;
import com.obmevo.plugin.substitute.view.HorizontalListView;
import com.obmevo.util.JsonUtils;
import com.obmevo.wdmj.entity.DepartmentBean;
import com.obmevo.wdmj.entity.DoctorBean;
import com.obmevo.wdmj.entity.DoctorScheduleBean;
import com.obmevo.wdmj.entity.DoctorTimeBean;
import com.obmevo.wdmj.entity.SubscribeHospitalList;
import com.obmevo.wdmj.net.InterfaceMethodManager;
import com.obmevo.wdmj.net.NetCallBack;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线预约挂号
 *
 */
public class OnlineBookingFragment extends BaseFragment {

	private ImageView iv_back;
	private TextView tv_back;
	/**
	 * One container per wizard step, in step order; setOnlineBookOnClick makes the one whose index
	 * equals place visible and hides the rest.
	 */
	private LinearLayout ll_of_patient, ll_choose_hospital, ll_choose_department, ll_choose_doctor, ll_choose_time,
			ll_affirm_info, ll_complete;
	private ListView hospitalList;
	private HorizontalListView choose_time_list;
	private GridView doctorGrid;
	/**
	 * Summary labels, each filled in when its choice is made; tv_info_phone is written only after
	 * a successful commit, with the returned order code.
	 */
	private TextView tv_info_departments, tv_info_doctor, tv_info_name, tv_info_hospital, tv_info_phone, tv_info_time,
			tv_info_balance;
	/**
	 * Confirmation-step labels; date, doctor and cost are set from the time and doctor click
	 * handlers, not when the panel is shown.
	 */
	private TextView tv_affirm_info_date, tv_affirm_info_doctor, btn_commit;
	private TextView tv_affirm_info_cost, tv_affirm_info_balance;
	private EditText et_affirm_info_hospital;
	private TextView btn_confirm;
	private AutoLineBreakLayout abl_department;
	/**
	 * Current step index, 0 to 6, shared by every click handler and by the timeline adapter, which
	 * reads it on each redraw to decide which steps are green.
	 */
	private int place = 0;

	/**
	 * Inflates the layout and hands the root to the overloaded initView(View), which binds the
	 * widgets and starts the first request.
	 */
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_online_booking, container, false);
		initView(view);
		return view;
	}

	/**
	 * Schedule id of the chosen half-day, parsed back to int from the am or pm string stored in
	 * the DoctorTimeBean.
	 */
	private int scheduleId;
	/**
	 * hospitalCode, departmentCode and doctorCode are each set by a click in their step and then
	 * used as the query key of the next request; all three are sent by the commit button.
	 */
	private String departmentCode, doctorCode, hospitalCode, serviceDate, memo, uuid;
	private int serviceHour, serviceMinute;

	/**
	 * Binds every widget, wires the navigation and commit listeners, builds the timeline adapter
	 * and finally calls initData; the order matters because the callbacks assume these fields are
	 * already assigned.
	 */
	public void initView(View view) {
		ll_of_patient = (LinearLayout) V.f(view, R.id.ll_of_patient);
		CircleImageView avatar = (CircleImageView) V.f(view, R.id.avatar);

		ll_choose_department = (LinearLayout) V.f(view, R.id.ll_choose_department);
		abl_department = (AutoLineBreakLayout) V.f(view, R.id.abl_department);

		ll_choose_hospital = (LinearLayout) V.f(view, R.id.ll_choose_hospital);
		hospitalList = (ListView) V.f(view, R.id.hospitalList);

		ll_choose_doctor = (LinearLayout) V.f(view, R.id.ll_choose_doctor);
		doctorGrid = (GridView) V.f(view, R.id.doctorList);
		// Doctors are shown two per row.
		doctorGrid.setNumColumns(2);

		ll_choose_time = (LinearLayout) V.f(view, R.id.ll_choose_time);
		choose_time_list = (HorizontalListView) V.f(view, R.id.choose_time_list);

		ll_affirm_info = (LinearLayout) V.f(view, R.id.ll_affirm_info);
		tv_affirm_info_date = (TextView) V.f(view, R.id.tv_affirm_info_date);
		et_affirm_info_hospital = (EditText) V.f(view, R.id.et_affirm_info_hospital);
		tv_affirm_info_doctor = (TextView) V.f(view, R.id.tv_affirm_info_doctor);
		tv_affirm_info_cost = (TextView) V.f(view, R.id.tv_affirm_info_cost);
		tv_affirm_info_balance = (TextView) V.f(view, R.id.tv_affirm_info_balance);
		CheckBox cb_selector = (CheckBox) V.f(view, R.id.cb_selector);
		btn_commit = (TextView) V.f(view, R.id.btn_commit);
		ll_complete = (LinearLayout) V.f(view, R.id.ll_complete);
		tv_info_name = (TextView) V.f(view, R.id.tv_info_name);
		tv_info_hospital = (TextView) V.f(view, R.id.tv_info_hospital);
		tv_info_departments = (TextView) V.f(view, R.id.tv_info_departments);
		tv_info_doctor = (TextView) V.f(view, R.id.tv_info_doctor);
		tv_info_phone = (TextView) V.f(view, R.id.tv_info_phone);
		tv_info_balance = (TextView) V.f(view, R.id.tv_info_balance);
		btn_confirm = (TextView) V.f(view, R.id.btn_confirm);
		tv_info_time = (TextView) V.f(view, R.id.tv_info_time);
		iv_back = (ImageView) V.f(view, R.id.iv_back);
		tv_back = (TextView) V.f(view, R.id.tv_back);

		// The back icon, the back text and the completion confirm button all ask the shared
		// controller for "back", so none of them steps backwards inside the wizard.
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");

			}
		});
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");

			}
		});

		AvatarLoader.loadAvatar(avatar, SdkInterfaceManager.getHostApplicationItf().get_me());
		// The patient record is read as JSON from preferences under the key oldmenInfo.
		String oldmenInfo = SdkPreferenceUtil.getInstance().getString("oldmenInfo", "");
		// With no stored patient, whether the value is empty or the literal text "null", the
		// method stops here, so only the back controls get listeners and no hospital request is
		// sent.
		if (oldmenInfo == null || oldmenInfo.equals("") || oldmenInfo.equals("null")) {
			return;
		}
		// Only the patient name is taken from the parsed record.
		PeopleBase bean = JsonUtils.jsonToBean(oldmenInfo, PeopleBase.class);
		tv_info_name.setText("就诊人:" + bean.getPpl_name());

		// Final because the commit callback hides this timeline once booking completes.
		final HorizontalListView hl_timeLine = (HorizontalListView) V.f(view, R.id.hl_timeLine);

		// Tapping the patient avatar is what moves the wizard from step 0 to the hospital step.
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				place = 1;
				setOnlineBookOnClick();
			}
		});

		List<String> departmentList = new ArrayList<String>();
		for (int i = 0; i < departmentList.size(); i++) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(getOwner()).inflate(R.layout.item_departments,
					null);
			final TextView tv_departments = (TextView) layout.findViewById(R.id.tv_departments);
			tv_departments.setText(departmentList.get(i));
			tv_departments.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getOwner(), tv_departments.getText().toString(), Toast.LENGTH_SHORT).show();
					place = 3;
					setOnlineBookOnClick();
				}
			});
			abl_department.addView(layout);
		}

		// This empty ArrayAdapter is only a placeholder; initData sets a new adapter on
		// hospitalList when its response arrives.
		final List<String> hospitalNames = new ArrayList<String>();
		final ArrayAdapter<String> hospitalAdapter = new ArrayAdapter<String>(getOwner(), R.layout.item_hospital,
				hospitalNames);
		hospitalList.setAdapter(hospitalAdapter);
		hospitalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Toast.makeText(getOwner(), hospitalNames.get(position), Toast.LENGTH_SHORT).show();
				place = 2;
				setOnlineBookOnClick();
			}
		});

		List<String> dataList = new ArrayList<String>();
		CommonAdapter<String> gridAdapter = new CommonAdapter<String>(getOwner(), dataList, R.layout.item_grid_doctor) {
			@Override
			public void convert(ViewHolder holder, String position) {
				View view = holder.getConvertView();
				RelativeLayout ll_grid_doctor = (RelativeLayout) V.f(view, R.id.ll_grid_doctor);
				CircleImageView doctor_avatar = (CircleImageView) V.f(view, R.id.doctor_avatar);
				TextView doctor_name = (TextView) V.f(view, R.id.doctor_name);
				TextView doctor_type = (TextView) V.f(view, R.id.doctor_type);
				doctor_name.setText(position);
				ll_grid_doctor.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						place = 4;
						setOnlineBookOnClick();
					}
				});
			}
		};
		// Placeholder grid adapter; getDoctorList replaces it with one bound to DoctorBean after
		// the department is chosen.
		doctorGrid.setAdapter(gridAdapter);

		// Sends the booking with whatever values the fields hold at tap time; the confirmation
		// panel is only reachable at place 5, after a time slot has set scheduleId and
		// serviceDate.
		btn_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("sub", "scheduleId=" + scheduleId);
				InterfaceMethodManager.makeAnAppointment(hospitalCode, departmentCode, doctorCode, scheduleId,
						serviceDate, new NetCallBack() {
							@Override
							public void processMessage(int requestCode, String data) {
								Log.e("sub", "makeAnAppointment=" + data);
								// Only status 200 with a body moves on; other codes and onError
								// leave the user on the confirmation step with no message.
								if (requestCode == 200) {
									if (data != null) {
										try {
											JSONObject obj = new JSONObject(data);
											// If orderCode is absent, get throws a JSONException
											// that the catch below logs, so place stays at 5 and
											// the order code text is not written.
											String orderCode = obj.get("orderCode").toString();
											tv_info_phone.setText("您的号码:" + orderCode);
											// Success jumps straight to step 6 and hides the
											// timeline, so its back-navigation taps are no longer
											// available.
											place = 6;
											setOnlineBookOnClick();
											hl_timeLine.setVisibility(View.GONE);
										} catch (Exception e) {
											ThrowableExtension.printStackTrace(e);
										}

									}
								}
							}

							@Override
							public void onError(int requestCode) {
							}
						});
			}
		});

		// Seven labels whose positions 0 to 6 line up with the values of place and with the panels
		// toggled in setOnlineBookOnClick.
		final List<String> dataTimeLine = new ArrayList<String>();
		dataTimeLine.add("就诊人");
		dataTimeLine.add("选择医院");
		dataTimeLine.add("选择科室");
		dataTimeLine.add("选择医生");
		dataTimeLine.add("就诊时间");
		dataTimeLine.add("核对信息");
		dataTimeLine.add("完成");
		timeLineAdapter = new CommonAdapter<String>(getOwner(), dataTimeLine, R.layout.item_booking_timeline) {
			@Override
			public void convert(final ViewHolder holder, String position) {
				View view = holder.getConvertView();
				ImageView image = (ImageView) V.f(view, R.id.image);
				View line_left = V.f(view, R.id.line_left);
				View line_right = V.f(view, R.id.line_right);
				TextView tv_step_name = (TextView) V.f(view, R.id.tv_step_name);
				// The first step draws no connector on its left and the last none on its right, so
				// the chain has open ends.
				line_left.setVisibility(holder.getPosition() == 0 ? View.INVISIBLE : View.VISIBLE);
				line_right.setVisibility(
						holder.getPosition() == dataTimeLine.size() - 1 ? View.INVISIBLE : View.VISIBLE);
				tv_step_name.setText(position);
				// A step and its left connector turn green once place has reached it; the right
				// connector turns green only when the next step is reached. With place 2,
				// positions 0 to 2 are green, and the right line of position 1 is green while that
				// of position 2 is grey.
				line_left.setBackgroundResource(
						holder.getPosition() <= place ? R.color.text_color_green : R.color.text_aa);
				line_right.setBackgroundResource(
						holder.getPosition() + 1 <= place ? R.color.text_color_green : R.color.text_aa);
				image.setImageResource(
						holder.getPosition() <= place ? R.drawable.ic_timeline_point_1 : R.drawable.ic_timeline_point_2);
				tv_step_name.setBackgroundResource(
						holder.getPosition() <= place ? R.drawable.shape_text_green : R.drawable.shape_text_gray);
				tv_step_name
						.setTextColor(holder.getPosition() <= place
								? getOwner().getResources().getColor(R.color.text_color_green)
								: getOwner().getResources().getColor(R.color.text_aa));
				// The last step, completion, always uses its own icon and drops the text
				// background, overriding the colouring set above.
				if (holder.getPosition() == dataTimeLine.size() - 1) {
					image.setImageResource(R.drawable.ic_checkbox_not_selected);
					tv_step_name.setBackground(null);
				}
				tv_step_name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Steps can only be revisited backwards: with place 4, tapping position 2
						// sets place to 2 and shows the department panel, while tapping position 4
						// or beyond shows the "fill in order" toast.
						if (place > holder.getPosition()) {
							place = holder.getPosition();
							setOnlineBookOnClick();
						} else {
							Toast.makeText(getOwner(), "请按顺序填写", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		};
		hl_timeLine.setAdapter(timeLineAdapter);

		// Called last so the hospital response replaces the placeholder adapter set earlier.
		initData();
	}

	/**
	 * Kept as a field so setOnlineBookOnClick can call notifyDataSetChanged and recolour the
	 * timeline after every change of place.
	 */
	private CommonAdapter timeLineAdapter;

	/**
	 * Requests departments for the current hospitalCode and rebuilds the department chips from the
	 * JSON array in the response.
	 */
	public void getDepartmentList() {
		InterfaceMethodManager.getsubscribeDepartmentList(hospitalCode, new NetCallBack() {
			@Override
			public void processMessage(int requestCode, String data) {
				try {
					JSONArray jsonArray = new JSONArray(data);
					List<DepartmentBean> list = new ArrayList<DepartmentBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						list.add(JsonUtils.jsonToBean(jsonArray.get(i).toString(), DepartmentBean.class));
					}

					// Old chips are cleared only after every element parsed; if parsing throws,
					// the catch skips this rebuild and the previous hospital's chips stay on
					// screen.
					abl_department.removeAllViews();
					for (int i = 0; i < list.size(); i++) {
						LinearLayout layout = (LinearLayout) LayoutInflater.from(getOwner())
								.inflate(R.layout.item_departments, null);
						final TextView tv_departments = (TextView) layout.findViewById(R.id.tv_departments);
						tv_departments.setText(list.get(i).getDepartmentName());

						// A final copy per iteration so each chip's listener keeps its own
						// department.
						final DepartmentBean item = list.get(i);
						tv_departments.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								place = 3;
								departmentCode = item.getDepartmentCode();
								tv_info_departments.setText("科室:" + item.getDepartmentName());
								// Starts the doctor request for the new departmentCode, then
								// switches to the doctor panel.
								getDoctorList();
								setOnlineBookOnClick();
							}
						});
						abl_department.addView(layout);
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}

			@Override
			public void onError(int requestCode) {
			}
		});
	}

	/**
	 * Requests the hospital list and replaces the hospital ListView adapter with one whose rows
	 * carry their own click handlers.
	 */
	public void initData() {
		InterfaceMethodManager.getSubscribeHospitalList(new NetCallBack() {
			@Override
			public void processMessage(int requestCode, String data) {
				Gson gson = new Gson();
				List<SubscribeHospitalList> list = new ArrayList<SubscribeHospitalList>();
				try {
					JSONArray jsonArray = new JSONArray(data);
					for (int i = 0; i < jsonArray.length(); i++) {
						// A JSONException stops the loop, but the adapter below is still built
						// with the entries parsed before it, which may be none.
						list.add(gson.fromJson(jsonArray.get(i).toString(), SubscribeHospitalList.class));
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}

				CommonAdapter<SubscribeHospitalList> hospitalAdapter = new CommonAdapter<SubscribeHospitalList>(
						getOwner(), list, R.layout.item_hospital) {

					@Override
					public void convert(ViewHolder holder, final SubscribeHospitalList item) {
						TextView tv_hospital = (TextView) V.f(holder.getConvertView(), R.id.tv_hospital);
						tv_hospital.setText(item.getHospitalName());
						tv_hospital.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Picking a hospital also pre-fills the editable hospital field on
								// the confirmation step.
								hospitalCode = item.getHospitalCode();
								et_affirm_info_hospital.setText(item.getHospitalName());
								tv_info_hospital.setText("医院:" + item.getHospitalName());
								place = 2;
								getDepartmentList();
								setOnlineBookOnClick();
							}
						});
					}
				};
				hospitalList.setAdapter(hospitalAdapter);
			}

			@Override
			public void onError(int requestCode) {
			}
		});
	}

	/**
	 * Requests doctors for the current departmentCode and rebuilds the two-column grid; a parse
	 * error keeps the entries read so far, as in initData.
	 */
	public void getDoctorList() {
		InterfaceMethodManager.getSubscribeDoctorList(departmentCode, new NetCallBack() {
			@Override
			public void processMessage(int requestCode, String data) {
				Gson gson = new Gson();
				List<DoctorBean> docList = new ArrayList<DoctorBean>();
				try {
					JSONArray jsonArray = new JSONArray(data);
					for (int i = 0; i < jsonArray.length(); i++) {
						docList.add(gson.fromJson(jsonArray.get(i).toString(), DoctorBean.class));
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}

				CommonAdapter<DoctorBean> gridAdapter = new CommonAdapter<DoctorBean>(getOwner(), docList,
						R.layout.item_grid_doctor) {
					@Override
					public void convert(ViewHolder holder, final DoctorBean item) {
						View view = holder.getConvertView();
						RelativeLayout ll_grid_doctor = (RelativeLayout) V.f(view, R.id.ll_grid_doctor);
						CircleImageView doctor_avatar = (CircleImageView) V.f(view, R.id.doctor_avatar);
						TextView doctor_name = (TextView) V.f(view, R.id.doctor_name);
						TextView doctor_type = (TextView) V.f(view, R.id.doctor_type);
						// Each cell shows "name | title" on one line and the service price
						// followed by the currency text on the other.
						doctor_name.setText(item.getDoctorName() + " | " + item.getDoctorTitle());
						doctor_type.setText(item.getServicePrice() + "元");
						// The avatar is loaded only for a non-empty URL, resized to 256 by 256 and
						// centre-cropped, with the default photo shown while loading and on error.
						if (item.getImageUrl() != null && !item.getImageUrl().equals("")) {
							Picasso.with(getOwner())
									.load(item.getImageUrl())
									.resize(256, 256).placeholder(R.drawable.pic_default_photo).error(R.drawable.pic_default_photo)
									.centerCrop().into(doctor_avatar);
						}
						ll_grid_doctor.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Choosing a doctor sets the doctor and cost labels of the
								// confirmation step before the schedule request starts.
								doctorCode = item.getDoctorCode();
								tv_affirm_info_doctor.setText("医生:" + item.getDoctorName());
								tv_info_doctor.setText("医生:" + item.getDoctorName());
								tv_affirm_info_cost.setText("挂号费:" + item.getServicePrice() + "元");
								getDoctorScheduleList();
								place = 4;
								setOnlineBookOnClick();
							}
						});
					}
				};
				doctorGrid.setAdapter(gridAdapter);
			}

			@Override
			public void onError(int requestCode) {
			}
		});
	}

	// 第1参数表示格式化的时代类型,第2参数表示向后推算天数
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Short month/day form used for the date labels in the time strip; format gives the full date
	 * used for matching and for the weekday.
	 */
	SimpleDateFormat format2 = new SimpleDateFormat("MM/dd");

	/**
	 * Returns today shifted by i days and formatted with the given pattern. Calendar is lenient by
	 * default, so a day-of-year past the end of the year rolls into the next one: ten days after
	 * the 28th of December gives the 7th of January.
	 */
	private String getPastDate(SimpleDateFormat format, int i) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + i);
		String pastDate = format.format(c.getTime());
		Log.e(null, pastDate);

		return pastDate;
	}

	/**
	 * Maps a yyyy-MM-dd string to a weekday label. DAY_OF_WEEK runs from 1 for Sunday to 7 for
	 * Saturday, so subtracting one indexes the Sunday-first array: Monday, 2, gives index 1. If
	 * parsing fails the calendar keeps the current time, so today's weekday is returned.
	 */
	private String dateToWeek(String datetime) {
		String[] weekDays = new String[] {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

		Calendar cal = Calendar.getInstance(); // 获得一个日历
		Date datet = null;
		try {
			datet = format.parse(datetime);
			cal.setTime(datet);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		int w = cal.get(Calendar.DAY_OF_WEEK) - 1; // 指示一个星期中的某天。
		if (w < 0)
			w = 0;

		return weekDays[w];
	}

	/**
	 * Range sent with the schedule request, reset on every call: today to ten days ahead in
	 * yyyy-MM-dd form.
	 */
	private String startTime = "", endTime = "";

	/**
	 * Fetches the chosen doctor's schedule over the next ten days and turns it into one column per
	 * day in the horizontal time strip.
	 */
	public void getDoctorScheduleList() {
		Date date = new Date();
		startTime = format.format(date);
		endTime = getPastDate(format, 10);
		InterfaceMethodManager.getScheduleList(doctorCode, startTime, endTime, new NetCallBack() {
			@Override
			public void processMessage(int requestCode, String data) {
				Gson gson = new Gson();
				List<DoctorScheduleBean> scheduleList = new ArrayList<DoctorScheduleBean>();
				try {
					JSONArray jsonArray = new JSONArray(data);
					for (int i1 = 0; i1 < jsonArray.length(); i1++) {
						scheduleList.add(gson.fromJson(jsonArray.get(i1).toString(), DoctorScheduleBean.class));
					}
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}

				List<DoctorTimeBean> docList = new ArrayList<DoctorTimeBean>();
				// Eleven columns cover offsets 0 to 10 inclusive, matching the request range where
				// endTime is today plus 10.
				for (int i = 0; i < 11; i++) {
					DoctorTimeBean timeBean = new DoctorTimeBean();
					timeBean.setTimeName(getPastDate(format2, i));
					timeBean.setIswork("0");
					timeBean.setWeek(dateToWeek(getPastDate(format, i)));
					timeBean.setAm("");
					timeBean.setPm("");
					for (int i2 = 0; i2 < scheduleList.size(); i2++) {
						// The match uses yyyy-MM-dd text, so reserveDate must come in that exact
						// form. Every schedule entry for a date counts. Its partCode decides
						// whether am or pm is set, and that half keeps the entry's schedulId.
						if (getPastDate(format, i).equals(scheduleList.get(i2).getReserveDate())) {
							timeBean.setIswork("1");
							// A half-day is only made bookable when entries remain; if several
							// entries share a date and half, the last one with a positive count
							// supplies the id.
							if (scheduleList.get(i2).getPartCode().equals("am") && scheduleList.get(i2).getRemianCount() > 0) {
								timeBean.setAm("" + scheduleList.get(i2).getSchedulId());
							}
							if (scheduleList.get(i2).getPartCode().equals("pm") && scheduleList.get(i2).getRemianCount() > 0) {
								timeBean.setPm("" + scheduleList.get(i2).getSchedulId());
							}
							// A matching date marks the day as working even when all its slots are
							// full, so both icons show but as non-bookable.
							timeBean.setServiceDate(scheduleList.get(i2).getReserveDate());
						}
					}
					docList.add(timeBean);
				}

				// Each column shows weekday and date; the morning and afternoon icons are visible
				// only on working days, with the booking icon where the am or pm id is non-empty.
				CommonAdapter<DoctorTimeBean> timeAdapter = new CommonAdapter<DoctorTimeBean>(getOwner(), docList,
						R.layout.item_choose_time) {
					@Override
					public void convert(ViewHolder holder, final DoctorTimeBean item) {
						View view = holder.getConvertView();
						TextView tv_date = (TextView) V.f(view, R.id.tv_date);
						TextView tv_week = (TextView) V.f(view, R.id.tv_week);
						ImageView img_forenoon = (ImageView) V.f(view, R.id.img_forenoon);
						ImageView img_afternoon = (ImageView) V.f(view, R.id.img_afternoon);
						tv_week.setText(item.getWeek());
						tv_date.setText(item.getTimeName());
						if (item.getIswork().equals("1")) {
							img_forenoon.setVisibility(View.VISIBLE);
							img_afternoon.setVisibility(View.VISIBLE);
						} else {
							img_forenoon.setVisibility(View.GONE);
							img_afternoon.setVisibility(View.GONE);
						}
						// The empty string is the "no slot" marker set above; a non-empty value is
						// always a schedule id written as text.
						if (!item.getAm().equals("")) {
							img_forenoon.setImageResource(R.drawable.ic_reservation);
						} else {
							img_forenoon.setImageResource(R.drawable.ic_non_booking);
						}

						if (!item.getPm().equals("")) {
							img_afternoon.setImageResource(R.drawable.ic_reservation);
						} else {
							img_afternoon.setImageResource(R.drawable.ic_non_booking);
						}

						// Taps on a half-day without a slot do nothing; a valid tap stores the
						// slot, fills both time labels with the morning marker and moves to the
						// confirmation step.
						img_forenoon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!item.getAm().equals("")) {
									tv_affirm_info_date.setText("时间:" + item.getTimeName() + " 上午");
									tv_info_time.setText("时间:" + item.getTimeName() + " 上午");
									// The id was stored with "" + int, so parseInt reads it back
									// unchanged.
									scheduleId = Integer.parseInt(item.getAm());
									serviceDate = item.getServiceDate();
									place = 5;
									setOnlineBookOnClick();
								}
							}
						});
						img_afternoon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!item.getPm().equals("")) {
									tv_affirm_info_date.setText("时间:" + item.getTimeName() + " 下午");
									tv_info_time.setText("时间:" + item.getTimeName() + " 下午");
									scheduleId = Integer.parseInt(item.getPm());
									serviceDate = item.getServiceDate();
									place = 5;
									setOnlineBookOnClick();
								}
							}
						});
					}
				};
				choose_time_list.setAdapter(timeAdapter);
			}

			@Override
			public void onError(int requestCode) {
			}
		});
	}

	/**
	 * Redraws the timeline for the new place and shows only the panel with the same index; a value
	 * outside 0 to 6 would hide all seven.
	 */
	public void setOnlineBookOnClick() {
		timeLineAdapter.notifyDataSetChanged();
		ll_of_patient.setVisibility(place == 0 ? View.VISIBLE : View.GONE);
		ll_choose_hospital.setVisibility(place == 1 ? View.VISIBLE : View.GONE);
		ll_choose_department.setVisibility(place == 2 ? View.VISIBLE : View.GONE);
		ll_choose_doctor.setVisibility(place == 3 ? View.VISIBLE : View.GONE);
		ll_choose_time.setVisibility(place == 4 ? View.VISIBLE : View.GONE);
		ll_affirm_info.setVisibility(place == 5 ? View.VISIBLE : View.GONE);
		ll_complete.setVisibility(place == 6 ? View.VISIBLE : View.GONE);
	}

	@Override
	public String getRealName() {
		return "OnlineBooking";
	}
}
