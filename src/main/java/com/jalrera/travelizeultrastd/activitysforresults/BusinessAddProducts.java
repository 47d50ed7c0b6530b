/*
 * Downloads the products through the presenter into productsDataModelsGlobel. Each query change
 * rebuilds productsDataModelsInAdapter from it, and so does each finished download. The inner
 * ProductsAdapter reads productsDataModelsInAdapter directly and keeps no list of its own, so it
 * must be notified after each rebuild. A row's Add button checks the typed quantity, sets
 * RESULT_OK with the product's extras and finishes, so each visit returns one product.
 * Swipe-to-refresh only asks the presenter to download again.
 */
package com.jalrera.travelizeultrastd.activitysforresults;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrera.travelizeultrastd.R;
import com.jalrera.travelizeultrastd.basicactivities.SupportActivity;
import com.jalrera.travelizeultrastd.model.ProductsDataModel;
import com.jalrera.travelizeultrastd.mvp.presentor.BusinessAddProductsPresentor;
import com.jalrera.travelizeultrastd.mvp.presentorimp.BusinessAddproductsPresentorImp;
import com.jalrera.travelizeultrastd.mvp.views.BusinessAddProductsView;
import com.jalrera.travelizeultrastd.utils.CommonFunc;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Product picker of BusinessFragment (sales and orders). A product added with a quantity goes back
 * as PRODUCT_NAME, QTY, PRICE (quantity x unit price, the Amount posted) and PRODUCT_ID.
 */
