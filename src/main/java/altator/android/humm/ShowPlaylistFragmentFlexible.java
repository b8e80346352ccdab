/*
 * Shows one playlist or album. A header holds the cover, title, owner, a play button and a
 * subscribe button, and the playlist's songs are listed below it. onCreate reads the arguments
 * from newInstance. onCreateView sets the toolbar, sends a screen view, builds the header and
 * list, and loads the favourites set from the UserPreferences shared preferences. Every onResume
 * fetches the songs through HummAPI into mSongsData, which the adapter and both play actions
 * share. Subscribing or unsubscribing calls the API first, and only on success changes the
 * favourites set, stores it and relabels the button.
 */
package altator.android.humm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import humm.android.api.HummAPI;
import humm.android.api.Model.Song;
import humm.android.api.OnActionFinishedListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import altator.android.humm.adapters.SongAdapter;

/**
 * Playlist or album screen. The songs fill an ObservableListView whose header holds the cover,
 * title, owner and the play and favourite buttons.
 */
public class ShowPlaylistFragmentFlexible extends Fragment implements ObservableScrollViewCallbacks {

    /**
     * Argument keys for the values newInstance stores; onCreate reads each one back with the
     * matching getter.
     */
    private static final String ID_PLAYLIST = "param1";
    private static final String TITLE_PLAYLIST = "param2";
    private static final String COVER_PLAYLIST = "param3";
    private static final String FAVOURITE_PLAYLIST = "param4";
    private static final String OWNER_NAME = "param6";
    private static final String IS_ALBUM = "param7";
    private static final String SUBSCRIBABLE = "param8";

    private String playlistId;
    private String title;
    private String cover;
    /**
     * When true, the playlist counts as a favourite in the in-memory set even if the stored set
     * lacks it.
     */
    private boolean isFavourite;
    private String ownerName;
    private boolean isAlbum;
    private boolean subscribable;

    /**
     * The same list backs the adapter, the item tap and the play button; refresh clears and
     * refills it in place.
     */
    private ArrayList<Song> mSongsData = new ArrayList<>();
    private SongAdapter mAdapter;
    private AVLoadingIndicatorView progressBar;
    private TextView noDataTextView;
    private Button favouriteButton;
    /**
     * Ids of subscribed playlists: a private copy of the stored set, plus playlistId when
     * isFavourite is true. It is written back only after a successful subscribe or unsubscribe.
     */
    private Set<String> idsPlaylistFavourite;

    /**
     * isFavourite marks the playlist as a favourite besides user_playlists_favourites; subscribable
     * shows the favourite button (the user's own playlists cannot be subscribed). ownerUid is not used.
     */
    public static ShowPlaylistFragmentFlexible newInstance(String playlistId, String title, String cover, boolean isFavourite,
                                                           String ownerUid, String ownerName, boolean isAlbum, boolean subscribable) {
        // Every value goes into the arguments Bundle so that it survives recreation of the
        // fragment.
        ShowPlaylistFragmentFlexible fragment = new ShowPlaylistFragmentFlexible();
        Bundle args = new Bundle();
        args.putString(ID_PLAYLIST, playlistId);
        args.putString(TITLE_PLAYLIST, title);
        args.putString(COVER_PLAYLIST, cover);
        args.putBoolean(FAVOURITE_PLAYLIST, isFavourite);
        args.putString(OWNER_NAME, ownerName);
        args.putBoolean(IS_ALBUM, isAlbum);
        args.putBoolean(SUBSCRIBABLE, subscribable);
        fragment.setArguments(args);
        return fragment;
    }

    public ShowPlaylistFragmentFlexible() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            playlistId = getArguments().getString(ID_PLAYLIST);
            title = getArguments().getString(TITLE_PLAYLIST);
            cover = getArguments().getString(COVER_PLAYLIST);
            isFavourite = getArguments().getBoolean(FAVOURITE_PLAYLIST);
            ownerName = getArguments().getString(OWNER_NAME);
            isAlbum = getArguments().getBoolean(IS_ALBUM);
            subscribable = getArguments().getBoolean(SUBSCRIBABLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_playlist_flexible, container, false);

        ((HummActivity) getActivity()).setToolbarTitle(title);
        ((HummActivity) getActivity()).displayBack();

        // The screen view is named Album/ or Playlist/ followed by the id, so an album with id 42
        // is reported as Album/42.
        ApplicationTracker application = (ApplicationTracker) getActivity().getApplication();
        Tracker tracker = application.getDefaultTracker();
        tracker.setScreenName((isAlbum ? "Album/" : "Playlist/") + playlistId);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        ObservableListView list = (ObservableListView) view.findViewById(R.id.playlistSongsList);
        // The header is inflated with the list as parent but not attached, then added as a header
        // view, which moves every song's list position up by one.
        View headerView = inflater.inflate(R.layout.fragment_show_playlist_flexible_header, list, false);
        list.addHeaderView(headerView);
        list.setScrollViewCallbacks(this);

