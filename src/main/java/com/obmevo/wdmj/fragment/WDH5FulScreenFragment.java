/*
 * Shows a full-screen H5 page built from a JSON "SuggestBean" argument. The layout is inflated
 * once and cached in _layout, so later calls return the same view with its page already loaded.
 * The bean's content is rendered as HTML in a WebView with JavaScript enabled, and its title goes
 * into the header. The back text and back icon both ask MainFragmentController to go "back", and
 * each initView call puts "iswitchtime" = 1000 into the host's global map.
 */
package com.obmevo.wdmj.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jh.R;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.util.JsonUtils;
import com.obmevo.wdmj.entity.SuggestBean;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 * H5全屏
 *
 */
public class WDH5FulScreenFragment extends BaseFragment implements View.OnClickListener {

    private WebView webView;
    private View _layout;
    private TextView tv_shop_title;
    private ImageView iv_back;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Arguments are read only on the first inflation; a later change to the arguments has no
        // effect on the cached page.
        if (_layout == null) {
            _layout = inflater.inflate(R.layout.fragment_wd_suggest, container, false);

            iv_back = (ImageView) _layout.findViewById(R.id.iv_back);

            TextView tv_back = (TextView) V.f(_layout, R.id.tv_back);
            tv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainFragmentController.getInstance().chgFragment("back");

                }
            });
            webView = (WebView) _layout.findViewById(R.id.webview_shop);
            tv_shop_title = (TextView) _layout.findViewById(R.id.tv_shop_title);

            iv_back.setOnClickListener(this);

            Bundle bundle = getArguments();
            if (bundle != null) {
                String obj = "";
                try {
                    // Falls back to "1" when the key is absent; if the lookup throws, obj stays
                    // "".
                    obj = bundle.getString("SuggestBean", "1");
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                SuggestBean suggestBean = JsonUtils.jsonToBean(obj, SuggestBean.class);
                String content = suggestBean.getContent();

                Log.e("sub","special_content="+content);

                webView.getSettings().setJavaScriptEnabled(true);
                // With a null base URL, WebView loads the content against about:blank, so relative
                // links in it have no site to resolve against.
                webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

                tv_shop_title.setText(suggestBean.getTitle());
            }
        }
        // Runs on every initView call, not only when the layout is first inflated.
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);
        return _layout;
    }

    @Override
    public void onClick(View v) {
        // Only iv_back is handled here; tv_back has its own listener that does the same thing.
        switch (v.getId()) {
            case R.id.iv_back:
                MainFragmentController.getInstance().chgFragment("back");
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public String getRealName() {
        return "WDH5FulScreen";
    }
}
