/*
 * Shows stores as rows in a RecyclerView, optionally followed by one extra row that asks for more
 * stores. Item count and view type both come from the size of the store list, and onBindViewHolder
 * picks the bind method by holder class. A store row reports a tap through StoreListener with its
 * position, which is kept as the row's tag. The button row asks the listener for more stores.
 * highlightSelectedMarkerStore ties a map marker to a row: it records the matching position,
 * rebinds every row and scrolls the attached list to it.
 */
package com.zenvatia.printicularandroid.screen.storesearch;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.Marker;
import com.galvaren.printicularsdk.model.jsonapi.Store;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.screen.placeorder.PlaceOrderActivity;
import com.zenvatia.printicularandroid.settings.CountryInfo;
import com.zenvatia.printicularandroid.util.AddressUtils;
import com.zenvatia.printicularandroid.util.GeneralUtils;

import java.lang.ref.WeakReference;
import java.util.List;

class StoreRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final int STORE_ITEM_VIEW = 0;
    private static final int MORE_STORE_VIEW = 1;
    /**
     * These letters head the first 26 rows; getIndexHeaderString switches to numbers after them.
     */
    private String[] mIndexStrings = new String[]{"A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
            "T", "U", "V", "W", "X", "Y", "Z"};
    private List<Store> mStores;
    /**
     * Any store whose id equals this one gets the favourite badge; a null value shows no badge.
     * onClick replaces it with the tapped store.
     */
    private Store mFavStore;
    private boolean mShowMoreStoreOption;
    /**
     * NO_POSITION means no marker-selected store, so no row matches it and none is highlighted.
     */
    private int mSelectedMarkerStorePosition = RecyclerView.NO_POSITION;
    private StoreListener mStoreListener;
    /**
     * The reference is weak so the adapter does not keep the list view alive. It is null until
     * onAttachedToRecyclerView runs.
     */
    private WeakReference<RecyclerView> mAttachedRv;

    StoreRvAdapter(List<Store> storeList,
                   Store favStore,
                   boolean showMoreOption,
                   StoreListener listener) {
        mStores = storeList;
        mFavStore = favStore;
        mShowMoreStoreOption = showMoreOption;
        mStoreListener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: 3 stores with the option on give 4 rows, and the last row is the more-stores
        // button.
        if (mShowMoreStoreOption) {
            return mStores.size() + 1;
        }
        return mStores.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position past the last store index is the more-stores row. With the option on
        // there is exactly one such position.
        if (position < mStores.size()) {
            return STORE_ITEM_VIEW;
        }
        return MORE_STORE_VIEW;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mAttachedRv = new WeakReference<>(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == STORE_ITEM_VIEW) {
            View storeView = inflater.inflate(R.layout.item_store, parent, false);
            return new StoreViewHolder(storeView);
        } else {
            View moreStoreView = inflater.inflate(R.layout.item_store_more, parent, false);
            return new MoreStoreViewHolder(moreStoreView);
        }
    }

    /**
     * Example: position 0 gives "A", 25 gives "Z", 26 gives "1" and 27 gives "2".
     */
    private String getIndexHeaderString(int position) {
        if (position < 26) {
            return mIndexStrings[position];
        } else {
            return Integer.toString(position - 25);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StoreViewHolder) {
            bindStoreViewHolder((StoreViewHolder) holder, position);
        } else if (holder instanceof MoreStoreViewHolder) {
            bindMoreStoreViewHolder((MoreStoreViewHolder) holder);
        }
    }

    private void bindStoreViewHolder(StoreViewHolder holder, int position) {
        Store store = mStores.get(position);
        holder.mTvLetterHeader.setText(getIndexHeaderString(position));
        holder.mTvStoreName.setText(store.getName());
        holder.mTvAddress.setText(store.getAddress());
        holder.mTvCityStatePostcode.setText(
                AddressUtils.INSTANCE.getStoreCityStatePostCodeString(store));
        setStoreItemViewDistance(store, holder);
        setStoreItemViewEta(store, holder);
        setStoreItemViewBadge(store, holder);
        holder.mLlItem.setOnClickListener(this);
        // The tag carries the position to onClick, which receives only the clicked view.
        holder.mLlItem.setTag(position);
        // The divider is hidden only on the adapter's very last row. With the more-stores row
        // present, the last store row keeps its divider: for 3 stores the count is 4, so position
        // 2 compares 4 with 3 and stays visible.
        holder.mViewDivider.setVisibility(getItemCount() == position + 1 ? View.GONE : View.VISIBLE);
        // Both branches set the background because a recycled row may still carry an earlier
        // highlight.
        if (position == mSelectedMarkerStorePosition) {
            holder.mLlItem.setBackgroundColor(ContextCompat.getColor(holder.mLlItem.getContext(),
                    R.color.material_grey_200));
        } else {
            holder.mLlItem.setBackground(null);
        }
        // The arrow appears only when the list holds exactly one store.
        if (mStores.size() == 1) {
            holder.mIvArrow.setVisibility(View.VISIBLE);
        } else {
            holder.mIvArrow.setVisibility(View.GONE);
        }
    }

    private void setStoreItemViewEta(Store store, StoreViewHolder holder) {
        final String eta = getPickUpTimeString(holder.itemView.getContext(), store);
        // An empty string, such as the one returned for an unlisted fulfillment type, hides the
        // ETA line instead of leaving it blank.
        if (TextUtils.isEmpty(eta)) {
            holder.mTvPickupEta.setVisibility(View.GONE);
        } else {
            holder.mTvPickupEta.setVisibility(View.VISIBLE);
            holder.mTvPickupEta.setText(eta);
        }

    }

    private String getPickUpTimeString(Context context, Store store) {
        final Store.FulfillmentType fulfillmentType = store.getFulfillmentType();
        // A store without a fulfillment type falls back to the pickup text built by
        // PlaceOrderActivity.
        if (fulfillmentType != null) {
            switch (fulfillmentType) {
                case QUICK:
                    return context.getString(R.string.store_pick_up_info_quick);
                case SLOW:
                    return context.getString(R.string.store_pick_up_info_slow);
                default:
                    return "";
            }
        } else {
            return PlaceOrderActivity.pickupParse(context, store).toString();
        }
    }

    private void setStoreItemViewDistance(Store store, StoreViewHolder holder) {
        CountryInfo.DistanceUnit distanceUnit = GeneralUtils
                .getCurrentCountry(holder.itemView.getContext())
                .getCountryInfo()
                .getDistanceUnit();
        // The distance is treated as miles and converted only when the current country uses
        // kilometers; the unit label switches along with it.
        Double distance = store.getDistance();
        String unit = holder.itemView.getContext().getString(R.string.distance_away_from_store_mile);
        if (distanceUnit == CountryInfo.DistanceUnit.KILOMETER) {
            distance = GeneralUtils.mileToKM(distance);
            unit = holder.itemView.getContext().getString(R.string.distance_away_from_store_km);
        }

        // The value gets two decimals in the current locale, so 1.5 shows as "1.50", or "1,50" in
        // a locale with a decimal comma, followed by the unit.
        String distanceStr = String.format(
                GeneralUtils.getCurrentLocale(holder.itemView.getContext()), "%.2f", distance);
        holder.mTvDistance.setText(String.format("%s %s", distanceStr, unit));
    }

    private void setStoreItemViewBadge(Store store, StoreViewHolder holder) {
        // The one-hour badge shows only when the print service id is 15.
        if (store.getPrintServiceId() == 15) {
            holder.mViewOneHourBadge.setVisibility(View.VISIBLE);
        } else {
            holder.mViewOneHourBadge.setVisibility(View.GONE);
        }

        // The favourite is matched by id, so a different Store object for the same store still
        // gets the badge.
        if (mFavStore != null && store.getId().equals(mFavStore.getId())) {
            holder.mViewFavourBadge.setVisibility(View.VISIBLE);
        } else {
            holder.mViewFavourBadge.setVisibility(View.GONE);
        }
    }

    private void bindMoreStoreViewHolder(MoreStoreViewHolder holder) {
        holder.mBtnMoreStore.setOnClickListener(view -> mStoreListener.confirmToShowMoreStores());
    }

    @Override
    public void onClick(View v) {
        // Only store rows register this adapter as their click listener, so the tag here is the
        // Integer set in bindStoreViewHolder.
        Integer position = (Integer) v.getTag();
        mStoreListener.storeSelected(position);
        // The tapped store becomes the favourite for later binds. No rows are refreshed here, so
        // its badge appears once rows are bound again.
        mFavStore = mStores.get(position);
    }

    void highlightSelectedMarkerStore(Marker marker) {
        final String address = marker.getSnippet();
        // The marker snippet is compared with store addresses and the first equal address wins. If
        // none matches, the previous position is kept.
        for (Store store : mStores) {
            if (store.getAddress().equals(address)) {
                mSelectedMarkerStorePosition = mStores.indexOf(store);
                break;
            }
        }

        // A full refresh rebinds every row, which clears the old highlight and draws the new one.
        notifyDataSetChanged();
        // Scrolling is skipped when the adapter was never attached or the list view has already
        // been collected.
        if (mAttachedRv != null && mAttachedRv.get() != null) {
            mAttachedRv.get().smoothScrollToPosition(mSelectedMarkerStorePosition);
        }
    }

    interface StoreListener {

        void confirmToShowMoreStores();

        void storeSelected(int position);
    }

    static class StoreViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_letter_header)
        TextView mTvLetterHeader;
        @BindView(com.galvaren.picdrop.R.id.tv_store_name)
        TextView mTvStoreName;
        @BindView(R.id.tv_pickup_eta)
        TextView mTvPickupEta;
        @BindView(R.id.tv_distance)
        TextView mTvDistance;
        @BindView(com.galvaren.picdrop.R.id.tv_address)
        TextView mTvAddress;
        @BindView(R.id.tv_city_state_postcode)
        TextView mTvCityStatePostcode;
        @BindView(R.id.view_divider)
        View mViewDivider;
        @BindView(R.id.ll_item)
        LinearLayout mLlItem;
        @BindView(R.id.iv_arrow)
        ImageView mIvArrow;
        @BindView(R.id.view_one_hour_badge)
        View mViewOneHourBadge;
        @BindView(R.id.view_favour_badge)
        View mViewFavourBadge;

        StoreViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields from itemView; a layout missing any of these ids fails
            // here.
            ButterKnife.bind(this, itemView);
        }
    }

    static class MoreStoreViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.btn_more_store)
        Button mBtnMoreStore;

        MoreStoreViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
