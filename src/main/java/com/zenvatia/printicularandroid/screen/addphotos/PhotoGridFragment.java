/*
 * Shows one photo source's tab. onViewCreated reads the source type from the arguments and calls
 * start, which creates the source once and either shows the login placeholder or calls loadAlbums.
 * loadAlbums fills the album row and opens the first album, and showAlbum then loads that album's
 * photos into the thumbnail grid; any load failure goes to showRetry. A tap on a thumbnail asks
 * AddPhotosActivity to toggle the photo in the order, and the photo adapter reads the order's
 * items to draw the ticks. All subscriptions share one CompositeDisposable, which onDestroyView
 * clears before it unbinds the views; a subclass can change where albums and photos come from by
 * overriding start, getAlbums and getPhotos.
 */
package com.zenvatia.printicularandroid.screen.addphotos;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvatia.photokit.models.Album;
import com.zenvatia.photokit.models.Photo;
import com.zenvatia.photokit.models.PhotoAlbum;
import com.zenvatia.photokit.models.PhotoSource;
import com.zenvatia.photokit.source.DesignerPrintsSource;
import com.zenvatia.photokit.source.DropboxSource;
import com.zenvatia.photokit.source.FacebookSource;
import com.zenvatia.photokit.source.InstagramSource;
import com.zenvatia.photokit.source.TwitterSource;
import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.R;
import com.zenvatia.printicularandroid.screen.BaseFragment;
import com.zenvatia.printicularandroid.ui.ItemClickSupport;
import com.zenvatia.printicularandroid.ui.PlaceholderView;
import com.zenvatia.printicularandroid.util.ErrorUtils;
import com.zenvatia.printicularandroid.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The tab of one photo source: its login when logged out, else its albums and the photos of the
 * chosen one. A tap on a photo puts it in the cart or takes it out.
 */
public class PhotoGridFragment extends BaseFragment {
    /**
     * newInstance writes the source type under this key and onViewCreated reads it back, so a
     * fragment created without newInstance has no arguments and requireArguments throws.
     */
    private static final String KEY_SOURCE_TYPE = "PhotoGridFragment.KEY_SOURCE_TYPE";

    @BindView(R.id.cl_root)
    ConstraintLayout mClRoot;
    @BindView(com.galvaren.picdrop.R.id.rv_thumbnails)
    RecyclerView mRvThumbnails;
    @BindView(R.id.btn_enable)
    Button mBtnEnable;
    @BindView(R.id.cl_local_permission_placeholder)
    ConstraintLayout mClLocalPermissionPlaceholder;
    @BindView(R.id.btn_login)
    Button mBtnLogin;
    @BindView(R.id.cl_login_placeholder)
    ConstraintLayout mClLoginPlaceholder;
    @BindView(R.id.tv_source_type)
    TextView mTvSourceType;
    @BindView(R.id.tv_login_msg)
    TextView mTvLoginMsg;
    @BindView(R.id.view_no_items)
    PlaceholderView mViewNoItem;
    @BindView(com.galvaren.picdrop.R.id.cl_retry)
    ConstraintLayout mClRetry;
    @BindView(com.galvaren.picdrop.R.id.btn_retry)
    Button mBtnRetry;
    @BindView(R.id.rv_albums)
    RecyclerView mRvAlbums;
    @BindView(com.galvaren.picdrop.R.id.fl_progress)
    FrameLayout mFlProgress;

    /**
     * Null until onViewCreated sets it; start and showRetry read it afterwards.
     */
    protected EnumSourceType mSourceType;
    /**
     * Created on the first start and kept, so a retry reuses the same source and its login state.
     */
    private PhotoSource mPhotoSource;
    private Unbinder mUnbinder;
    /**
     * Holds the login, album and photo subscriptions; clearing it disposes them, so their
     * callbacks stop reaching this fragment's views.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    private final AlbumRvAdapter mAlbumAdapter = new AlbumRvAdapter();
    /**
     * Created in onViewCreated because it needs the order's items, which the field initializers
     * cannot reach; onResume relies on it being set already.
     */
    private PhotoRvAdapter mPhotoAdapter;

