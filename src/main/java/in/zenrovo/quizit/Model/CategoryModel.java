/*
 * Represents a category as a string map and fetches category lists from the app's HTTP server.
 * getCategoryList reads all categories with a GET to viewcat.php and catches any failure,
 * returning what it parsed. getCategory posts a user id to checkCategoryAdded.php and splits the
 * returned comma-separated string into one model per name. Each model carries its name under
 * CATEGORY_NAME, which AdapterCategories reads for display.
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
 * Keys are the constants below; the methods here fill only CATEGORY_NAME.
 */
public class CategoryModel extends HashMap<String, String> {

    /**
     * Shared key names; of these, the code here uses only CATEGORY_NAME, USER_ID, SUCCESS and
     * CATEGORIES.
     */
    public static String LOGIN = "login",
            SUCCESS = "success",
            IMAGE_URL = "imageUrl",
            NAME = "name",
            USERNAME = "username",
            CATEGORIES = "categories",
            CATEGORY_NAME = "category",
            USER_ID = "userId",
            PHONE = "phone",
            PASSWORD = "password",

    RESPONSE = "response";

    public static ArrayList<CategoryModel> getCategoryList() {
        ArrayList<CategoryModel> categoryModels = new ArrayList<>();
        try {
            String result = HttpHandler.getStream(Utilities.baseUrl + "/quizapp/viewcat.php");
            // A null response yields an empty list.
            if (result != null) {
                // Expects a top-level array such as [{"category":"Science"},{"category":"Math"}];
                // an element without that key throws and ends the loop, returning the models built
                // so far.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    CategoryModel categoryModel = new CategoryModel();
                    categoryModel.put(CATEGORY_NAME, jsonObject.getString(CATEGORY_NAME));
                    categoryModels.add(categoryModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categoryModels;
    }

    public static ArrayList<CategoryModel> getCategory(String uId) {
        ArrayList<CategoryModel> categoryModels = new ArrayList<>();
        String url = Utilities.baseUrl + "/quizapp/checkCategoryAdded.php";
        JSONObject registerObj = new JSONObject();
        try {
            registerObj.put(USER_ID, uId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is {"userId": uId}; the reply must hold a success array whose first object
        // carries categories.
        String resultStr = HttpHandler.postStream(url, registerObj.toString());
        JSONObject resultObj = null;
        try {
            resultObj = new JSONObject(resultStr);
            JSONArray jsonArrayResult = resultObj.getJSONArray(SUCCESS);
            JSONObject jsonObjectResult = jsonArrayResult.getJSONObject(0);
            // A JSON null (none chosen yet) reads as empty, not as the text "null".
            String cates = jsonObjectResult.isNull(CATEGORIES) ? "" : jsonObjectResult.getString(CATEGORIES);
            // "Science,Math" gives two models; an empty string gives one model with an empty name,
            // since split returns the whole string when there is no comma, and trailing empty
            // parts are dropped, so "Science," also gives one.
            String[] catArray = cates.split(",");
            for (int i = 0; i < catArray.length; i++) {
                CategoryModel categoryModel = new CategoryModel();
                categoryModel.put(CATEGORY_NAME, catArray[i]);
                categoryModels.add(categoryModel);
            }
        } catch (JSONException e) {
            // A malformed reply is printed, and the list holds only what was added before the
            // failure, usually nothing.
            e.printStackTrace();
        }
        return categoryModels;
    }
}
