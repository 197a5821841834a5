/*
 * Lets the user pick a city and returns it to the calling screen; every choice ends in
 * onSelectCity. initCity fills an IndexableLayout with names from R.array.provinces keyed by
 * pinyin. It adds one header row holding a hot-city grid and a located-city text, then asks for
 * fine location permission. Once permission is granted, initMap starts an AMap location request,
 * and its listener writes the city into that header text. The header view holder assigns the
 * shared text view field that the listener, the locate button and the located-city click all use.
 */
package com.example.enjoylife.activity.car_owner_layout;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.enjoylife.R;
import com.example.enjoylife.activity.BaseActivity;
import com.example.enjoylife.adapter.CYBChangeCityGridViewAdapter;
import com.example.enjoylife.adapter.ContactAdapter;
import com.example.enjoylife.bean.CityEntity;
import com.example.enjoylife.util.BaseUtil;
import com.example.enjoylife.util.QGridView;
import com.github.promeg.pinyinhelper.Pinyin;
import com.github.promeg.pinyinhelper.PinyinMapDict;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableHeaderAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 城市选择
 */
public class CitySelectActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private static final int PERMISSION_LOCATION_CODE = 10001;
    private static final String PERMISSION_LOCATION_MSG = "请授予定位权限，否则不能定位您所在的城市";
    AlertDialog mPermissionDialog;
    private static final String[] PERMS = {Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Fixed hot-city names; the header grid is rebuilt from this array on each bind.
     */
    private String[] city = {"北京", "深圳", "广州", "上海", "天津", "佛山", "沈阳", "苏州", "杭州", "长沙", "中山", "东莞",};
    /**
     * Filled in the header bind; the grid click reads names from it by position, so it must stay
     * in step with the grid adapter built from it.
     */
    private ArrayList<String> list;
    private IndexableLayout indexableLayout;
    private ContactAdapter mAdapter;
    private CYBChangeCityGridViewAdapter cybChangeCityGridViewAdapter;
    private HeaderAdapter mHotCityHeaderAdapter;

    /**
     * A new client is created on every initMap call, including each tap on the locate button; this
     * field keeps only the latest, which the listener stops after a fix.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Assigned in the header VH constructor, not in initView, so it stays null until the header
     * row has been created.
     */
    private TextView item_header_city_dw;

    @Override
    protected int initLayout() {
        return R.layout.activity_city_select;
    }

    @Override
    protected void initView() {
        indexableLayout = (IndexableLayout) findViewById(R.id.indexableLayout);
        indexableLayout.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData() {
        initCity();
        onlisten();
    }

    @Override
    protected String setActivityName() {
        return "选择地区";
    }

    /**
     * 权限申请
     */
    private void applyAuthority() {
        // If permission is already granted, locating starts at once; otherwise EasyPermissions
        // shows PERMISSION_LOCATION_MSG and reports through the callbacks below.
        if (EasyPermissions.hasPermissions(this, PERMS)) {
            initMap();
        } else {
            EasyPermissions.requestPermissions(this, PERMISSION_LOCATION_MSG, PERMISSION_LOCATION_CODE, PERMS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to EasyPermissions, which dispatches it to
        // onPermissionsGranted or onPermissionsDenied and to the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        initMap();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial opens the settings dialog. A plain denial does nothing here, and
        // the city list stays usable without a located city.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("定位权限不可用")
                    .setRationale("请在-应用设置-权限-中，允许微享生活使用定位权限用于提供精确的定位服务")
                    .build()
                    .show();
        }
    }

    @AfterPermissionGranted(PERMISSION_LOCATION_CODE)
    public void onPermissionSuccess() {
        // EasyPermissions runs this annotated method once every permission requested with
        // PERMISSION_LOCATION_CODE is granted.
        initMap();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the return from the settings screen opened by AppSettingsDialog. The permission
        // is checked again, because the user may or may not have enabled it there.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (EasyPermissions.hasPermissions(this, PERMS)) {
                initMap();
            } else {
                BaseUtil.showToast(this, this, "权限申请失败");
            }
        }
    }

    // 高德地图定位
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Error code 0 marks a successful fix. Any other code is only logged, and the
                // header text keeps what it showed, possibly the locating placeholder.
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    int locationtype = amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果
                    String city = amapLocation.getCity();//城市信息
                    item_header_city_dw.setText(amapLocation.getCity());
                    // Stopped after the first success, so each start writes a single city name
                    // into the header.
                    mLocationClient.stopLocation();
                } else {
                    Log.e("\"test\"", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };

    /**
     * The listener and option are attached before startLocation; results arrive in
     * mLocationListener.
     */
    protected void initMap() {
        //高德地图
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取最近3s内精度最高的一次定位结果
        mLocationOption.setOnceLocationLatest(true);
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();
    }

    private void initCity() {
        mAdapter = new ContactAdapter(this);
        indexableLayout.setAdapter(mAdapter);
        indexableLayout.setOverlayStyle_Center();

        // Pinyin.init must run before initCityDatas converts the names. The custom dictionary
        // reads "重庆" as CHONG QING, so toPinyin with an empty separator yields "CHONGQING".
        Pinyin.init(Pinyin.newConfig()
                .with(new PinyinMapDict() {//设置自定义多音字
                    @Override
                    public Map<String, String[]> mapping() {
                        HashMap<String, String[]> map = new HashMap<>();
                        map.put("重庆", new String[]{"CHONG", "QING"});
                        return map;
                    }
                }));
        mAdapter.setDatas(initCityDatas());

        indexableLayout.setCompareMode(0);
        List<String> headerData = new ArrayList<>();
        // One placeholder entry makes the header adapter create exactly one content row, which
        // holds the grid and the located city; the entry's value is never read.
        headerData.add("");
        mHotCityHeaderAdapter = new HeaderAdapter("热门", null, headerData);

        indexableLayout.addHeaderAdapter(mHotCityHeaderAdapter);

        // Permission and location start only after the header adapter has been added.
        applyAuthority();
    }

    private class HeaderAdapter extends IndexableHeaderAdapter {
        /**
         * View type reported by getItemViewType for the header row.
         */
        private static final int TYPE = 1;

        public HeaderAdapter(String index, String title, List<String> datas) {
            super(index, title, datas);
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(CitySelectActivity.this).inflate(R.layout.item_city_header, parent, false);
            return new HeaderAdapter.VH(view);
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, Object entity) {
            VH vh = (VH) holder;
            // Each bind rebuilds list and the grid adapter from the city array, and reattaches all
            // three click listeners.
            list = new ArrayList<>();
            for (int i = 0; i < city.length; i++) {
                list.add(city[i]);
            }
            cybChangeCityGridViewAdapter = new CYBChangeCityGridViewAdapter(CitySelectActivity.this, list);
            //在这里集成gridView
            vh.head_home_change_city_gridview.setAdapter(cybChangeCityGridViewAdapter);
            vh.head_home_change_city_gridview.setOnItemClickListener((parent, view, position, id) -> {
                // position indexes list, which holds the same names in the same order as the grid
                // adapter.
                onSelectCity(list.get(position));
            });

            vh.btn_position.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The placeholder text also works as a busy flag: the located-city click below
                    // ignores taps while it is shown.
                    item_header_city_dw.setText("定位中...");
                    initMap();
                }
            });

            item_header_city_dw.setOnClickListener( v -> {
                // Any other text, including whatever the layout shows before the first fix, is
                // returned as the chosen city.
                if(!"定位中...".equals(item_header_city_dw.getText().toString())) {
                    onSelectCity(item_header_city_dw.getText().toString());
                }
            });
         }

        @Override
        public int getItemViewType() {
            return TYPE;
        }

        private class VH extends RecyclerView.ViewHolder {
            // 热门城市列表
            GridView head_home_change_city_gridview;
            ConstraintLayout btn_position;

            public VH(View itemView) {
                super(itemView);
                head_home_change_city_gridview = (QGridView) itemView.findViewById(R.id.item_header_city_gridview);
                // Sets the activity-level field, so the location listener writes into whichever
                // header row was created last.
                item_header_city_dw = (TextView) itemView.findViewById(R.id.item_header_city_dw);
                btn_position = (ConstraintLayout) itemView.findViewById(R.id.btn_position);
            }
        }

    }

    public void onlisten() {
        mAdapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<CityEntity>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, CityEntity entity) {
                // Callbacks with a negative original position are skipped; the others carry the
                // CityEntity whose name is returned.
                if (originalPosition >= 0) {
                    onSelectCity(entity.getCityName());
                }
            }
        });
    }

    // 加载所有城市实体对象
    private List<CityEntity> initCityDatas() {
        List<CityEntity> list = new ArrayList<>();
        // Names are read from the provinces string array in resource order. Each becomes a
        // CityEntity with its pinyin first and the name second.
        List<String> cityList = Arrays.asList(getResources().getStringArray(R.array.provinces));
        for(int i=0;i<cityList.size();i++){
            String pinyin = Pinyin.toPinyin(cityList.get(i), "");
            list.add(new CityEntity(pinyin, cityList.get(i)));
        }
        return list;
    }

    //取对应的城市
    private void onSelectCity(String city) {
        Intent intent = new Intent();
        intent.putExtra("city",city);
        // The caller reads the name from the "city" extra of this RESULT_OK intent, and finishing
        // here closes the screen on every selection path.
        setResult(RESULT_OK, intent);
        finish();
    }
}
