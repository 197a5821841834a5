/*
 * Shows one loan product's details. initView reads the product id and back mode from the intent
 * extras, and getDetailsData fetches the details on a worker thread. Each worker reports to the
 * main-thread Handler through message.what: 1 for details, 2 for the click-through, 3 for carousel
 * data and 4 for a tick. A 200 detail reply fills the text views, wraps the step chips into rows
 * in cp_steplayout and fills the terms list. It then fetches the carousel, which starts a marquee
 * and a ticking thread that onDestroy interrupts. Worker threads write respDetail, pUrl and
 * marqueeData, and the main thread reads them only after the matching message arrives.
 */
package com.example.enjoylife.activity.loan_layout;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.enjoylife.HomeActivity;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.adapter.loan.ProductDescAdapter;
import com.example.enjoylife.bean.loan.ApiHelp;
import com.example.enjoylife.bean.loan.RespCarousel;
import com.example.enjoylife.bean.loan.RespCommon;
import com.example.enjoylife.bean.loan.RespDetail;
import com.example.enjoylife.util.BaseUtil;
import com.gongwen.marqueen.SimpleMF;
import com.gongwen.marqueen.SimpleMarqueeView;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.jessyan.autosize.internal.CustomAdapt;

public class LoanDetailsActivity extends BaseActivity implements CustomAdapt {

    /**
     * Back mode from the extras. 0 goes to HomeActivity with tag "DKTQ", 1 just finishes, and any
     * other value makes back do nothing.
     */
    private int pType = 0;
    /**
     * Stays 0 when the extras lack "pId", and getDetailsData then closes the screen.
     */
    private long pId;
    /**
     * Set by the detail worker from every reply it gets, whatever its code.
     */
    private String pUrl;

    /**
     * Stays null until a detail reply with code 200 arrives. The web button and the fill methods
     * depend on that.
     */
    private RespDetail respDetail = null;
    /**
     * Assigned only from a carousel reply with code 200.
     */
    private RespCarousel marqueeData;

    /**
     * Filled by setStepInfo and read by initAutoLL.
     */
    private ArrayList<String> steps = new ArrayList<>();

    private ImageView back_btn;
    private ImageView goWebView_btn;

    private TextView details_title;

    private LinearLayout cp_steplayout;
    private TextView cp_inte_desc;
    private TextView cp_lb_time;
    private TextView cp_amount_value;
    private TextView cp_tag_text_one;
    private TextView cp_tag_text_two;
    private TextView cp_inte_value;
    private TextView cp_passingrate_value;
    private TextView cp_ordernum_value;

