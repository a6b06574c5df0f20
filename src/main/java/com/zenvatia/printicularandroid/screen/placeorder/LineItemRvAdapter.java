/*
 * Shows an order summary as rows: one per product with its quantity and line price, then freight,
 * savings and tax rows where they apply, and a total row last. The row count and each position's
 * type come from the product map size, whether the print service delivers, and whether a positive
 * discount is known. onBindViewHolder hands each row to a setup method for its type. Unit prices
 * come from the raw line items when the same product instance appears there, and otherwise from
 * the print service lookup. updateOrderInfo stores freight, discount, tax and total from a priced
 * order and redraws every row; until then the total is summed locally.
 */
package com.zenvatia.printicularandroid.screen.placeorder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galvaren.printicularsdk.model.jsonapi.LineItem;
import com.galvaren.printicularsdk.model.jsonapi.Order;
import com.galvaren.printicularsdk.model.jsonapi.PrintService;
import com.galvaren.printicularsdk.model.jsonapi.Product;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.PrinticularOrder;
import com.zenvatia.printicularandroid.settings.CurrencySettings;
import com.zenvatia.printicularandroid.util.GeneralUtils;
import com.zenvatia.printicularandroid.util.PrintServiceUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LineItemRvAdapter extends RecyclerView.Adapter<LineItemRvAdapter.LineItemViewHolder> {

    private static final int ITEM_VIEW = 0;
    private static final int SAVINGS_VIEW = 1;
    private static final int FREIGHT_VIEW = 2;
    private static final int TAX_VIEW = 3;
    private static final int TOTAL_VIEW = 4;

    /**
     * Static, so one order is shared by every instance of this adapter and replaced whenever a new
     * adapter is constructed.
     */
    private static PrinticularOrder mPrinticularOrder;
    /**
     * Iteration order fixes the item row order, and position i pairs the i-th key with the i-th
     * value.
     */
    private final LinkedHashMap<Product, Integer> mProductQtyLinkedHashMap;
    /**
     * Stays null until updateOrderInfo runs; getItemCount turns a zero or negative discount back
     * into null, so a non-null value that survives it is positive.
     */
    private Double mDiscount;
    private Double mFreight;
    private Double mTax;
    /**
     * When set, the total row shows this value instead of a locally computed sum.
     */
    private Double mTotalAfterDiscount;
    private List<LineItem> mRawLineItems;

    public LineItemRvAdapter(PrinticularOrder printicularOrder, LinkedHashMap<Product, Integer> productQtyLinkedHashMap, List<LineItem> rawLineItems) {
        LineItemRvAdapter.mPrinticularOrder = printicularOrder;
        this.mProductQtyLinkedHashMap = productQtyLinkedHashMap;
        this.mRawLineItems = rawLineItems;
    }

    @Override
    public LineItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_item, parent, false);
        return new LineItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LineItemViewHolder viewHolder, int position) {
        if (viewHolder.getItemViewType() == ITEM_VIEW) {
            setUpItemView(viewHolder, position);
        } else if (viewHolder.getItemViewType() == SAVINGS_VIEW) {
            setUpSavingsView(viewHolder, position);
        } else if (viewHolder.getItemViewType() == FREIGHT_VIEW) {
            setUpFreightView(viewHolder, position);
        } else if (viewHolder.getItemViewType() == TAX_VIEW) {
            setUpTaxView(viewHolder);
        } else if (viewHolder.getItemViewType() == TOTAL_VIEW) {
            setUpTotalView(viewHolder, position);
        }
    }

    /**
     * Valid only for positions below the map size, which is where getItemViewType returns
     * ITEM_VIEW; both lists are rebuilt on each bind.
     */
    private void setUpItemView(LineItemViewHolder viewHolder, int position) {
        List<Product> products = new ArrayList<>(mProductQtyLinkedHashMap.keySet());
        Product product = products.get(position);
        List<Integer> quantities = new ArrayList<>(mProductQtyLinkedHashMap.values());
        Integer quantity = quantities.get(position);

        double total;

        // A product with a null or empty name shows no label and a zero total; otherwise quantity
        // 3 at unit price 2.5 shows "3 @ " plus its short description and 7.5.
        if (product.getName() != null && !product.getName().isEmpty()) {
            viewHolder.mTvItem.setText(quantity + " @ " + product.getShortDescription());
            total = quantity * getProductPrice(viewHolder.itemView.getContext(), mPrinticularOrder.getPrintService(), product, mPrinticularOrder.getStore());
        } else {
            viewHolder.mTvItem.setText(null);
            total = 0;
        }

        viewHolder.mTvTotal.setText(GeneralUtils.getPriceString(viewHolder.itemView.getContext(), total));
    }

    /**
     * Writes nothing when the discount is null; the savings text and amount are drawn in the red
     * color.
     */
    private void setUpSavingsView(LineItemViewHolder viewHolder, int position) {
        if (mDiscount != null) {
            viewHolder.mTvItem.setText(R.string.savings);
            viewHolder.mTvTotal.setText(GeneralUtils.getDiscountString(viewHolder.itemView.getContext(), mDiscount));
            viewHolder.mTvItem.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.material_red_900));
            viewHolder.mTvTotal.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.material_red_900));
        }
    }

    private void setUpFreightView(LineItemViewHolder viewHolder, int position) {
        // Freight only applies to delivery orders
        if (mPrinticularOrder.getPrintService().isDelivery()) {
            viewHolder.mTvItem.setText(R.string.freight);

            // A null freight means the order has not been priced for an address yet, so the amount
            // cell asks for one.
            if (mFreight == null) {
                viewHolder.mTvTotal.setText(R.string.please_enter_address);
            } else {
                viewHolder.mTvTotal.setText(GeneralUtils.getPriceString(viewHolder.itemView.getContext(), mFreight));
            }
        }
    }

    private void setUpTaxView(LineItemViewHolder viewHolder) {
        CurrencySettings currencySettings = GeneralUtils.getCurrencySettings(viewHolder.itemView.getContext());

        // As with freight, the row stays blank unless the service delivers, and a null tax shows
        // the address prompt.
        if (mPrinticularOrder.getPrintService().isDelivery()) {
            viewHolder.mTvItem.setText(GeneralUtils.capitalize(currencySettings.getTaxName()));

            if (mTax == null) {
                viewHolder.mTvTotal.setText(R.string.please_enter_address);
            } else {
                viewHolder.mTvTotal.setText(GeneralUtils.getPriceString(viewHolder.itemView.getContext(), mTax));
            }
        }
    }

    /**
     * Builds the bold total row. Known freight is added for delivery orders, and when no server
     * total is set each named product's quantity times unit price is added on top. For example,
     * freight 5 and two items at 3.0 give 5 + 6 = 11. A server total, when present, replaces this
     * sum entirely, freight included.
     */
    private void setUpTotalView(LineItemViewHolder viewHolder, int position) {
        double total = 0.0;

        if (mPrinticularOrder.getPrintService().isDelivery() && mFreight != null) {
            total += mFreight;
        }

        Double totalAfterDiscount = mTotalAfterDiscount;
        if (totalAfterDiscount == null) {
            for (Map.Entry<Product, Integer> entry : mProductQtyLinkedHashMap.entrySet()) {
                if (entry.getKey().getName() != null && !entry.getKey().getName().isEmpty()) {
                    total += entry.getValue() * getProductPrice(viewHolder.itemView.getContext(), mPrinticularOrder.getPrintService(), entry.getKey(), mPrinticularOrder.getStore());
                }
            }

            totalAfterDiscount = total;
        }

        if (mPrinticularOrder.getPrintService().isDelivery()) {
            // For delivery orders, a missing or negative freight shows the address prompt instead
            // of any amount.
            if (mFreight == null || mFreight < 0) {
                viewHolder.mTvTotal.setText(R.string.please_enter_address);
            } else {
                viewHolder.mTvTotal.setText(GeneralUtils.getPriceString(viewHolder.itemView.getContext(), totalAfterDiscount));
            }
        } else {
            viewHolder.mTvTotal.setText(GeneralUtils.getPriceString(viewHolder.itemView.getContext(), totalAfterDiscount));
        }

        viewHolder.mTvItem.setTextSize(15);
        viewHolder.mTvTotal.setTextSize(15);
        viewHolder.mTvItem.setTypeface(viewHolder.mTvItem.getTypeface(), Typeface.BOLD);
        viewHolder.mTvTotal.setTypeface(viewHolder.mTvTotal.getTypeface(), Typeface.BOLD);
        viewHolder.mTvItem.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.material_light_black));
        viewHolder.mTvTotal.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.material_light_black));

        // The total row has its padding removed, unlike the other rows.
        viewHolder.mLlItem.setPadding(0, 0, 0, 0);

        Context context = viewHolder.itemView.getContext();
        CurrencySettings currencySettings = GeneralUtils.getCurrencySettings(context);
        String currentCurrency = PrintServiceUtils.getCurrentCurrency(context, mPrinticularOrder);
        String totalHeader;

        // Pickup services whose currency settings put tax in the store use a header formatted with
        // the locale and currency; every other case formats the currency and the tax name.
        if (mPrinticularOrder.getPrintService().isPickup() && currencySettings.isTaxInStore()) {
            totalHeader = String.format(GeneralUtils.getCurrentLocale(context), context.getString(R.string.total_tax_in_store), currentCurrency);
        } else {
            totalHeader = String.format(context.getString(R.string.total_tax), currentCurrency, currencySettings.getTaxName());
        }

        viewHolder.mTvItem.setText(context.getString(R.string.total_header) + " " + totalHeader);
    }

    /**
     * Positions are counted back from the end. For delivery with a discount, two products give a
     * count of 6: positions 0 and 1 are items, 2 freight, 3 savings, 4 tax and 5 total. For
     * pickup, only the savings row, when a discount exists, precedes the total.
     */
    @Override
    public int getItemViewType(int position) {
        if (mPrinticularOrder.getPrintService().isDelivery()) {
            if (mDiscount != null) {
                if (position == getItemCount() - 1) {
                    return TOTAL_VIEW;
                } else if (position == getItemCount() - 2) {
                    return TAX_VIEW;
                } else if (position == getItemCount() - 3) {
                    return SAVINGS_VIEW;
                } else if (position == getItemCount() - 4) {
                    return FREIGHT_VIEW;
                } else {
                    return ITEM_VIEW;
                }
            } else {

                if (position == getItemCount() - 1) {
                    return TOTAL_VIEW;
                } else if (position == getItemCount() - 2) {
                    return TAX_VIEW;
                } else if (position == getItemCount() - 3) {
                    return FREIGHT_VIEW;
                } else {
                    return ITEM_VIEW;
                }
            }
        } else {
            if (mDiscount != null) {
                if (position == getItemCount() - 1) {
                    return TOTAL_VIEW;
                } else if (position == getItemCount() - 2) {
                    return SAVINGS_VIEW;
                } else {
                    return ITEM_VIEW;
                }
            } else {
                if (position == getItemCount() - 1) {
                    return TOTAL_VIEW;
                } else {
                    return ITEM_VIEW;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the total row, which is always present.
        int itemCount = mProductQtyLinkedHashMap.size() + 1;

        if (mDiscount != null && mDiscount > 0) {
            itemCount++;
        } else {
            // Reading the count also normalizes a zero, negative or null discount to null, which
            // getItemViewType and setUpSavingsView then rely on.
            mDiscount = null;
        }

        if (mPrinticularOrder.getPrintService().isDelivery()) {
            // Delivery orders add two rows, one for freight and one for tax.
            itemCount += 2;
        }

        return itemCount;
    }

    @Override
    public long getItemId(int index) {
        // Uses the adapter position itself as the id.
        return index;
    }

    /**
     * Expects a non-null order, though any of its four values may be null; notifyDataSetChanged
     * rebinds every row, and the row count can change if the discount appears or disappears.
     */
    public void updateOrderInfo(Order order) {
        mFreight = order.getFreightTotal();
        mDiscount = order.getDiscount();
        mTax = order.getTaxTotal();
        mTotalAfterDiscount = order.getTotal();

        notifyDataSetChanged();
    }

    /**
     * Its three view fields are filled by the generated ButterKnife binding when the holder is
     * constructed.
     */
    static class LineItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ll_item)
        LinearLayout mLlItem;
        @BindView(R.id.tv_item)
        TextView mTvItem;
        @BindView(R.id.tv_total)
        TextView mTvTotal;

        public LineItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Matches line items to products by reference (==), not by equals, so only the same Product
     * instance picks up its server unit price. That price string goes through Double.parseDouble,
     * which throws on null or non-numeric text. When no match is found, the print service price is
     * used, and if that is null the method returns Integer.MAX_VALUE.
     */
    private double getProductPrice(Context context, PrintService printService, Product product, Store store) {
        if (mRawLineItems != null && !mRawLineItems.isEmpty()) {
            for (LineItem lineItem : mRawLineItems) {
                if (product == lineItem.getProduct()) {
                    return Double.parseDouble(lineItem.getUnitPrice());
                }
            }
        }

        Double price = PrintServiceUtils.getPrice(context, printService, product, store);
        if (price != null) {
            return price;
        }
        return Integer.MAX_VALUE;
    }
}
