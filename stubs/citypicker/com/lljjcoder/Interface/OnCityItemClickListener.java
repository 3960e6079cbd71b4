// Stand-in for com.lljjcoder.Interface.OnCityItemClickListener of citypicker, which no registry serves.
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

public abstract class OnCityItemClickListener {
    /** The confirmed pick; city and district are null where the wheel type does not pick them. */
    public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
    }

    public void onCancel() {
    }
}