        // Besides the shared song list, the adapter gets the activity's music service.
        mAdapter = new SongAdapter(getActivity(), mSongsData, ((HummActivity) getActivity()).getHummMusicService());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header takes position 0.
                int songPosition = position - 1;
                // A tap at position 3 becomes song index 2; a tap on the header gives -1 and is
                // ignored.
                if (songPosition < 0) {
                    return;
                }
                ((HummActivity) getActivity()).reproduceListSongs(mSongsData, songPosition);
            }
        });

        progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.playlistProgressBar);
        // The no-songs text lives in the header, so it stays visible above an empty list.
        noDataTextView = (TextView) headerView.findViewById(R.id.playlistNoSongsTextView);

        ((TextView) headerView.findViewById(R.id.playlistTitleTextView)).setText(title);
        ((TextView) headerView.findViewById(R.id.playlistOwnerTextView)).setText(ownerName);
        ImageView coverImage = (ImageView) headerView.findViewById(R.id.playlistCoverImageView);
        // The placeholder shows while the cover loads, and it also takes the cover's place when
        // loading fails.
        Picasso.with(getActivity()).load(cover).placeholder(R.drawable.plc_a).error(R.drawable.plc_a).into(coverImage);

        Button playButton = (Button) headerView.findViewById(R.id.playPlaylistButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the first load finishes the list is empty, so a tap before then only shows
                // the no_songs message.
                if (mSongsData.size() > 0) {
                    ((HummActivity) getActivity()).reproduceListSongs(mSongsData);
                } else {
                    Toast.makeText(getActivity(), R.string.no_songs, Toast.LENGTH_SHORT).show();
                }
            }
        });

        SharedPreferences sp = getActivity().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
        // The set returned by getStringSet is copied before any change, because that instance
        // belongs to SharedPreferences and must not be modified.
        idsPlaylistFavourite = new HashSet<>(sp.getStringSet("user_playlists_favourites", new HashSet<String>()));
        // The caller's isFavourite flag goes only into this copy; it is not stored.
        if (isFavourite) {
            idsPlaylistFavourite.add(playlistId);
        }

        favouriteButton = (Button) headerView.findViewById(R.id.favouritePlaylistButton);
        // Hidden when the playlist cannot be subscribed, though its listener and label are still
        // set.
        favouriteButton.setVisibility(subscribable ? View.VISIBLE : View.GONE);
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is fixed at tap time from the current set: a subscribed playlist is
                // unsubscribed, any other is subscribed.
                final boolean remove = idsPlaylistFavourite.contains(playlistId);
                OnActionFinishedListener listener = new OnActionFinishedListener() {
                    @Override
                    public void actionFinished(Object o) {
                        // The set changes only after the API reports success, so a failed call
                        // leaves the set and the label as they were.
                        if (remove) {
                            idsPlaylistFavourite.remove(playlistId);
                        } else {
                            idsPlaylistFavourite.add(playlistId);
                        }
                        // If the fragment has left its activity, the set is still changed but not
                        // stored or shown.
                        if (getActivity() != null) {
                            SharedPreferences sp = getActivity().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor ed = sp.edit();
                            // A new HashSet is written, so the stored value is a separate object
                            // from the set this fragment keeps changing.
                            ed.putStringSet("user_playlists_favourites", new HashSet<>(idsPlaylistFavourite));
                            // commit writes synchronously, before the label is updated.
                            ed.commit();
                            updateFavouriteButton();
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        Crashlytics.log("Playlists subscriber error [ " + playlistId + " ] " + exception.getLocalizedMessage());
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                    }
                };
                // Both calls report to the same listener, which uses remove to apply the matching
                // change.
                if (remove) {
                    HummAPI.getInstance().getPlaylists().removeSubscriber(playlistId, listener);
                } else {
                    HummAPI.getInstance().getPlaylists().addSubscriber(playlistId, listener);
                }
            }
        });
        // Sets the first label from the set loaded above.
        updateFavouriteButton();

        return view;
    }

    /**
     * The label follows membership in idsPlaylistFavourite: unsubscribe when the id is present,
     * subscribe otherwise.
     */
    private void updateFavouriteButton() {
        if (idsPlaylistFavourite.contains(playlistId))
            favouriteButton.setText(R.string.unsubscribe);
        else
            favouriteButton.setText(R.string.subscribe);
    }

    private void refresh() {
        // The adapter's favourites are refreshed before the songs are requested.
        mAdapter.refreshFavourites();

        // Each resume asks HummAPI again for the songs of playlistId; the reply replaces whatever
        // was loaded before.
        HummAPI.getInstance().getPlaylists().getSongs(playlistId, 0, 0, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object data) {
                if (getActivity() == null) {
                    return;
                }
                // The list is cleared even when the result is null, so a null reply shows the
                // no-songs text.
                mSongsData.clear();
                List<Song> songs = (List<Song>) data;
                if (songs != null) {
                    mSongsData.addAll(songs);
                }
                mAdapter.notifyDataSetChanged();
                // Zero songs show the no-songs text in the header; five songs hide it.
                noDataTextView.setVisibility(mSongsData.isEmpty() ? View.VISIBLE : View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                Crashlytics.log("Playlists getSongs error [ " + playlistId + " ] " + e.getLocalizedMessage());
                if (getActivity() != null) {
                    // On failure the earlier songs stay in the list, and only a message is shown.
                    Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Songs are reloaded on every resume, so coming back from another screen fetches them
        // again.
        refresh();
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // Only a finished upward or downward gesture is forwarded to HummActivity.
        if (scrollState == ScrollState.UP) {
            ((HummActivity) getActivity()).onScrollUp();
        } else if (scrollState == ScrollState.DOWN) {
            ((HummActivity) getActivity()).onScrollDown();
        }
    }
}
