/*
 * Builds a "for you" screen of horizontal rows: discovered artists, releases, playlists and staff
 * picks, fetched page by page through HummAPI, plus "similar to" rows added at runtime for the
 * artists the user follows. onCreateView wires each fixed row's layout manager, adapter and scroll
 * listener. onResume clears everything, reloads the first pages and starts the first batch of
 * similar-artist rows. Each fixed row shares a data list with its adapter and keeps its own offset
 * and limit; all but staff picks also keep a flag that is set while a request is in flight.
 * Reaching the bottom of the outer scroll view requests the next batch, and clicks from every
 * adapter come back here to open detail fragments through HummActivity.
 */
package altator.android.humm;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.wang.avi.AVLoadingIndicatorView;

import humm.android.api.HummAPI;
import humm.android.api.HummTask;
import humm.android.api.Model.Artist;
import humm.android.api.Model.Playlist;
import humm.android.api.Model.Song;
import humm.android.api.OnActionFinishedListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import altator.android.humm.adapters.ArtistAdapterReyclerView;
import altator.android.humm.adapters.OnRecyclerViewElementClicked;
import altator.android.humm.adapters.PlaylistsAdapterReyclerView;

/**
 * Serves as scroll callback for the outer scroll view and as click listener for every adapter it
 * creates, including those of the generated similar-artist rows.
 */
public class ForYouFragment extends Fragment implements ObservableScrollViewCallbacks, OnRecyclerViewElementClicked {



    /**
     * Outer vertical scroller; its scroll events drive loading of further similar-artist rows and
     * tell the activity the drag direction.
     */
    private ObservableScrollView foryouScrollView;
    /**
     * progressIndicator covers the similar-artist batches; the other four each cover one fixed row
     * until its first page arrives or fails.
     */
    private AVLoadingIndicatorView progressIndicator, progressArtists, progressAlbums, progressPlaylists, progressStaffPicks;
    /**
     * Container for all rows; generated title and row views are always inserted just before its
     * last child.
     */
    private LinearLayout linearLayout;
    /**
     * Index into idsFollowingArtist of the next id to turn into a row; it only grows until
     * onResume sets it back to 0, and it equals the list size once every id is used.
     */
    private int currentPositionArtist  = 0;
    /**
     * Batch size: at most this many followed artists get similar-artist rows per request.
     */
    private int NUMBER_SCROLL_VIEWS_ARTIST_SHOW = 4;
    /**
     * Followed-artist ids copied from a string set in preferences, so their order is whatever the
     * set yields.
     */
    private ArrayList <String> idsFollowingArtist;
    /**
     * Child count of the inflated layout before any generated views, used to find and remove the
     * generated ones.
     */
    private int fixedChildren;

    private RecyclerView mRecyclerViewArtists,mRecyclerViewPlaylists, mRecyclerViewAlbums,mRecyclerViewStaffPicks;
    /**
     * Each adapter is bound to the matching data list below, so every row is changed by mutating
     * that list and calling notifyDataSetChanged.
     */
    private RecyclerView.Adapter mAdapterPlaylists, mAdapterAlbums, mAdapterArtists, mAdapterStaffPicks;

    /**
     * True while a discoverArtists request is pending; the row's scroll listener checks it so that
     * one page is not requested twice.
     */
    private boolean artistsLoading;
    /**
     * Paging window: each successful page moves the offset on by the limit, giving requests at 0,
     * 15, 30 and so on.
     */
    private int artistsLimit = 15, artistsOffset = 0;
    private ArrayList<Artist> artistsDataSet;

    private boolean albumsLoading;
    private int albumsLimit = 15, albumsOffset = 0;
    private ArrayList<Playlist> albumsDataSet;


    /**
     * The playlists, albums and staff-picks state follow the same paging scheme as artists; staff
     * picks has no loading flag because no scroll listener pages it.
     */
    private boolean playlistsLoading;
    private int playlistsLimit = 15, playlistsOffset = 0;
    private ArrayList <Playlist> playlistsDataSet;

    private int staffPicksLimit = 15, staffPicksOffset = 0;
    private ArrayList <Playlist> staffPicksDataSet;


    public ForYouFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Relies on the host being a HummActivity; the cast fails for any other activity.
        View rootView = inflater.inflate(R.layout.fragment_for_you, container, false);
        ((HummActivity)getActivity()).setToolbarTitle(getString(R.string.foryou));

