/*
 * Shows the user's name, age, avatar and BMI, and lets them fill in and submit either a lifestyle
 * questionnaire or a Chinese-medicine constitution questionnaire, then view the returned report or
 * their past reports. initView binds the views, fills the header from stored preferences and the
 * host's global map, and builds the lifestyle form. After that, onClick drives everything: it sets
 * type to 1 or 2, rebuilds questionnaireList for that form, and switches which of the
 * questionnaire, result and history panes is visible. Radio listeners in nested CommonAdapters
 * store each answer as a 1-based option number, into the int fields for the lifestyle form and
 * into tcmList for the constitution form, and rebinding rows reads the same state back. Submitting
 * checks that the form is complete, calls InterfaceMethodManager, and parses the JSON reply into
 * the result pane; a history request fetches a JSON array, sorts it by date and lists it.
 */
package com.obmevo.wdmj.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jh.R;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.common.PeopleBase;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.CircleImageView;
import com.obmevo.plugin.substitute.view.MyListView;
import com.obmevo.util.JsonUtils;
import com.obmevo.wdmj.common.IdcardUtils;
import com.obmevo.wdmj.entity.AssessHistoryBean;
import com.obmevo.wdmj.entity.LifeWayBean;
import com.obmevo.wdmj.entity.QuestionBean;
import com.obmevo.wdmj.entity.QuestionIndexBean;
import com.obmevo.wdmj.entity.TCMAnswerBean;
import com.obmevo.wdmj.entity.TCMAnswerIndexBean;
import com.obmevo.wdmj.entity.TCMAssessHistoryBean;
import com.obmevo.wdmj.entity.TCMResultBean;
import com.obmevo.wdmj.net.InterfaceMethodManager;
import com.obmevo.wdmj.net.NetCallBack;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * BaseFragment receives its view from initView and its name from getRealName. The fragment also
 * listens for clicks on the submit, create and history buttons and on the two form tabs, and
 * onClick dispatches each by view id.
 */
public class HealthAssessFragment extends BaseFragment implements View.OnClickListener {
    private CircleImageView avatar;
    private TextView tv_name;
    private TextView tv_age;
    private TextView tv_bmi;
    private TextView btn_commit;
    private RelativeLayout rl_suggest;//医生建议
    private TextView btn_history_assess;
    private RelativeLayout ll_life_assess;
    private RelativeLayout ll_assess_chinese_medicine;
    private RelativeLayout ll_questionnaire;
    private TextView tv_results_title;
    private TextView tv_assess_number;
    private TextView tv_results;
    private TextView tv_assess_date;
    private ListView my_list_view;
    private TextView tv_suggest;
    private TextView btn_create;
    /**
     * ll_questionnaire, ll_results_assess and this history pane are the three content panes. Each
     * onClick branch that changes panes shows exactly one of them and hides the other two, and
     * sets the buttons so that they match.
     */
    private LinearLayout ll_history_assess;
    private View history_assess_bottom_view;
    private RelativeLayout ll_results_assess;

    private ListView history_questionnaire_list;
    private ImageView iv_back;
    private TextView tv_back;
    private TextView doctor_suggest_tv;//医生建议标题
    /**
     * onClick and setHistoryAssess branch on this field. Only the value 1 takes the lifestyle
     * path; any other value takes the constitution path.
     */
    private int type = 1;//1：生活方式评估，2：中医体质评估
    /**
     * Rebuilt on every form switch. The adapter is bound to the matching questionnaireList, so the
     * two are always replaced together.
     */
    private CommonAdapter<QuestionBean> questionnaireAdapter;
    /**
     * Holds the groups of the form currently on screen: five for the lifestyle form and nine for
     * the constitution form. The constitution submit check compares tcmList's group count against
     * this list's size, so this list must hold the constitution groups whenever type is 2.
     */
    private List<QuestionBean> questionnaireList;
    /**
     * Lifestyle answer slots. Each holds the option number picked (1 to 5), or 0 while the
     * question is unanswered, so the submit check can test for 0. changeLifeStyleData writes them
     * by question title, and the row adapter reads them back to re-check a radio button when a row
     * is rebound. None of these slots is cleared in this class, so answers survive switching tabs.
     */
    private int smztSmsj=0,smztRssk=0,smztSmzl=0,ysxgYsph=0,ysxgSszl=0,ysxgYccs=0,
            shxwXy=0,shxwBdxy=0,shxwYjl=0,xlztQxzt=0,xlztRjjw=0,xlztShmz=0,ydxgYdqd=0,
            ydxgYdpd=0,ydxgYdsj=0,
    ysgl=0,xhdyd=0,jccf=0,rf=0
            ;