public class BusinessAddProducts extends SupportActivity implements BusinessAddProductsView, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * The progress dialog now showing, or null once dismissed.
     */
    public Dialog dialogProgress = null;
    public BusinessAddProductsPresentor businessAddProductsPresentor = null;
    /**
     * Full list from the server; the search filters it into productsDataModelsInAdapter.
     */
    public ArrayList<ProductsDataModel> productsDataModelsGlobel = new ArrayList<>();
    /**
     * The rows on screen: the products of productsDataModelsGlobel whose names match the query, in
     * the same order. The list is cleared and refilled in place, so the adapter's reference stays
     * valid.
     */
    public ArrayList<ProductsDataModel> productsDataModelsInAdapter = new ArrayList<>();
    public ProductsAdapter productsAdapter = null;
    /**
     * Kept so that a reload can apply the query already typed.
     */
    public SearchView searchView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout relativeLayout = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_business_add_products, relativeLayout);
        getSupportActionBar().setTitle("Select product");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        searchView = findViewById(R.id.activity_business_add_products_searchview_id);
        searchView.setQueryHint("Search by product name");
        searchView.setOnQueryTextListener(this);
        ((SwipeRefreshLayout) findViewById(R.id.activity_business_add_products_swipe_refresh_id)).setOnRefreshListener(this);
        // The adapter is attached before the download starts, so the list stays empty until
        // afterProductsModelDownlodeSuccess fills it.
        productsAdapter = new ProductsAdapter();
        ((RecyclerView) findViewById(R.id.activity_business_add_products_recycleview_id)).setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        ((RecyclerView) findViewById(R.id.activity_business_add_products_recycleview_id)).setAdapter(productsAdapter);
        businessAddProductsPresentor = new BusinessAddproductsPresentorImp(this);
        businessAddProductsPresentor.reqToDownlodeBusinessProducts(this);
    }

    /**
     * An inner, non-static class, so it reads the activity's filtered list directly; its item
     * count is that list's size at each call.
     */
    public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ProductHolder> {

        @NonNull
        @Override
        public ProductHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with the parent and false, so the row gets the parent's layout params while
            // the RecyclerView still attaches it.
            View view = LayoutInflater.from(BusinessAddProducts.this).inflate(R.layout.business_add_products_row, parent, false);
            return new ProductHolder(view);
        }

        public class ProductHolder extends RecyclerView.ViewHolder {
            public AppCompatTextView nameTextView = null;
            public AppCompatTextView priceTextView = null;
            public AppCompatEditText qtyEditText = null;
            public AppCompatButton addButton = null;

            public ProductHolder(View itemView) {
                super(itemView);
                nameTextView = itemView.findViewById(R.id.business_add_products_row_name_id);
                priceTextView = itemView.findViewById(R.id.business_add_products_row_price_id);
                qtyEditText = itemView.findViewById(R.id.business_add_products_row_qty_edittext_id);
                addButton = itemView.findViewById(R.id.business_add_products_row_add_button_id);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull final ProductHolder holder, int position) {
            holder.nameTextView.setText("" + productsDataModelsInAdapter.get(holder.getAdapterPosition()).getProductName());
            holder.priceTextView.setText("Price: " + productsDataModelsInAdapter.get(holder.getAdapterPosition()).getPrice());
            // A recycled row must not carry a quantity typed for another product.
            holder.qtyEditText.setText("");
            // Each bind sets a new listener in place of the old one, so a recycled row acts only
            // for the product it now shows.
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field takes up to six digits, so the quantity always fits an int.
                    String qtyText = holder.qtyEditText.getText().toString();
                    // An empty field is rejected before parsing, because parseInt("") throws; "0"
                    // or "000" parse to 0 and are rejected too.
                    if (qtyText.isEmpty() || Integer.parseInt(qtyText) == 0) {
                        holder.qtyEditText.setError("Enter quantity!");
                        return;
                    }
                    // Parsed again after the check, so "007" becomes 7 and is sent as "7".
                    int qty = Integer.parseInt(qtyText);
                    // The position is read when the button is clicked, not when the row was bound,
                    // so the product picked is the one the row shows at that moment.
                    ProductsDataModel product = productsDataModelsInAdapter.get(holder.getAdapterPosition());
                    Intent intent = new Intent();
                    intent.putExtra("PRODUCT_NAME", product.getProductName());
                    intent.putExtra("QTY", String.valueOf(qty));
                    // BigDecimal keeps the unit price's decimals exact: 12.50 x 3 gives "37.50".
                    intent.putExtra("PRICE", new BigDecimal(product.getPrice()).multiply(BigDecimal.valueOf(qty)).toPlainString());
                    intent.putExtra("PRODUCT_ID", product.getProductID());
                    // The caller gets RESULT_OK with the four extras, and this screen closes right
                    // away.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return productsDataModelsInAdapter.size();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default action; filtering already
        // happens on each keystroke.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Every keystroke filters the full list by product name, ignoring case.
        productsDataModelsInAdapter.clear();
        for (int i = 0; i < productsDataModelsGlobel.size(); i++) {
            // An empty query matches every name, because contains("") is true; "PEN" matches
            // "Ballpen" after both are lowercased.
            if (productsDataModelsGlobel.get(i).getProductName().toLowerCase().contains(s.toLowerCase())) {
                productsDataModelsInAdapter.add(productsDataModelsGlobel.get(i));
            }
        }
        productsAdapter.notifyDataSetChanged();
        // Returning false lets the SearchView also run its default action for the change.
        return false;
    }

    @Override
    public void onRefresh() {
        ((SwipeRefreshLayout) findViewById(R.id.activity_business_add_products_swipe_refresh_id)).setRefreshing(false);
        businessAddProductsPresentor.reqToDownlodeBusinessProducts(this);
    }

    @Override
    public void afterProductsModelDownlodeSuccess(ArrayList<ProductsDataModel> productsList) {
        // Clearing before addAll replaces the list, so a reload does not duplicate products.
        productsDataModelsGlobel.clear();
        productsDataModelsGlobel.addAll(productsList);
        // A reload keeps the filter already typed.
        onQueryTextChange(searchView.getQuery().toString());
    }

    @Override
    public void afterProductsModelDownlodeFail(String message, String title, boolean terminateApp) {
        // The title goes before the message, the reverse of the callback's order.
        CommonFunc.commonDialog(this, title, message, terminateApp);
    }

    @Override
    public void showProgressDialog() {
        dialogProgress = new Dialog(BusinessAddProducts.this);
        dialogProgress.setCancelable(false);
        dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogProgress.setContentView(R.layout.loaging_layout);
        dialogProgress.show();
    }

    @Override
    public void dismissProgressDialog() {
        if (dialogProgress != null) {
            if (dialogProgress.isShowing())
                dialogProgress.dismiss();
            // Nulled so that a second dismiss does nothing.
            dialogProgress = null;
        }
    }
}
