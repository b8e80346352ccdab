/*
 * Shows one artist's page as a list. The header holds the cover, title and play, radio and follow
 * buttons, the body lists the artist's top tracks a page at a time, and the footer holds
 * horizontal rows for albums, similar artists, covers and live songs. The artist id, name and
 * cover URL travel in the arguments bundle from newInstance to onCreate. onCreateView then wires
 * the views and starts asynchronous HummAPI requests whose callbacks fill data sets the adapters
 * already hold. Songs go to HummActivity for playback, and footer-row clicks return through the
 * OnRecyclerViewElementClicked methods.
 */
package altator.android.humm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import humm.android.api.API.ArtistAPI;
import humm.android.api.HummAPI;
import humm.android.api.Model.Artist;
import humm.android.api.Model.Playlist;
import humm.android.api.Model.Song;
import humm.android.api.OnActionFinishedListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import altator.android.humm.adapters.ArtistAdapterReyclerView;
import altator.android.humm.adapters.OnRecyclerViewElementClicked;
import altator.android.humm.adapters.PlaylistsAdapterReyclerView;
import altator.android.humm.adapters.SongAdapter;
import altator.android.humm.adapters.VideosAdapterRecyclerView;

import mehdi.sakout.dynamicbox.DynamicBox;
import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own scroll callback for the observable list and as the click listener passed to
 * all four footer adapters, so one instance routes artist, playlist and song clicks from every
 * row.
 */
