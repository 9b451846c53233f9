/*
 * Binds account ledger rows from JSON objects. getType maps the numeric "tid" to one of four
 * labels or 未知. That displayed label then picks the badge colour, the description template and
 * whether "jq1" shows as spending or income, while "jq2" and "addtime" fill the balance and time
 * lines.
 */
package com.elravia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.elravia.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillAdapter extends DefaultAdapter<JSONObject> {
    private Context context;
    /**
     * The same list the parent binds, kept so each row's position can be found for the divider.
     */
    List<JSONObject> list;

    public BillAdapter(Context context, List<JSONObject> list, int layout) {
        super(context, list, layout);
        this.context = context;
        this.list = list;
    }

    @Override
    protected void setHolder(BaseViewHolder holder, final JSONObject jsonObject, Integer index) {

        // The position is found by an equals lookup in the list (first match) and is -1 when the
        // object is absent.
        Integer sortIndex = list.indexOf(jsonObject);

        TextView bill_type = (TextView) holder.getView(R.id.bill_type);
        try {
            bill_type.setText(getType(jsonObject.getInt("tid")));

            // Only 消费 gets the 205,155,4 colour; every other label, 未知 included, gets 65,176,53.
            if (bill_type.getText().toString().equals("消费")) {
                bill_type.setBackgroundColor (Color.rgb(205, 155, 4));
            } else {
                bill_type.setBackgroundColor (Color.rgb(65, 176, 53));
            }

        }catch (JSONException e){
            bill_type.setText("未知");
            bill_type.setBackgroundColor (Color.rgb(65, 176, 53));
        }
        TextView bill_description = (TextView) holder.getView(R.id.bill_description);
        // Cleared first because row views are reused. A missing field would otherwise leave the
        // previous row's description in place.
        bill_description.setText("");
        try {
            // 未知 matches no branch, so the row shows no description.
            if (bill_type.getText().toString().equals("充值")) {
                bill_description.setText("充值 " + jsonObject.getString("jq1") + " 个Y币, " + jsonObject.getString("txt"));
            } else if (bill_type.getText().toString().equals("消费")) {
                bill_description.setText("下载舞曲: " + jsonObject.getString("txt") + ", 花费了" + jsonObject.getString("jq1") + " 个Y币");
            } else if (bill_type.getText().toString().equals("分成")) {
                bill_description.setText("分成获得 " + jsonObject.getString("jq1") + " 个Y币");
            } else if (bill_type.getText().toString().equals("结算")) {
                bill_description.setText("结算获得 " + jsonObject.getString("jq1") + " 个Y币");
            }
        }catch (JSONException e){

        }
        TextView bill_cash = (TextView) holder.getView(R.id.bill_cash);
        try {
            // Every label except 消费 is shown as income, so 未知 rows read as income too.
            if (bill_type.getText().toString().equals("消费")) {
                bill_cash.setText("支出: -" + jsonObject.getString("jq1"));
            }else {
                bill_cash.setText("收入: +" + jsonObject.getString("jq1"));
            }
        }catch (JSONException e){
            bill_cash.setText("");
        }
        TextView bill_amount = (TextView) holder.getView(R.id.bill_amount);
        try {
            bill_amount.setText("账户余额: " + jsonObject.getString("jq2"));
        } catch (JSONException e) {
            bill_amount.setText("");
        }
        TextView bill_time = (TextView) holder.getView(R.id.bill_time);
        try {
            bill_time.setText("账单时间: " + jsonObject.getString("addtime"));
        } catch (JSONException e) {
            bill_time.setText("");
        }

    // 最后一项隐藏分隔线
        if (sortIndex == list.size() - 1) {
            // Both branches set visibility because a reused view may carry the previous row's
            // state. With 5 items, only index 4 hides its line.
            holder.getView(R.id.line).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.line).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps codes 1 to 4 to 充值, 消费, 分成 and 结算; any other value gives 未知.
     */
    private String getType(Integer code) {
        if (code==1) {
            return "充值";
        } else if (code==2) {
            return "消费";
        } else if (code==3) {
            return "分成";
        } else if (code==4) {
            return "结算";
        } else {
            return "未知";
        }

    }



}