        foryouScrollView = (ObservableScrollView) rootView.findViewById(R.id.foryouScrollView);
        foryouScrollView.setScrollViewCallbacks(this);
        progressIndicator = (AVLoadingIndicatorView) rootView.findViewById(R.id.avloadingIndicatorView);
        progressArtists = (AVLoadingIndicatorView) rootView.findViewById(R.id.progressArtistsForYou);
        progressAlbums = (AVLoadingIndicatorView) rootView.findViewById(R.id.progressAlbumsForYou);
        progressPlaylists = (AVLoadingIndicatorView) rootView.findViewById(R.id.progressPlaylistsForYou);
        progressStaffPicks = (AVLoadingIndicatorView) rootView.findViewById(R.id.progressStaffPicks);


        linearLayout = (LinearLayout)rootView.findViewById(R.id.foryouLinearLayout);
        // Generated views go in at index childCount - 1, so after inflation the first
        // fixedChildren - 1 children are fixed, then come generated views, then the fixed last
        // child; with 6 fixed children and 8 generated views, onResume removes 8 views starting at
        // index 5.
        fixedChildren = linearLayout.getChildCount();


        // Created once per view; refresh() clears and refills these same lists rather than
        // assigning new ones, because the adapters below are built on them.
        artistsDataSet = new ArrayList<>();
        playlistsDataSet = new ArrayList<>();
        albumsDataSet = new ArrayList<>();
        staffPicksDataSet = new ArrayList<>();

        mRecyclerViewArtists = (RecyclerView) rootView.findViewById(R.id.artists_recycler_view);
        mRecyclerViewPlaylists = (RecyclerView) rootView.findViewById(R.id.playlists_recycler_view);
        mRecyclerViewAlbums = (RecyclerView) rootView.findViewById(R.id.albums_recycler_view);
        mRecyclerViewStaffPicks = (RecyclerView) rootView.findViewById(R.id.recycler_view_staff_picks);

        // Only the artists row gets the overshoot slide-in; staff picks has no item animator set.
        mRecyclerViewArtists.setItemAnimator(new SlideInUpAnimator(new OvershootInterpolator(1f)));
        mRecyclerViewPlaylists.setItemAnimator(new SlideInUpAnimator());
        mRecyclerViewAlbums.setItemAnimator(new SlideInUpAnimator());


