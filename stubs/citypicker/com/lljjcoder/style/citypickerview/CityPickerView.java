// Stand-in for com.lljjcoder.style.citypickerview.CityPickerView of citypicker, which no registry serves:
// a dialog of its own with a province, a city and a district list over a small built-in set of places.
package com.lljjcoder.style.citypickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import java.util.ArrayList;
import java.util.List;

public class CityPickerView {
    // province id, province, city id, city, district id, district (administrative division codes)
    private static final String[][] PLACES = {
            {"110000", "北京市", "110100", "北京市", "110101", "东城区"},
            {"110000", "北京市", "110100", "北京市", "110102", "西城区"},
            {"110000", "北京市", "110100", "北京市", "110105", "朝阳区"},
            {"110000", "北京市", "110100", "北京市", "110106", "丰台区"},
            {"110000", "北京市", "110100", "北京市", "110108", "海淀区"},
            {"310000", "上海市", "310100", "上海市", "310101", "黄浦区"},
            {"310000", "上海市", "310100", "上海市", "310104", "徐汇区"},
            {"310000", "上海市", "310100", "上海市", "310115", "浦东新区"},
            {"330000", "浙江省", "330100", "杭州市", "330102", "上城区"},
            {"330000", "浙江省", "330100", "杭州市", "330106", "西湖区"},
            {"440000", "广东省", "440100", "广州市", "440104", "越秀区"},
            {"440000", "广东省", "440100", "广州市", "440106", "天河区"},
            {"440000", "广东省", "440300", "深圳市", "440304", "福田区"},
            {"440000", "广东省", "440300", "深圳市", "440305", "南山区"},
    };

    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;

    /**
     * Only keeps the context, where the library's init also loads its province, city and district
     * data; the places here come from the table above.
     */
    public void init(Context context) {
        this.context = context;
    }

    public void setConfig(CityConfig config) {
        this.config = config;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    private static List<ProvinceBean> places() {
        List<ProvinceBean> provinces = new ArrayList<>();
        ProvinceBean province = null;
        CityBean city = null;
        for (String[] row : PLACES) {
            if (province == null || !province.getId().equals(row[0])) {
                province = new ProvinceBean(row[0], row[1]);
                provinces.add(province);
                city = null;
            }
            if (city == null || !city.getId().equals(row[2])) {
                city = new CityBean(row[2], row[3]);
                province.getCityList().add(city);
            }
            city.getCityList().add(new DistrictBean(row[4], row[5]));
        }
        return provinces;
    }

    /** The index of the item named name, or 0. */
    private static int indexOf(List<?> items, String name) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).toString().equals(name)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Shows the lists the wheel type asks for, first on the configured province, city and district.
     * Picking a province fills the cities, picking a city the districts. The confirm button reports
     * the picked items to onSelected; the cancel button or backing out reports onCancel.
     */
    public void showCityPicker() {
        final List<ProvinceBean> provinces = places();
        final CityConfig.WheelType type = config.getWheelType();
        final ListView provinceList = newList();
        final ListView cityList = newList();
        final ListView districtList = newList();
        LinearLayout lists = new LinearLayout(context);
        lists.addView(provinceList, listParams());
        if (type != CityConfig.WheelType.PRO) {
            lists.addView(cityList, listParams());
        }
        if (type == CityConfig.WheelType.PRO_CITY_DIS) {
            lists.addView(districtList, listParams());
        }

        fill(provinceList, provinces, indexOf(provinces, config.getDefaultProvinceName()));
        ProvinceBean province = provinces.get(provinceList.getCheckedItemPosition());
        fill(cityList, province.getCityList(), indexOf(province.getCityList(), config.getDefaultCityName()));
        CityBean city = province.getCityList().get(cityList.getCheckedItemPosition());
        fill(districtList, city.getCityList(), indexOf(city.getCityList(), config.getDefaultDistrict()));

        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<CityBean> cities = provinces.get(position).getCityList();
                fill(cityList, cities, 0);
                fill(districtList, cities.get(0).getCityList(), 0);
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityBean picked = provinces.get(provinceList.getCheckedItemPosition()).getCityList().get(position);
                fill(districtList, picked.getCityList(), 0);
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(config.getTitle())
                .setView(lists)
                .setPositiveButton(config.getConfirmText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        ProvinceBean province = provinces.get(provinceList.getCheckedItemPosition());
                        CityBean city = province.getCityList().get(cityList.getCheckedItemPosition());
                        DistrictBean district = city.getCityList().get(districtList.getCheckedItemPosition());
                        if (listener != null) {
                            listener.onSelected(province,
                                    type == CityConfig.WheelType.PRO ? null : city,
                                    type == CityConfig.WheelType.PRO_CITY_DIS ? district : null);
                        }
                    }
                })
                .setNegativeButton(config.getCancelText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (config.getConfirmTextColorStr() != null) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor(config.getConfirmTextColorStr()));
                }
                if (config.getCancelTextColorStr() != null) {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor(config.getCancelTextColorStr()));
                }
            }
        });
        dialog.show();
    }

    private ListView newList() {
        ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        return list;
    }

    /** Each list is as tall as the configured number of rows. */
    private LinearLayout.LayoutParams listParams() {
        float rowHeight = 48 * context.getResources().getDisplayMetrics().density;
        return new LinearLayout.LayoutParams(0, (int) (rowHeight * config.getVisibleItems()), 1f);
    }

    private void fill(ListView list, List<?> items, int checked) {
        list.setAdapter(new ArrayAdapter<Object>(context, android.R.layout.simple_list_item_single_choice, new ArrayList<Object>(items)));
        list.setItemChecked(checked, true);
        list.setSelection(checked);
    }
}
