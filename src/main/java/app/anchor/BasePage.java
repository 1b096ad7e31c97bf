/*
 * Base for list pages: the constructor stores the Activity in a static field shared by every page,
 * creates a Gson, then calls the initView and loadData overrides.
 */
package app.anchor;

import android.app.Activity;
import android.view.View;

import com.google.gson.Gson;

public class BasePage {
    public View rootView;
    public static Activity activity;
    public Gson gson;

    public BasePage(Activity act) {
        activity = act;
        gson = new Gson();
        initView();
        loadData();
    }

    public void initView() {

    }

    public void loadData() {

    }
}