    public static PhotoGridFragment newInstance(EnumSourceType sourceType) {
        // Only LOCAL gets the MediaStore subclass. Every other type uses this class, so WALL_ART,
        // for example, falls through createPhotoSource to a DesignerPrintsSource.
        PhotoGridFragment fragment = sourceType == EnumSourceType.LOCAL ? new PhotoGridLocalAlbumFragment() : new PhotoGridFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_SOURCE_TYPE, sourceType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_grid, container, false);
        // The Unbinder is kept so that onDestroyView can release these bindings.
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSourceType = (EnumSourceType) requireArguments().getSerializable(KEY_SOURCE_TYPE);
        // The adapter keeps the list the order returns and checks it on every bind to decide which
        // thumbnails get a tick.
        mPhotoAdapter = new PhotoRvAdapter(PrinticularApplication.getPrinticularOrder().getOrderItems(), R.layout.item_photo);
        mRvThumbnails.setAdapter(mPhotoAdapter);
        mRvAlbums.setAdapter(mAlbumAdapter);
        // The cast requires AddPhotosActivity as the host; after the toggle, only that one row is
        // rebound so its tick matches the order.
        ItemClickSupport.addTo(mRvThumbnails).setOnItemClickListener((rv, position, v) -> {
            ((AddPhotosActivity) requireActivity()).togglePhoto(mPhotoAdapter.getPhoto(position));
            mPhotoAdapter.notifyItemChanged(position);
        });
        ItemClickSupport.addTo(mRvAlbums).setOnItemClickListener((rv, position, v) -> showAlbum(position));
        mBtnLogin.setOnClickListener(v -> login());
        // Hides the retry panel and runs start again, which checks the login again before loading.
        mBtnRetry.setOnClickListener(v -> {
            mClRetry.setVisibility(View.GONE);
            start();
        });
        // The local subclass overrides start to ask for storage permission first, so this call is
        // also where that check begins.
        start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart may have changed on another screen.
        mPhotoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared before unbinding so that no late result writes to views that are already
        // released.
        mDisposables.clear();
        mUnbinder.unbind();
    }

    protected void start() {
        // Created lazily here; mSourceType must already be set, which onViewCreated does before
        // its first call to start.
        if (mPhotoSource == null) {
            mPhotoSource = createPhotoSource();
        }
        // A logged-in source goes straight to its albums. Otherwise the placeholder shows the
        // tab's title, and the login message is formatted with that same name.
        if (mPhotoSource.isLoggedIn(requireContext())) {
            loadAlbums();
        } else {
            String name = getString(mSourceType.getTitleRes());
            mTvSourceType.setText(name);
            mTvLoginMsg.setText(getString(R.string.login_msg, name));
            mClLoginPlaceholder.setVisibility(View.VISIBLE);
        }
    }

    private PhotoSource createPhotoSource() {
        // Each photo-service type gets its own source, and the default covers the fixed-product
        // types. LOCAL never gets here, because its subclass replaces start without calling it.
        switch (mSourceType) {
            case FACEBOOK:
                return new FacebookSource();
            case INSTAGRAM:
                return new InstagramSource();
            case DROPBOX:
                // The client identity PhotoKit.onResume checks the login with.
                return new DropboxSource(getString(R.string.app_name), "3.4.2");
            case TWITTER:
                return new TwitterSource();
            default:
                return new DesignerPrintsSource();
        }
    }

    private void login() {
        // On success the placeholder hides and the albums load. On failure the placeholder stays
        // up, with the error's message (or a general error if that message is null) so the user
        // can try again.
        mDisposables.add(mPhotoSource.login(requireActivity())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    mClLoginPlaceholder.setVisibility(View.GONE);
                    loadAlbums();
                }, e -> mTvLoginMsg.setText(e.getMessage() != null ? e.getMessage() : getString(R.string.error_general))));
    }

    /**
     * The local subclass overrides this hook and getPhotos; it has to, because its mPhotoSource is
     * never created.
     */
    protected Observable<List<Album>> getAlbums() {
        return mPhotoSource.loadAlbums(requireContext());
    }

    protected Observable<List<Photo>> getPhotos(PhotoAlbum album) {
        return mPhotoSource.loadPhotos(requireContext(), album);
    }

    /**
     * Albums load on the io scheduler and are handled on the main thread. An empty list shows the
     * no-items view; otherwise album 0 opens, so with three albums the first turns bold and its
     * photos load.
     */
    protected void loadAlbums() {
        mFlProgress.setVisibility(View.VISIBLE);
        mDisposables.add(getAlbums()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(albums -> {
                    mFlProgress.setVisibility(View.GONE);
                    mAlbumAdapter.updateList(albums);
                    mViewNoItem.setVisibility(albums.isEmpty() ? View.VISIBLE : View.GONE);
                    if (!albums.isEmpty()) {
                        showAlbum(0);
                    }
                }, this::showRetry));
    }

    private void showAlbum(int position) {
        mAlbumAdapter.select(position);
        mFlProgress.setVisibility(View.VISIBLE);
        // The album is marked as chosen before its photos arrive, so its name turns bold at once.
        // The cast needs every album from the source to be a PhotoAlbum.
        mDisposables.add(getPhotos((PhotoAlbum) mAlbumAdapter.mAlbums.get(position))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(photos -> {
                    mFlProgress.setVisibility(View.GONE);
                    mPhotoAdapter.updateList(photos);
                    // An album with no photos also shows the no-items view, even though the album
                    // row has entries.
                    mViewNoItem.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
                }, this::showRetry));
    }

    private void showRetry(Throwable e) {
        mFlProgress.setVisibility(View.GONE);
        mClRetry.setVisibility(View.VISIBLE);
        // The tag carries the source type, for example "PhotoGridFragment: DROPBOX", so failures
        // can be told apart by tab.
        logError("loading_photos_failed", "PhotoGridFragment: " + mSourceType, null, null, ErrorUtils.getErrorFromThrowable(e));
    }

    /**
     * The album names in a row; the chosen one is bold.
     */
    private static class AlbumRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * updateList replaces this with the caller's list.
         */
        private List<Album> mAlbums = new ArrayList<>();
        /**
         * Index of the bold row. It starts at 0 and updateList does not reset it, so only select
         * moves it.
         */
        private int mSelected;

        void updateList(List<Album> albums) {
            mAlbums = albums;
            notifyDataSetChanged();
        }

        void select(int position) {
            mSelected = position;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            // 12dp of padding on every side, converted to pixels for the screen's density.
            int padding = ScreenUtils.getPxFromDp(parent.getContext(), 12);
            textView.setPadding(padding, padding, padding, padding);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // TextView.
            return new RecyclerView.ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView textView = (TextView) holder.itemView;
            textView.setText(mAlbums.get(position).getName());
            // Every bind sets the typeface again, so a recycled row loses the bold it had from an
            // earlier choice.
            textView.setTypeface(null, position == mSelected ? Typeface.BOLD : Typeface.NORMAL);
        }

        @Override
        public int getItemCount() {
            return mAlbums.size();
        }
    }
}
