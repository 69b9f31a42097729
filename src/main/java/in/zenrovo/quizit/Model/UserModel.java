/*
 * Sends user registration, login and category-selection requests to the quiz server and turns its
 * JSON replies into plain values. Each static method builds a JSON object keyed by the constants
 * below and posts it with HttpHandler.postStream to Utilities.baseUrl plus a fixed path. It then
 * either returns the raw reply or reads the first element of the reply's success array. Errors are
 * printed and swallowed, so callers get null, a partly filled map or false instead of an
 * exception.
 */
package in.zenrovo.quizit.Model;

import in.zenrovo.quizit.HttpHandler;
import in.zenrovo.quizit.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are only string maps, and the static key names double as JSON field names in both
 * requests and replies, so renaming one changes what is sent and read.
 */
public class UserModel extends HashMap<String,String>{

    public static String LOGGED_IN_MODE = "loggedInMode";

    public static String USERNAME = "username";
    public static String PASSWORD = "password";
    public static String PHONE = "phone";
    public static String NAME = "name";
    public static String USER_ID = "userId";

    public static String SUCCESS = "success";
    public static String RESPONSE = "response";
    public static String LOGIN = "login";

    public static String CATEGORIES = "categories";

    public static String addUser(String username, String password, String name, String phone,String userId)
    {
        // Stays null if building the JSON or posting throws, and that null is what the caller
        // receives.
        String response = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put(USERNAME,username);
            obj.put(PASSWORD,password);
            obj.put(NAME,name);
            obj.put(PHONE,phone);
            obj.put(USER_ID,userId);

            String mainUrl = Utilities.baseUrl+"/quizapp/userRegistration.php";
            response = HttpHandler.postStream(mainUrl,obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public static UserModel getUserLogin(String username, String password)
    {
        String response = null;
        UserModel userModel = new UserModel();
        try {
            JSONObject obj = new JSONObject();
            obj.put(USERNAME,username);
            obj.put(PASSWORD,password);

            String mainUrl = Utilities.baseUrl+"/quizapp/userLogin.php";
            response = HttpHandler.postStream(mainUrl,obj.toString());

            // This is a substring test, not a parse: any reply containing the word success is
            // parsed as a login, and only element 0 of its success array is read.
            if(response.contains(SUCCESS))
            {
                JSONObject responseObject = new JSONObject(response);
                JSONArray jsonArray = responseObject.getJSONArray(SUCCESS);
                JSONObject jsonObject = jsonArray.getJSONObject(0);

                userModel.put(USER_ID,jsonObject.getString(USER_ID));
                userModel.put(SUCCESS,"true");
                userModel.put(NAME,jsonObject.getString(NAME));
                userModel.put(PHONE,jsonObject.getString(PHONE));
            }
            else
            {
                // On failure the raw reply text is kept under RESPONSE for the caller.
                userModel.put(SUCCESS,"false");
                userModel.put(RESPONSE,response);
            }
        } catch (Exception e) {
            // A null reply fails at contains and lands here, leaving the map empty with no SUCCESS
            // key; a missing field in a success reply leaves it partly filled.
            e.printStackTrace();
        }
        return userModel;
    }

    public static String addUserCategory(String userId,ArrayList<CategoryModel> categoryModels)
    {
        String response = "";
        JSONArray categories = new JSONArray();

        // Joins the names with commas and no trailing separator, so names A, B and C give "A,B,C",
        // and an empty list sends an empty string.
        for(int i=0;i<categoryModels.size();i++)
        {
            response = response+categoryModels.get(i).get(CategoryModel.CATEGORY_NAME);

            if(i<categoryModels.size()-1)
                response += ",";
        }
        JSONObject object = new JSONObject();
        try {
            object.put(USER_ID,userId);
            object.put(CATEGORIES,response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The post still happens if the puts above failed, because that exception is only logged.
        String response1 = HttpHandler.postStream(Utilities.baseUrl+"/quizapp/addUserCat.php",object.toString());

        return response1;
    }

    public static boolean checkCategoryAdded(String userId)
    {
        // Stays false when the reply fails to parse or lacks a success array, so those cases read
        // as no categories chosen.
        boolean flag = false;
        String mainUrl = Utilities.baseUrl+"/quizapp/checkCategoryAdded.php";

        JSONObject obj = new JSONObject();
        try {
            obj.put(USER_ID,userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String response = HttpHandler.postStream(mainUrl,obj.toString());

        try {
            JSONObject responseObject = new JSONObject(response);
            JSONArray jsonArray = responseObject.getJSONArray(SUCCESS);
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            // A JSON null (none chosen yet) reads as empty, not as the text "null".
            String categories = jsonObject.isNull(CATEGORIES) ? "" : jsonObject.getString(CATEGORIES);

            if(!categories.equals(null) && !categories.equals("")) {
                flag = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }
}