        // Each row needs its own manager, since a LayoutManager can be attached to only one
        // RecyclerView and the scroll listeners query their own row's manager.
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        final LinearLayoutManager mLayoutManagerPlaylists = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        final LinearLayoutManager mLayoutManagerAlbums = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        final LinearLayoutManager mLayoutManagerStaffPicks = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);


        mRecyclerViewArtists.setLayoutManager(mLayoutManager);
        mRecyclerViewPlaylists.setLayoutManager(mLayoutManagerPlaylists);
        mRecyclerViewAlbums.setLayoutManager(mLayoutManagerAlbums);
        mRecyclerViewStaffPicks.setLayoutManager(mLayoutManagerStaffPicks);


        // The playlist-type adapters differ only by their final boolean: false for discovered
        // playlists, true for releases and staff picks.
        mAdapterArtists = new ArtistAdapterReyclerView(getActivity(), artistsDataSet, ForYouFragment.this);
        mAdapterPlaylists = new PlaylistsAdapterReyclerView(getActivity(), playlistsDataSet, ForYouFragment.this, false);
        mAdapterAlbums = new PlaylistsAdapterReyclerView(getActivity(), albumsDataSet, ForYouFragment.this, true);
        mAdapterStaffPicks  = new PlaylistsAdapterReyclerView(getActivity(), staffPicksDataSet, ForYouFragment.this, true);


        mRecyclerViewArtists.setAdapter(mAdapterArtists);
        mRecyclerViewPlaylists.setAdapter(mAdapterPlaylists);
        mRecyclerViewAlbums.setAdapter(mAdapterAlbums);
        mRecyclerViewStaffPicks.setAdapter(mAdapterStaffPicks);

        // Infinite paging per row: when the last item becomes visible and no request is pending,
        // the next page is fetched and appended.
        mRecyclerViewArtists.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int totalItem = mLayoutManager.getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                // With 15 items loaded, a request fires once position 14 is visible; the loading
                // flag blocks the repeated onScrolled calls that follow until the callback clears
                // it.
                if (!artistsLoading && lastVisibleItem == totalItem - 1) {
                    refreshArtists();
                }

            }
        });


        mRecyclerViewAlbums.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int totalItem = mLayoutManagerAlbums.getItemCount();
                int lastVisibleItem = mLayoutManagerAlbums.findLastVisibleItemPosition();

                if (!albumsLoading && lastVisibleItem == totalItem - 1) {
                    refreshAlbums();
                }

            }
        });

        mRecyclerViewPlaylists.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int totalItem = mLayoutManagerPlaylists.getItemCount();
                int lastVisibleItem = mLayoutManagerPlaylists.findLastVisibleItemPosition();

                if (!playlistsLoading && lastVisibleItem == totalItem - 1) {
                    refreshPlaylists();
                }

            }
        });


        return rootView;
    }


    /**
     * Everything is rebuilt on each resume, so coming back from a detail fragment reloads all rows
     * from offset 0.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((HummActivity)getActivity()).hideBack();
        // Must run before new similar-artist rows are requested, since it resets the shared lists
        // and offsets that late callbacks append to.
        refresh();
        // The followed-artist ids are read again on every resume, and paging starts over from the
        // first id, once the sections shown before are removed.
        linearLayout.removeViews(fixedChildren - 1, linearLayout.getChildCount() - fixedChildren);
        // A missing key yields an empty set, so with no followed artists only the spinner toggles
        // and no rows are added.
        SharedPreferences sp = getActivity().getSharedPreferences("UserPreferences", android.content.Context.MODE_PRIVATE);
        Set<String> hs = sp.getStringSet("user_artists_following", new HashSet<String>());
        idsFollowingArtist = new ArrayList<>();
        idsFollowingArtist.addAll(hs);
        currentPositionArtist  = 0;
        refreshArtistRecommendations();
    }

    /**
     * Keeps only the default behaviour; no view references are cleared here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Nothing is stored in the bundle; all state is rebuilt from the API and preferences in
     * onResume.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Takes the next batch of ids and starts fetching their rows; called from onResume and
     * whenever the outer scroll reaches the bottom.
     */
    private void refreshArtistRecommendations()
    {
        ArrayList <String> idsArtists = getArrayIdsArtistsToShow();
        // getArrayIdsArtistsToShow never returns null, so this test always passes and an empty
        // batch is handled in getArtistsToShow.
        if(idsArtists != null) {
            getArtistsToShow(idsArtists);
        }
    }

    /**
     * For each id, fetches the artist (for its name) and then its similar artists, and adds one
     * titled row per id; rows appear in completion order, not id order.
     */
    private void getArtistsToShow(final ArrayList <String> idsArtists)
    {

        // Shown first, and hidden again straight away when the batch is empty.
        progressIndicator.setVisibility(View.VISIBLE);
        if(idsArtists != null) {
            if (idsArtists.size() == 0) {
                progressIndicator.setVisibility(View.GONE);
                return;
            }
        }


        // A one-element array so the anonymous callbacks can increment a shared counter; a plain
        // local would have to be effectively final.
        final int numberThreadsFinished [] = {0};

        for(final String idArtist : idsArtists)
        {
            // The nested getSimilar call needs the artist name from this result, so the two
            // requests for one id run one after the other.
            HummAPI.getInstance().getArtist().get(idArtist,0,0, new OnActionFinishedListener() {
                @Override
                public void actionFinished(Object result) {

                    final Artist artist = (Artist)result;

                    HummAPI.getInstance().getArtist().getSimilar(idArtist, 0, 0, new OnActionFinishedListener() {
                        @Override
                        public void actionFinished(Object result) {

                            // The raw result is cast to a list of artists; the new row gets its
                            // own adapter wired to this fragment's click handling.
                            ForYouFragment.this.createRecyclerView((ArrayList<Artist>) result,artist.getName());

                            numberThreadsFinished[0]++;
                            // The spinner is hidden only when every id in this batch has finished
                            // its lookups; a failed lookup hides it at once.
                            if (numberThreadsFinished[0] == idsArtists.size()) {

                                progressIndicator.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Exception error) {

                            Crashlytics.log("Artist get error [ " + idArtist + " ] " + error.getLocalizedMessage());

                            if (getActivity() != null) {
                                progressIndicator.setVisibility(View.GONE);
                            }
                            numberThreadsFinished[0]++;
                        }
                    });
                }

                // A failed artist lookup skips getSimilar, so no row is added for this id, but it
                // still counts as finished.
                @Override
                public void onError(Exception error) {

                    Crashlytics.log("Artist get error [ " + idArtist + " ] " + error.getLocalizedMessage());

                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                        progressIndicator.setVisibility(View.GONE);
                    }
                    numberThreadsFinished[0]++;
                }
            }, HummTask.TaskMode.Serial);
        }
    }

    /**
     * Slices the next batch of ids and advances currentPositionArtist. With 10 ids and a batch of
     * 4, calls return ids 0..3, then 4..7, then 8..9 (rest 10 % 4 = 2, start 8), then empty lists.
     */
    private ArrayList <String> getArrayIdsArtistsToShow()
    {

        ArrayList <String> result = new ArrayList<>();

        // All ids already used: nothing more to show, so the spinner is hidden and an empty batch
        // is returned.
        if(currentPositionArtist == idsFollowingArtist.size())
        {
            progressIndicator.setVisibility(View.GONE);
        }
        else {


            // A full batch fits when at least 4 ids remain from the current position, e.g.
            // position 4 with 8 ids.
            if (currentPositionArtist <= idsFollowingArtist.size() - NUMBER_SCROLL_VIEWS_ARTIST_SHOW) {

                for (int i = currentPositionArtist; i < currentPositionArtist + NUMBER_SCROLL_VIEWS_ARTIST_SHOW; ++i) {
                    result.add(idsFollowingArtist.get(i));
                }
                currentPositionArtist += NUMBER_SCROLL_VIEWS_ARTIST_SHOW;
            } else {

                // Otherwise only the tail is left; since the position only moves in steps of 4 or
                // jumps to the end, size minus size % 4 equals the current position here.
                int rest = idsFollowingArtist.size() % NUMBER_SCROLL_VIEWS_ARTIST_SHOW;

                int start = idsFollowingArtist.size() - rest;
                for (int i = start; i < idsFollowingArtist.size(); ++i) {
                    result.add(idsFollowingArtist.get(i));
                }

                currentPositionArtist = idsFollowingArtist.size();
            }


            // Hides the spinner after the final batch is taken, even though its requests are still
            // running.
            if (currentPositionArtist == idsFollowingArtist.size()) {
                progressIndicator.setVisibility(View.GONE);
            }
        }
        return result;
    }

    /**
     * Adds a header and a horizontal artist row for one followed artist, both placed before the
     * layout's last child so the fixed trailing view stays at the bottom.
     */
    private void createRecyclerView(ArrayList<Artist> dataSet, String nameArtist)
    {

        // Callbacks can arrive after the fragment is detached; without an activity no views are
        // built and the result is dropped.
        if(getActivity() != null) {

            TextView textViewTitle = new TextView(getActivity());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setTop only moves the view before the next layout pass; the real position comes from
            // the LinearLayout.
            textViewTitle.setTop(20);
            // The context-free setTextAppearance exists from API 23; older versions need the
            // deprecated overload that takes a context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                textViewTitle.setTextAppearance(R.style.HummHeader);
            } else {
                textViewTitle.setTextAppearance(getActivity(), R.style.HummHeader);
            }
            textViewTitle.setLayoutParams(params);
            textViewTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            textViewTitle.setText(getString(R.string.similar_to) + " " + nameArtist);
            textViewTitle.setTextSize(18);
            // Inserting at childCount - 1 each time keeps the title, then the row, in order just
            // ahead of the last child.
            linearLayout.addView(textViewTitle, linearLayout.getChildCount() - 1);

            RecyclerView recyclerView = new RecyclerView(getActivity());
            // Fixed row height of 160dp converted to pixels; on a display with density 2.0 that is
            // 320 px.
            recyclerView.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics())));

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            ArtistAdapterReyclerView adapterArtists = new ArtistAdapterReyclerView(getActivity(), dataSet, ForYouFragment.this);

            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(adapterArtists);
            linearLayout.addView(recyclerView, linearLayout.getChildCount() - 1);
        }
    }

    /**
     * Resets every fixed row to its first page and requests it again; the four requests run
     * independently, each row showing its spinner until its own result arrives.
     */
    private void refresh()
    {
        artistsLimit = 15;
        artistsOffset = 0;
        albumsLimit = 15;
        albumsOffset = 0;
        playlistsLimit = 15;
        playlistsOffset = 0;
        staffPicksLimit = 15;
        staffPicksOffset = 0;

        // Cleared before the requests so callbacks append to empty lists; without this each resume
        // would duplicate the previous items.
        artistsDataSet.clear();
        playlistsDataSet.clear();
        albumsDataSet.clear();
        staffPicksDataSet.clear();


        // The row is hidden and its spinner shown until the first page comes back.
        progressArtists.setVisibility(View.VISIBLE);
        mRecyclerViewArtists.setVisibility(View.GONE);
        refreshArtists();

        progressAlbums.setVisibility(View.VISIBLE);
        mRecyclerViewAlbums.setVisibility(View.GONE);
        refreshAlbums();

        progressPlaylists.setVisibility(View.VISIBLE);
        mRecyclerViewPlaylists.setVisibility(View.GONE);
        refreshPlaylists();

        progressStaffPicks.setVisibility(View.VISIBLE);
        mRecyclerViewStaffPicks.setVisibility(View.GONE);
        refreshStaffPicks();


    }


    /**
     * Loads one page of staff picks; it is called only from refresh(), so only the first 15 are
     * ever shown.
     */
    private void refreshStaffPicks()
    {
        HummAPI.getInstance().getPlaylists().getStaffPicks(staffPicksLimit, staffPicksOffset, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object result) {

                List <Playlist> playlists = (List<Playlist>) result;
                if(playlists !=null)
                {
                    ForYouFragment.this.staffPicksDataSet.addAll(playlists);
                    mAdapterStaffPicks.notifyDataSetChanged();
                    progressStaffPicks.setVisibility(View.GONE);
                    mRecyclerViewStaffPicks.setVisibility(View.VISIBLE);
                    // The offset advances only on a non-null result, so a failed or empty response
                    // leaves it unchanged.
                    staffPicksOffset +=staffPicksLimit;
                }

            }

            @Override
            public void onError(Exception error) {

                Crashlytics.log("User getUser.getStaffPicks error " + error.getLocalizedMessage());
                if(ForYouFragment.this.getActivity() != null) {
                    Toast.makeText(ForYouFragment.this.getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                    progressStaffPicks.setVisibility(View.GONE);
                    mRecyclerViewStaffPicks.setVisibility(View.VISIBLE);
                }

            }

        });
    }


    /**
     * Fetches the next page of discovered playlists; reached from refresh() and from the playlists
     * row's scroll listener.
     */
    private void refreshPlaylists()
    {
        // Set before the request is sent so the scroll listener cannot fire a second request while
        // this one is pending.
        playlistsLoading = true;
        HummAPI.getInstance().getUser().discoverPlaylists(playlistsLimit, playlistsOffset, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object result) {

                List <Playlist> playlists = (List<Playlist>) result;
                if(playlists !=null)
                {
                    ForYouFragment.this.playlistsDataSet.addAll(playlists);
                    mAdapterPlaylists.notifyDataSetChanged();
                    progressPlaylists.setVisibility(View.GONE);
                    mRecyclerViewPlaylists.setVisibility(View.VISIBLE);
                    playlistsOffset +=playlistsLimit;
                }
                // Cleared on success and on error, so the next scroll to the end can request a
                // page again.
                playlistsLoading = false;
            }

            @Override
            public void onError(Exception error) {

                Crashlytics.log("User getUser.discoverPlaylists error " + error.getLocalizedMessage());
                if(ForYouFragment.this.getActivity() != null) {
                    Toast.makeText(ForYouFragment.this.getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                    progressPlaylists.setVisibility(View.GONE);
                    mRecyclerViewPlaylists.setVisibility(View.VISIBLE);
                }
                playlistsLoading = false;

            }

        });
    }

    /**
     * Fetches the next page of discovered releases into the albums row; same paging and loading
     * rules as playlists.
     */
    private void refreshAlbums()
    {
        albumsLoading = true;

        HummAPI.getInstance().getUser().discoverRealeses(albumsLimit, albumsOffset, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object result) {

                List <Playlist> playlists = (List<Playlist>) result;

                if (playlists != null) {
                    ForYouFragment.this.albumsDataSet.addAll(playlists);
                    mAdapterAlbums.notifyDataSetChanged();
                    progressAlbums.setVisibility(View.GONE);
                    mRecyclerViewAlbums.setVisibility(View.VISIBLE);
                    albumsOffset +=albumsLimit;
                }
                albumsLoading = false;
            }

            @Override
            public void onError(Exception error) {

                Crashlytics.log("User getUser.discoverRealeses error " + error.getLocalizedMessage());

                if(ForYouFragment.this.getActivity() != null) {
                    Toast.makeText(ForYouFragment.this.getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                    progressAlbums.setVisibility(View.GONE);
                    mRecyclerViewAlbums.setVisibility(View.VISIBLE);
                }
                albumsLoading = false;

            }

        });
    }

    /**
     * Fetches the next page of discovered artists; on error the spinner is hidden but the row
     * stays hidden until a later page succeeds.
     */
    private void refreshArtists()
    {
        artistsLoading = true;

        HummAPI.getInstance().getUser().discoverArtists(artistsLimit, artistsOffset, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object result) {

                List <Artist> artistList = (List<Artist>) result;

                if(artistList != null)
                {
                    ForYouFragment.this.artistsDataSet.addAll(artistList);
                    mAdapterArtists.notifyDataSetChanged();
                    progressArtists.setVisibility(View.GONE);
                    mRecyclerViewArtists.setVisibility(View.VISIBLE);
                    artistsOffset +=artistsLimit;
                }
                artistsLoading = false;
            }

            @Override
            public void onError(Exception error) {

                Crashlytics.log("User getUser.discoverArtists error " + error.getLocalizedMessage());
                if(ForYouFragment.this.getActivity() != null) {
                    Toast.makeText(ForYouFragment.this.getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                    progressArtists.setVisibility(View.GONE);
                }
                artistsLoading = false;

            }

        });
    }

    /**
     * Each scroll event at the bottom asks for the next similar-artist batch; once all ids are
     * used these calls only hide the spinner.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

        // Several scroll events at the bottom can start a new batch each before the previous rows
        // are added, since no loading flag guards this path.
        if(isBottomPage())
        {
            refreshArtistRecommendations();
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    /**
     * Passes the direction of a finished drag to the host activity; an idle or missing state
     * changes nothing.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

        if(scrollState == ScrollState.UP)
        {
            ((HummActivity)getActivity()).onScrollUp();

        }else if(scrollState == ScrollState.DOWN)
        {
            ((HummActivity)getActivity()).onScrollDown();
        }
    }

    /**
     * Shared by the main artists row and every generated similar-artist row.
     */
    @Override
    public void onArtistsClicked(Artist artist) {
        ShowArtistFragmentFlexibleList showArtistFragment = ShowArtistFragmentFlexibleList.newInstance(artist.get_id(), artist.getName(), artist.getAvatar());
        ((HummActivity)getActivity()).replaceFragment(showArtistFragment);
    }

    /**
     * The isAlbum value comes from the adapter that reported the click; the remaining flags are
     * fixed for every playlist opened here.
     */
    @Override
    public void onPlaylistClicked(Playlist playlist, boolean isAlbum) {

        ShowPlaylistFragmentFlexible showPlaylistFragment = ShowPlaylistFragmentFlexible.newInstance
                (playlist.get_id(),
                        playlist.getTitle(),
                        playlist.getCover(),
                        false,
                        playlist.getOwnerUid(),
                        playlist.getOwnerName(),
                        isAlbum, true);
        ((HummActivity)getActivity()).replaceFragment(showPlaylistFragment);
    }


    @Override
    public void onSongClicked(Song song, int position, boolean isCover) {

    }

    @Override
    public void onAddPlaylistClicked() {

    }

    /**
     * Compares the bottom edge of the scroll view's last child with the bottom of the visible
     * area.
     */
    private boolean isBottomPage() {
        View view = foryouScrollView.getChildAt(foryouScrollView.getChildCount() - 1);
        // With a child bottom of 2000, a view height of 800 and scrollY 1200, diff is 0, so the
        // page counts as scrolled to the bottom.
        int diff = (view.getBottom() - (foryouScrollView.getHeight() + foryouScrollView
                .getScrollY()));
        if (diff <= 0) {
            return true;
        }
        return false;
    }


}
