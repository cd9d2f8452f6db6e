/*
 * Collects a five-part service rating for an assistant and sends it through ApiClient. Each
 * category (speed, skill, behaviour, initiative, work quality) has three check boxes, and the
 * listeners in setListeners make them act like a radio group that writes "3", "2" or "1" into that
 * category's rating string. onCreate reads the assistant id from the intent, binds the views,
 * loads the login phone from default shared preferences, and then wires the listeners. The submit
 * button sends only when all five strings are non-empty, and a successful reply closes the screen.
 */
package com.store.app.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;

public class EvaluateServiceActivity extends BaseActivity implements RequestCallback {
    private TextView titleView;
    private ImageView returnView;
    /**
     * Fifteen check boxes, three per category, in the order accept, common, bad; the listeners map
     * accept to rating "3", common to "2" and bad to "1".
     */
    private CheckBox speedAcceptBox;
    private CheckBox speedCommonBox;
    private CheckBox speedBadBox;
    private CheckBox skillAcceptBox;
    private CheckBox skillCommonBox;
    private CheckBox skillBadBox;
    private CheckBox behaviourAcceptBox;
    private CheckBox behaviourCommonBox;
    private CheckBox behaviourBadBox;
    private CheckBox activeAcceptBox;
    private CheckBox activeCommonBox;
    private CheckBox activeBadBox;
    private CheckBox workAcceptBox;
    private CheckBox workCommonBox;
    private CheckBox workBadBox;
    private TextView submitView;

    /**
     * Each rating string stays empty until a box in its category is checked, and the submit
     * handler uses that emptiness to mean "not yet rated"; a non-empty default here would let
     * submit go through without a choice.
     */
    private String speedRating = "";// 响应速度
    private String skillRating = "";// 技能
    private String behaviourRating = "";// 行为
    private String activeRating = "";// 积极主动性
    private String workRating = "";// 工作质量

