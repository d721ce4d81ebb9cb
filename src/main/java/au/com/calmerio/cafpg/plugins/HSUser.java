/*
 * Holds a signed-in user's profile and stores it through HSSave as one JSON file, udet/udet.json.
 * encode maps the fields to JSON keys. save writes that text and shows the full name on the menu's
 * register label. decode reads the file back into a new instance, and logout deletes the file and
 * resets the label to "Register". A round trip keeps the eight profile fields, with unset values
 * coming back as empty strings, while response and type are never written.
 */
package au.com.calmerio.cafpg.plugins;

import android.content.Context;
import android.util.Log;

import au.com.calmerio.cafpg.HSMenuActivity;
import au.com.calmerio.cafpg.save.HSSave;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HSUser {

    private String user_id;
    private String email;
    private String last_name;
    private String first_name;
    private String gender;
    private String phone_number;
    private String birthday;
    private String valid_until;
    /**
     * response starts as an empty string, while every other field starts as null.
     */
    private String response = "";
    private String type;

    public String encode() {
        // Two keys differ from the field names: first_name is stored under f_name and last_name
        // under l_name. decode must read these same keys.
        HashMap<String, String> userEncode = new HashMap<String, String>();
        userEncode.put("email", this.getEmail());
        userEncode.put("f_name", this.getFirst_name());
        userEncode.put("l_name", this.getLast_name());
        userEncode.put("gender", this.getGender());
        userEncode.put("phone_number", this.getPhone_number());
        userEncode.put("birthday", this.getBirthday());
        userEncode.put("valid_until", this.getValid_until());
        userEncode.put("user_id", this.getUser_id());
        // an unset value is saved empty, not as JSON null, which decode would read as "null"
        for (Map.Entry<String, String> entry : userEncode.entrySet()) {
            if (entry.getValue() == null) {
                entry.setValue("");
            }
        }

        // For a user with first_name "Ann" and no last name, the result holds "f_name":"Ann" and
        // "l_name":"". The key order follows the HashMap and is not fixed.
        JSONObject userObj = new JSONObject(userEncode);
        return userObj.toString();
    }

    public void save(Context c) {
        HashMap<String, Object> userMap = new HashMap<String, Object>();
        // The map key is the relative path HSSave writes to, which is the same path that decode
        // and logout use.
        userMap.put("udet/udet.json", this.encode());
        // String concatenation prints a null name as "null". For example, first name "Ann" with an
        // unset last name shows "Ann null".
        HSMenuActivity.registerTextView.setText(this.getFirst_name() + " " + this.getLast_name());
        HSSave.saveToSdCard(c, userMap);
    }


    public static boolean logout(Context c) {
        HSMenuActivity.registerTextView.setText("Register");
        // Returns whatever HSSave.deleteFile reports. The label is reset before the delete, so it
        // shows "Register" even if the deletion fails.
        return HSSave.deleteFile(c, "udet/udet.json");
    }

    public static HSUser decode(Context c) {
        HSUser decUser = null;
        try {
            String jsonVal = HSSave.readFromFile("udet/udet.json", c);
            JSONObject jObj = new JSONObject(jsonVal);
            decUser = new HSUser();
            // getString throws JSONException for any missing key, so a file that lacks one of the
            // eight keys gives null rather than a partial user. Only JSONException is caught, so
            // any other exception from reading or parsing reaches the caller.
            decUser.setBirthday(jObj.getString("birthday"));
            decUser.setEmail(jObj.getString("email"));
            decUser.setLast_name(jObj.getString("l_name"));
            decUser.setFirst_name(jObj.getString("f_name"));
            decUser.setPhone_number(jObj.getString("phone_number"));
            decUser.setGender(jObj.getString("gender"));
            decUser.setUser_id(jObj.getString("user_id"));
            decUser.setValid_until(jObj.getString("valid_until"));
        } catch (JSONException e) {
            Log.d("hairstyler", String.valueOf(e.getMessage()));
            decUser = null;
        }
        return decUser;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getValid_until() {
        return valid_until;
    }

    public void setValid_until(String valid_until) {
        this.valid_until = valid_until;
    }

    /**
     * response and type take no part in encode or decode, so they exist only in memory.
     */
    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


}