    private SimpleMarqueeView<String> marqueeView;
    /**
     * Stays null until showMarquee runs, which is why onDestroy checks it.
     */
    private Thread tickThread;


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // For what 4, "code" holds the random seconds value rather than a response code, and
            // "msg" is absent.
            int code = msg.getData().getInt("code");
            String message = msg.getData().getString("msg");
            switch (msg.what) {
                default:
                    break;

                case 1:
                    // respDetail is set only on a 200 reply, so these fill methods can read it
                    // without a null check.
                    if (code == 200) {
                        initDetailseBaseData();
                        setStepInfo();
                        setTermInfo();
                        // The marquee names the product, so it starts once the details are here.
                        initMarquee();
                    } else {
                        BaseUtil.showToast(LoanDetailsActivity.this, LoanDetailsActivity.this, message);
                    }
                    break;


                case 2:
                    if (code == 200) {
                        // pUrl and the name both come from the earlier detail reply, which must
                        // have arrived before the button does anything.
                        Bundle goWebDate = new Bundle();
                        goWebDate.putLong("pId", pId);
                        goWebDate.putString("pUrl", pUrl);
                        goWebDate.putString("pTitle", respDetail.getName());
                        readyGo(WebViewActivity.class, goWebDate);
                    } else {
                        BaseUtil.showToast(LoanDetailsActivity.this, LoanDetailsActivity.this, message);
                    }
                    break;

                case 3:
                    if (code == 200) {
                        // showMarquee reads marqueeData, which the worker set under the same 200
                        // condition.
                        showMarquee();
                    } else {
                        BaseUtil.showToast(LoanDetailsActivity.this, LoanDetailsActivity.this, message);
                    }
                    break;

                case 4:
                    // For example, code 7 shows "7秒前".
                    cp_lb_time.setText(code + "秒前");
                    break;


            }
        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_loan_details;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).statusBarColor("#FF4747").fitsSystemWindows(true).init();

        Bundle b = this.getIntent().getExtras();
        // A missing "pId" gives 0 and a missing "pType" gives 0, so back goes home.
        pId = b.getLong("pId", 0);
        pType = b.getInt("pType", 0);


        details_title = (TextView) findViewById(R.id.details_title);

        back_btn = (ImageView) findViewById(R.id.details_back_btn);
        back_btn.setOnClickListener(new getBackOnClick());

        goWebView_btn = (ImageView) findViewById(R.id.goWebView_btn);
        goWebView_btn.setOnClickListener(new getGoWebOnClick());

        cp_steplayout = (LinearLayout) findViewById(R.id.cp_steplayout);
        cp_inte_desc = (TextView) findViewById(R.id.cp_inte_desc);
        cp_lb_time = (TextView) findViewById(R.id.cp_lb_time);
        cp_amount_value = (TextView) findViewById(R.id.cp_amount_value);
        cp_tag_text_one = (TextView) findViewById(R.id.cp_tag_text_one);
        cp_tag_text_two = (TextView) findViewById(R.id.cp_tag_text_two);
        cp_inte_value = (TextView) findViewById(R.id.cp_inte_value);
        cp_passingrate_value = (TextView) findViewById(R.id.cp_passingrate_value);
        cp_ordernum_value = (TextView) findViewById(R.id.cp_ordernum_value);
        marqueeView = findViewById(R.id.cp_simpleMarqueeView);


    }

    @Override
    protected void initData() {

        // Relies on pId already being read from the extras in initView.
        getDetailsData();
    }

    private class getBackOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Follows the same rule as onBackPressed.
            if (pType == 0) {
                Bundle b = new Bundle();
                b.putString("activity_tag", "DKTQ");
                readyGo(HomeActivity.class, b);
            } else if (pType == 1) {
                finish();
            }

        }
    }


    private class getGoWebOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The web page needs the details' url and name, so nothing opens before they arrive.
            if (respDetail == null) {
                return;
            }
            // Records the click off the main thread and posts what 2. On any exception it posts
            // code -1 with a generic message, so the handler shows a toast instead of opening the
            // page.
            new Thread() {
                @Override
                public void run() {
                    Message m = new Message();
                    m.what = 2;
                    Bundle b = new Bundle();
                    try {

                        RespCommon resp = ApiHelp.productClick(pId, 2);
                        b.putInt("code", resp.getCode());
                        b.putString("msg", resp.getMsg());
                        m.setData(b);
                        mHandler.sendMessage(m);


                    } catch (Exception e) {
                        Log.e("appOut", "异常:" + e);
                        b.putInt("code", -1);
                        b.putString("msg", "出错了，请稍后重试！");
                        m.setData(b);
                        mHandler.sendMessage(m);
                    }
                }
            }.start();
        }
    }


    private void getDetailsData() {
        // A pId of 0 means the extras gave none. The toast is shown, then finish runs 500 ms later
        // through a Handler on the main thread.
        if (pId == 0) {
            BaseUtil.showToast(LoanDetailsActivity.this, LoanDetailsActivity.this, "获取产品详情失败，请稍后重试");
            new Handler().postDelayed(new Runnable() {

                public void run() {
                    finish();
                }

            }, 500);
        } else {
            // The blocking detail request runs here. Its outcome always reaches the handler as
            // what 1, with code -1 when it throws.
            new Thread() {
                @Override
                public void run() {
                    //往Message中添加数据
                    Message m = new Message();
                    m.what = 1;
                    Bundle b = new Bundle();
                    try {

                        RespDetail resp = ApiHelp.detail(pId);
                        Log.i("appOut", resp.toString());
                        if (resp.getCode() == 200) {
                            // A reply with any other code leaves respDetail null, and the handler
                            // shows its msg as a toast.
                            respDetail = resp;
                        }

                        b.putInt("code", resp.getCode());
                        b.putString("msg", resp.getMsg());

                        pUrl = resp.getUrl();

                        m.setData(b);
                        mHandler.sendMessage(m);


                    } catch (Exception e) {
                        Log.e("appOut", "异常:" + e);
                        b.putInt("code", -1);
                        b.putString("msg", "出错了，请稍后重试！");
                        m.setData(b);
                        mHandler.sendMessage(m);
                    }
                }
            }.start();
        }
    }


    private void initDetailseBaseData() {
        details_title.setText(respDetail.getName());

        // For example, min 1000 and max 5000 give "1000~5000元".
        String amount = respDetail.getMin_amount() + "~" + respDetail.getMax_amount() + "元";
        cp_amount_value.setText(amount);

        cp_inte_desc.setText(respDetail.getInterest_rate_type());
        cp_inte_value.setText(respDetail.getInterest_rate() + "%");
        cp_passingrate_value.setText(respDetail.getPass_rate() + "%");

        // Math.random() is in [0,1). Times 5001 plus 5000, cast to int, this gives 5000 to 10000
        // inclusive, and it is not taken from the reply.
        int num = (int) (Math.random() * (10000 - 5000 + 1) + 5000);

        cp_ordernum_value.setText(num + "人");

        // Tags are comma-separated and only the first two are shown. For example, "a,b,c" shows a
        // and b. Each tag view becomes visible only when its tag exists.
        if (!BaseUtil.isEmpty(respDetail.getTags())) {
            String[] tag = respDetail.getTags().split(",");
            for (int i = 0; i < tag.length; i++) {
                if (i == 0) {
                    cp_tag_text_one.setVisibility(View.VISIBLE);
                    cp_tag_text_one.setText(tag[i]);
                }
                if (i == 1) {
                    cp_tag_text_two.setVisibility(View.VISIBLE);
                    cp_tag_text_two.setText(tag[i]);
                }
            }
        }

    }

    private void setStepInfo() {

        if (!BaseUtil.isEmpty(respDetail.getStep())) {
            // Step text like "A>B>C" becomes three entries appended to steps.
            String[] step = respDetail.getStep().split(">");
            for (int i = 0; i < step.length; i++) {
                steps.add(step[i]);
            }

            initAutoLL();
        }

    }

    /**
     * Lays out steps as chips joined by connector images in horizontal rows inside cp_steplayout.
     * cacheWidth tracks the space left in the current row out of linelength, which is the screen
     * width minus 30dp.
     */
    private void initAutoLL() {

        LinearLayout row = new LinearLayout(this);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        rowParams.setMargins(0, (int) dipToPx(10), 0, 0);

        row.setLayoutParams(rowParams);

        float linelength = getScreenWidth() - dipToPx(30);

        LinearLayout.LayoutParams item_margin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One LayoutParams instance shared by every item that is not first in its row. It gives an
        // 8dp left gap.
        item_margin.setMargins((int) dipToPx(8), 0, 0, 0);//4个参数按顺序分别是左上右下

        // 当前行剩余宽度
        float cacheWidth = linelength;

        // 为 true 时在下一项之前换行
        boolean startNewRow = false;

        for (int i = 0; i < steps.size(); i++) {

            // Closes the finished row by adding it to cp_steplayout, then opens a new one with the
            // same rowParams.
            if (startNewRow) {
                cp_steplayout.addView(row);
                row = new LinearLayout(this);
                row.setLayoutParams(rowParams);
                startNewRow = false;
            }

            TextView title = new TextView(this);
            title.setText(steps.get(i));
            title.setTextColor(Color.parseColor("#FF4747"));
            title.setTextSize(12);
            title.setPadding(10, 0, 10, 0);
            title.setGravity(Gravity.CENTER);

            // setHeight and setPadding take pixels, not dp.
            title.setHeight(64);
            title.setBackground(getResources().getDrawable(R.drawable.step_item_bg));
            // Measured with no constraints to get the natural width for the fit checks below.
            title.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // A chip wider than a whole line goes alone into a fresh row. startNewRow then closes
            // that row before the next item.
            if (linelength < title.getMeasuredWidth()) {
                cp_steplayout.addView(row);
                row = new LinearLayout(this);
                row.setLayoutParams(rowParams);

                row.addView(title);
                LinearLayout.LayoutParams tmpLps = (LinearLayout.LayoutParams) title.getLayoutParams();
                tmpLps.setMargins(10, 0, 11, 0);
                tmpLps.gravity = Gravity.CENTER;
                title.setLayoutParams(tmpLps);
            } else if (cacheWidth < title.getMeasuredWidth()) {
                // 放不下则换行后重新处理该项
                i--;
                // With i stepped back, the same step is retried. Falling through to startNewRow
                // starts the new row first.
                cacheWidth = linelength;
            } else {
                // Consumes the chip width plus the 8dp gap. For example, at density 3 with
                // cacheWidth 1000 and a 200px chip, 1000 − (200 + 24) leaves 776.
                cacheWidth -= (title.getMeasuredWidth() + dipToPx(8));
                if (row.getChildCount() == 0) {
                    row.addView(title);
                } else {
                    title.setLayoutParams(item_margin);
                    row.addView(title);
                }

                // The last step gets no trailing connector, and break also skips startNewRow.
                if (i == steps.size() - 1) break;

                // The connector goes through the same three-way fit check as a chip, against the
                // same cacheWidth.
                ImageView line = new ImageView(this);
                line.setMaxWidth(37);
                line.setMaxHeight(14);
                line.setImageResource(getResources().getIdentifier("loan_img_line", "mipmap", getPackageName()));
                line.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                if (linelength < line.getMeasuredWidth()) {
                    cp_steplayout.addView(row);
                    row = new LinearLayout(this);
                    row.setLayoutParams(rowParams);

                    row.addView(line);
                    LinearLayout.LayoutParams tmpLps = (LinearLayout.LayoutParams) line.getLayoutParams();
                    tmpLps.setMargins(11, 0, 11, 0);
                    tmpLps.gravity = Gravity.CENTER;
                    line.setLayoutParams(tmpLps);
                } else if (cacheWidth < line.getMeasuredWidth()) {
                    // The connector is not added. cacheWidth resets and startNewRow makes the next
                    // step begin a new row.
                    cacheWidth = linelength;
                } else {
                    cacheWidth -= (line.getMeasuredWidth() + dipToPx(8));
                    if (row.getChildCount() == 0) {
                        row.addView(line);
                    } else {
                        line.setLayoutParams(item_margin);
                        row.addView(line);
                    }
                    LinearLayout.LayoutParams tmpLps = (LinearLayout.LayoutParams) line.getLayoutParams();
                    tmpLps.setMargins(11, 0, 11, 0);
                    tmpLps.gravity = Gravity.CENTER;
                    line.setLayoutParams(tmpLps);
                    // Skips startNewRow so the next step continues in this row.
                    continue;
                }
            }
            // Reached after an item filled a row on its own or did not fit. The next iteration
            // closes the current row first.
            startNewRow = true;
        }
        // The loop never adds the last open row itself. removeView does nothing when row is not a
        // child yet, and addView then appends it last.
        cp_steplayout.removeView(row);
        cp_steplayout.addView(row);
    }

    private float dipToPx(int dip) {
        // For example, at density 3.0, 10dp gives 30px.
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, displayMetrics);
    }

    private float getScreenWidth() {
        // Width in pixels of the current display, used as the full row width.
        return getResources().getDisplayMetrics().widthPixels;
    }

    private void setTermInfo() {
        List<String> listData = new ArrayList<>();
        String[] terms = respDetail.getTerms();
        // With no terms, the list view keeps no adapter.
        if (!BaseUtil.isEmpty(terms)) {
            for (int i = 0; i < terms.length; i++) {
                listData.add(terms[i]);
            }
            ProductDescAdapter mAdapter = new ProductDescAdapter(this, listData);
            ListView termListView = (ListView) findViewById(R.id.cp_list_listview);

            termListView.setAdapter(mAdapter);
        }
    }


    private void initMarquee() {
        // Fetches the carousel off the main thread and posts what 3. Failures post code -1, which
        // the handler shows as a toast.
        new Thread() {
            @Override
            public void run() {
                //往Message中添加数据
                Message m = new Message();
                m.what = 3;
                Bundle b = new Bundle();
                try {

                    RespCarousel resp = ApiHelp.getCarouselInfo();
                    if (resp.getCode() == 200) {
                        marqueeData = resp;
                    }

                    b.putInt("code", resp.getCode());
                    b.putString("msg", resp.getMsg());


                    m.setData(b);
                    mHandler.sendMessage(m);


                } catch (Exception e) {
                    Log.e("appOut", "异常:" + e);
                    b.putInt("code", -1);
                    b.putString("msg", "出错了，请稍后重试！");
                    m.setData(b);
                    mHandler.sendMessage(m);
                }
            }
        }.start();
    }

    private void showMarquee() {
        List<String> list = new ArrayList();

        if (marqueeData.getMobile_list().length > 0) {
            for (int i = 0; i < marqueeData.getMobile_list().length; i++) {
                // Masks the middle six of a run of eleven digits. For example, "13812345678"
                // becomes "138******78". Numbers that don't match stay unchanged.
                String mobile = marqueeData.getMobile_list()[i].replaceAll("(\\d{3})\\d{6}(\\d{2})", "$1******$2");

                // Picks a random int from min up to about max.
                int amount = (int) (marqueeData.getMin_amount() + Math.random() * (marqueeData.getMax_amount() - marqueeData.getMin_amount() + 1));

                // Integer division rounds the amount down to thousands. For example, 23456 / 1000
                // * 1000 gives 23000.
                list.add(mobile + "在\"" + respDetail.getName() + "\"拿走了" + amount / 1000 * 1000 + "元贷款");

            }
        }

        SimpleMF marqueeFactory = new SimpleMF(this);

        marqueeFactory.setData(list);
        marqueeView.setMarqueeFactory(marqueeFactory);
        marqueeView.startFlipping();

        // Sends a tick every 3 seconds until onDestroy interrupts it. The random value is shown
        // as "N秒前".
        tickThread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    // nextInt(9) returns 0 to 8, so time is 1 to 9.
                    int time = new Random().nextInt(9) + 1;
                    //往Message中添加数据
                    Message m = new Message();
                    m.what = 4;
                    Bundle b = new Bundle();
                    try {


                        b.putInt("code", time);

                        m.setData(b);
                        mHandler.sendMessage(m);


                        // An interrupt during sleep throws and ends the thread. An interrupt that
                        // arrives between sleeps leaves the flag set, so the next sleep throws at
                        // once.
                        sleep(3000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        tickThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // tickThread is null when the carousel never loaded, so there is nothing to stop.
        if (tickThread != null) {
            tickThread.interrupt();
        }
    }

    @Override
    public void onBackPressed() {
        // The same rule as the back button. A pType other than 0 or 1 leaves the screen open.
        if (pType == 0) {
            Bundle b = new Bundle();
            b.putString("activity_tag", "DKTQ");
            readyGo(HomeActivity.class, b);
        } else if (pType == 1) {
            finish();
        }
    }

    //屏幕适配不以宽度为基准
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }
//以高度为基准进行适配
    @Override
    public float getSizeInDp() {
        // With isBaseOnWidth false, AutoSize treats the screen height as 699 dp.
        return 699f;
    }

    @Override
    protected String setActivityName() {
        return "贷款详情页面";
    }
}
