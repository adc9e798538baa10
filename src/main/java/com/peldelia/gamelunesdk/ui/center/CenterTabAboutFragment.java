/*
 * Builds the About tab from the game config and saved preferences and shows or hides each contact
 * row according to what is set. Each clickable row stores its target in its view tag. onClick
 * copies the email tag to the clipboard and opens any other tag as a web URL. The inflated view is
 * cached, so the rows are set up once per fragment instance.
 */
package com.peldelia.gamelunesdk.ui.center;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.peldelia.gamelunesdk.debug.SdkConstants;
import com.peldelia.gamelunesdk.debug.ConfigManager;
import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.pojo.GLInitParam;
import com.peldelia.gamelunesdk.ui.BaseFragment;

public class CenterTabAboutFragment extends BaseFragment implements OnClickListener {

    private View view;
    private TextView tv_our_homepage;
    private TextView tv_our_fb_homepage;
    private TextView tv_cp_homepage;
    private TextView tv_cp_fb_homepage;
    private TextView tv_email;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning the cached view keeps the first setup and its listeners when the view is
        // requested again.
        if (view != null) {
            return view;
        } else {
            view = inflater.inflate(ResourceUtils.getLayoutId(activity, "peldelia_center_tab_about"), container,
                    false);
            tv_our_homepage = (TextView) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_about_our_homepage"));
            tv_our_fb_homepage = (TextView) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_about_our_fb_homepage"));
            tv_cp_homepage = (TextView) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_about_cp_homepage"));
            tv_cp_fb_homepage = (TextView) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_about_cp_fb_homepage"));
            tv_email = (TextView) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_about_customer_service_email"));

            // The config must already be loaded; its issue area is compared with equals below, so
            // it must not be null.
            GLInitParam initParam = ConfigManager.getInstance().getGameConfig();

            if (!TextUtils.isEmpty(initParam.getCustomerServiceEmail())) {
                // The address is appended to the label's own text, while the tag keeps the bare
                // address for the clipboard copy.
                tv_email.setText(String.format("%s%s", tv_email.getText().toString(), initParam.getCustomerServiceEmail()));
                tv_email.setTag(initParam.getCustomerServiceEmail());
                tv_email.setOnClickListener(this);
            } else {
                view.findViewById(ResourceUtils.getViewId(activity, "peldelia_about_customer_service_email_tips")).setVisibility(View.GONE);
                tv_email.setVisibility(View.GONE);

            }


            // The game homepage row needs both a URL in the config and a saved display name;
            // without either, the whole row is hidden.
            if (!TextUtils.isEmpty(initParam.getGameHomePageUrl()) && !TextUtils.isEmpty(GLUtils.getFromPrefs(activity, SdkConstants.GAME_HOMEPAGE_NAME_KEY))) {
                // peldelia_website is concatenated into the format pattern, so a name "Foo" and
                // website " site" give "Foo site"; a % in that string would be read as a format
                // specifier.
                tv_cp_homepage.setText(String.format("%s" + getString(ResourceUtils.getStringId(activity, "peldelia_website")), GLUtils.getFromPrefs(activity, SdkConstants.GAME_HOMEPAGE_NAME_KEY)));
                tv_cp_homepage.setTag(initParam.getGameHomePageUrl());
                tv_cp_homepage.setOnClickListener(this);
            } else {
                view.findViewById(ResourceUtils.getViewId(activity, "peldelia_layout_cp_homepage")).setVisibility(View.GONE);

            }

            // The studio homepage has a fixed tag and is clickable whatever the config holds.
            tv_our_homepage.setTag("http://www.gamestudio.example/");
            tv_our_homepage.setOnClickListener(this);

            // Issue area "2" hides both Facebook rows; any other area shows the studio Facebook
            // link and shows the game's Facebook row only when both its URL and saved name exist.
            if (initParam.getGameIssueArea().equals("2")) {

                view.findViewById(ResourceUtils.getViewId(activity, "peldelia_layout_cp_fb")).setVisibility(View.GONE);
                view.findViewById(ResourceUtils.getViewId(activity, "peldelia_layout_our_fb")).setVisibility(View.GONE);


            } else {

                if (!TextUtils.isEmpty(initParam.getGameFacebookURL()) && !TextUtils.isEmpty(GLUtils.getFromPrefs(activity, SdkConstants.GAME_FACEBOOK_NAME_KEY))) {
                    tv_cp_fb_homepage.setText(GLUtils.getFromPrefs(activity, SdkConstants.GAME_FACEBOOK_NAME_KEY));
                    tv_cp_fb_homepage.setTag(initParam.getGameFacebookURL());
                    tv_cp_fb_homepage.setOnClickListener(this);
                } else {
                    view.findViewById(ResourceUtils.getViewId(activity, "peldelia_layout_cp_fb")).setVisibility(View.GONE);

                }

                tv_our_fb_homepage.setTag("https://www.facebook.com/examplestudio/");
                tv_our_fb_homepage.setOnClickListener(this);
            }
            return view;
        }


    }

    /**
     * 打开网页
     */
    private void toSkipBrower(String url) {

        // Either branch starts an ACTION_VIEW intent for the URL; the first branch also adds
        // CATEGORY_DEFAULT.
        if (GLUtils.isPackageInstalled(activity, "com.android.chrome")) {
            Intent intent = new Intent("com.android.chrome");
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Only views given this listener reach here, so anything that is not the email row has a
        // URL in its tag.
        if (v.equals(tv_email)) {
            ClipboardManager clipboard = (ClipboardManager) activity
                    .getSystemService(Activity.CLIPBOARD_SERVICE);
            // The tag holds the address without the label text, so only the address is copied.
            ClipData clip = ClipData.newPlainText("text", String.valueOf(tv_email.getTag()));
            clipboard.setPrimaryClip(clip);
            Toast.makeText(activity,
                    ResourceUtils.getStringId(activity, "peldelia_copy_success"), Toast.LENGTH_SHORT).show();

        } else {
            toSkipBrower(String.valueOf(v.getTag()));
        }

    }

}
