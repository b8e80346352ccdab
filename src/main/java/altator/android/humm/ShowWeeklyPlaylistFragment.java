/*
 * Displays the weekly playlist from the Humm radio API in a list below a collapsing header made of
 * an image, an overlay, a title and a button row. onCreateView builds the views and adds a
 * clickable padding header as tall as the header area, so the first song starts below the image.
 * onResume calls refresh, which clears and refills mSongsData (the same list given to the
 * SongAdapter) and then notifies the adapter. onScrollChanged shifts, fades and scales the header
 * pieces from the list's scroll offset. The favourite button opens a NewPlaylistDialog whose
 * accept callback creates a server playlist and adds every loaded song to it.
 */
package altator.android.humm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.view.ViewHelper;

import humm.android.api.HummAPI;
import humm.android.api.Model.Playlist;
import humm.android.api.Model.Song;
import humm.android.api.OnActionFinishedListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import altator.android.humm.adapters.SongAdapter;
import altator.android.humm.dialogs.NewPlaylistDialog;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ShowWeeklyPlaylistFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class ShowWeeklyPlaylistFragment extends Fragment implements NewPlaylistDialog.OnAcceptPressedListener,
        ObservableScrollViewCallbacks {

    private ImageButton favouriteButton;
    /**
     * Holds a copy of the "user_playlists_favourites" string set read from the "UserPreferences"
     * preferences in onCreateView.
     */
    private ArrayList<String> idsPlaylistFavourite;
    private LinearLayout linearLayout;

    private String idAlbum;
    private ObservableListView listView;

    private ArrayList<Song> mSongsData = new ArrayList<>();
    private SongAdapter mAdapter;
    /**
     * Header height in pixels: the flexible_space_image_height dimension plus 140. It sets the
     * padding header's height and is the base of every offset in onScrollChanged.
     */
    private int mFlexibleSpaceImageHeight;
    /**
     * Action bar height from getActionBarHeight, or 0 if the theme does not resolve it. The
     * overlay and image stop moving up once their bottom reaches this height.
     */
    private int mActionBarSize;
    private ImageView mImageView;
    private View mOverlayView;
    private TextView mTitleView;
    private View mListBackgroundView;
    private FancyButton optionsButton;
    /**
     * Caps the extra title scale, so the scale used in onScrollChanged stays between 1 and 1.3.
     */
    private static final float MAX_TEXT_SCALE_DELTA = 0.3f;
    private Tracker mTracker;
    /**
     * Bundle keys that newInstance writes the album name and cover under.
     */
    private static final String NAME_ALBUM = "param2";
    private static final String COVER_ALBUM = "param3";

    public ShowWeeklyPlaylistFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param nameAlbum  Album name.
     * @param albumCover Album cover art.
     * @return A new instance of fragment ShowWeeklyPlaylistFragment.
     */
    public static ShowWeeklyPlaylistFragment newInstance(String nameAlbum, String albumCover) {
        // Puts both values into the argument Bundle, which the framework keeps when it recreates
        // the fragment.
        ShowWeeklyPlaylistFragment fragment = new ShowWeeklyPlaylistFragment();
        Bundle args = new Bundle();
        args.putString(NAME_ALBUM, nameAlbum);
        args.putString(COVER_ALBUM, albumCover);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_playlist_flexible, container, false);

        // Obtain the shared Tracker instance.
        ApplicationTracker application = (ApplicationTracker) getActivity().getApplication();
        // The tracker comes from the application object, so every screen shares one instance.
        mTracker = application.getDefaultTracker();

        // A screen view hit is sent each time the view is created, not just once per fragment.
        mTracker.setScreenName("Playlist/myWeeklyPlaylist");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        ((HummActivity) getActivity()).displayBack();
        SharedPreferences sp = getActivity().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);

        // The extra 140 raw pixels are not scaled by screen density, unlike the dimension they are
        // added to.
        mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height) + 140;
        mActionBarSize = getActionBarHeight();

        mImageView = (ImageView) view.findViewById(R.id.imagePlaylistFlexible);
        mOverlayView = view.findViewById(R.id.overlay);
        listView = (ObservableListView) view.findViewById(R.id.list);
        listView.setScrollViewCallbacks(this);
        mAdapter = new SongAdapter(getActivity(), mSongsData, ((HummActivity) getActivity()).getHummMusicService());

        // This empty view is the list's first row and reserves space for the header image, so the
        // songs scroll up over it. Because it is clickable, it takes its own taps instead of
        // raising an item click at position 0.
        View paddingView = new View(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, mFlexibleSpaceImageHeight);
        paddingView.setLayoutParams(lp);
        paddingView.setClickable(true);

        listView.addHeaderView(paddingView);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the padding header, so each song's index is one lower. For
                // example, a tap on position 3 plays mSongsData index 2.
                int songPosition = position - 1;
                ((HummActivity) getActivity()).reproduceListSongs(mSongsData, songPosition);
            }
        });
        mTitleView = (TextView) view.findViewById(R.id.title);
        mTitleView.setText("Weekly Playlist");
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutPlaylistButtons);

        mImageView.setImageResource(R.drawable.ic_weekly_playlist);
        mListBackgroundView = view.findViewById(R.id.list_background);

        Button playPlaylistButton = (Button) view.findViewById(R.id.playPlaylistButton);
        playPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // propagate playlist
                ((HummActivity) getActivity()).reproduceListSongs(mSongsData);
            }
        });
        // If the key is missing, the empty default set is used, so the list starts empty rather
        // than null.
        Set<String> hs = sp.getStringSet("user_playlists_favourites", new HashSet<String>());

        idsPlaylistFavourite = new ArrayList<>();
        idsPlaylistFavourite.addAll(hs);

        favouriteButton = (ImageButton) view.findViewById(R.id.addMyMusicPlaylistButton);
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        optionsButton = (FancyButton) view.findViewById(R.id.optionsPlaylist);
        // The options and share buttons in the shared layout are hidden on this screen.
        optionsButton.setVisibility(View.GONE);

        FancyButton shareButton = (FancyButton) view.findViewById(R.id.buttonSharePlaylist);
        shareButton.setVisibility(View.GONE);


        return view;
    }

    public int getActionBarHeight() {
        // Stays 0 when the theme does not resolve actionBarSize.
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // resolveAttribute fills tv and returns true only if the attribute is defined. The
            // value is then converted to pixels with the current display metrics.
            if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        } else {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * Create a new playlist with selected songs and given name.
     */
    private void showDialog() {
        // The dialog is filled in with "Weekly Playlist" and uses this fragment as its listener,
        // so onAcceptPressed receives whatever name the user accepts.
        FragmentManager fm = getActivity().getSupportFragmentManager();

        NewPlaylistDialog newPlaylistDialog = new NewPlaylistDialog();
        newPlaylistDialog.setPlaylistName("Weekly Playlist");
        newPlaylistDialog.setOnAcceptPressedListener(this);
        newPlaylistDialog.show(fm, "fragment_new_playlist");

    }

    @Override
    public void onAcceptPressed(String text) {
        // First creates the playlist on the server. The songs can only be added inside the success
        // callback, because they need the new playlist's id.
        HummAPI.getInstance().getPlaylists().create(text, "", true, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object data) {
                Playlist newPlaylist = (Playlist) data;
                // The counter is kept in a one-element array so the anonymous listeners can change
                // it, since Java lambdas and inner classes can only capture effectively final
                // locals.
                final int[] position = {0};
                for (Song song : mSongsData) {

                    // Sends one addSong request per song in list order. Each request passes the
                    // counter's current value and then increments it.
                    HummAPI.getInstance().getPlaylists().addSong(newPlaylist.get_id(), song.get_id(), position[0]++, new OnActionFinishedListener() {
                        @Override
                        public void actionFinished(Object data) {
                            position[0]++;
                        }

                        @Override
                        public void onError(Exception e) {
                            // The fragment may be detached by the time the response arrives.
                            // Without an Activity there is no Context for the Toast.
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
            }
        });
        // The icon changes as soon as the create request is sent, before any server response, and
        // stays changed even if the request fails.
        favouriteButton.setImageResource(R.drawable.ic_favorite_black_48dp);
    }

    private void refresh() {
        mAdapter.refreshFavourites();

        // Reloads the weekly songs each time this runs. mSongsData is changed only inside the
        // callback.
        HummAPI.getInstance().getRadio().weeklyPlaylist(new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object data) {
                // Unchecked cast. The callback's data is taken to be the list of songs.
                ArrayList<Song> weeklySongs = (ArrayList) data;
                // The list is cleared before the null check, so a null response leaves an empty
                // list.
                mSongsData.clear();
                if (weeklySongs != null) {
                    mSongsData.addAll(weeklySongs);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e) {
                // The error is logged to Crashlytics even if the fragment is detached. Only the
                // Toast needs an Activity.
                Crashlytics.log("User getRadio weeklyPlaylist error " + e.getLocalizedMessage());
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume means the list is fetched again whenever the user returns to
        // this screen.
        refresh();
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

        // Only UP and DOWN are forwarded to the activity. Any other state does nothing.
        if (scrollState == ScrollState.UP) {
            ((HummActivity) getActivity()).onScrollUp();
        } else if (scrollState == ScrollState.DOWN) {
            ((HummActivity) getActivity()).onScrollDown();
        }

    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Translate overlay and image
        float flexibleRange = mFlexibleSpaceImageHeight - mActionBarSize;
        // A negative value equal to the action bar height minus the overlay height. Clamping to it
        // stops the overlay once its bottom edge meets the action bar.
        int minOverlayTransitionY = mActionBarSize - mOverlayView.getHeight();
        // The overlay follows the scroll exactly, from 0 down to minOverlayTransitionY.
        ViewHelper.setTranslationY(mOverlayView, ScrollUtils.getFloat(-scrollY, minOverlayTransitionY, 0));
        // The image moves at half the scroll speed, which gives a parallax effect. The integer
        // division drops odd pixels, so scrollY 101 gives -50.
        ViewHelper.setTranslationY(mImageView, ScrollUtils.getFloat(-scrollY / 2, minOverlayTransitionY, 0));

        // Keeps the list background's top just below the header. For example, with a 340 px header
        // and scrollY 100 it sits at 240, and it stops at 0.
        ViewHelper.setTranslationY(mListBackgroundView, Math.max(0, -scrollY + mFlexibleSpaceImageHeight));

        // Change alpha of overlay
        ViewHelper.setAlpha(mOverlayView, ScrollUtils.getFloat((float) scrollY / flexibleRange, 0, 1));

        // Scale title text
        float scale = 1 + ScrollUtils.getFloat((flexibleRange - scrollY) / flexibleRange, 0, MAX_TEXT_SCALE_DELTA);

        // Translate title text
        int maxTitleTranslationY = (int) (mFlexibleSpaceImageHeight - 230 - mTitleView.getHeight() * scale);
        // The scale is used here only to work out the title and button offsets. With flexibleRange
        // 284, the clamp keeps it at 1.3 until scrollY passes about 199, and it reaches 1 at
        // scrollY 284.
        int titleTranslationY = maxTitleTranslationY - scrollY;

        // The title offset is not clamped, so it keeps moving up while the list scrolls.
        ViewHelper.setTranslationY(mTitleView, titleTranslationY);

        // Same scheme as the title: the button row sits 10 px above the header's bottom minus its
        // scaled height, and then moves up by scrollY.
        int maxButtonsTranslationY = (int) (mFlexibleSpaceImageHeight - 10 - linearLayout.getHeight() * scale);
        int buttonTranslationY = maxButtonsTranslationY - scrollY;

        ViewHelper.setTranslationY(linearLayout, buttonTranslationY);
    }

}
