/*
 * Saves a discount percentage from a server JSON reply and applies it to amounts. KEY_DISCOUNT
 * holds an int, and 0 means no discount. calculateMoneyAfterDiscount multiplies by the value over
 * 100 and rounds to 2 places, e.g. 30.0 with 85 gives 25.5.
 */
package cn.drabeto.sdk.utils;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyDiscountHelper {


    public static boolean needDiscount(Context context) {
        return SpMmkvUtils.getIntValue(context, SpMmkvUtils.KEY_DISCOUNT) != 0;
    }

    public static float calculateMoneyAfterDiscount(Context context, float money) {
        return roundDecimalScale(money * (float) SpMmkvUtils.getIntValue(context, SpMmkvUtils.KEY_DISCOUNT) / 100f, 2);
    }

    /**
     * Goes through Float.toString so the printed decimal is rounded, not its binary form: 2.675f
     * becomes "2.675" and rounds half up to 2.68.
     */
    public static float roundDecimalScale(float num, int scale) {
        return new BigDecimal(Float.toString(num)).setScale(scale, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * An Integer or numeric-string game_discount is stored; a missing key stores 0. Any other
     * type, such as a decimal number, leaves the stored value as it was.
     */
    public static void applyDiscountValue(Context context, JSONObject jsonObject) {
        try {
            if (jsonObject.has("game_discount")){
                Object discount = jsonObject.get("game_discount");
                if (discount instanceof Integer)
                    SpMmkvUtils.putIntValue(context, SpMmkvUtils.KEY_DISCOUNT, (int) discount);
                else if (discount instanceof String)
                    SpMmkvUtils.putIntValue(context, SpMmkvUtils.KEY_DISCOUNT, Integer.parseInt((String) discount));
            } else
                SpMmkvUtils.putIntValue(context, SpMmkvUtils.KEY_DISCOUNT, 0);
            Log.e("MoneyDiscountHelper", "MoneyDiscountHelper applyDiscountValue:" + SpMmkvUtils.getIntValue(context, SpMmkvUtils.KEY_DISCOUNT));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {   // 空串或小数：不打折
            SpMmkvUtils.putIntValue(context, SpMmkvUtils.KEY_DISCOUNT, 0);
        }
    }

}
