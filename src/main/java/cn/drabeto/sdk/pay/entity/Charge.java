/*
 * Holds an account and password and writes them as JSON under the one-letter keys "a" and "b";
 * parseJson does nothing, so instances are written but never filled from JSON.
 */
package cn.drabeto.sdk.pay.entity;

import cn.drabeto.sdk.entity.JsonParseInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class Charge implements JsonParseInterface {
    public static final String _account = "a";
    public static final String _password = "b";

    private String account;
    private String password;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * A null field is left out of the object, because JSONObject.put with a null value removes the
     * key; on JSONException the method logs and returns null.
     */
    @Override
    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            json.put(_account, account);
            json.put(_password, password);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    @Override
    public String getShortName() {
        return "Charge";
    }

    @Override
    public void parseJson(JSONObject json) {

    }


}