    /**
     * Constitution answers: one TCMAnswerBean per answered group, keyed by the group code "1" to
     * "9", each with a list of question-code and answer-code pairs. Groups are appended in the
     * order they are first answered, not by code. The list is never cleared or replaced here, so
     * answers also survive tab switches.
     */
    List<TCMAnswerBean> tcmList = new ArrayList<>();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_health_assess, container, false);
        avatar = V.f(view, R.id.avatar);
        tv_name = V.f(view, R.id.tv_name);
        tv_age = V.f(view, R.id.tv_age);
        tv_bmi = V.f(view, R.id.tv_bmi);
        btn_commit = V.f(view, R.id.btn_commit);
        rl_suggest = V.f(view, R.id.rl_suggest);
        btn_history_assess = V.f(view, R.id.btn_history_assess);
        ll_life_assess = V.f(view, R.id.ll_life_assess);
        ll_assess_chinese_medicine = V.f(view, R.id.ll_assess_chinese_medicine);
        ll_questionnaire = V.f(view, R.id.ll_questionnaire);
        tv_results_title = V.f(view, R.id.tv_results_title);
        tv_assess_number = V.f(view, R.id.tv_assess_number);
        tv_results = V.f(view, R.id.tv_results);
        tv_assess_date = V.f(view, R.id.tv_assess_date);
        my_list_view = V.f(view, R.id.my_list_view);
        tv_suggest = V.f(view, R.id.tv_suggest);
        btn_create = V.f(view, R.id.btn_create);
        ll_history_assess = V.f(view, R.id.ll_history_assess);
        history_assess_bottom_view = V.f(view, R.id.history_assess_bottom_view);
        ll_results_assess = V.f(view, R.id.ll_results_assess);
        history_questionnaire_list = V.f(view, R.id.history_questionnaire_list);
        iv_back = V.f(view, R.id.iv_back);
        tv_back = V.f(view, R.id.tv_back);
        doctor_suggest_tv = V.f(view, R.id.doctor_suggest_tv);

        // Fills name, age and avatar only when a stored profile exists. Otherwise those views keep
        // their layout defaults.
        setName();
        // The BMI comes from the host application's shared map under the key "bmi". When the key
        // is absent the BMI line is left as laid out. The (int) cast unboxes the stored object, so
        // the value must be a boxed Integer.
        Object objBmi = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("bmi");
        if (null != objBmi) {
            setBMI((int) objBmi);
        }
        // The back icon and the back text both ask MainFragmentController for the "back" change,
        // so either one leaves this screen.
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
        // The create button stays hidden until a report has been shown or the history pane has
        // been opened. Both of those paths set it to VISIBLE.
        btn_create.setVisibility(View.GONE);
        btn_commit.setOnClickListener(this);
        btn_history_assess.setOnClickListener(this);
        ll_life_assess.setOnClickListener(this);
        ll_assess_chinese_medicine.setOnClickListener(this);
        btn_create.setOnClickListener(this);

        // Starts on the lifestyle form. The tab backgrounds are not set here, so the initial tab
        // highlight comes from the layout.
        type = 1;
        setLifeStyleQuestionnaire();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Routes the views registered with this listener by their ids. The back views have their
        // own anonymous listeners, and any unexpected id falls through to default and is ignored.
        switch (v.getId()) {
            case R.id.btn_commit://提交
                // Submit uses the current type to choose which answers to validate and which
                // service call to make. Nothing is sent unless the form is complete.
                if(type==1)//生活评估
                {//简单编写一下生活方式评估提交功能
                    // A slot still at 0 means that question was never answered. Only the fifteen
                    // slots tested here gate submission, and they are the fifteen values passed to
                    // lifewayCreate, in this order. ysgl, xhdyd, jccf and rf are only read back by
                    // the row adapter.
                    if(smztSmsj==0 || smztRssk==0 ||smztSmzl==0 ||ysxgYsph==0 || ysxgSszl==0 || ysxgYccs==0 ||shxwXy==0 || shxwBdxy==0 || shxwYjl==0 || xlztQxzt==0 ||xlztRjjw==0 || xlztShmz==0 || ydxgYdqd==0 || ydxgYdpd==0 || ydxgYdsj==0)
                    {
                        SdkInterfaceManager.getHostApplicationItf().toast("您的问卷没有填写完整~");
                        return;
                    }
                    // The request runs asynchronously, and the UI changes only in processMessage.
                    // onError has an empty body, so a failed request leaves the questionnaire pane
                    // as it was, with no message.
                    InterfaceMethodManager.lifewayCreate( smztSmsj, smztRssk, smztSmzl,ysxgYsph, ysxgSszl, ysxgYccs, shxwXy,shxwBdxy, shxwYjl, xlztQxzt, xlztRjjw, xlztShmz,ydxgYdqd, ydxgYdpd, ydxgYdsj, new NetCallBack() {
                        @Override
                        public void processMessage(int cmd, String msg) {
                            try {
                                // The reply is parsed into a LifeWayBean. Any exception, including
                                // one from a missing field, is caught and logged, and the views
                                // stay as they were before the reply arrived.
                                LifeWayBean lifeWayBean = JsonUtils.jsonToBean(msg,LifeWayBean.class);
                                tv_assess_number.setText("问卷编号:"+lifeWayBean.getReportCode());
                                tv_assess_date.setText("时间:"+lifeWayBean.getReportDate());
                                // Builds one line per score area (sleep, diet, behaviour, mood,
                                // exercise), separated by newlines, from the five score getters of
                                // the reply.
                                tv_results.setText("随眠状态得分:" + lifeWayBean.getSmzt() +  "\n饮食习惯得分:" + lifeWayBean.getYsxg() +  "\n生活行为得分:" + lifeWayBean.getShxw() +  "\n心理状态得分:" + lifeWayBean.getXlzt()  +  "\n运动习惯得分:" + lifeWayBean.getYdxg() );
                                tv_suggest.setText(lifeWayBean.getRecommend());
                                // Shows the result pane together with the doctor's suggestion. The
                                // questionnaire pane and the submit button are hidden, and create
                                // and history are offered instead.
                                rl_suggest.setVisibility(View.VISIBLE);
                                ll_history_assess.setVisibility(View.GONE);
                                ll_results_assess.setVisibility(View.VISIBLE);
                                ll_questionnaire.setVisibility(View.GONE);
                                btn_create.setVisibility(View.VISIBLE);
                                btn_commit.setVisibility(View.GONE);
                                btn_history_assess.setVisibility(View.VISIBLE);
                                history_assess_bottom_view.setVisibility(View.VISIBLE);
                                tv_results_title.setText("生活方式评估报告");
                            }
                            catch (Exception ex){
                                ThrowableExtension.printStackTrace(ex);
                            }
                        }
                        @Override
                        public void onError(int errCode) {

                        }
                    });
                }
                else {
                    // A complete constitution form needs one answer group per questionnaire group,
                    // so all nine groups must be answered. When the constitution form was not
                    // built, because no profile was stored, questionnaireList is empty and the
                    // form can never count as complete.
                    boolean isComplete = !questionnaireList.isEmpty() && tcmList.size() == questionnaireList.size();
                    //判断是否已经答完
                    for (int i = 0; i < tcmList.size(); i++) {
                        //按模板编号确定该模板的题目数量
                        int index = Integer.parseInt(tcmList.get(i).getCode()) - 1;
                        if (index == 0 || index == 1 || index == 3 || index == 4) {
                            if (tcmList.get(i).getAnswerList().size() != 8) {
                                isComplete = false;
                            }
                        } else if (index == 5) {
                            if (tcmList.get(i).getAnswerList().size() != 6) {
                                isComplete = false;
                            }
                        } else {
                            if (tcmList.get(i).getAnswerList().size() != 7) {
                                isComplete = false;
                            }
                        }
                    }
                    if (!isComplete) {
                        SdkInterfaceManager.getHostApplicationItf().toast("您的问卷没有填写完整~");
                        return;
                    }

                    // tcmList is sent as built, with groups in answer order and questions in the
                    // order each was first picked.
                    InterfaceMethodManager.TCMSystemCreate(tcmList, new NetCallBack() {
                        @Override
                        public void processMessage(int cmd, String msg) {
                            // Logs the raw reply under the tag "sub" at error level before it is
                            // parsed.
                            Log.e("sub","TCMSystemCreate="+msg);
                            try {
                                TCMResultBean lifeWayBean = JsonUtils.jsonToBean(msg,TCMResultBean.class);
                                tv_assess_number.setText("问卷编号:"+lifeWayBean.getReportCode());
                                tv_assess_date.setText("时间:"+lifeWayBean.getReportDate());
                                String txt = "";
                                // Writes one "name:result" line per entry in the reply's result
                                // list. An empty list leaves the result text blank.
                                for (int i = 0; i <lifeWayBean.getResultList().size() ; i++) {
                                    txt = txt + lifeWayBean.getResultList().get(i).getConstitutionName()+":"+lifeWayBean.getResultList().get(i).getResult()+"\n";
                                }

                                tv_results.setText(txt);
                                // Constitution reports have no doctor's suggestion, so rl_suggest
                                // is hidden here. The other visibility changes match the lifestyle
                                // branch.
                                rl_suggest.setVisibility(View.GONE);
                                ll_history_assess.setVisibility(View.GONE);
                                ll_results_assess.setVisibility(View.VISIBLE);
                                ll_questionnaire.setVisibility(View.GONE);
                                btn_create.setVisibility(View.VISIBLE);
                                btn_commit.setVisibility(View.GONE);
                                btn_history_assess.setVisibility(View.VISIBLE);
                                history_assess_bottom_view.setVisibility(View.VISIBLE);
                                tv_results_title.setText("中医体质评估报告");

                            }
                            catch (Exception ex){
                                ThrowableExtension.printStackTrace(ex);
                            }
                        }
                        @Override
                        public void onError(int errCode) {

                        }
                    });
                }
                break;
            // Returns to the questionnaire pane without rebuilding the form or clearing any
            // answers. The previous selections therefore reappear, and submitting again sends the
            // same answers unless the user changes them.
            case R.id.btn_create://创建评估
                ll_history_assess.setVisibility(View.GONE);
                ll_results_assess.setVisibility(View.GONE);
                ll_questionnaire.setVisibility(View.VISIBLE);
                btn_create.setVisibility(View.GONE);
                btn_commit.setVisibility(View.VISIBLE);
                btn_history_assess.setVisibility(View.VISIBLE);
                history_assess_bottom_view.setVisibility(View.VISIBLE);

                break;
            // Shows the history pane and hides both the questionnaire and the results.
            // setHistoryAssess then loads the records for whichever form type is currently
            // selected.
            case R.id.btn_history_assess://历史评估
                ll_history_assess.setVisibility(View.VISIBLE);
                ll_results_assess.setVisibility(View.GONE);
                ll_questionnaire.setVisibility(View.GONE);
                btn_create.setVisibility(View.VISIBLE);
                btn_commit.setVisibility(View.GONE);
                btn_history_assess.setVisibility(View.GONE);
                history_assess_bottom_view.setVisibility(View.GONE);
                setHistoryAssess();
                break;
            // Swaps the two tab backgrounds to mark the constitution tab. It then sets type before
            // rebuilding, because setHistoryAssess and the submit check read type later.
            case R.id.ll_assess_chinese_medicine://中医体质评估
                ll_life_assess.setBackgroundResource(R.drawable.ic_assess_point_1);
                ll_assess_chinese_medicine.setBackgroundResource(R.drawable.ic_assess_point_2);
                type = 2;
                setTCMSystemQuestionnaire();
                break;
            // Mirror of the constitution tab. Rebuilding the lifestyle form discards the
            // constitution adapter, but tcmList keeps its contents.
            case R.id.ll_life_assess://生活方式评估方式评估
                ll_life_assess.setBackgroundResource(R.drawable.ic_assess_point_2);
                ll_assess_chinese_medicine.setBackgroundResource(R.drawable.ic_assess_point_1);
                type = 1;
                setLifeStyleQuestionnaire();
                break;
            default:
                break;
        }
    }

    /**
     * @描述 生活评估模板
     */
    public void setLifeStyleQuestionnaire() {
        // Builds the five lifestyle groups: diet, exercise, sleep, behaviour and mood. Each
        // QuestionIndexBean takes a title and up to five option labels, and an empty label hides
        // that radio button. The question titles are also the keys used by both the flg switch
        // below and changeLifeStyleData, so a title edited here must be edited in both switches to
        // keep storing its answer.
        questionnaireList = new ArrayList<>();
        QuestionBean questionBean1 = new QuestionBean();
        QuestionBean questionBean2 = new QuestionBean();
        QuestionBean questionBean3 = new QuestionBean();
        QuestionBean questionBean4 = new QuestionBean();
        QuestionBean questionBean5 = new QuestionBean();
        //设置营养模板
        questionBean1.setTitle("营养");
        List<QuestionIndexBean> questionIndexBeanList1 = new ArrayList<>();
        // Three-option rows pass "" for the fourth and fifth labels, so rb_4 and rb_5 stay hidden,
        // and only answer values 1 to 3 can be produced for these rows.
        questionIndexBeanList1.add(new QuestionIndexBean("饮食平衡", "荤素平衡", "素多", "荤多", "", ""));
        questionIndexBeanList1.add(new QuestionIndexBean("膳食质量", "好", "一般", "差", "", ""));
        questionIndexBeanList1.add(new QuestionIndexBean("应酬次数", "基本无", "有", "2次/周以上", "", ""));
        questionIndexBeanList1.add(new QuestionIndexBean("饮食规律", "规律", "有时无规律", "无规律", "", ""));
        questionBean1.setQuestionList(questionIndexBeanList1);

        //设置运动模板
        questionBean2.setTitle("运动");
        List<QuestionIndexBean> questionIndexBeanList2 = new ArrayList<>();
        // 体能锻炼 has no case in either switch. Its row maps to flg -1, shows no stored answer, and
        // changeLifeStyleData ignores its picks.
        questionIndexBeanList2.add(new QuestionIndexBean("体能锻炼", "经常", "偶尔", "从不", "", ""));
        questionIndexBeanList2.add(new QuestionIndexBean("运动强度", "运动后大汗", "运动后中汗", "运动后微汗或无汗", "", ""));
        questionIndexBeanList2.add(new QuestionIndexBean("锻炼频率", "每周1次", "每周\u00a02\u20103次\u00a0", "每周\ufe653次", "", ""));
        questionIndexBeanList2.add(new QuestionIndexBean("锻炼时间", "<30分/次", ">30分\u20101小时/次", "\u00a0>1小时/次", "", ""));
        questionIndexBeanList2.add(new QuestionIndexBean("你喜爱的运动有", "球类", "拳类", "其他", "", ""));
        questionBean2.setQuestionList(questionIndexBeanList2);

        //设置睡眠模板
        questionBean3.setTitle("睡眠");
        List<QuestionIndexBean> questionIndexBeanList3 = new ArrayList<>();
        questionIndexBeanList3.add(new QuestionIndexBean("睡眠时间", "<6小时/天", "6\u20109小时/天", ">9小时/天", "", ""));
        questionIndexBeanList3.add(new QuestionIndexBean("入睡时间", "20点前", "23点前", "23点后", "", ""));
        questionIndexBeanList3.add(new QuestionIndexBean("睡眠品质", "好", "一般", "较差", "", ""));
        questionBean3.setQuestionList(questionIndexBeanList3);

        //设置行为模板
        questionBean4.setTitle("行为");
        List<QuestionIndexBean> questionIndexBeanList4 = new ArrayList<>();
        // This is the only lifestyle row with five options, so it is the only one that can store 4
        // or 5 into its slot (shxwXy).
        questionIndexBeanList4.add(new QuestionIndexBean("吸烟量", "从不", "偶尔", "戒烟", "吸烟6支内/天", "吸烟6支以上/天"));
        questionIndexBeanList4.add(new QuestionIndexBean("被动吸烟", "无", "偶尔", "经常", "", ""));
        questionIndexBeanList4.add(new QuestionIndexBean("饮酒类", "从不", "偶尔", "经常", "", ""));
        questionIndexBeanList4.add(new QuestionIndexBean("接触厨房油烟", "经常", "偶尔", "没有", "", ""));
        // The no-break space in this title must match the case labels in both switches exactly, or
        // the answer to this row is dropped.
        questionIndexBeanList4.add(new QuestionIndexBean("染发,\u00a0焗油", "经常", "偶尔", "没有", "", ""));
        questionBean4.setQuestionList(questionIndexBeanList4);

        //设置心理模板
        questionBean5.setTitle("心理");
        List<QuestionIndexBean> questionIndexBeanList5 = new ArrayList<>();
        questionIndexBeanList5.add(new QuestionIndexBean("情绪状态", "好", "一般", "较差", "", ""));
        questionIndexBeanList5.add(new QuestionIndexBean("人际交往", "好", "一般", "较差", "", ""));
        questionIndexBeanList5.add(new QuestionIndexBean("生活满足", "好", "一般", "较差", "", ""));
        questionBean5.setQuestionList(questionIndexBeanList5);

        questionnaireList.add(questionBean1);
        questionnaireList.add(questionBean2);
        questionnaireList.add(questionBean3);
        questionnaireList.add(questionBean4);
        questionnaireList.add(questionBean5);

        // Each outer row is one group: its title plus a nested MyListView of its questions. A
        // fresh inner adapter is created every time an outer row is bound, so the inner rows
        // always reflect the current field values.
        questionnaireAdapter = new CommonAdapter<QuestionBean>(getOwner(), questionnaireList, R.layout.item_questionnaire_type) {
            @Override
            public void convert(ViewHolder holder, QuestionBean questionBean) {
                View mView = holder.getConvertView();
                TextView tv_type = V.f(mView, R.id.tv_type);
                tv_type.setText(questionBean.getTitle());

                MyListView optio_list = V.f(mView, R.id.optio_list);
                CommonAdapter<QuestionIndexBean> questionaireOptionIndexAdapter = new CommonAdapter<QuestionIndexBean>(getOwner(), questionBean.getQuestionList(), R.layout.item_questionnaire_optio) {
                    @Override
                    public void convert(ViewHolder holder, QuestionIndexBean questionIndexBean) {
                        View view = holder.getConvertView();
                        TextView tv_optio_name = V.f(view, R.id.tv_optio_name);
                        tv_optio_name.setText(questionIndexBean.getName());
                        final RadioButton rb_1 = V.f(view, R.id.rb_1);
                        final RadioButton rb_2 = V.f(view, R.id.rb_2);
                        final RadioButton rb_3 = V.f(view, R.id.rb_3);
                        final RadioButton rb_4 = V.f(view, R.id.rb_4);
                        final RadioButton rb_5 = V.f(view, R.id.rb_5);
                        final RadioGroup rg_answer = V.f(view, R.id.rg_answer);

                        // Hides all five buttons before showing the labelled ones. Row views are
                        // recycled, so a view bound earlier to a five-option row would otherwise
                        // keep showing rb_4 and rb_5.
                        rb_1.setVisibility(View.GONE);
                        rb_2.setVisibility(View.GONE);
                        rb_3.setVisibility(View.GONE);
                        rb_4.setVisibility(View.GONE);
                        rb_5.setVisibility(View.GONE);

                        //选项展示
                        if (null != questionIndexBean.getItem1() && !questionIndexBean.getItem1().equals("")) {
                            rb_1.setVisibility(View.VISIBLE);
                            rb_1.setText(questionIndexBean.getItem1());
                        }
                        if (null != questionIndexBean.getItem2() && !questionIndexBean.getItem2().equals("")) {
                            rb_2.setVisibility(View.VISIBLE);
                            rb_2.setText(questionIndexBean.getItem2());
                        }
                        if (null != questionIndexBean.getItem3() && !questionIndexBean.getItem3().equals("")) {
                            rb_3.setVisibility(View.VISIBLE);
                            rb_3.setText(questionIndexBean.getItem3());
                        }
                        if (null != questionIndexBean.getItem4() && !questionIndexBean.getItem4().equals("")) {
                            rb_4.setVisibility(View.VISIBLE);
                            rb_4.setText(questionIndexBean.getItem4());
                        }
                        if (null != questionIndexBean.getItem5() && !questionIndexBean.getItem5().equals("")) {
                            rb_5.setVisibility(View.VISIBLE);
                            rb_5.setText(questionIndexBean.getItem5());
                        }

                        // Maps the question title to a slot number from 0 to 18. Any other title
                        // maps to -1, and the value switch below then leaves value at 0.
                        int flg = 0;
                        switch (questionIndexBean.getName()) {
                            case "睡眠时间":
                                flg = 0;
                                break;
                            case "入睡时间":
                                flg = 1;
                                break;
                            case "睡眠品质":
                                flg = 2;
                                break;
                            case "吸烟量":
                                flg = 3;
                                break;
                            case "被动吸烟":
                                flg = 4;
                                break;
                            case "饮酒类":
                                flg = 5;
                                break;
                            case "接触厨房油烟":
                                flg = 6;
                                break;
                            case "染发,\u00a0焗油":
                                flg = 7;
                                break;
                            case "情绪状态":
                                flg = 8;
                                break;
                            case "人际交往":
                                flg = 9;
                                break;
                            case "生活满足":
                                flg = 10;
                                break;
                            case "饮食平衡":
                                flg = 11;
                                break;
                            case "膳食质量":
                                flg = 12;
                                break;
                            case "应酬次数":
                                flg = 13;
                                break;
                            case "饮食规律":
                                flg = 14;
                                break;
                            case "运动强度":
                                flg = 15;
                                break;
                            case "锻炼频率":
                                flg = 16;
                                break;
                            case "锻炼时间":
                                flg = 17;
                                break;
                            case "你喜爱的运动有":
                                flg = 18;
                                break;
                            default:
                                flg = -1;
                                break;
                        }
                        //选中当前的答案
                        int value = 0;
                        switch (flg) {
                            case 0:
                                value = smztSmsj;
                                break;
                            case 1:
                                value = smztRssk;
                                break;
                            case 2:
                                value = smztSmzl;
                                break;
                            case 3:
                                value = shxwXy;
                                break;
                            case 4:
                                value = shxwBdxy;
                                break;
                            case 5:
                                value = shxwYjl;
                                break;
                            case 6:
                                value = jccf;
                                break;
                            case 7:
                                value = rf;
                                break;
                            case 8:
                                value = xlztQxzt;
                                break;
                            case 9:
                                value = xlztRjjw;
                                break;
                            case 10:
                                value = xlztShmz;
                                break;
                            case 11:
                                value = ysxgYsph;
                                break;
                            case 12:
                                value = ysxgSszl;
                                break;
                            case 13:
                                value = ysxgYccs;
                                break;
                            case 14:
                                value = ysgl;
                                break;
                            case 15:
                                value = ydxgYdqd;
                                break;
                            case 16:
                                value = ydxgYdpd;
                                break;
                            case 17:
                                value = ydxgYdsj;
                                break;
                            case 18:
                                value = xhdyd;
                                break;
                            default:
                                break;
                        }
                        // Checks the button whose position equals the stored answer. For example,
                        // a stored 2 for 入睡时间 checks rb_2, which is labelled 23点前.
                        switch (value) {
                            case 1:
                                rb_1.setChecked(true);
                                break;
                            case 2:
                                rb_2.setChecked(true);
                                break;
                            case 3:
                                rb_3.setChecked(true);
                                break;
                            case 4:
                                rb_4.setChecked(true);
                                break;
                            case 5:
                                rb_5.setChecked(true);
                                break;
                            default:
                                break;
                        }

                        // The listener is attached after the stored answer has been restored. On
                        // each change it reads the group's current checked id and records its
                        // position, 1 to 5, under this row's title.
                        rg_answer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                switch (rg_answer.getCheckedRadioButtonId()) {
                                    case R.id.rb_1:
                                        changeLifeStyleData(questionIndexBean.getName(), 1);
                                        break;
                                    case R.id.rb_2:
                                        changeLifeStyleData(questionIndexBean.getName(), 2);

                                        break;
                                    case R.id.rb_3:
                                        changeLifeStyleData(questionIndexBean.getName(), 3);

                                        break;
                                    case R.id.rb_4:
                                        changeLifeStyleData(questionIndexBean.getName(), 4);

                                        break;
                                    case R.id.rb_5:
                                        changeLifeStyleData(questionIndexBean.getName(), 5);

                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                };
                optio_list.setAdapter(questionaireOptionIndexAdapter);

            }
        };

        // Replacing the adapter discards the previous form's rows. The stored answers in the
        // fields are left untouched.
        my_list_view.setAdapter(questionnaireAdapter);

    }

    /**
     * Stores the 1-based option number id in the slot named by the question title. An unknown
     * title falls to default and changes nothing. For example, ("锻炼频率", 3) sets ydxgYdpd to 3.
     */
    private void changeLifeStyleData(String name, int id) {
        switch (name) {
            case "睡眠时间":
                smztSmsj = id;
                break;
            case "入睡时间":
                smztRssk = id;
                break;
            case "睡眠品质":
                smztSmzl = id;
                break;
            case "吸烟量":
                shxwXy = id;
                break;
            case "被动吸烟":
                shxwBdxy = id;
                break;
            case "饮酒类":
                shxwYjl = id;
                break;
            case "接触厨房油烟":
                jccf = id;
                break;
            case "染发,\u00a0焗油":
                rf = id;
                break;
            case "情绪状态":
                xlztQxzt = id;
                break;
            case "人际交往":
                xlztRjjw = id;
                break;
            case "生活满足":
                xlztShmz = id;
                break;
            case "饮食平衡":
                ysxgYsph = id;
                break;
            case "膳食质量":
                ysxgSszl = id;
                break;
            case "应酬次数":
                ysxgYccs = id;
                break;
            case "饮食规律":
                ysgl = id;
                break;
            case "运动强度":
                ydxgYdqd = id;
                break;
            case "锻炼频率":
                ydxgYdpd = id;
                break;
            case "锻炼时间":
                ydxgYdsj = id;
                break;
            case "你喜爱的运动有":
                xhdyd = id;
                break;
            default:
                break;
        }
    }

    /**
     * @描述 中体质评估
     */
    public void setTCMSystemQuestionnaire() {
        // Builds nine groups with codes "1" to "9". Every question carries its own code, "1" to
        // "n" within its group, and the five options 没有 to 总是 give answer codes 1 to 5. The pair
        // of group code and question code is what tcmList stores, so the codes, not the titles,
        // identify each answer.
        questionnaireList = new ArrayList<>();
        QuestionBean questionBean1 = new QuestionBean();
        QuestionBean questionBean2 = new QuestionBean();
        QuestionBean questionBean3 = new QuestionBean();
        QuestionBean questionBean4 = new QuestionBean();
        QuestionBean questionBean5 = new QuestionBean();
        QuestionBean questionBean6 = new QuestionBean();
        QuestionBean questionBean7 = new QuestionBean();
        QuestionBean questionBean8 = new QuestionBean();
        QuestionBean questionBean9 = new QuestionBean();
        questionBean1.setTitle("平和质");
        // Group codes must stay "1" to "9": the submit check turns them into indexes with parseInt
        // minus one to decide how many answers each group needs.
        questionBean1.setCode("1");
        List<QuestionIndexBean> questionIndexBeanList1 = new ArrayList<>();
        questionIndexBeanList1.add(new QuestionIndexBean("您精力充沛吗", "没有", "很少", "有时", "经常", "总是", "1"));
        questionIndexBeanList1.add(new QuestionIndexBean("您容易疲乏吗", "没有", "很少", "有时", "经常", "总是", "2"));
        questionIndexBeanList1.add(new QuestionIndexBean("您说话声音低弱无力吗", "没有", "很少", "有时", "经常", "总是", "3"));
        questionIndexBeanList1.add(new QuestionIndexBean("您闷闷不乐,情绪低沉吗", "没有", "很少", "有时", "经常", "总是", "4"));
        questionIndexBeanList1.add(new QuestionIndexBean("您比一般人耐受不了寒冷吗", "没有", "很少", "有时", "经常", "总是", "5"));
        questionIndexBeanList1.add(new QuestionIndexBean("您能适应外界自然和社会环境的变化吗", "没有", "很少", "有时", "经常", "总是", "6"));
        questionIndexBeanList1.add(new QuestionIndexBean("您容易失眠吗", "没有", "很少", "有时", "经常", "总是", "7"));
        questionIndexBeanList1.add(new QuestionIndexBean("您容易忘事吗", "没有", "很少", "有时", "经常", "总是", "8"));
        questionBean1.setQuestionList(questionIndexBeanList1);

        questionBean2.setTitle("气虚质");
        questionBean2.setCode("2");
        List<QuestionIndexBean> questionIndexBeanList2 = new ArrayList<>();
        questionIndexBeanList2.add(new QuestionIndexBean("您容易疲乏吗", "没有", "很少", "有时", "经常", "总是", "1"));
        questionIndexBeanList2.add(new QuestionIndexBean("您容易气短吗", "没有", "很少", "有时", "经常", "总是", "2"));
        questionIndexBeanList2.add(new QuestionIndexBean("您容易心慌吗", "没有", "很少", "有时", "经常", "总是", "3"));
        questionIndexBeanList2.add(new QuestionIndexBean("您容易头晕或站起时眩晕吗", "没有", "很少", "有时", "经常", "总是", "4"));
        questionIndexBeanList2.add(new QuestionIndexBean("您比别人容易感冒吗", "没有", "很少", "有时", "经常", "总是", "5"));
        questionIndexBeanList2.add(new QuestionIndexBean("您喜欢安静、懒得说话吗", "没有", "很少", "有时", "经常", "总是", "6"));
        questionIndexBeanList2.add(new QuestionIndexBean("您说话声音低弱无力吗", "没有", "很少", "有时", "经常", "总是", "7"));
        questionIndexBeanList2.add(new QuestionIndexBean("您活动量稍大就易出虚汗吗", "没有", "很少", "有时", "经常", "总是", "8"));
        questionBean2.setQuestionList(questionIndexBeanList2);

        questionBean3.setTitle("阳虚质");
        questionBean3.setCode("3");
        List<QuestionIndexBean> questionIndexBeanList3 = new ArrayList<>();
        questionIndexBeanList3.add(new QuestionIndexBean("您手脚发凉吗", "没有", "很少", "有时", "经常", "总是", "1"));
        questionIndexBeanList3.add(new QuestionIndexBean("您胃脘部、背部或腰膝部怕冷吗", "没有", "很少", "有时", "经常", "总是", "2"));
        questionIndexBeanList3.add(new QuestionIndexBean("您感到怕冷、衣服比别人穿得多吗", "没有", "很少", "有时", "经常", "总是", "3"));
        questionIndexBeanList3.add(new QuestionIndexBean("您比一般人耐受不了寒冷吗", "没有", "很少", "有时", "经常", "总是", "4"));
        questionIndexBeanList3.add(new QuestionIndexBean("您比别人容易患感冒吗", "没有", "很少", "有时", "经常", "总是", "5"));
        questionIndexBeanList3.add(new QuestionIndexBean("您吃（喝）凉的东西会感到不舒服或者怕吃（喝）凉的东西吗", "没有", "很少", "有时", "经常", "总是", "6"));
        questionIndexBeanList3.add(new QuestionIndexBean("您受凉或吃（喝）凉的东西后，容易腹泻或者拉肚子吗", "没有", "很少", "有时", "经常", "总是", "7"));
        questionBean3.setQuestionList(questionIndexBeanList3);

        questionBean4.setTitle("阴虚质");
        questionBean4.setCode("4");
        List<QuestionIndexBean> questionIndexBeanList4 = new ArrayList<>();
        questionIndexBeanList4.add(new QuestionIndexBean("您感到手脚心发热吗", "没有", "很少", "有时", "经常", "总是", "1"));
        questionIndexBeanList4.add(new QuestionIndexBean("您感觉身体、脸上发热吗", "没有", "很少", "有时", "经常", "总是", "2"));
        questionIndexBeanList4.add(new QuestionIndexBean("您皮肤或口唇干吗", "没有", "很少", "有时", "经常", "总是", "3"));
        questionIndexBeanList4.add(new QuestionIndexBean("您口唇的颜色比一般人红吗", "没有", "很少", "有时", "经常", "总是", "4"));
        questionIndexBeanList4.add(new QuestionIndexBean("您容易便秘或大便干燥吗", "没有", "很少", "有时", "经常", "总是", "5"));
        questionIndexBeanList4.add(new QuestionIndexBean("您面部两颧潮红或偏红吗", "没有", "很少", "有时", "经常", "总是", "6"));
        questionIndexBeanList4.add(new QuestionIndexBean("您感到眼睛干涩吗", "没有", "很少", "有时", "经常", "总是", "7"));
        questionIndexBeanList4.add(new QuestionIndexBean("您感到口干咽燥、总想喝水吗", "没有", "很少", "有时", "经常", "总是", "8"));
        questionBean4.setQuestionList(questionIndexBeanList4);

        questionBean5.setTitle("痰湿质");
        questionBean5.setCode("5");
        List<QuestionIndexBean> questionIndexBeanList5 = new ArrayList<>();
        questionIndexBeanList5.add(new QuestionIndexBean("您感到胸闷或腹部胀满吗", "没有", "很少", "有时", "经常", "总是", "1"));
        questionIndexBeanList5.add(new QuestionIndexBean("您感到身体沉重不轻松或不爽快吗", "没有", "很少", "有时", "经常", "总是", "2"));
        questionIndexBeanList5.add(new QuestionIndexBean("您腹部肥满松软吗", "没有", "很少", "有时", "经常", "总是", "3"));
        questionIndexBeanList5.add(new QuestionIndexBean("您额部油脂分泌多吗", "没有", "很少", "有时", "经常", "总是", "4"));
        questionIndexBeanList5.add(new QuestionIndexBean("您上眼睑比别人肿（上眼睑有轻微隆起的现象）吗", "没有", "很少", "有时", "经常", "总是", "5"));
        questionIndexBeanList5.add(new QuestionIndexBean("您嘴里有黏黏的感觉吗", "没有", "很少", "有时", "经常", "总是", "6"));
        questionIndexBeanList5.add(new QuestionIndexBean("您平时痰多，特别是咽喉部总感到有痰堵着吗", "没有", "很少", "有时", "经常", "总是", "7"));
        questionIndexBeanList5.add(new QuestionIndexBean("您舌苔厚腻或有舌苔厚厚的感觉吗", "没有", "很少", "有时", "经常", "总是", "8"));

        questionBean5.setQuestionList(questionIndexBeanList5);

        questionBean6.setTitle("湿热质");
        questionBean6.setCode("6");
        List<QuestionIndexBean> questionIndexBeanList6 = new ArrayList<>();
        questionIndexBeanList6.add(new QuestionIndexBean("您鼻部油腻或油亮发光吗", "没有", "很少", "有时", "经常", "总是", "1"));
        questionIndexBeanList6.add(new QuestionIndexBean("您易生痤疮或疥疮吗", "没有", "很少", "有时", "经常", "总是", "2"));
        questionIndexBeanList6.add(new QuestionIndexBean("您感到口苦或嘴里有异味吗", "没有", "很少", "有时", "经常", "总是", "3"));
        questionIndexBeanList6.add(new QuestionIndexBean("您大便黏滞不爽、有解不尽的感觉吗", "没有", "很少", "有时", "经常", "总是", "4"));
        // 湿热质 has five fixed questions here; one more is added below according to the stored
        // gender. This makes six questions, matching the count of 6 that the submit check requires
        // for code "6".
        questionIndexBeanList6.add(new QuestionIndexBean("您小便时尿道有发热感、尿色浓（深）吗", "没有", "很少", "有时", "经常", "总是", "5"));
        //获取 用户性别，没有用户信息时不展示问卷
        try {
            // The profile is a JSON string stored under "oldmenInfo". An empty string or the
            // literal "null" counts as no profile. In that case the method returns here, before
            // questionnaireList is filled or an adapter is set. questionnaireList has then already
            // been replaced by the new, still empty list, and my_list_view is left with no adapter.
            String oldmen = SdkPreferenceUtil.getInstance().getString("oldmenInfo","");
            if(oldmen==null || oldmen.equals("") || oldmen.equals("null"))
            {
                my_list_view.setAdapter(null);
                return;
            }
            PeopleBase peopleInfoApp= JsonUtils.jsonToBean(oldmen,PeopleBase.class);
            // A gender value of 2 adds the question with code "6"; any other value adds the one
            // with code "7". If parsing the profile throws, the exception is logged and the group
            // keeps only its five fixed questions, so that group can never reach its required
            // count of 6.
            if(peopleInfoApp.getPpl_gender() ==2) {
                questionIndexBeanList6.add(new QuestionIndexBean("您带下色黄（白带颜色发黄）吗？", "没有", "很少", "有时", "经常", "总是", "6"));
            }
            else {
                questionIndexBeanList6.add(new QuestionIndexBean("您的阴囊部位潮湿吗？", "没有", "很少", "有时", "经常", "总是", "7"));
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        // The list is attached only after the gender question has been added, so the group shows
        // five or six questions depending on the profile.
        questionBean6.setQuestionList(questionIndexBeanList6);

        questionBean7.setTitle("血瘀质");
        questionBean7.setCode("7");
        List<QuestionIndexBean> questionIndexBeanList7 = new ArrayList<>();
        questionIndexBeanList7.add(new QuestionIndexBean("您的皮肤在不知不觉中会出现青紫瘀斑吗", "没有", "很少", "有时", "经常", "总是", "1"));
        questionIndexBeanList7.add(new QuestionIndexBean("您两颧部有细微红丝吗", "没有", "很少", "有时", "经常", "总是", "2"));
        questionIndexBeanList7.add(new QuestionIndexBean("您身上有哪些疼痛吗", "没有", "很少", "有时", "经常", "总是", "3"));
        questionIndexBeanList7.add(new QuestionIndexBean("您面色晦黯或容易出现褐斑吗、有解不尽的感觉吗", "没有", "很少", "有时", "经常", "总是", "4"));
        questionIndexBeanList7.add(new QuestionIndexBean("您容易有黑眼圈吗", "没有", "很少", "有时", "经常", "总是", "5"));
        questionIndexBeanList7.add(new QuestionIndexBean("您容易忘事吗", "没有", "很少", "有时", "经常", "总是", "6"));
        questionIndexBeanList7.add(new QuestionIndexBean("您口唇颜色偏黯吗", "没有", "很少", "有时", "经常", "总是", "7"));

        questionBean7.setQuestionList(questionIndexBeanList7);


        questionBean8.setTitle("气郁质");
        questionBean8.setCode("8");
        List<QuestionIndexBean> questionIndexBeanList8 = new ArrayList<>();
        questionIndexBeanList8.add(new QuestionIndexBean("您感到闷闷不乐，情绪低沉吗", "没有", "很少", "有时", "经常", "总是", "1"));
        questionIndexBeanList8.add(new QuestionIndexBean("您容易精神紧张、焦虑不安吗", "没有", "很少", "有时", "经常", "总是", "2"));
        questionIndexBeanList8.add(new QuestionIndexBean("您多愁善感、感情脆弱吗", "没有", "很少", "有时", "经常", "总是", "3"));
        questionIndexBeanList8.add(new QuestionIndexBean("您容易感到害怕或受到惊吓吗、有解不尽的感觉吗", "没有", "很少", "有时", "经常", "总是", "4"));
        questionIndexBeanList8.add(new QuestionIndexBean("您胁肋部或乳房胀痛吗", "没有", "很少", "有时", "经常", "总是", "5"));
        questionIndexBeanList8.add(new QuestionIndexBean("您无缘无故叹气吗", "没有", "很少", "有时", "经常", "总是", "6"));
        questionIndexBeanList8.add(new QuestionIndexBean("您咽喉部有异物感，且吐之不出、咽之不下吗", "没有", "很少", "有时", "经常", "总是", "7"));

        questionBean8.setQuestionList(questionIndexBeanList8);

        questionBean9.setTitle("特禀质");
        questionBean9.setCode("9");
        List<QuestionIndexBean> questionIndexBeanList9 = new ArrayList<>();
        questionIndexBeanList9.add(new QuestionIndexBean("您没有感冒时也会打喷嚏吗", "没有", "很少", "有时", "经常", "总是", "1"));
        questionIndexBeanList9.add(new QuestionIndexBean("您没有感冒时也会鼻塞、流鼻涕吗", "没有", "很少", "有时", "经常", "总是", "2"));
        questionIndexBeanList9.add(new QuestionIndexBean("您有因季节变化、温度变化或异味等原因而咳喘的现象吗", "没有", "很少", "有时", "经常", "总是", "3"));
        questionIndexBeanList9.add(new QuestionIndexBean("您容易过敏吗", "没有", "很少", "有时", "经常", "总是", "4"));
        questionIndexBeanList9.add(new QuestionIndexBean("您的皮肤容易起荨麻疹吗", "没有", "很少", "有时", "经常", "总是", "5"));
        questionIndexBeanList9.add(new QuestionIndexBean("您的皮肤因过敏出现过紫癜吗", "没有", "很少", "有时", "经常", "总是", "6"));
        questionIndexBeanList9.add(new QuestionIndexBean("您的皮肤一抓就红，并出现抓痕吗", "没有", "很少", "有时", "经常", "总是", "7"));
        questionBean9.setQuestionList(questionIndexBeanList9);

        // The order of these calls is the display order only. Completeness and answer lookup match
        // groups by code, not by position.
        questionnaireList.add(questionBean1);
        questionnaireList.add(questionBean2);
        questionnaireList.add(questionBean3);
        questionnaireList.add(questionBean4);
        questionnaireList.add(questionBean5);
        questionnaireList.add(questionBean6);
        questionnaireList.add(questionBean7);
        questionnaireList.add(questionBean8);
        questionnaireList.add(questionBean9);

        // Same nested layout as the lifestyle form. Here, though, the stored answer is looked up
        // in tcmList by group code and question code instead of by title.
        questionnaireAdapter = new CommonAdapter<QuestionBean>(getOwner(), questionnaireList, R.layout.item_questionnaire_type) {
            @Override
            public void convert(ViewHolder holder, QuestionBean fitem) {
                View mView = holder.getConvertView();
                TextView tv_type = V.f(mView, R.id.tv_type);
                tv_type.setText(fitem.getTitle());

                MyListView optio_list = V.f(mView, R.id.optio_list);
                CommonAdapter<QuestionIndexBean> questionaireOptionIndexAdapter = new CommonAdapter<QuestionIndexBean>(getOwner(), fitem.getQuestionList(), R.layout.item_questionnaire_optio) {
                    @Override
                    public void convert(ViewHolder holder, QuestionIndexBean item) {
                        View view = holder.getConvertView();
                        TextView tv_optio_name = V.f(view, R.id.tv_optio_name);
                        tv_optio_name.setText(item.getName());
                        final RadioButton rb_1 = V.f(view, R.id.rb_1);
                        final RadioButton rb_2 = V.f(view, R.id.rb_2);
                        final RadioButton rb_3 = V.f(view, R.id.rb_3);
                        final RadioButton rb_4 = V.f(view, R.id.rb_4);
                        final RadioButton rb_5 = V.f(view, R.id.rb_5);
                        final RadioGroup rg_answer = V.f(view, R.id.rg_answer);

                        rb_1.setVisibility(View.GONE);
                        rb_2.setVisibility(View.GONE);
                        rb_3.setVisibility(View.GONE);
                        rb_4.setVisibility(View.GONE);
                        rb_5.setVisibility(View.GONE);

                        //选项展示
                        if (null != item.getItem1() && !item.getItem1().equals("")) {
                            rb_1.setVisibility(View.VISIBLE);
                            rb_1.setText(item.getItem1());
                        }
                        if (null != item.getItem2() && !item.getItem2().equals("")) {
                            rb_2.setVisibility(View.VISIBLE);
                            rb_2.setText(item.getItem2());
                        }
                        if (null != item.getItem3() && !item.getItem3().equals("")) {
                            rb_3.setVisibility(View.VISIBLE);
                            rb_3.setText(item.getItem3());
                        }
                        if (null != item.getItem4() && !item.getItem4().equals("")) {
                            rb_4.setVisibility(View.VISIBLE);
                            rb_4.setText(item.getItem4());
                        }
                        if (null != item.getItem5() && !item.getItem5().equals("")) {
                            rb_5.setVisibility(View.VISIBLE);
                            rb_5.setText(item.getItem5());
                        }

                        //选中当前的答案
                        int value = 0;
                        // Scans every answer group. The break exits only the inner loop, after the
                        // first question-code match, and Integer.valueOf requires the stored
                        // answer code to be numeric. For example, group "2", question "5" stored
                        // as "3" checks rb_3, which is labelled 有时.
                        for (TCMAnswerBean tcmAnswerBean : tcmList) {
                            if (tcmAnswerBean.getCode().equals(fitem.getCode())) {
                                for (TCMAnswerIndexBean tcmAnswerIndexBean : tcmAnswerBean.getAnswerList()) {
                                    if (item.getCode().equals(tcmAnswerIndexBean.getQuestionCode())) {

                                        value = Integer.valueOf(tcmAnswerIndexBean.getAnswerCode());
                                        break;
                                    }
                                }
                            }

                        }
                        switch (value) {
                            case 1:
                                rb_1.setChecked(true);
                                break;
                            case 2:
                                rb_2.setChecked(true);
                                break;
                            case 3:
                                rb_3.setChecked(true);
                                break;
                            case 4:
                                rb_4.setChecked(true);
                                break;
                            case 5:
                                rb_5.setChecked(true);
                                break;
                            default:
                                break;
                        }

                        // Passes the outer group's code and this question's code together with the
                        // picked position, so the same question text appearing in two groups is
                        // stored separately for each group.
                        rg_answer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                switch (rg_answer.getCheckedRadioButtonId()) {
                                    case R.id.rb_1:
                                        changeTCMSystemData(fitem.getCode(), item.getCode(), 1);

                                        break;
                                    case R.id.rb_2:
                                        changeTCMSystemData(fitem.getCode(), item.getCode(), 2);
                                        break;
                                    case R.id.rb_3:
                                        changeTCMSystemData(fitem.getCode(), item.getCode(), 3);
                                        break;
                                    case R.id.rb_4:
                                        changeTCMSystemData(fitem.getCode(), item.getCode(), 4);

                                        break;
                                    case R.id.rb_5:
                                        changeTCMSystemData(fitem.getCode(), item.getCode(), 5);

                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                };
                optio_list.setAdapter(questionaireOptionIndexAdapter);

            }
        };

        my_list_view.setAdapter(questionnaireAdapter);

    }

    /**
     * Inserts or updates one answer. It finds the group by code, then the question by code within
     * that group. If the question exists, its answer code is overwritten; if not, the answer is
     * appended; if the group itself is missing, a new group holding this one answer is appended to
     * tcmList. For example, picking rb_4 for group "3", question "2" when group "3" is absent adds
     * a group "3" containing only the pair ("2", "4").
     */
    private void changeTCMSystemData(String code, String indexCode, int value) {
        int tcmFlag = -1;
        for (int i = 0; i < tcmList.size(); i++) {
            if (tcmList.get(i).getCode().equals(code)) {
                tcmFlag = i;
                break;
            }
        }
        //如果已经有该模板的答案，则添加或修改选项即可
        if (tcmFlag != -1) {
            List<TCMAnswerIndexBean> answerIndexBeanList = tcmList.get(tcmFlag).getAnswerList();
            int flag = -1;
            for (int i = 0; i < answerIndexBeanList.size(); i++) {
                if (answerIndexBeanList.get(i).getQuestionCode().equals(indexCode)) {
                    flag = i;
                    break;
                }
            }
            //该选项未填写，直接添加
            if (flag == -1) {
                TCMAnswerIndexBean tcmAnswerIndexBean = new TCMAnswerIndexBean();
                tcmAnswerIndexBean.setQuestionCode(indexCode);
                tcmAnswerIndexBean.setAnswerCode("" + value);
                tcmList.get(tcmFlag).getAnswerList().add(tcmAnswerIndexBean);

            }
            //该选项已经填写，直接修改
            else {
                tcmList.get(tcmFlag).getAnswerList().get(flag).setAnswerCode("" + value);
            }
        }
        //如果没有，新建该模板的答案并加入该选项
        else {
            TCMAnswerBean tcmAnswerBean = new TCMAnswerBean();
            tcmAnswerBean.setCode(code);
            List<TCMAnswerIndexBean> tcmAnswerIndexBeanList = new ArrayList<>();
            TCMAnswerIndexBean tcmAnswerIndexBean = new TCMAnswerIndexBean();
            tcmAnswerIndexBean.setAnswerCode("" + value);
            tcmAnswerIndexBean.setQuestionCode(indexCode);
            tcmAnswerIndexBeanList.add(tcmAnswerIndexBean);

            tcmAnswerBean.setAnswerList(tcmAnswerIndexBeanList);
            tcmList.add(tcmAnswerBean);
        }
    }

    /**
     * @描述 历史评估
     */
    public void setHistoryAssess() {
        // Fetches the history for the current form type. The result replaces
        // history_questionnaire_list's adapter only when the reply parses; errors and failed
        // parses leave the previous list in place.
        if (type == 1) {
            doctor_suggest_tv.setVisibility(View.VISIBLE);

            // onError is empty, so a failed request shows nothing new.
            InterfaceMethodManager.getLifeWayList(new NetCallBack() {
                @Override
                public void processMessage(int cmd, String msg) {
                    ArrayList<AssessHistoryBean> lifeWayBeanList = new ArrayList<>();
                    try {
                        // Each array element is turned back into JSON text and mapped to an
                        // AssessHistoryBean. A JSONException from the reply or from any element
                        // aborts the whole list.
                        JSONArray jsonArray = new JSONArray(msg);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            AssessHistoryBean assessHistoryBean = JsonUtils.jsonToBean(jsonArray.get(i).toString(), AssessHistoryBean.class);
                            lifeWayBeanList.add(assessHistoryBean);
                        }
                        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                        // Compares the second record's date with the first's, which gives
                        // descending order, so later report dates come first. The format reads
                        // only the year-month-day prefix. A date that fails to parse makes that
                        // comparison return 0, so such records fall wherever the sort leaves equal
                        // elements.
                        Collections.sort(lifeWayBeanList, new Comparator<AssessHistoryBean>() {
                            @Override
                            public int compare(AssessHistoryBean call, AssessHistoryBean call1) {
                                int ret = 0;
                                try {
                                    ret = format.parse(call1.getReportDate())
                                            .compareTo(format.parse(call.getReportDate()));
                                } catch (ParseException e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                                return ret;
                            }
                        });

                        CommonAdapter commonAdapter = new CommonAdapter<AssessHistoryBean>(getOwner(), lifeWayBeanList, R.layout.item_history_assess) {
                            @Override
                            public void convert(ViewHolder holder, AssessHistoryBean historyItem) {
                                View view = holder.getConvertView();
                                TextView tv_date = V.f(view, R.id.tv_date);
                                TextView tv_type = V.f(view, R.id.tv_type);
                                TextView tv_result = V.f(view, R.id.tv_result);
                                TextView tv_suggest = V.f(view, R.id.tv_suggest);

                                tv_date.setText(historyItem.getReportDate());
                                tv_type.setText("生活方式");

                                // Uses the same five score lines as the lifestyle submit result,
                                // taken from each stored report.
                                tv_result.setText("随眠状态得分:" + historyItem.getSmzt() +
                                        "\n饮食习惯得分:" + historyItem.getYsxg() +
                                        "\n生活行为得分:" + historyItem.getShxw() +
                                        "\n心理状态得分:" + historyItem.getXlzt() +
                                        "\n运动习惯得分:" + historyItem.getYdxg()
                                );
                                tv_suggest.setText(historyItem.getRecommend());
                            }
                        };
                        history_questionnaire_list.setAdapter(commonAdapter);

                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                }

                @Override
                public void onError(int errCode) {

                }
            });
        } else {
            // Constitution history has no doctor's suggestion, so its title is hidden as well as
            // each row's suggestion text.
            doctor_suggest_tv.setVisibility(View.GONE);


            InterfaceMethodManager.getTCMSystemList(new NetCallBack() {
                @Override
                public void processMessage(int cmd, String msg) {
                    try {
                        ArrayList<TCMAssessHistoryBean> tcmAssessHistoryBeen = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(msg);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Mirrors the lifestyle path, but maps elements to
                            // TCMAssessHistoryBean, which carries a result list instead of fixed
                            // scores.
                            TCMAssessHistoryBean tcmAssessHistoryBean = JsonUtils.jsonToBean(jsonArray.get(i).toString(), TCMAssessHistoryBean.class);
                            tcmAssessHistoryBeen.add(tcmAssessHistoryBean);
                        }
                        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                        Collections.sort(tcmAssessHistoryBeen, new Comparator<TCMAssessHistoryBean>() {
                            @Override
                            public int compare(TCMAssessHistoryBean call, TCMAssessHistoryBean call1) {
                                int ret = 0;
                                try {
                                    ret = format.parse(call1.getReportDate())
                                            .compareTo(format.parse(call.getReportDate()));
                                } catch (ParseException e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                                return ret;
                            }
                        });

                        CommonAdapter commonAdapter = new CommonAdapter<TCMAssessHistoryBean>(getOwner(), tcmAssessHistoryBeen, R.layout.item_history_assess) {
                            @Override
                            public void convert(ViewHolder holder, TCMAssessHistoryBean thItem) {
                                View view = holder.getConvertView();
                                TextView tv_date = V.f(view, R.id.tv_date);
                                TextView tv_type = V.f(view, R.id.tv_type);
                                TextView tv_result = V.f(view, R.id.tv_result);
                                TextView tv_suggest = V.f(view, R.id.tv_suggest);
                                // Rows use the same item layout as lifestyle history, so the
                                // suggestion view has to be hidden here on every bind.
                                tv_suggest.setVisibility(View.GONE);
                                tv_date.setText(thItem.getReportDate());
                                tv_type.setText("中医体质");
                                String txt = "";
                                // One "name:result" line per constitution result, as in the submit
                                // reply.
                                for (int i = 0; i < thItem.getResultList().size(); i++) {
                                    txt = txt + thItem.getResultList().get(i).getConstitutionName() + ":" + thItem.getResultList().get(i).getResult() + "\n";
                                }
                                // Adds 150 pixels of left padding and left alignment, because the
                                // result here is a multi-line list rather than the score block
                                // used by lifestyle rows.
                                tv_result.setPadding(150, 0, 0, 0);
                                tv_result.setGravity(Gravity.LEFT);
                                tv_result.setText(txt);
                            }
                        };
                        history_questionnaire_list.setAdapter(commonAdapter);

                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                @Override
                public void onError(int errCode) {

                }
            });
        }

    }

    /**
     * Reads the stored profile JSON. An empty string or the text "null" counts as no profile, and
     * then no header view is changed. The age is derived by taking the birth date from the ID
     * number and converting that to years with IdcardUtils.
     */
    public void setName() {
        String oldmen = SdkPreferenceUtil.getInstance().getString("oldmenInfo","");
        if(oldmen!=null && !oldmen.equals("") && !oldmen.equals("null"))
        {
            PeopleBase peopleInfoApp= JsonUtils.jsonToBean(oldmen,PeopleBase.class);
            int age = IdcardUtils.getAgeByBirthDay(IdcardUtils.getBirthByIdCard(peopleInfoApp.getPpl_IDnumber()));
            tv_name.setText("" + peopleInfoApp.getPpl_name());
            tv_age.setText(""  + age + "岁");
            // The avatar is loaded for the host's current user from get_me, not from the parsed
            // profile.
            AvatarLoader.loadAvatar(avatar, SdkInterfaceManager.getHostApplicationItf().get_me());
        }
    }

    /**
     * Shows the value after the fixed prefix "BMI>", for example "BMI>23" for 23.
     */
    public void setBMI(int bmi) {
        tv_bmi.setText("BMI>" + bmi);
    }

    /**
     * Returns the fixed identifier "HealthAssess" for this fragment.
     */
    @Override
    public String getRealName() {
        return "HealthAssess";
    }
}
