/*
 * Edits the TURN server setting that the host keeps in its global map under the key "IceServer".
 * When the screen is built, a stored IceServer fills the three boxes: the "turn:" scheme is
 * stripped from the URI, and the name and password go through Tea.decrypt. Saving builds a new
 * IceServer with the scheme put back and both credentials passed through Tea.encrypt, replaces the
 * map entry and navigates back. Clearing empties the boxes and removes the entry.
 */
package com.obmevo.plugin.substitute.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jh.R;
import com.obmevo.common.IceServer;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.util.Tea;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class IceServiceSetFragment extends BaseFragment {

    private ImageView backButton;
    private View rootView;
    private EditText uriEdit;
    private EditText nameEdit;
    private EditText pwdEdit;
    private Button okButton;
    private Button clearButton;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        // rootView must be set here before bindViews runs, because every widget is looked up
        // inside it.
        rootView = inflater.inflate(R.layout.fragment_iceservice, container, false);
        bindViews();
        initData();
        return rootView;
    }

    private void bindViews() {
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        uriEdit = (EditText) V.f(rootView,R.id.ed_uri);
        nameEdit = (EditText)V.f(rootView, R.id.ed_name);
        pwdEdit = (EditText)V.f(rootView, R.id.ed_pwd);
        okButton = (Button) V.f(rootView, R.id.btn_ok);
        clearButton = (Button) V.f(rootView, R.id.btn_clear);

        // Whatever is stored under "IceServer" must be an IceServer, since it is cast directly.
        // With no entry, the boxes stay empty.
        Object obj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("IceServer");
        if(obj!=null){
            IceServer ice = (IceServer)obj;
            // The box shows the URI without its scheme, e.g. "turn:host:3478" shows as
            // "host:3478". Saving adds the prefix back, so loading and saving keeps a single
            // prefix.
            uriEdit.setText(ice.getUri().replace("turn:",""));
            nameEdit.setText(Tea.decrypt(ice.getUsername()));
            pwdEdit.setText(Tea.decrypt(ice.getPassword()));
        }

        backButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
    }


    /**
     * One listener serves the back, OK and clear buttons and dispatches on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    MainFragmentController.getInstance().chgFragment("back");
                    break;
                case R.id.btn_ok: {
                    // Only the URI is required. A blank or whitespace-only URI shows a toast and
                    // leaves the stored server unchanged. An empty name or password is accepted
                    // and handed to Tea.encrypt as an empty string.
                    if(uriEdit.getText().toString().trim().equals("")){
                        SdkInterfaceManager.getHostApplicationItf().toast("请输入URI!");
                    }else{
                        // Every input is trimmed first, e.g. "  host:3478 " is stored as
                        // "turn:host:3478".
                        IceServer ice = new IceServer("turn:"+uriEdit.getText().toString().trim(),
                                Tea.encrypt(nameEdit.getText().toString().trim()),
                                Tea.encrypt(pwdEdit.getText().toString().trim()));
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("IceServer", ice);
                        MainFragmentController.getInstance().chgFragment("back");
                    }
                    break;
                }
                case R.id.btn_clear: {
                    uriEdit.setText("");
                    nameEdit.setText("");
                    pwdEdit.setText("");
                    // Clearing removes the stored server at once without confirmation, and the
                    // screen stays open.
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("IceServer");
                    break;
                }
            }
        }
    };


    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initData() {

    }

    @Override
    public String getRealName() {
        return "ICEServiceSet";
    }
}
