/*
 * Shows a list of songs whose source is picked by a strategy key, one of four SongsStrategy
 * implementations, and loaded with a server value such as a user, artist, playlist or search id.
 * newInstance stores both values as arguments and onCreate reads them back. onCreateView builds
 * the list with an optional header that must be supplied earlier through setHeaderView. Each
 * onResume calls refresh, which builds the strategy and refills mSongsData in place. Scroll
 * offsets go to an optional external listener, and up/down gestures go to the HummActivity.
 */
package altator.android.humm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.wang.avi.AVLoadingIndicatorView;

import humm.android.api.Model.Song;
import humm.android.api.OnActionFinishedListener;

import java.util.ArrayList;
import java.util.List;

import altator.android.humm.Strategy.Tracks.SongsArtistStrategy;
import altator.android.humm.Strategy.Tracks.SongsPlaylistStrategy;
import altator.android.humm.Strategy.Tracks.SongsSearchStrategy;
import altator.android.humm.Strategy.Tracks.SongsStrategy;
import altator.android.humm.Strategy.Tracks.SongsUserStrategy;
import altator.android.humm.adapters.SongAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SongsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SongsFragment extends Fragment implements ObservableScrollViewCallbacks {


    /**
     * Strategy keys passed to newInstance and matched in setupStrategy.
     */
    public static final String SONGS_STRATEGY_PLAYLIST = "songs_strategy_playlist";
    public static final String SONGS_STRATEGY_ARTIST = "songs_strategy_artist";
    public static final String SONGS_STRATEGY_USER = "songs_strategy_user";
    public static final String SONGS_STRATEGY_SEARCH = "songs_strategy_search";

    /**
     * Bundle keys under which newInstance stores the server data and the strategy key.
     */
    private static final String SERVER_DATA_PARAM = "songs_server_data_param";
    private static final String STRATEGY_TYPE_PARAM = "songs_strategy_type_param";

    private String serverData;
    private String strategyType;

    private ArrayList<Song> mSongsData = new ArrayList<>();
    private SongAdapter mAdapter;
    private ObservableListView listView;
    /**
     * Optional first list row. It is added only if set before onCreateView, and it shifts song
     * indices by one.
     */
    private View headerView;
    private TextView noDataTextView;
    private AVLoadingIndicatorView progressBar;
    private SongsStrategy strategy;

    /**
     * Optional receiver of every scroll offset, for example a parent that moves its own header.
     */
    private ObservableScrollViewCallbacks listenerScroll;

    public SongsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param serverData Server's data depending on strategy (user's id, artists's id ...).
     * @return A new instance of fragment SongsFragment.
     */
    public static SongsFragment newInstance(String serverData, String strategyType) {
        SongsFragment fragment = new SongsFragment();
        Bundle args = new Bundle();
        args.putString(SERVER_DATA_PARAM, serverData);
        args.putString(STRATEGY_TYPE_PARAM, strategyType);
        fragment.setArguments(args);
        return fragment;
    }

    public ObservableScrollViewCallbacks getListenerScroll() {
        return listenerScroll;
    }

    public void setListenerScroll(ObservableScrollViewCallbacks listenerScroll) {
        this.listenerScroll = listenerScroll;
    }

    /**
     * Returns the live list, not a copy, so callers see later refreshes and any change they make
     * affects the adapter's data.
     */
    public ArrayList<Song> getSongs() {
        return mSongsData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            serverData = getArguments().getString(SERVER_DATA_PARAM);
            strategyType = getArguments().getString(STRATEGY_TYPE_PARAM);
        }
    }

    /**
     * Takes effect only if called before onCreateView, where the header is added to the list.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_songs, container, false);
        listView = (ObservableListView) view.findViewById(R.id.tracksListView);
        progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.tracksProgressBar);
        noDataTextView = (TextView) view.findViewById(R.id.tracksEmptyTextView);

        // The adapter wraps mSongsData itself, which refresh clears and refills rather than
        // replacing.
        mAdapter = new SongAdapter(getActivity(), mSongsData, ((HummActivity) getActivity()).getHummMusicService());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a header, list position 0 is the header and the song index is position - 1.
                // Without one, positions map directly to mSongsData. A tap on the header plays nothing.
                int songPosition;
                if (headerView == null) {
                    songPosition = position;
                } else {
                    songPosition = position - 1;
                }
                // A negative index means the header row was tapped.
                if (songPosition < 0)
                    return;
                Song songToReproduce = mSongsData.get(songPosition);

                try {
                    JSONObject props = new JSONObject();
                    props.put("played", "song");
                    props.put("songId", songToReproduce.get_id());
                    props.put("songTitle", songToReproduce.getTitle());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((HummActivity) getActivity()).reproduceListSongs(mSongsData, songPosition);
            }
        });
        listView.setScrollViewCallbacks(this);
        if (headerView != null) {
            // The header is added before setAdapter, which older ListView versions require.
            listView.addHeaderView(headerView);
        }
        listView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the header frees the View from this list, so it can be added again when the
        // view is recreated; a View that already has a parent cannot join another.
        listView.removeHeaderView(headerView);
    }

    private void refresh() {
        mAdapter.refreshFavourites();

        // Builds a new strategy on every refresh, from the strategy key stored in onCreate.
        setupStrategy();
        strategy.getTracks(serverData, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object data) {
                // Cleared before the null check, so a null result leaves the list empty and shows
                // the no-data text.
                mSongsData.clear();
                List<Song> tracks = (List) data;
                if (tracks != null) {
                    mSongsData.addAll(tracks);
                    noDataTextView.setVisibility(View.GONE);
                } else {
                    noDataTextView.setVisibility(View.VISIBLE);
                }
                mAdapter.notifyDataSetChanged();
                // The loading indicator is hidden once any result arrives, empty or not.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                Crashlytics.log("Songs getTracks  error  [ " + serverData + " ]" + e.getLocalizedMessage());
                // The Toast needs an Activity, and the views are updated only while the fragment
                // is attached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    noDataTextView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setupStrategy() {

        // Maps each of the four keys to its strategy.
        switch (strategyType) {
            case SONGS_STRATEGY_USER:
                strategy = new SongsUserStrategy();
                break;
            case SONGS_STRATEGY_ARTIST:
                strategy = new SongsArtistStrategy();
                break;
            case SONGS_STRATEGY_SEARCH:
                strategy = new SongsSearchStrategy();
                break;
            case SONGS_STRATEGY_PLAYLIST:
                strategy = new SongsPlaylistStrategy();
                break;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the tracks each time the fragment resumes, which also happens the first time it
        // is shown.
        refresh();
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Passes the offset through only when an external listener has been set.
        if (listenerScroll != null) {
            listenerScroll.onScrollChanged(scrollY, firstScroll, dragging);
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

        // Only UP and DOWN reach the activity. Any other state is ignored.
        if (scrollState == ScrollState.UP) {
            ((HummActivity) getActivity()).onScrollUp();
        } else if (scrollState == ScrollState.DOWN) {
            ((HummActivity) getActivity()).onScrollDown();
        }
    }

}
