/*
 * Shows the latest-notices tab by fetching the list once, when the view is first built. The reply
 * updates the saved notice version and count. It then fills the list or shows the empty-state
 * text. Tapping a notice opens WebViewActivity on that notice's URL.
 */
package com.peldelia.gamelunesdk.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.gamelunesdk.bean.Notice;
import com.peldelia.gamelunesdk.debug.SdkConstants;
import com.peldelia.gamelunesdk.debug.ResourceUtils;
import com.peldelia.gamelunesdk.debug.GLUtils;
import com.peldelia.gamelunesdk.http.HttpRequest;
import com.peldelia.gamelunesdk.http.HttpCallback;
import com.peldelia.gamelunesdk.http.PeldeLiaApi;
import com.peldelia.gamelunesdk.ui.BaseFragment;
import com.peldelia.gamelunesdk.ui.adapter.NoticesAdater;
import com.peldelia.gamelunesdk.ui.common.WebViewActivity;

import java.util.List;

/**
 * 最新公告
 */
public class CenterTabNoticeFragment extends BaseFragment implements OnItemClickListener {

    private View view;
    private ListView lv;
    private View tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cached view also stops the request from running again when the view is recreated.
        if (view != null) {
            return view;

        } else {
            view = inflater.inflate(ResourceUtils.getLayoutId(activity, "peldelia_center_tab_notice"), container,
                    false);
            lv = (ListView) view.findViewById(ResourceUtils.getViewId(activity, "peldelia_notice_lv"));
            tv = view.findViewById(ResourceUtils.getViewId(activity, "peldelia_notice_tv"));
            // The empty-state text stays hidden until a reply arrives with no entries.
            tv.setVisibility(View.GONE);
            lv.setOnItemClickListener(this);
            request();
            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Items come from the adapter set in request, so each item is a Notice.
        Notice notice = (Notice) parent.getAdapter().getItem(position);
        Intent intent = new Intent(activity, WebViewActivity.class);

        // Passes tag 2 and the notice URL; WebViewActivity reads both extras.
        intent.putExtra("tag", 2);
        intent.putExtra("url", notice.getUrl());

        startActivity(intent);

    }

    private void request() {
        progressBar.show();
        PeldeLiaApi.getInstance().getNoticesList(activity, new HttpCallback() {

            @Override
            public void onSuccess(String url, String response, String time) {
                if (progressBar != null) {
                    progressBar.cancel();
                }
                JSONObject json = JSONObject.parseObject(response);
                String ver = json.getString("ver");
                // The saved version is compared with equals, so getFromPrefs must return a
                // non-null value; the preference is written only when the server's ver differs.
                if (!GLUtils.getFromPrefs(activity, SdkConstants.NOTICE_VERSION_KEY).equals(ver)) {
                    GLUtils.saveToPrefs(activity, SdkConstants.NOTICE_VERSION_KEY, ver);
                }
                JSONArray jsonArray = json.getJSONArray("conf");
                // A missing or empty "conf" array hides the list and shows the empty-state text;
                // the saved count is left unchanged.
                if (jsonArray == null || jsonArray.size() <= 0) {
                    lv.setVisibility(View.GONE);
                    tv.setVisibility(View.VISIBLE);
                } else {
                    List<Notice> notices = JSONObject.parseArray(jsonArray.toJSONString(),
                            Notice.class);
                    if (notices != null) {
                        // The count is saved as a string, and only when parsing gives a list, for
                        // example "3" for three notices.
                        GLUtils.saveToPrefs(activity, SdkConstants.NOTICE_COUNT_KEY, String.valueOf(notices.size()));
                        NoticesAdater adapter = new NoticesAdater(activity, notices);
                        lv.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onFailure(String url, int code, HttpRequest.Error error) {
                // On failure only the progress bar is closed; the list stays empty and the
                // empty-state text stays hidden.
                if (progressBar != null) {
                    progressBar.cancel();
                }
            }
        });
    }

}
