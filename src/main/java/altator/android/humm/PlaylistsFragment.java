/*
 * Shows a grid of playlists fetched through one of three strategies, chosen by the strategy type
 * given to newInstance and read back from the arguments in onCreate. onCreateView builds the grid,
 * its adapter over the shared mDataPlaylists list, the empty-content box and the strategy. Each
 * onResume then asks the strategy for playlists with serverData and, on success, replaces the
 * list's contents and notifies the adapter. A tap opens the playlist screen through HummActivity,
 * and finished upward or downward scroll gestures are passed to it as well.
 */
package altator.android.humm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.crashlytics.android.Crashlytics;
import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.wang.avi.AVLoadingIndicatorView;

import humm.android.api.Model.Playlist;
import humm.android.api.OnActionFinishedListener;

import java.util.ArrayList;
import java.util.List;

import altator.android.humm.Strategy.Playlists.PlaylistsArtistStrategy;
import altator.android.humm.Strategy.Playlists.PlaylistsSearchStrategy;
import altator.android.humm.Strategy.Playlists.PlaylistsStrategy;
import altator.android.humm.Strategy.Playlists.PlaylistsUserStrategy;
import altator.android.humm.adapters.PlaylistsImageAdapter;

import mehdi.sakout.dynamicbox.DynamicBox;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of playlists loaded by the given strategy. A tap opens the playlist page.
 * Activities: HummActivity
 */
public class PlaylistsFragment extends Fragment implements ObservableScrollViewCallbacks {

    /**
     * Values accepted for strategyType; setupStrategy maps each one to its strategy, and the
     * artist value also makes a tapped playlist open as an album.
     */
    public static final String PLAYLISTS_STRATEGY_SEARCH = "playlists_strategy_search";
    public static final String PLAYLISTS_STRATEGY_ARTIST = "playlists_strategy_artist";
    public static final String PLAYLISTS_STRATEGY_USER = "playlists_strategy_user";

    /**
     * Keys under which newInstance stores serverData and strategyType in the fragment's arguments
     * Bundle.
     */
    private static final String SERVER_DATA_PARAM = "playlists_param_server_data";
    private static final String STRATEGY_TYPE_PARAM = "playlists_param_server_type";

    private ObservableGridView gridView;
    private PlaylistsImageAdapter mAdapter;
    /**
     * Shared with mAdapter by reference: refresh changes this list in place and calls
     * notifyDataSetChanged, so it is never reassigned.
     */
    private ArrayList<Playlist> mDataPlaylists = new ArrayList<>();
    /**
     * Null until setupStrategy runs in onCreateView; refresh uses it on every resume.
     */
    private PlaylistsStrategy strategy;
    private DynamicBox boxGrid;
    private AVLoadingIndicatorView progressBar;

    // serverData: search text, artist id or user id, as strategyType says.
    private String serverData;
    private String strategyType;

    /**
     * The values go through the arguments Bundle rather than fields, so the framework can restore
     * them when it recreates the fragment; onCreate reads them back.
     */
    public static PlaylistsFragment newInstance(String serverData, String strategyType) {
        PlaylistsFragment fragment = new PlaylistsFragment();
        Bundle args = new Bundle();
        args.putString(SERVER_DATA_PARAM, serverData);
        args.putString(STRATEGY_TYPE_PARAM, strategyType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so all state must
     * come from the arguments.
     */
    public PlaylistsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both serverData and strategyType stay null.
        if (getArguments() != null) {
            serverData = getArguments().getString(SERVER_DATA_PARAM);
            strategyType = getArguments().getString(STRATEGY_TYPE_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlists, container, false);

        progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.playlistsProgressBar);
        gridView = (ObservableGridView) view.findViewById(R.id.playlistsGridView);

        // The adapter is built over the same mDataPlaylists instance, so items kept from an
        // earlier view show at once.
        mAdapter = new PlaylistsImageAdapter(getActivity(), mDataPlaylists);
        gridView.setAdapter(mAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has no header, so position indexes mDataPlaylists directly.
                Playlist playlist = mDataPlaylists.get(position);
                // An artist's playlists are its albums, as on the artist page.
                ShowPlaylistFragmentFlexible showPlaylistFragment = ShowPlaylistFragmentFlexible.newInstance(playlist.get_id(),
                        playlist.getTitle(), playlist.getCover(), false, playlist.getOwnerUid(), playlist.getOwnerName(),
                        PLAYLISTS_STRATEGY_ARTIST.equals(strategyType), true);
                ((HummActivity) getActivity()).replaceFragment(showPlaylistFragment);
            }
        });

        gridView.setScrollViewCallbacks(this);

        // DynamicBox wraps the grid so that the no_content layout, registered under the tag
        // humm_empty, can take its place when a load returns nothing.
        boxGrid = new DynamicBox(getActivity(), gridView);
        View customView = inflater.inflate(R.layout.no_content, null, false);
        boxGrid.addCustomView(customView, "humm_empty");

        // Must run before onResume calls refresh, which uses the strategy.
        setupStrategy();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back to this screen fetches the playlists again.
        refresh();
    }

    private void refresh() {
        strategy.getPlaylists(serverData, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object o) {
                // The result may arrive after the fragment has left its activity; its views and
                // context are then no longer usable, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                // The strategy's result is taken to be a List of Playlist; the cast is unchecked.
                List<Playlist> playlists = (List<Playlist>) o;
                // A non-empty result replaces the whole list. An empty or null one leaves the
                // current items in place and shows the empty view. Example: three playlists give a
                // grid of three; zero playlists send a missingContent event with the keyword and
                // show humm_empty.
                if (playlists != null && playlists.size() > 0) {
                    mDataPlaylists.clear();
                    mDataPlaylists.addAll(playlists);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // A JSONException here is only printed, so the empty view is still shown.
                    try {
                        JSONObject props = new JSONObject();
                        props.put("keyword", serverData);
                        HummUtils.sendEventToMixpanel(getActivity(), "missingContent", props);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    boxGrid.showCustomView("humm_empty");
                }
                // The progress bar is hidden on both branches.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                // Errors are logged with serverData; the empty view is not shown in this case.
                Crashlytics.log("Playlists get error [ " + serverData + " ] " + e.getLocalizedMessage());
                if (getActivity() != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setupStrategy() {
        // A switch on a String compares with equals, and it requires strategyType to be non-null.
        switch (strategyType) {
            case PLAYLISTS_STRATEGY_SEARCH:
                strategy = new PlaylistsSearchStrategy();
                break;
            case PLAYLISTS_STRATEGY_ARTIST:
                strategy = new PlaylistsArtistStrategy();
                break;
            case PLAYLISTS_STRATEGY_USER:
                strategy = new PlaylistsUserStrategy();
                break;
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // Only a finished upward or downward gesture is forwarded; any other state does nothing.
        if (scrollState == ScrollState.UP) {
            ((HummActivity) getActivity()).onScrollUp();
        } else if (scrollState == ScrollState.DOWN) {
            ((HummActivity) getActivity()).onScrollDown();
        }
    }
}
