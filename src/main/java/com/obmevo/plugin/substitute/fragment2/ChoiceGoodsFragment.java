/*
 * Lets the user pick one product from a server list and adds it to a shared selection. Each onShow
 * builds a grid adapter over products and loads the full list, and the search button reloads it
 * with a name filter. Tapping a cell stores it as selectedProduct and redraws, so only matching
 * cells get the highlight border. OK appends the pick to the SelGoods list in the host's global
 * map and goes back. If the screen then shown is the service staff or contact main fragment, that
 * screen is told to refresh.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jh.R;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.common.L;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.entity.Product;
import com.obmevo.plugin.substitute.entity.ProductReq;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择商品
 */
public class ChoiceGoodsFragment extends BaseFragment implements View.OnClickListener {

    private EditText searchInput;
    private ImageView searchButton;
    private GridView gridView;
    private TextView titleView;
    private ImageView backButton;
    private Button okButton;
    List<Product> products = new ArrayList<>();
    /**
     * The single current choice. It is kept across reloads and searches, so it can stay set while
     * its product is not in the grid.
     */
    Product selectedProduct;
    CommonAdapter<Product> goodsAdapter;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choice_goods, container, false);
        searchInput = (EditText) V.f(rootView, R.id.et_search);
        searchButton = (ImageView) V.f(rootView, R.id.btn_search);
        gridView = (GridView) V.f(rootView, R.id.my_grid_view);
        titleView = (TextView) V.f(rootView, R.id.tv_title);
        backButton = (ImageView) V.f(rootView, R.id.iv_back);
        okButton = (Button) V.f(rootView, R.id.btn_ok);
        titleView.setText("选择商品");
        backButton.setOnClickListener(this);

        okButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();


        // A new adapter is built on every show, wrapping whatever list products refers to at that
        // moment.
        goodsAdapter = new CommonAdapter<Product>(getOwner(), products, R.layout.item_choice_goods) {
            @Override
            public void convert(ViewHolder helper, Product item) //convert 完成对GridView每一个chileView的数据显示
            {
                bindProduct(helper, item);
            }

            public void bindProduct(ViewHolder helper, final Product product) {

                LinearLayout layout = (LinearLayout) helper.getView(R.id.ll_layout);

                boolean isSel = false;
                // Whether a cell is highlighted is decided by comparing its id with the chosen
                // product's id.
                if (selectedProduct != null && product.getId() == selectedProduct.getId()) {
                    isSel = true;
                }
                // Both branches set a background because cells are recycled. Setting only one
                // would leave a reused cell with the wrong look.
                if (isSel) {
                    layout.setBackground(getResources().getDrawable(R.drawable.border_index7));
                } else {
                    layout.setBackgroundColor(getResources().getColor(R.color.white));
                }

                TextView countLable = (TextView) helper.getView(R.id.name);
                TextView shopPrice = (TextView) helper.getView(R.id.price);


                countLable.setText(product.getName());
                shopPrice.setText("单价:  ￥" + product.getNowPrice());


                // The listener is set on every bind and captures this product, so a recycled cell
                // selects the product it now shows.
                helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedProduct = product;
                        goodsAdapter.notifyDataSetChanged();
                    }
                });

            }
        };
        gridView.setAdapter(goodsAdapter);

        loadProducts("");
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box loads the whole list, because loadProducts treats an empty name as
                // no filter.
                if (searchInput.getText().toString().equals("")) {
                    loadProducts("");
                } else {
                    loadProducts(searchInput.getText().toString());
                }
                showKeyboard(searchButton);
            }
        });


    }

    /**
     * Requests products from the server and replaces the grid data when the reply arrives. An
     * empty name leaves the request's name unset, and the page size is 0 in every case.
     */
    public void loadProducts(String goodsName) {

        ResultCallback rccbk = new ResultCallback() {
            @Override
            public void onError(int errorCode) {
                // Errors are only logged, and the grid keeps its current rows.
                L.e("error i=" + errorCode);
            }

            @Override
            public void processMessage(String s) {
                java.lang.reflect.Type listType = new TypeToken<ArrayList<Product>>() {
                }.getType();

                L.e("s=" + s);
                Gson gson = new Gson();

                products.clear();
                // products now points at a different list from the one the adapter was built with,
                // so the new list is handed over through setData below.
                products = gson.fromJson(s, listType);

                // Gson returns null for a JSON null or an empty body. An empty list keeps later
                // uses of products from failing.
                if (products == null) {
                    products = new ArrayList<Product>();

                }
                goodsAdapter.setData(products);
                goodsAdapter.notifyDataSetChanged();

            }
        };
        ProductReq req = new ProductReq();
        if (!goodsName.equals(""))
            req.setName(goodsName);

        req.setPageSize(0);
        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getProductList", "productInfo", req, rccbk);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            MainFragmentController.getInstance().chgFragment("back");
        } else if (id == R.id.btn_ok) {

            if (selectedProduct == null) {
                SdkInterfaceManager.getHostApplicationItf().toast("您还没有选择商品~");
                return;
            }
            // SelGoods holds the picks made so far. They are copied into a new list with this pick
            // appended, so pressing OK again can add the same product twice.
            Object o = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("SelGoods");
            List<Product> selProduct = new ArrayList<>();
            if (o != null) {
                selProduct.addAll((ArrayList<Product>) o);
            }

            selProduct.add(selectedProduct);
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("SelGoods",selProduct);

            MainFragmentController.getInstance().chgFragment("back");
            // The tag checks run after going back, so they test whatever currentTag holds once the
            // controller has switched.
            if (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(ServiceStaffFragment.class.getName())) {
                ServiceStaffFragment serviceStaffFragment = (ServiceStaffFragment) MainFragmentController
                        .getInstance().getFragmentByTag(ServiceStaffFragment.class.getName());
                serviceStaffFragment.loadSelectedItems();
            }

            if (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(ContactMainFragment.class.getName())) {
                ContactMainFragment serviceStaffFragment = (ContactMainFragment) MainFragmentController
                        .getInstance().getFragmentByTag(ContactMainFragment.class.getName());
                serviceStaffFragment.refreshGroup();
            }
        }
    }

    private void showKeyboard(View edit) {
        InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows and then immediately hides the soft keyboard for the button's window, leaving it
        // closed after a search.
        imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    @Override // com.obmevo.plugin.substitute.fragment.BaseFragment
    public String getRealName() {
        return "ChoiceGoods";
    }
}
