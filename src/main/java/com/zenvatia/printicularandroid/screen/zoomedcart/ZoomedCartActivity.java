/*
 * Shows one cart order item's preview photos as a paged list that snaps to one photo at a time,
 * with an "n of m" counter, a delete button and, for gift items, a long description. onCreate
 * binds the views and reads which order item to show from the intent. onResume looks that item up
 * in the shared sPrinticularOrder, builds a fresh adapter and refreshes the counter, and scrolling
 * keeps the counter in step. Delete removes the item from the shared order and closes the screen.
 */
package com.zenvatia.printicularandroid.screen.zoomedcart;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.model.LineItem;
import com.zenvatia.printicularandroid.model.OrderItem;
import com.zenvatia.printicularandroid.screen.DynamicLinkActivity;
import com.zenvatia.printicularandroid.util.FixedProductUtils;

import java.util.Locale;

public class ZoomedCartActivity extends DynamicLinkActivity {

    /**
     * Intent extra key holding the index of the order item within sPrinticularOrder's item list; a
     * missing extra means index 0.
     */
    public static final String IMAGE_POSITION = "com.galvaren.picdrop.imagelocation";

    @BindView(R.id.rv_cart_zoomed_image)
    RecyclerView mRvZoomedImages;
    @BindView(R.id.cart_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.btn_delete)
    ImageButton mDelete;
    @BindView(R.id.tv_cart_zoomed_image_counter)
    TextView mImageCounter;
    @BindView(R.id.text_view_long_description)
    TextView longDescription;

    ZoomedCartItemsRvAdapter mZoomedCartItemsRvAdapter;
    private OrderItem orderItem;

    /**
     * Read once in onCreate and reused on every onResume to look the item up again.
     */
    private int orderItemPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before setContentView and binding, so the bound view fields stay unset when the
        // inherited readiness flag is false.
        if (!mIsAppReady) {
            return;
        }
        setContentView(R.layout.activity_zoomed_cart);
        ButterKnife.bind(this);
        orderItemPosition = getIntent().getIntExtra(IMAGE_POSITION, 0);

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // PagerSnapHelper stops each fling on a single photo, so the first visible position is the
        // photo on screen.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mRvZoomedImages);
        mRvZoomedImages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Runs on every scroll callback, including mid-swipe, so the counter follows the
                // first visible item as it changes.
                setImageCounterText();
            }
        });
    }

    @Override
    protected String getAnalyticsName() {
        return "ZoomedCartScreen";
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Looked up again on every resume so edits to the shared order made elsewhere are
        // reflected; an index outside the list makes get throw.
        orderItem = sPrinticularOrder.getOrderItems().get(orderItemPosition);
        // A designer print whose original photo has no related photos closes the screen.
        if(orderItem.isDesignerPrint()) {
            if(orderItem.getOriginalPhoto().getRelatedPhotos() == null
                    || orderItem.getOriginalPhoto().getRelatedPhotos().isEmpty()) {
                finish();
            }
        }
        mZoomedCartItemsRvAdapter = new ZoomedCartItemsRvAdapter(orderItem);
        mRvZoomedImages.setAdapter(mZoomedCartItemsRvAdapter);
        mRvZoomedImages.setHasFixedSize(true);

        // Posted so it runs after the RecyclerView has laid out; before layout
        // findFirstVisibleItemPosition returns NO_POSITION (-1), which would show a counter of 0.
        mRvZoomedImages.post(this::setImageCounterText);

        // For gift items the first line item's product long description is rendered from HTML;
        // other items hide the view.
        if (orderItem != null && FixedProductUtils.Companion.isGiftOrderItem(orderItem)) {
            longDescription.setVisibility(View.VISIBLE);
            longDescription.setText(Html.fromHtml(orderItem.getLineItems().get(0).getProduct().getLongDescription()));
        } else {
            longDescription.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btn_delete)
    public void onClickDeleteBtn() {
        if (orderItem == null) return;
        // Removes by object identity and equality from the shared list, then closes the screen.
        sPrinticularOrder.getOrderItems().remove(orderItem);
        this.finish();
    }

    /**
     * Null means there is no LinearLayoutManager, which tells the caller to leave the counter
     * unchanged.
     */
    private Integer getRecyclerViewPosition() {
        RecyclerView.LayoutManager layoutManager = mRvZoomedImages.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return null;
    }

    private void setImageCounterText() {
        Integer adapterPosition = getRecyclerViewPosition();

        if (adapterPosition == null) {
            return;
        }

        //Add 1 because adapter is zero indexed
        int relatedPhotoPosition = adapterPosition + 1;

        // Example: first visible position 2 with 5 preview photos formats 3 and 5 through the
        // image_count string.
        int relatedPhotosSize = mZoomedCartItemsRvAdapter.getItemCount();
        mImageCounter.setText(String.format(Locale.getDefault(), getString(R.string.image_count),
                relatedPhotoPosition, relatedPhotosSize));

    }
}