public class ShowArtistFragmentFlexibleList
        extends Fragment
        implements ObservableScrollViewCallbacks,
        OnRecyclerViewElementClicked {

    // the fragment initialization parameters
    private static final String ID_ARTIST = "param1";
    private static final String NAME_ARTIST = "param2";
    private static final String COVER_ARTIST = "param3";

    /**
     * Page size for the visible top-track list; loadTopSongs requests this many starting at
     * offset, then moves offset forward by the same amount.
     */
    private static int limit = 5;
    /**
     * Two views sized to the flexible image height in onCreateView; one uses list layout params,
     * the other margin params.
     */
    private View paddingViewAbsView, paddingViewMarginView;
    /**
     * Obtained from the application in onCreateView and used once there to send a screen view
     * named after the artist id.
     */
    private Tracker mTracker;

    // the parameters
    private String artistId;
    /**
     * Shown in the toolbar and in the header title; stays null when the fragment was created
     * without arguments.
     */
    private String artistName;
    private String artistCoverUrl;

    private ObservableListView list;
    private SongAdapter mAdapter;
    private ViewGroup headerView;
    private ViewGroup footerView;
    private TextView mTitleView;
    private ImageView artistCover;
    private Button followUnfollowButton;

    /**
     * Each list is handed to its adapter once and then only cleared and refilled in place, so the
     * adapter keeps seeing the same object and a notifyDataSetChanged call is enough to redraw it.
     */
    private ArrayList<Playlist> albumsDataSet;
    private ArrayList<Artist> similarDataSet;
    private ArrayList<Song> coversDataSet;
    private ArrayList<Song> liveDataSet;

    private RecyclerView mRecyclerViewAlbums;
    private RecyclerView.Adapter mAdapterAlbums;
    private RecyclerView.LayoutManager mLayoutManagerAlbums;

    private RecyclerView mRecyclerViewSimilar;
    private RecyclerView.Adapter mAdapterSimilar;
    private RecyclerView.LayoutManager mLayoutManagerSimilar;

    private RecyclerView mRecyclerViewCover;
    private RecyclerView.Adapter mAdapterCover;
    private RecyclerView.LayoutManager mLayoutManagerCover;

    private RecyclerView mRecyclerViewLive;
    private RecyclerView.Adapter mAdapterLive;
    private RecyclerView.LayoutManager mLayoutManagerLive;

    private TextView textViewCovers;

    private DynamicBox boxAlbums;
    private DynamicBox boxSimilar;
    private DynamicBox boxCovers;
    private DynamicBox boxLives;

    /**
     * Pixel height read from the flexible_space_image_height dimension; both padding views take
     * this as their height.
     */
    private int mFlexibleSpaceImageHeight;

    /**
     * Ids of followed artists, loaded from shared preferences in onCreateView; its membership of
     * artistId decides both the follow button label and whether a click follows or unfollows.
     */
    private ArrayList<String> idsFollowingArtist;

    /**
     * Stores the three values in the arguments bundle rather than in fields, because the framework
     * keeps that bundle when it recreates the fragment and onCreate reads it back from there.
     */
    public static ShowArtistFragmentFlexibleList newInstance(String artistId, String artistName, String artistCoverUrl) {
        ShowArtistFragmentFlexibleList fragment = new ShowArtistFragmentFlexibleList();
        Bundle args = new Bundle();
        args.putString(ID_ARTIST, artistId);
        args.putString(NAME_ARTIST, artistName);
        args.putString(COVER_ARTIST, artistCoverUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public ShowArtistFragmentFlexibleList() {
        // Required empty public constructor
    }

    /**
     * Copies the arguments into fields; with no arguments all three stay null and later API calls
     * receive a null artist id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.artistId = getArguments().getString(ID_ARTIST);
            this.artistName = getArguments().getString(NAME_ARTIST);
            this.artistCoverUrl = getArguments().getString(COVER_ARTIST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_show_artist_flexible_scroll, container, false);

        //Set title bar
        ((HummActivity) getActivity()).setToolbarTitle(this.artistName);
        ((HummActivity) getActivity()).displayBack();

        // The host application must be an ApplicationTracker and the host activity a HummActivity,
        // or these casts throw ClassCastException.
        ApplicationTracker application = (ApplicationTracker) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Artist/" + artistId);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        list = (ObservableListView) view.findViewById(R.id.mymusicSongsList);
        // Inflated with the list as parent only to get correct layout params; they are attached
        // through addHeaderView and addFooterView instead.
        headerView = (ViewGroup) inflater.inflate(R.layout.fragment_show_artist_flexible_header, list, false);
        footerView = (ViewGroup) inflater.inflate(R.layout.fragment_show_artist_flexible_footer, list, false);
        list.setScrollViewCallbacks(this);
        // The header takes list position 0, which is why the item click handler subtracts one;
        // both are added before list.setAdapter, which older ListView versions require.
        list.addHeaderView(headerView);
        list.addFooterView(footerView);

        //Load lists
        //LISTA DE ALBUMES
        albumsDataSet = new ArrayList<>();
        // All four footer rows follow the same recipe: a horizontal LinearLayoutManager, an
        // adapter over an empty list owned here, and a DynamicBox around the RecyclerView with a
        // no_content view registered under the tag "humm_empty" so a callback can swap it in when
        // a request returns null.
        mRecyclerViewAlbums = (RecyclerView) footerView.findViewById(R.id.myplaylists_mymusic_recycler_view);
        mLayoutManagerAlbums = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerViewAlbums.setLayoutManager(mLayoutManagerAlbums);
        mAdapterAlbums = new PlaylistsAdapterReyclerView(getActivity(), albumsDataSet, this, true);
        mRecyclerViewAlbums.setAdapter(mAdapterAlbums);
        boxAlbums = new DynamicBox(getActivity(), mRecyclerViewAlbums);
        View viewBoxAlbums = inflater.inflate(R.layout.no_content, null, false);
        boxAlbums.addCustomView(viewBoxAlbums, "humm_empty");

        //LISTA DE SIMILAR
        similarDataSet = new ArrayList<>();
        mRecyclerViewSimilar = (RecyclerView) footerView.findViewById(R.id.similar_my_music_recycler_view);
        mLayoutManagerSimilar = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerViewSimilar.setLayoutManager(mLayoutManagerSimilar);
        mAdapterSimilar = new ArtistAdapterReyclerView(getActivity(), similarDataSet, this);
        mRecyclerViewSimilar.setAdapter(mAdapterSimilar);
        boxSimilar = new DynamicBox(getActivity(), mRecyclerViewSimilar);
        View viewBoxSimilar = inflater.inflate(R.layout.no_content, null, false);
        boxSimilar.addCustomView(viewBoxSimilar, "humm_empty");

        //LISTA DE COVERS
        coversDataSet = new ArrayList<>();
        mRecyclerViewCover = (RecyclerView) footerView.findViewById(R.id.covers_artist_recycler_view);
        mLayoutManagerCover = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerViewCover.setLayoutManager(mLayoutManagerCover);
        mAdapterCover = new VideosAdapterRecyclerView(getActivity(), coversDataSet, this, true);
        mRecyclerViewCover.setAdapter(mAdapterCover);
        boxCovers = new DynamicBox(getActivity(), mRecyclerViewCover);
        View customView = inflater.inflate(R.layout.no_content, null, false);
        boxCovers.addCustomView(customView, "humm_empty");

        //LISTA DE LIVE
        liveDataSet = new ArrayList<>();
        mRecyclerViewLive = (RecyclerView) footerView.findViewById(R.id.live_artist_recycler_view);
        mLayoutManagerLive = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerViewLive.setLayoutManager(mLayoutManagerLive);
        mAdapterLive = new VideosAdapterRecyclerView(getActivity(), liveDataSet, this, false);
        mRecyclerViewLive.setAdapter(mAdapterLive);
        boxLives = new DynamicBox(getActivity(), mRecyclerViewLive);
        View viewBoxLives = inflater.inflate(R.layout.no_content, null, false);
        boxLives.addCustomView(viewBoxLives, "humm_empty");

        // mSongsData is already non-null here because field initializers run at construction, even
        // though the field is declared further down.
        mAdapter = new SongAdapter(getActivity(), mSongsData, ((HummActivity) getActivity()).getHummMusicService());

        list.setAdapter(mAdapter);
        // Plays the clicked track in the context of the whole shown list plus the extra top
        // tracks, starting at the clicked entry.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position of the clicked song, skipping the header
                int songPosition = position - 1;
                // Clicks on the header or footer are not songs
                if (songPosition < 0 || songPosition >= mSongsData.size()) {
                    return;
                }
                // With three songs shown, list positions 1, 2 and 3 map to indices 0, 1 and 2; the
                // footer sits at position 4, giving index 3, which the size check rejects.
                Song songToReproduce = mSongsData.get(songPosition);
                try {
                    JSONObject props = new JSONObject();
                    props.put("played", "song");
                    props.put("songId", songToReproduce.get_id());
                    props.put("songTitle", songToReproduce.getTitle());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //Queue the shown songs followed by the rest of the top songs
                ArrayList<Song> songsToReproduce = new ArrayList<>();
                // Shown songs go first so songPosition points at the clicked song in the
                // queue. The extra top songs are appended after them, and contains() (Song.equals)
                // skips any already queued.
                songsToReproduce.addAll(mSongsData);
                // Example: shown songs A and B, extra list A, B, C, D gives the queue A, B, C, D;
                // a click on B passes index 1, which still points at B because the shown songs
                // lead the queue.
                for (Song newSong : mSongsListToPlay) {
                    if (!(songsToReproduce.contains(newSong))) {
                        songsToReproduce.add(newSong);
                    }
                }
                ((HummActivity) getActivity()).reproduceListSongs(songsToReproduce, songPosition);
            }
        });

        // Each press requests the next page; the button is shown only after a page arrives.
        showMoreButton = (FancyButton) view.findViewById(R.id.showArtistsMoreButton);
        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTopSongs();
            }
        });

        progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.progressMymusic);
        // First page request; progressBar is hidden by its callback whether or not tracks come
        // back.
        loadTopSongs();

        //ALBUM LOADING
        progressFooterAlbums = (AVLoadingIndicatorView) footerView.findViewById(R.id.progressAlbumsFooter);
        final TextView textViewAlbums = (TextView) footerView.findViewById(R.id.textViewShowArtistAlbums);
        // The callback replaces the album row's contents; it does not check that the fragment is
        // still attached before touching views.
        HummAPI.getInstance().getArtist().getPlaylists(artistId, 0, 0, new
                OnActionFinishedListener() {
                    @Override
                    public void actionFinished(Object o) {
                        // Clearing first means a repeated response replaces the row instead of
                        // appending to it.
                        albumsDataSet.clear();
                        List<Playlist> playlists = (List<Playlist>) o;
                        if (playlists != null) {
                            albumsDataSet.addAll(playlists);
                            mAdapterAlbums.notifyDataSetChanged();
                        } else {
                            // Only a null result shows the empty view; an empty non-null list
                            // leaves a blank row without it.
                            boxAlbums.showCustomView("humm_empty");
                        }
                        // The spinner is hidden on both success branches, while on error it is
                        // hidden only if the fragment is still attached.
                        progressFooterAlbums.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception exception) {
                        // Every error path in this file logs the call name and artist id to
                        // Crashlytics, then shows a toast only when an activity is still
                        // available.
                        Crashlytics.log("Artist getPlaylist " + " error " + " [ " + artistId + " ]" + exception.getLocalizedMessage());
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                            progressFooterAlbums.setVisibility(View.GONE);
                        }
                    }
                });

        //SIMILAR LOADING
        progressFooterSimilar = (AVLoadingIndicatorView) footerView.findViewById(R.id.progressSimilarFooter);
        final TextView textViewSimilar = (TextView) footerView.findViewById(R.id.textViewShowArtistSimilar);
        // Same flow as the albums request, filling the similar-artists row.
        HummAPI.getInstance().getArtist().getSimilar(artistId, 0,
                0, new OnActionFinishedListener() {
                    @Override
                    public void actionFinished(Object o) {
                        similarDataSet.clear();
                        List<Artist> artists = (List<Artist>) o;
                        if (artists != null) {
                            similarDataSet.addAll(artists);
                            mAdapterSimilar.notifyDataSetChanged();
                        } else {
                            boxSimilar.showCustomView("humm_empty");
                        }
                        progressFooterSimilar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception exception) {
                        Crashlytics.log("Artist getSimilar " + " error " + " [ " + artistId + " ]" + exception.getLocalizedMessage());
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                            progressFooterSimilar.setVisibility(View.GONE);
                        }
                    }
                });

        // Must be read before the padding views below, which use it as their height.
        mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);

        // Padding view with the height of the flexible space image
        paddingViewAbsView = new View(getActivity());
        // AbsListView.LayoutParams is the params type a ListView child needs; the second view uses
        // MarginLayoutParams so margins can be set on it.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                mFlexibleSpaceImageHeight);
        paddingViewAbsView.setLayoutParams(lp);
        paddingViewAbsView.setClickable(true);

        // Padding view that supports margins
        paddingViewMarginView = new View(getActivity());
        ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.MATCH_PARENT,
                mFlexibleSpaceImageHeight);
        paddingViewMarginView.setLayoutParams(mlp);
        paddingViewMarginView.setClickable(true);

        mTitleView = (TextView) headerView.findViewById(R.id.title);
        mTitleView.setText(this.artistName);
        artistCover = (ImageView) headerView.findViewById(R.id.artistCoverFlexibleImageView);
        // Picasso loads the image asynchronously; bringToFront then draws the cover above its
        // sibling views in the header.
        Picasso.with(getActivity()).load(this.artistCoverUrl).into(artistCover);
        artistCover.bringToFront();

        textViewCovers = (TextView) footerView.findViewById(R.id.textViewArtistsCovers);

        // Queues the shown songs followed by any extra top tracks not already in the queue,
        // starting from the first song; with nothing shown yet it only shows a toast.
        Button playButton = (Button) headerView.findViewById(R.id.playButtonArtist);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSongsData != null && mSongsData.size() > 0) {
                    ArrayList<Song> songsToReproduce = new ArrayList<>();
                    songsToReproduce.addAll(mSongsData);
                    for (Song newSong : mSongsListToPlay) {
                        if (!(songsToReproduce.contains(newSong))) {
                            songsToReproduce.add(newSong);
                        }
                    }
                    ((HummActivity) getActivity()).reproduceListSongs(songsToReproduce, 0);
                } else {
                    Toast.makeText(getActivity(), R.string.no_songs_yet, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Each press fetches a new radio list and plays it as returned, with no start position
        // given.
        Button playRadioButton = (Button) headerView.findViewById(R.id.radioButtonArtist);
        playRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HummAPI.getInstance().getArtist().getRadio(artistId, 0, 0, new OnActionFinishedListener() {
                    @Override
                    public void actionFinished(Object o) {
                        // The result is cast to ArrayList, not List; a different List type from
                        // the API would throw ClassCastException here.
                        ArrayList<Song> radioSongs = (ArrayList<Song>) o;
                        if (getActivity() != null)
                            ((HummActivity) getActivity()).reproduceListSongs(radioSongs);
                    }

                    @Override
                    public void onError(Exception exception) {
                        Crashlytics.log("Artist getRadio " + " error " + " [ " + artistId + " ]" + exception.getLocalizedMessage());
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // The branch is chosen from the local id list at click time, so the label and the action
        // always agree as long as updateFavouriteButton runs after each change.
        followUnfollowButton = (Button) headerView.findViewById(R.id.followButtonArtist);
        followUnfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // idsFollowingArtist is filled further down in onCreateView, before any click can
                // arrive, so it is non-null here.
                if (idsFollowingArtist.contains(artistId)) {
                    //Call to API remove
                    HummAPI.getInstance().getArtist().removeFollowers(artistId, new OnActionFinishedListener() {
                        // The local list and preferences change only after the server confirms the
                        // removal; on error nothing changes and the label stays as it was.
                        @Override
                        public void actionFinished(Object o) {
                            //Remove from local list
                            idsFollowingArtist.remove(artistId);
                            //Save to shared pref
                            Set<String> setFollowing = new HashSet<>();
                            // putStringSet takes a Set, so the list is copied into a new HashSet;
                            // any repeated id collapses to one entry.
                            for (String artistFollowing : idsFollowingArtist) {
                                setFollowing.add(artistFollowing);
                            }
                            // Persisting is skipped when detached, but the label update that
                            // follows runs either way.
                            if (getActivity() != null) {
                                SharedPreferences sp = getActivity().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
                                SharedPreferences.Editor ed = sp.edit();
                                ed.putStringSet("user_artists_following", setFollowing);
                                ed.commit();
                            }
                            //Change button text
                            updateFavouriteButton();
                        }

                        @Override
                        public void onError(Exception exception) {
                            Crashlytics.log("Artist removeFollowers " + " error " + " [ " + artistId + " ]" + exception.getLocalizedMessage());
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    //Call to API follow
                    HummAPI.getInstance().getArtist().addFollowers(artistId, new OnActionFinishedListener() {
                        // Mirror of the removal path: add the id locally, then persist and
                        // relabel, both only while attached.
                        @Override
                        public void actionFinished(Object o) {
                            //Add to local list
                            idsFollowingArtist.add(artistId);
                            if (getActivity() != null) {
                                //Save to shared pref
                                Set<String> setFollowing = new HashSet<>();
                                for (String artistFollowing : idsFollowingArtist) {
                                    setFollowing.add(artistFollowing);
                                }
                                SharedPreferences sp = getActivity().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
                                SharedPreferences.Editor ed = sp.edit();
                                ed.putStringSet("user_artists_following", setFollowing);
                                ed.commit();
                                //Change button text
                                updateFavouriteButton();
                            }
                        }

                        @Override
                        public void onError(Exception exception) {
                            Crashlytics.log("Artist addFollowers " + " error " + " [ " + artistId + " ]" + exception.getLocalizedMessage());
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        //Load shared pref data
        SharedPreferences sp = getActivity().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
        // Defaults to an empty set when nothing was saved; copying into a new list means later add
        // and remove calls never modify the set returned by the preferences.
        Set<String> hs = sp.getStringSet("user_artists_following", new HashSet<String>());
        idsFollowingArtist = new ArrayList<>();
        idsFollowingArtist.addAll(hs);


        //COVERS LOADING
        final AVLoadingIndicatorView progressCover = (AVLoadingIndicatorView) footerView.findViewById(R.id.progressCoversFooter);
        // Fetches ten cover songs; the label is shown once any response arrives, and the row gets
        // the empty view if the result is null.
        HummAPI.getInstance().getArtist().getTopSongs(artistId, 10, 0, ArtistAPI.SONG_TYPE_COVER, false, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object o) {
                coversDataSet.clear();
                List<Song> covers = (List<Song>) o;
                textViewCovers.setVisibility(View.VISIBLE);
                if (covers != null) {
                    coversDataSet.addAll(covers);
                    mAdapterCover.notifyDataSetChanged();
                } else {
                    boxCovers.showCustomView("humm_empty");
                }
                progressCover.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception exception) {
                Crashlytics.log("Artists getTracks covers " + " error " + " [ " + artistId + " ]" + exception.getLocalizedMessage());
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                    progressCover.setVisibility(View.GONE);
                }
            }
        });

        //LIVE LOADING
        final TextView textViewLive = (TextView) footerView.findViewById(R.id.textViewArtistsLive);
        final LinearLayout wrapperLive = (LinearLayout) footerView.findViewById(R.id.live_artist_recycler_view_wrapper);
        final AVLoadingIndicatorView progressLive = (AVLoadingIndicatorView) footerView.findViewById(R.id.progressLiveFooter);
        // Fetches ten songs with a null type and the flag set to true, for the live row.
        HummAPI.getInstance().getArtist().getTopSongs(artistId, 10, 0, null, true, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object o) {
                liveDataSet.clear();
                List<Song> lives = (List<Song>) o;
                if (lives != null) {
                    liveDataSet.addAll(lives);
                    mAdapterLive.notifyDataSetChanged();
                } else {
                    // Unlike the other rows, a null result hides the whole live section: label,
                    // list and wrapper.
                    textViewLive.setVisibility(View.GONE);
                    mRecyclerViewLive.setVisibility(View.GONE);
                    wrapperLive.setVisibility(View.GONE);
                }
                progressLive.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception exception) {
                Crashlytics.log("Artists getTracks live " + " error " + " [ " + artistId + " ]" + exception.getLocalizedMessage());
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                    progressLive.setVisibility(View.GONE);
                }
            }
        });

        // Sets the initial label; it must run after idsFollowingArtist is loaded above, or
        // contains would throw on a null list.
        updateFavouriteButton();

        return view;
    }

    /**
     * Index of the next top-track page to request; starts at 0 and grows by limit after each
     * successful response.
     */
    private int offset = 0;

    /**
     * Tracks shown in the list, appended page by page and never cleared, so list positions stay
     * stable across pages.
     */
    private ArrayList<Song> mSongsData = new ArrayList<>();
    /**
     * Extra top tracks used only when building a play queue, after the shown tracks.
     */
    private ArrayList<Song> mSongsListToPlay = new ArrayList<>();
    private AVLoadingIndicatorView progressBar;
    private FancyButton showMoreButton;
    private AVLoadingIndicatorView progressFooterAlbums;
    private AVLoadingIndicatorView progressFooterSimilar;

    /**
     * Sends two independent requests: one page of limit tracks at offset for display, and up to
     * twenty tracks from the start for the play queue.
     */
    private void loadTopSongs() {
        HummAPI.getInstance().getArtist().getTopSongs(artistId, limit, offset,
                ArtistAPI.SONG_TYPE_TRACK,
                false, new OnActionFinishedListener() {
                    @Override
                    public void actionFinished(Object o) {
                        List<Song> tracks = (List<Song>) o;
                        if (tracks != null) {
                            // The show-more button becomes visible after the first non-null page
                            // and is not hidden again here.
                            showMoreButton.setVisibility(View.VISIBLE);
                            mSongsData.addAll(tracks);
                            mAdapter.notifyDataSetChanged();
                        }
                        progressBar.setVisibility(View.GONE);
                        // offset advances even when tracks is null, so the next press asks for the
                        // following page: 0, then 5, then 10 with limit 5.
                        offset += limit;
                    }

                    @Override
                    public void onError(Exception exception) {
                        Crashlytics.log("Artists getTracks  error " + " [ " + artistId + " ]" + exception.getLocalizedMessage());
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
        //Separate call that collects more top songs to queue for playback
        HummAPI.getInstance().getArtist().getTopSongs(artistId, 20, 0,
                ArtistAPI.SONG_TYPE_TRACK,
                false, new OnActionFinishedListener() {
                    // Appends on every loadTopSongs call, so repeated presses add the same twenty
                    // tracks again; queue building skips songs already queued, keeping each song
                    // once.
                    @Override
                    public void actionFinished(Object o) {
                        List<Song> tracks = (List<Song>) o;
                        if (tracks != null) {
                            mSongsListToPlay.addAll(tracks);
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        Crashlytics.log("Artists getTracks  error " + " [ " + artistId + " ]" + exception.getLocalizedMessage());
                    }
                });
    }

    /**
     * **********************************************************************************************************************
     * Methods for building the page
     * **********************************************************************************************************************
     */
    private void updateFavouriteButton() {
        if (idsFollowingArtist.contains(artistId))
            followUnfollowButton.setText(R.string.unfollow);
        else
            followUnfollowButton.setText(R.string.follow);
    }

    /**
     * Required by ObservableScrollViewCallbacks; all three scroll callbacks do nothing, so
     * scrolling has no effect on the header.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Opens a new instance of this same fragment for the clicked similar artist, using its id,
     * name and avatar URL.
     */
    @Override
    public void onArtistsClicked(Artist artist) {
        ShowArtistFragmentFlexibleList showArtistFragment = ShowArtistFragmentFlexibleList.newInstance(artist.get_id(),
                artist.getName(), artist.getAvatar());
        ((HummActivity) getActivity()).replaceFragment(showArtistFragment);
    }

    /**
     * Opens the playlist screen for an album from the album row; isAlbum is forwarded from the
     * adapter as received.
     */
    @Override
    public void onPlaylistClicked(Playlist playlist, boolean isAlbum) {
        ShowPlaylistFragmentFlexible showPlaylistFragment =
                ShowPlaylistFragmentFlexible.newInstance(playlist.get_id(), playlist.getTitle(),
                        playlist.getCover(), false, playlist.getOwnerUid(), playlist.getOwnerName(),
                        isAlbum, true);
        ((HummActivity) getActivity()).replaceFragment(showPlaylistFragment);
    }

    /**
     * The cover adapter is built with true and the live adapter with false; the flag received here
     * selects which data set position indexes, and the whole set is queued from that song.
     */
    @Override
    public void onSongClicked(Song song, int position, boolean isCover) {
        if (isCover)
            ((HummActivity) getActivity()).reproduceListSongs(coversDataSet, position);
        else
            ((HummActivity) getActivity()).reproduceListSongs(liveDataSet, position);
    }

    /**
     * Required by OnRecyclerViewElementClicked; this screen takes no action for it.
     */
    @Override
    public void onAddPlaylistClicked() {

    }
}
