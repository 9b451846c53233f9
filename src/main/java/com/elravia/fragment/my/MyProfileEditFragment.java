/*
 * Edits one profile field, chosen by the "type" argument, and saves it with a GET request.
 * onLoadPage parses the "user_info" JSON, titles the screen and calls setItemEditView. That method
 * shows either a text box (nickname, qq, signature) or a label that opens a sex, region or date
 * picker, and it removes the edited key from userInfo. On save, submit sends the remaining
 * userInfo fields as query parameters from getParameters, plus the edited value from itemEditView
 * in a separate map. A successful reply posts an "update_user_info" event and closes the screen.
 */
package com.elravia.fragment.my;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.elravia.MessageEvent;
import com.elravia.R;
import com.elravia.fragment.NeedLoginFragment;
import com.elravia.util.CustomAlertDialog;
import com.elravia.util.ProvinceEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

// 个人中心-编辑个人资料
public class MyProfileEditFragment extends NeedLoginFragment implements View.OnClickListener {
    private TextView titleView;
    private TextView btnSave;
    private LinearLayout itemEdit;
    private TextView itemName;
    private TextView itemTextView;
    /**
     * Holds the value that submit sends; for picker types it is hidden and written by the picker
     * callbacks, while itemTextView shows the readable form.
     */
    private EditText itemEditView;
    /**
     * Profile parsed from the "user_info" argument; setItemEditView removes the edited key, so
     * getParameters resends only the untouched fields while the edited one travels in the
     * request's parameter map.
     */
    private JSONObject userInfo;
    /**
     * Field being edited; onLoadPage configures the screen only for nickname, qq, signature, sex,
     * birthday and city.
     */
    private String type;
    /**
     * Sex labels in picker order: the sex picker's options1 indexes this list, and indexOf on the
     * shown label gives the initial selection.
     */
    private List<String> sexList = new ArrayList<String>();
    /**
     * Filled only by initData, for the city type; each entity's id equals its index here, which
     * the city click handler relies on to find the matching city list.
     */
    private List<ProvinceEntity> provinceList = new ArrayList<ProvinceEntity>();
    /**
     * Parallel to provinceList: cityList.get(i) supplies the second picker column for province i.
     */
    private List<List<String>> cityList = new ArrayList<List<String>>();
    private AlertDialog loadingDialog;
    private String selectedValue;

    @Override
    public void onCreatedView(View view) {
        // Tapping outside the input closes the soft keyboard and moves focus onto the root view,
        // so the EditText loses focus.
        view.setOnClickListener(new View.OnClickListener() {
            // 点击空白处收起键盘
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(itemEditView.getWindowToken(), 0);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
            }
        });

        // A picked label's position in this list is what the picker reports, and getGenderIndex
        // then turns the label into the submitted value.
        sexList.add("酷哥");
        sexList.add("靓妹");
        sexList.add("保密");

        Bundle args = getArguments();
        type = args.getString("type");
        loadingDialog = CustomAlertDialog.createLoading(getActivity());