    /**
     * Read from default shared preferences under "login_phone" in initData; it stays "" when the
     * key is absent and is sent unchanged with the evaluation.
     */
    private String loginPhone = "";
    /**
     * Taken from the "assistant_id" intent extra; it is null when the starting intent lacks that
     * extra, and it is passed unchecked to evaluateService.
     */
    private String assistantId;
    /* 接口服务 */
    private ApiClient service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the framework rejects
        // window features requested after the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_evaluate_service);
        ExitApplication.getInstance().addActivity(this);
        assistantId = getIntent().getStringExtra("assistant_id");
        // initViews must run before setListeners, because setListeners calls methods on every
        // bound view and would fail on null fields; initData creates the service that the submit
        // handler later uses.
        initViews();
        initData();
        setListeners();
    }

    /**
     * Binds every check box, the submit button and the shared title bar views by id. Each
     * findViewById result is cast directly, so an id missing from activity_evaluate_service leaves
     * the field null, and the failure only shows up in setListeners.
     */
    private void initViews() {
        speedAcceptBox = (CheckBox) findViewById(R.id.eva_speed_accept);// 响应速度
        speedCommonBox = (CheckBox) findViewById(R.id.eva_speed_common);
        speedBadBox = (CheckBox) findViewById(R.id.eva_speed_bad);

        skillAcceptBox = (CheckBox) findViewById(R.id.eva_skill_accept);// 技能
        skillCommonBox = (CheckBox) findViewById(R.id.eva_skill_common);
        skillBadBox = (CheckBox) findViewById(R.id.eva_skill_bad);

        behaviourAcceptBox = (CheckBox) findViewById(R.id.eva_behaviour_accept);// 行为
        behaviourCommonBox = (CheckBox) findViewById(R.id.eva_behaviour_common);
        behaviourBadBox = (CheckBox) findViewById(R.id.eva_behaviour_bad);

        activeAcceptBox = (CheckBox) findViewById(R.id.eva_active_accept);// 积极主动性
        activeCommonBox = (CheckBox) findViewById(R.id.eva_active_common);
        activeBadBox = (CheckBox) findViewById(R.id.eva_active_bad);

        workAcceptBox = (CheckBox) findViewById(R.id.eva_work_accept);// 工作质量
        workCommonBox = (CheckBox) findViewById(R.id.eva_work_common);
        workBadBox = (CheckBox) findViewById(R.id.eva_work_bad);

        submitView = (TextView) findViewById(R.id.eva_submit);

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("评价服务");
        returnView = (ImageView) findViewById(R.id.public_ll_return);
    }

    private void initData() {
        service = new ApiClient(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        loginPhone = preferences.getString("login_phone", "");
    }

    /**
     * Attaches one listener to each of the fifteen check boxes, plus the submit and back handlers.
     * All five categories repeat the same three-listener pattern, so any change to the rule has to
     * be copied into every group. Checking a box unchecks its two siblings and records its rating.
     * Trying to uncheck the only checked box checks it again, so once a category has a value it
     * can be changed but never cleared.
     */
    private void setListeners() {
        // 响应速度
        speedAcceptBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The box is already checked when this callback runs. Unchecking the siblings
                // therefore fires their listeners with isChecked false, and because they see this
                // box checked they stay off. For example, with "common" on, tapping "accept"
                // unchecks "common"; its listener finds "accept" checked and does nothing, which
                // leaves speedRating at "3".
                if (isChecked) {
                    speedAcceptBox.setChecked(true);
                    // setChecked(false) on a box that is already off fires no callback, so only
                    // the previously checked sibling, if there is one, reacts to these two calls.
                    speedCommonBox.setChecked(false);
                    speedBadBox.setChecked(false);
                    speedRating = "3";
                } else {
                    // This branch runs both when a sibling's listener unchecks this box and when
                    // the user taps the checked box off. Only in the second case are both siblings
                    // off, so the box is checked again; that fires this listener with isChecked
                    // true, which runs the branch above and sets the rating once more.
                    if (!speedCommonBox.isChecked() && !speedBadBox.isChecked() && !isChecked) {
                        speedAcceptBox.setChecked(true);
                        speedRating = "3";
                    }
                }
            }
        });
        speedCommonBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same rule as the accept box, with "2" as this box's rating.
                if (isChecked) {
                    speedCommonBox.setChecked(true);
                    speedAcceptBox.setChecked(false);
                    speedBadBox.setChecked(false);
                    speedRating = "2";
                } else {
                    if (!speedAcceptBox.isChecked() && !speedBadBox.isChecked() && !isChecked) {
                        speedCommonBox.setChecked(true);
                        speedRating = "2";
                    }
                }
            }
        });
        speedBadBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same rule again, with "1" as this box's rating.
                if (isChecked) {
                    speedBadBox.setChecked(true);
                    speedAcceptBox.setChecked(false);
                    speedCommonBox.setChecked(false);
                    speedRating = "1";
                } else {
                    if (!speedAcceptBox.isChecked() && !speedCommonBox.isChecked() && !isChecked) {
                        speedBadBox.setChecked(true);
                        speedRating = "1";
                    }
                }
            }
        });
        // 技能得分
        skillAcceptBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The skill group copies the speed group's rule exactly, with skillRating taking
                // "3", "2" or "1" from the accept, common and bad boxes.
                if (isChecked) {
                    skillAcceptBox.setChecked(true);
                    skillCommonBox.setChecked(false);
                    skillBadBox.setChecked(false);
                    skillRating = "3";
                } else {
                    if (!skillCommonBox.isChecked() && !skillBadBox.isChecked() && !isChecked) {
                        skillAcceptBox.setChecked(true);
                        skillRating = "3";
                    }
                }
            }
        });
        skillCommonBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    skillCommonBox.setChecked(true);
                    skillAcceptBox.setChecked(false);
                    skillBadBox.setChecked(false);
                    skillRating = "2";
                } else {
                    if (!skillAcceptBox.isChecked() && !skillBadBox.isChecked() && !isChecked) {
                        skillCommonBox.setChecked(true);
                        skillRating = "2";
                    }
                }
            }
        });
        skillBadBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    skillBadBox.setChecked(true);
                    skillAcceptBox.setChecked(false);
                    skillCommonBox.setChecked(false);
                    skillRating = "1";
                } else {
                    if (!skillAcceptBox.isChecked() && !skillCommonBox.isChecked() && !isChecked) {
                        skillBadBox.setChecked(true);
                        skillRating = "1";
                    }
                }
            }
        });
        // 行为得分
        behaviourAcceptBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The behaviour group follows the same rule, writing into behaviourRating.
                if (isChecked) {
                    behaviourAcceptBox.setChecked(true);
                    behaviourCommonBox.setChecked(false);
                    behaviourBadBox.setChecked(false);
                    behaviourRating = "3";
                } else {
                    if (!behaviourCommonBox.isChecked() && !behaviourBadBox.isChecked() && !isChecked) {
                        behaviourAcceptBox.setChecked(true);
                        behaviourRating = "3";
                    }
                }
            }
        });
        behaviourCommonBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    behaviourCommonBox.setChecked(true);
                    behaviourAcceptBox.setChecked(false);
                    behaviourBadBox.setChecked(false);
                    behaviourRating = "2";
                } else {
                    if (!behaviourAcceptBox.isChecked() && !behaviourBadBox.isChecked() && !isChecked) {
                        behaviourCommonBox.setChecked(true);
                        behaviourRating = "2";
                    }
                }
            }
        });
        behaviourBadBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    behaviourBadBox.setChecked(true);
                    behaviourAcceptBox.setChecked(false);
                    behaviourCommonBox.setChecked(false);
                    behaviourRating = "1";
                } else {
                    if (!behaviourAcceptBox.isChecked() && !behaviourCommonBox.isChecked() && !isChecked) {
                        behaviourBadBox.setChecked(true);
                        behaviourRating = "1";
                    }
                }
            }
        });
        // 积极主动性得分
        activeAcceptBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The initiative group follows the same rule, writing into activeRating.
                if (isChecked) {
                    activeAcceptBox.setChecked(true);
                    activeCommonBox.setChecked(false);
                    activeBadBox.setChecked(false);
                    activeRating = "3";
                } else {
                    if (!activeCommonBox.isChecked() && !activeBadBox.isChecked() && !isChecked) {
                        activeAcceptBox.setChecked(true);
                        activeRating = "3";
                    }
                }
            }
        });
        activeCommonBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    activeCommonBox.setChecked(true);
                    activeAcceptBox.setChecked(false);
                    activeBadBox.setChecked(false);
                    activeRating = "2";
                } else {
                    if (!activeAcceptBox.isChecked() && !activeBadBox.isChecked() && !isChecked) {
                        activeCommonBox.setChecked(true);
                        activeRating = "2";
                    }
                }
            }
        });
        activeBadBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    activeBadBox.setChecked(true);
                    activeAcceptBox.setChecked(false);
                    activeCommonBox.setChecked(false);
                    activeRating = "1";
                } else {
                    if (!activeAcceptBox.isChecked() && !activeCommonBox.isChecked() && !isChecked) {
                        activeBadBox.setChecked(true);
                        activeRating = "1";
                    }
                }
            }
        });
        // 工作质量得分
        workAcceptBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The work quality group follows the same rule, writing into workRating.
                if (isChecked) {
                    workAcceptBox.setChecked(true);
                    workCommonBox.setChecked(false);
                    workBadBox.setChecked(false);
                    workRating = "3";
                } else {
                    if (!workCommonBox.isChecked() && !workBadBox.isChecked() && !isChecked) {
                        workAcceptBox.setChecked(true);
                        workRating = "3";
                    }
                }
            }
        });
        workCommonBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    workCommonBox.setChecked(true);
                    workAcceptBox.setChecked(false);
                    workBadBox.setChecked(false);
                    workRating = "2";
                } else {
                    if (!workAcceptBox.isChecked() && !workBadBox.isChecked() && !isChecked) {
                        workCommonBox.setChecked(true);
                        workRating = "2";
                    }
                }
            }
        });
        workBadBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    workBadBox.setChecked(true);
                    workAcceptBox.setChecked(false);
                    workCommonBox.setChecked(false);
                    workRating = "1";
                } else {
                    if (!workAcceptBox.isChecked() && !workCommonBox.isChecked() && !isChecked) {
                        workBadBox.setChecked(true);
                        workRating = "1";
                    }
                }
            }
        });

        // 提交
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five ratings must be non-empty. Because the listeners never clear a rating,
                // this test stays true once every category has had a box checked. The request goes
                // out with tag 1.
                if (!TextUtils.isEmpty(speedRating) && !TextUtils.isEmpty(skillRating) && !TextUtils.isEmpty(behaviourRating) && !TextUtils.isEmpty(activeRating) && !TextUtils.isEmpty(workRating)) {
                    service.evaluateService(1, assistantId, loginPhone, speedRating, skillRating, behaviourRating, activeRating, workRating);
                } else {
                    // Shown when any category is still unrated; nothing is sent in that case.
                    Toast.makeText(EvaluateServiceActivity.this, "请选择评价内容！", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // 返回
        returnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without sending anything, even if some ratings were already
                // chosen.
                finish();
            }
        });
    }

    @Override
    public void onAfinalFail() {

    }

    @Override
    public void onExecuteSuccess(int tag, String result, String msg) {
        // Any success, whatever its tag, shows the thanks toast and finishes the activity; the
        // only request this screen sends uses tag 1.
        Toast.makeText(this, "感谢您的评价！", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onExecuteFail(int tag, String msg) {
        // Shows the server's message and keeps the screen open with the chosen ratings intact, so
        // pressing submit again resends the same values.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