        ImageButton btnClose = (ImageButton)view.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);

        titleView = (TextView)view.findViewById(R.id.profile_edit_title);

        btnSave = (TextView)view.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);

        itemEdit = (LinearLayout)view.findViewById(R.id.btn_item_edit);
        itemName = (TextView)view.findViewById(R.id.item_name);
        itemTextView = (TextView)view.findViewById(R.id.item_text_view);
        itemEditView = (EditText)view.findViewById(R.id.item_edit_view);

        // Enter closes the keyboard for single-value fields; the listener always returns false, so
        // the key event still reaches the EditText.
        itemEditView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Android reports Enter for both key down and key up, so this block runs twice per
                // press; repeating the focus moves changes nothing.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Signature is exempt: Enter is left to the EditText and the keyboard stays
                    // open.
                    if(type.equals("signature")){
                        return false;
                    }
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(itemEditView.getWindowToken(), 0);
                    // Focus is handed to the parent layout so the cursor actually leaves the input
                    // after clearFocus.
                    LinearLayout parent = (LinearLayout) itemEditView.getParent();
                    itemEditView.clearFocus();
                    parent.setFocusableInTouchMode(true);
                    parent.requestFocus();
                }
                return false;
            }
        });
    }

    @Override
    protected void onLoadPage() {
        // The type is read again here; everything below fills views that onCreatedView must
        // already have bound.
        Bundle args = getArguments();
        type = args.getString("type");
        try {
            // Any parse or lookup error is swallowed, leaving userInfo as far as it got; a missing
            // birthday only skips adding ymd.
            userInfo = new JSONObject(args.getString("user_info"));
            // For non-birthday edits the stored birthday is copied into ymd so getParameters
            // resends it; "1990-05-12" becomes three ymd[] entries. For a birthday edit the new
            // date goes into the parameter map as ymd instead.
            if(!type.equals("birthday")){
                userInfo.put("ymd", userInfo.getString("birthday"));
            }
        } catch (Exception e) {
        }

        if(type.equals("nickname")) {
            titleView.setText("编辑昵称");
            itemName.setText("昵称");
            itemEditView.setHint("请填写昵称");
            setItemEditView("nickname", false);
        }

        if(type.equals("qq")){
            titleView.setText("编辑QQ号码");
            itemName.setText("QQ号码");
            itemEditView.setHint("请填写QQ号码");
            setItemEditView("qq", false);
        }

        if(type.equals("signature")){
            titleView.setText("编辑个性签名");
            itemName.setText("个性签名");
            itemEditView.setHint("请填写个性签名");
            setItemEditView("signature", false);
        }

        // Sex, birthday and city use pickers, so no hint is set and the EditText is hidden for
        // them.
        if(type.equals("sex")){
            titleView.setText("编辑性别");
            itemName.setText("性别");
            setItemEditView("sex", true);
        }

        if(type.equals("birthday")){
            titleView.setText("编辑生日");
            itemName.setText("生日");
            setItemEditView("birthday", true);
        }

        if(type.equals("city")){
            // The province and city lists must exist before the city picker can open, so they are
            // built before setItemEditView runs.
            this.initData();
            titleView.setText("编辑地区");
            itemName.setText("地区");
            setItemEditView("city", true);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close and save buttons register this listener; other ids do nothing.
        switch (v.getId()) {
            case R.id.btn_close:
                this.back();
                break;
            case R.id.btn_save:
                this.submit(this.type);
                break;
        }
    }

    // 提交
    private void submit(String type) {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(itemEditView.getWindowToken(), 0);
        itemEditView.clearFocus();
        // Focus moves to the root view so no input keeps focus once saving starts.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        // Identity comes first, then every remaining profile field from getParameters; the edited
        // field is absent there because setItemEditView removed it from userInfo.
        String url = "https://i.profile-service.example/newapp?a=editinfo&userid=" + encodeParam(String.valueOf(userId)) + "&token=" + encodeParam(String.valueOf(userToken)) + "&" +this.getParameters();

        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // For picker types this is the hidden EditText's value written by the picker, not the
        // shown label; if no picker was used it is still the value loaded from userInfo.
        String paramsValue = itemEditView.getText().toString();
        // Dates and regions are sent as arrays split on "-": "1990-05-12" gives three parts and a
        // province-city pair two, while an empty string still yields one empty element.
        if(type.equals("birthday") || type.equals("city")){
            String[] arr = paramsValue.split("-");
            if(type.equals("birthday")) {
                // A birthday is submitted under ymd, the same key getParameters uses for an
                // unchanged birthday.
                paramsMap.put("ymd", arr);
            } else {
                paramsMap.put(type, arr);
            }
        } else {
            paramsMap.put(type, paramsValue);
        }
        this.getRequest(url, paramsMap, true);
    }

    // 接口请求成功
    @Override
    protected void onRequestGetSuccess(JSONObject response) {
        try {
            // Any reply reaching here is treated as success; the response body is not inspected.
            Toast.makeText(getActivity(), "资料修改成功", Toast.LENGTH_SHORT).show();
            // Posted on the default EventBus before back() closes this screen, so subscribers
            // receive the update_user_info type.
            MessageEvent event = new MessageEvent();
            event.setType("update_user_info");
            EventBus.getDefault().post(event);
            this.back();
        } catch (Exception err) {
            Toast.makeText(getActivity(), "系统错误", Toast.LENGTH_SHORT).show();
        }
    }

    // 设置itemEditView
    private void setItemEditView(String key, boolean usePicker) {
        // Any JSON error, such as a missing key, ends setup silently and leaves the remaining
        // steps undone.
        try{
            // Both views start with the raw stored value; the branches below replace the label for
            // sex, city and birthday, while the EditText keeps the raw value until a picker writes
            // a new one.
            itemEditView.setText(userInfo.getString(key));
            itemTextView.setText(userInfo.getString(key));

            // 使用选择器：显示文本，输入框隐藏仅保存提交值
            if(usePicker){
                // In picker mode the label row is what the user taps; the hidden EditText only
                // carries the submit value.
                itemTextView.setVisibility(View.VISIBLE);
                itemEditView.setVisibility(View.GONE);

                if(key.equals("sex")){
                    // Stored sex is numeric: getGender gives the shown label, while itemEditView
                    // keeps the number loaded above until a pick replaces it.
                    final Integer sex = userInfo.getInt(key);
                    itemTextView.setText(this.getGender(sex));
                    // Each branch removes its key so getParameters never sends the old value
                    // alongside the edited one.
                    userInfo.remove(key);
                    itemEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The current label's index preselects the picker; a label not in
                            // sexList gives -1.
                            Integer position = sexList.indexOf(itemTextView.getText().toString());

                            //条件选择器
                            OptionsPickerView pvOptions = new OptionsPickerBuilder(getActivity(),
                            new OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                    String sex = sexList.get(options1);
                                    // The EditText gets the submit value from getGenderIndex while
                                    // the label shows the chosen text.
                                    itemEditView.setText(getGenderIndex(sex));
                                    try {
                                        itemTextView.setText(sex);
                                    } catch(Exception e) {}
                                }
                            }).setTitleText("请选择性别").setSelectOptions(position).build();
                            pvOptions.setPicker(sexList);
                            pvOptions.show();
                        }
                    });
                }

                if(key.equals("city")){
                    itemTextView.setText(userInfo.getString("city"));
                    userInfo.remove(key);
                    itemEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both default to 0, so an empty or unmatched label opens the picker
                            // on the first province and its first city.
                            Integer pPosition = 0;
                            Integer cPosition = 0;

                            String text = itemTextView.getText().toString();
                            // A stored region looks like "Province-City"; text that does not split
                            // into exactly two parts keeps the defaults.
                            if(text.length() != 0) {
                                String[] arr = text.split("-");
                                if (arr.length == 2) {
                                    // Finds the province by name; because initData set each id to
                                    // its list index, the id doubles as the index into cityList.
                                    // With no match pPosition stays 0.
                                    for(ProvinceEntity pro : provinceList){
                                        if(pro.getName().equals(arr[0])){
                                            pPosition = pro.getId();
                                        }
                                    }
                                    List<String> cities = cityList.get(pPosition);
                                    // indexOf returns -1 when the city is not in that province's
                                    // list.
                                    cPosition = cities.indexOf(arr[1]);
                                }
                            }

                            OptionsPickerView pvOptions = new OptionsPickerBuilder(getActivity(),
                            new OnOptionsSelectListener() {
                                @Override
                                public void onOptionsSelect(int options1, int option2, int options3, View v) {
                                    // options1 picks the province and option2 the city within
                                    // cityList.get(options1); indices 5 and 2 give "广东-深圳",
                                    // written to both views.
                                    String value = provinceList.get(options1).getName() + "-" + cityList.get(options1).get(option2);
                                    itemTextView.setText(value);
                                    itemEditView.setText(value);
                                }
                            })
                            .setTitleText("请选择地区")
                            .setSelectOptions(pPosition, cPosition)
                            .isRestoreItem(true)
                            .build();
                            // Linked two-level picker: the second column follows the province
                            // chosen in the first.
                            pvOptions.setPicker(provinceList, cityList);
                            pvOptions.show();
                        }
                    });
                }

                if(key.equals("birthday")){
                    String birthday = userInfo.getString("birthday");
                    // An empty or "0" birthday means none is stored: the label shows "-" and the
                    // EditText keeps that raw value, so saving without picking submits it as a
                    // single ymd element.
                    if(birthday.length() == 0 || birthday.equals("0")){
                        itemTextView.setText("-");
                    } else {
                        itemEditView.setText(birthday);
                    }
                    userInfo.remove(key);
                    itemEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Defaults to today when no three-part date is stored.
                            Calendar selectedDate = Calendar.getInstance();
                            String text = itemEditView.getText().toString();
                            // Splitting "1990-05-12" gives year 1990, month 5 and day 12; Calendar
                            // months start at 0, so 5 becomes 4. An empty birthday splits into one
                            // part and also keeps today.
                            if(!birthday.equals("0")) {
                                String[] arr = text.split("-");
                                if (arr.length == 3) {
                                    Integer selectedYear = Integer.parseInt(arr[0]);
                                    Integer selectedMonth = Integer.parseInt(arr[1]) - 1;
                                    Integer selectedDay = Integer.parseInt(arr[2]);
                                    selectedDate.set(selectedYear, selectedMonth, selectedDay);
                                }
                            }
                            Calendar startDate = Calendar.getInstance();
                            // Calendar months start at 0: the range starts on 1 January 1900. The end
                            // of the range is the current time, so future dates cannot be picked.
                            startDate.set(1900, 0, 1);
                            Calendar endDate = Calendar.getInstance();

                            // Only the year, month and day wheels are shown; the six setType flags
                            // and six labels follow year-to-second order.
                            TimePickerView pvTime = new TimePickerBuilder(getActivity(),
                            new OnTimeSelectListener() {
                                @Override
                                public void onTimeSelect(Date date, View v) {//选中事件回调
                                    // yyyy-MM-dd yields exactly the three-part form that submit
                                    // splits and the click handler parses back.
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    String value = dateFormat.format(date);
                                    itemTextView.setText(value);
                                    itemEditView.setText(value);
                                }
                            })
                            .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                            .setTitleText("请选择日期")//标题文字
                            .setDate(selectedDate)//默认初始时间
                            .setRangDate(startDate,endDate)//起始终止年月日设定
                            .setLabel("年","月","日","时","分","秒")//年月日时分秒的标签文字
                            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                            .build();
                            pvTime.show();
                        }
                    });
                }
            }else {
                // Free-text fields: the old value leaves userInfo, and the EditText, prefilled
                // above, becomes the visible input.
                userInfo.remove(key);

                itemTextView.setVisibility(View.GONE);
                itemEditView.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){
        }
    }

    // 拼接参数
    private String getParameters(){
        // Builds the query string from every field left in userInfo, in the key iterator's order.
        String parameters = "";
        Iterator it = userInfo.keys();
        while(it.hasNext()){
            String key = (String)it.next();
            try {
                String value = userInfo.getString(key);
                // ymd and city are split on "-" into array parameters. With qq first, {qq:"123",
                // ymd:"1990-05-12"} yields "qq=123&&ymd[]=1990&ymd[]=05&ymd[]=12"; with ymd first
                // it yields "&ymd[]=1990&ymd[]=05&ymd[]=12&qq=123".
                if (key.equals("ymd") || key.equals("city")) {
                    String[] arr = value.split("-");
                    // Only two-part regions or three-part dates become arrays; any other value,
                    // such as "0", is sent as an empty key= entry.
                    if(arr.length == 3 || arr.length == 2) {
                        for(String v : arr) {
                            parameters = parameters + "&" + key + "[]=" + encodeParam(v);
                        }
                    } else {
                        parameters = parameters + "&" + key + "=";
                    }
                    // The separator after an array entry matches the one plain fields append, so
                    // the next field starts after an "&".
                    parameters = parameters + "&";
                } else {
                    // Plain fields are encoded and appended as key=value followed by "&".
                    parameters = parameters + encodeParam(key) + "=" + encodeParam(value) + "&";
                }
            } catch(Exception e) {}
        }
        // Drops the trailing "&" left by the last field; an empty userInfo returns an empty
        // string.
        if(parameters.length() != 0) {
            parameters = parameters.substring(0, parameters.length() - 1);
        }
        return parameters;
    }

    // 参数值编码
    private static String encodeParam(String value) {
        try {
            // URLEncoder percent-encodes non-ASCII characters as UTF-8 bytes and turns spaces into
            // "+"; if the charset is rejected the raw value is returned.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    // 返回
    @Override
    public void back() {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(itemEditView.getWindowToken(), 0);
        itemEditView.clearFocus();
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        // Keyboard and focus are cleared first so the soft keyboard does not stay open after the
        // screen is left.
        super.back();
    }

    // 初始化省市数据
    private void initData(){
        try{
            // Province order fixes each ProvinceEntity id and the index of its city list;
            // reordering changes which province a stored index points to. org.json accepts the
            // single-quoted strings.
            JSONArray provinces = new JSONArray("['安徽','北京','重庆','福建','甘肃','广东','广西','贵州','海南','河北','黑龙江','河南','湖北','湖南','内蒙古','江苏','江西','吉林','辽宁','宁夏','青海','山西','山东','上海','四川','天津','西藏','新疆','云南','浙江','陕西','台湾','香港','澳门','海外']");
            // Maps each province name to its cities; every name in provinces needs an entry here,
            // or getString throws and the loop stops with both lists partly filled.
            JSONObject citys = new JSONObject("{'安徽':['合肥','芜湖','蚌埠','淮南','马鞍山','淮北','铜陵','安庆','黄山','滁州','阜阳','宿州','巢湖','六安','亳州','池州','宣城'],'北京':['东城区','西城区','崇文区','宣武区','朝阳区','丰台区','石景山区','海淀区','门头沟区','房山区','通州区','顺义区','昌平区','大兴区','怀柔区','平谷区','密云县','延庆县'],'重庆':['万州区','涪陵区','渝中区','大渡口区','江北区','沙坪坝区','九龙坡区','南岸区','北碚区','万盛经济技术开发区','双桥经济技术开发区','渝北区','巴南区','黔江区','长寿区','綦江区','潼南县','铜梁区','大足区','荣昌县','璧山区','梁平县','城口县','丰都县','垫江县','武隆县','忠县','开县','云阳县','奉节县','巫山县','巫溪县','石柱土家族自治县','秀山土家族苗族自治县','酉阳土家族苗族自治县','彭水苗族土家族自治县','江津区','合川区','永川区','南川区'],'福建':['福州','厦门','莆田','三明','泉州','漳州','南平','龙岩','宁德'],'甘肃':['兰州','嘉峪关','金昌','白银','天水','武威','张掖','平凉','酒泉','庆阳','定西','陇南','临夏','甘南'],'广东':['广州','韶关','深圳','珠海','汕头','佛山','江门','湛江','茂名','肇庆','惠州','梅州','汕尾','河源','阳江','清远','东莞','中山','潮州','揭阳','云浮'],'广西':['南宁','柳州','桂林','梧州','北海','防城港','钦州','贵港','玉林','百色','贺州','河池','来宾','崇左'],'贵州':['贵阳','六盘水','遵义','安顺','铜仁','黔西南','毕节','黔东南','黔南'],'海南':['海口','三亚','其他'],'河北':['石家庄','唐山','秦皇岛','邯郸','邢台','保定','张家口','承德','沧州','廊坊','衡水'],'黑龙江':['哈尔滨','齐齐哈尔','鸡西','鹤岗','双鸭山','大庆','伊春','佳木斯','七台河','牡丹江','黑河','绥化','大兴安岭'],'河南':['郑州','开封','洛阳','平顶山','安阳','鹤壁','新乡','焦作','濮阳','许昌','漯河','三门峡','南阳','商丘','信阳','周口','驻马店','济源'],'湖北':['武汉','黄石','十堰','宜昌','襄阳','鄂州','荆门','孝感','荆州','黄冈','咸宁','随州','恩施土家族苗族自治州','仙桃','潜江','天门','神农架'],'湖南':['长沙','株洲','湘潭','衡阳','邵阳','岳阳','常德','张家界','益阳','郴州','永州','怀化','娄底','湘西土家族苗族自治州'],'内蒙古':['呼和浩特','包头','乌海','赤峰','通辽','鄂尔多斯','呼伦贝尔','兴安盟','锡林郭勒盟','乌兰察布','巴彦淖尔','阿拉善盟'],'江苏':['南京','无锡','徐州','常州','苏州','南通','连云港','淮安','盐城','扬州','镇江','泰州','宿迁'],'江西':['南昌','景德镇','萍乡','九江','新余','鹰潭','赣州','吉安','宜春','抚州','上饶'],'吉林':['长春','吉林','四平','辽源','通化','白山','松原','白城','延边朝鲜族自治州'],'辽宁':['沈阳','大连','鞍山','抚顺','本溪','丹东','锦州','营口','阜新','辽阳','盘锦','铁岭','朝阳','葫芦岛'],'宁夏':['银川','石嘴山','吴忠','固原','中卫'],'青海':['西宁','海东','海北','黄南','海南','果洛','玉树','海西'],'山西':['太原','大同','阳泉','长治','晋城','朔州','晋中','运城','忻州','临汾','吕梁'],'山东':['济南','青岛','淄博','枣庄','东营','烟台','潍坊','济宁','泰安','威海','日照','莱芜','临沂','德州','聊城','滨州','菏泽'],'上海':['黄浦区','卢湾区','徐汇区','长宁区','静安区','普陀区','闸北区','虹口区','杨浦区','闵行区','宝山区','嘉定区','浦东新区','金山区','松江区','青浦区','南汇区','奉贤区','崇明县'],'四川':['成都','自贡','攀枝花','泸州','德阳','绵阳','广元','遂宁','内江','乐山','南充','眉山','宜宾','广安','达州','雅安','巴中','资阳','阿坝','甘孜','凉山'],'天津':['和平区','河东区','河西区','南开区','河北区','红桥区','塘沽区','汉沽区','大港区','东丽区','西青区','津南区','北辰区','武清区','宝坻区','宁河县','静海县','蓟县','滨海新区','保税区'],'西藏':['拉萨','昌都','山南','日喀则','那曲','阿里','林芝'],'新疆':['乌鲁木齐','克拉玛依','吐鲁番','哈密','昌吉','博尔塔拉','巴音郭楞','阿克苏','克孜勒苏','喀什','和田','伊犁','塔城','阿勒泰','石河子'],'云南':['昆明','曲靖','玉溪','保山','昭通','楚雄','红河','文山','普洱','西双版纳','大理','德宏','丽江','怒江','迪庆','临沧'],'浙江':['杭州','宁波','温州','嘉兴','湖州','绍兴','金华','衢州','舟山','台州','丽水'],'陕西':['西安','铜川','宝鸡','咸阳','渭南','延安','汉中','榆林','安康','商洛'],'台湾':['台北市','高雄市','基隆市','台中市','台南市','新竹市','嘉义市','新北市','宜兰县','桃园县','新竹县','苗栗县','台中县','彰化县','南投县','云林县','嘉义县','台南县','高雄县','屏东县','澎湖县','台东县','花莲县','其他'],'香港':['中西区','东区','九龙城区','观塘区','南区','深水埗区','黄大仙区','湾仔区','油尖旺区','离岛区','葵青区','北区','西贡区','沙田区','屯门区','大埔区','荃湾区','元朗区','其他'],'澳门':['花地玛堂区','圣安多尼堂区','大堂区','望德堂区','风顺堂区','氹仔','路环','其他'],'海外':['美国','英国','法国','俄罗斯','加拿大','巴西','澳大利亚','印尼','泰国','马来西亚','新加坡','菲律宾','越南','印度','日本','新西兰','韩国','德国','意大利','爱尔兰','荷兰','瑞士','乌克兰','南非','芬兰','瑞典','奥地利','西班牙','比利时','挪威','丹麦','波兰','阿根廷','白俄罗斯','哥伦比亚','古巴','埃及','希腊','匈牙利','伊朗','蒙古','墨西哥','葡萄牙','沙特阿拉伯','土耳其','其他']}");
            for(int i = 0;i < provinces.length();i++){
                // The id is the loop index, which the city click handler treats as the index into
                // cityList.
                ProvinceEntity pro = new ProvinceEntity(i, provinces.getString(i));
                provinceList.add(pro);
                List<String> city = new ArrayList<String>();
                JSONArray citysName = new JSONArray(citys.getString(provinces.getString(i)));
                for(int j = 0;j < citysName.length();j++){
                    city.add(citysName.getString(j));
                }
                // Added in the same iteration as its province, keeping provinceList and cityList
                // aligned by index.
                cityList.add(city);
            }
        }catch(Exception e){
            // Errors are only logged; the region picker then works with whatever entries were
            // added.
            e.printStackTrace();
        }
    }
}
