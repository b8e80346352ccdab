/*
 * Shows a user's playlists loaded from HummAPI, in one of two modes chosen by whether a song was
 * passed in. With a song, tapping a playlist or creating a new one adds that song, then finishes
 * the host activity. Without a song, tapping opens the playlist in a ShowPlaylistFragmentFlexible
 * through HummActivity. The playlists live in userPlaylists, which the adapter also wraps, so each
 * reload clears and refills it in place. refresh() runs on every onResume, on swipe-to-refresh and
 * after a successful create, and switches between the progress indicator, the list and the no-data
 * text.
 */
package altator.android.humm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.github.clans.fab.FloatingActionButton;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.wang.avi.AVLoadingIndicatorView;

import humm.android.api.HummAPI;
import humm.android.api.Model.Playlist;
import humm.android.api.Model.PlaylistOwnerInt;
import humm.android.api.Model.Song;
import humm.android.api.OnActionFinishedListener;

import java.util.ArrayList;
import java.util.List;

import altator.android.humm.adapters.UserPlaylistAdapter;
import altator.android.humm.dialogs.NewPlaylistDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMusicPlaylistsFragment extends Fragment implements NewPlaylistDialog.OnAcceptPressedListener, ObservableScrollViewCallbacks {

    /**
     * Both values go into the same arguments Bundle, so the two keys must stay distinct or one
     * would overwrite the other.
     */
    private static final String ARG_USER_ID = "param1";
    private static final String ARG_SONG = "param2";

    private String userId;
    /**
     * The same instance is handed to the adapter in onCreateView. refresh() therefore changes it
     * with clear and addAll and never reassigns it; a new list object would leave the adapter
     * showing the old one.
     */
    private ArrayList<PlaylistOwnerInt> userPlaylists = new ArrayList<>();
    private UserPlaylistAdapter adapter;
    private TextView noDataTextView;
    private AVLoadingIndicatorView progressBar;
    private ObservableListView playListUserListView;
    /**
     * Null keeps the fragment in browse mode. Any other value makes list taps and newly created
     * playlists receive this song.
     */
    private Song songToAdd;
    private SwipeRefreshLayout mSwipeLayout;
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener;

    /**
     * userId is stored under ARG_USER_ID and the song under ARG_SONG, so it is restored with the
     * fragment. The song may be null; that selects browse mode.
     */
    public static MyMusicPlaylistsFragment newInstance(String userId, Song song) {
        MyMusicPlaylistsFragment fragment = new MyMusicPlaylistsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        args.putParcelable(ARG_SONG, song);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are missing only if the fragment was built without newInstance. In that case
        // userId and songToAdd stay null, which means browse mode.
        if (getArguments() != null) {
            userId = getArguments().getString(ARG_USER_ID);
            songToAdd = getArguments().getParcelable(ARG_SONG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_music_playlists, container, false);

        noDataTextView = view.findViewById(R.id.userNoDataPlaylists);
        progressBar = view.findViewById(R.id.userProgressBarPlaylists);

        // The adapter is given the field list itself, which stays empty until the first refresh()
        // callback fills it.
        adapter = new UserPlaylistAdapter(getActivity(), userPlaylists);
        playListUserListView = (ObservableListView) view.findViewById(R.id.userPlaylistsListview);
        playListUserListView.setAdapter(adapter);

        playListUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

                // Position i indexes userPlaylists, the list the adapter draws its rows from.
                final PlaylistOwnerInt playlistSelected = userPlaylists.get(i);
                if (songToAdd != null) {
                    // Add mode. On success the host activity is finished, which ends the
                    // add-to-playlist flow. The getActivity() checks skip all UI work if the
                    // fragment was detached before the callback arrived.
                    HummAPI.getInstance().getPlaylists().addSong(playlistSelected.get_id(), songToAdd.get_id(), 0, new OnActionFinishedListener() {
                        @Override
                        public void actionFinished(Object result) {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.song_added_to_playlist, Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            Crashlytics.log("Playlists addSong error  [ " + playlistSelected.get_id() + " ] " + e.getLocalizedMessage());
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();

                            }
                        }
                    });
                } else {
                    // Browse mode passes the playlist's id, title, cover and owner, with every
                    // boolean flag false. The cast requires the host to be a HummActivity.
                    PlaylistOwnerInt playlist = userPlaylists.get(i);
                    ShowPlaylistFragmentFlexible sp = ShowPlaylistFragmentFlexible.newInstance(playlist.get_id(), playlist.getTitle(), playlist.getCover(), false, playlist.getOwnerUid(), playlist.getOwnerName(),false,false);
                    ((HummActivity) getActivity()).replaceFragment(sp);
                }
            }
        });


        // Scroll gestures on the list come back to onUpOrCancelMotionEvent below.
        playListUserListView.setScrollViewCallbacks(this);

        // The button opens NewPlaylistDialog. The title the user accepts arrives in
        // onAcceptPressed.
        final FloatingActionButton newPlaylistButton = (FloatingActionButton) view.findViewById(R.id.userNewPlaylistButton);
        newPlaylistButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.myMusicPlaylistsSwipe);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // The swipe spinner is cleared right after refresh() starts its request, because refresh()
        // shows its own progress indicator until the callback.
        mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
                mSwipeLayout.setRefreshing(false);
            }
        };
        mSwipeLayout.setOnRefreshListener(mRefreshListener);

        return view;
    }

    /**
     * Hides the list and the no-data text and shows the progress indicator, then requests userId's
     * playlists. On success the list is cleared and refilled, and a null result leaves it empty.
     * The no-data text becomes visible only on error, not for an empty result. Each call starts
     * its own request, and every success replaces the whole list.
     */
    private void refresh() {

        progressBar.setVisibility(View.VISIBLE);
        playListUserListView.setVisibility(View.GONE);
        noDataTextView.setVisibility(View.GONE);
        HummAPI.getInstance().getUser().getPlaylists(userId, 0, 0, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object result) {
                userPlaylists.clear();
                // The listener delivers a plain Object, so this cast relies on the user-playlists
                // call returning a list of PlaylistOwnerInt.
                List<PlaylistOwnerInt> playlistUser = (List<PlaylistOwnerInt>) result;
                noDataTextView.setVisibility(View.GONE);
                if (playlistUser != null) {
                    userPlaylists.addAll(playlistUser);
                }
                adapter.notifyDataSetChanged();
                playListUserListView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                // Including userId in the log ties the failure to the account whose list failed to
                // load.
                Crashlytics.log("User getPlaylists error  [ " + userId + " ] " + e.getLocalizedMessage());
                //ERROR TOAST
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                    noDataTextView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    playListUserListView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list each time the fragment returns to the foreground, including the first
        // display.
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void showDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        NewPlaylistDialog newPlaylistDialog = new NewPlaylistDialog();
        // The dialog gets this fragment both as its target and as its accept listener, so the
        // entered title reaches onAcceptPressed.
        newPlaylistDialog.setTargetFragment(this, 0);
        newPlaylistDialog.setOnAcceptPressedListener(this);
        newPlaylistDialog.show(fm, "fragment_new_playlist");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAcceptPressed(final String text) {
        progressBar.setVisibility(View.VISIBLE);
        playListUserListView.setVisibility(View.GONE);
        HummAPI.getInstance().getPlaylists().create(text, null, false, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object result) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.playlist_created, Toast.LENGTH_LONG).show();
                    //CAPTURE MIXPANEL EVENT CREATE PLAYLIST
                    final Playlist playlistCreated = (Playlist) result;
                    // Sends a playlistsCreated event carrying the title. A JSON failure is only
                    // printed and does not stop the add or the reload.
                    try {
                        JSONObject props = new JSONObject();
                        props.put("title", text);
                        HummUtils.sendEventToMixpanel(getActivity(), "playlistsCreated", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // In add mode the new playlist receives the song straight away, and success
                    // finishes the activity just as a tap on an existing playlist does.
                    if (songToAdd != null) {
                        HummAPI.getInstance().getPlaylists().addSong(playlistCreated.get_id(), songToAdd.get_id(), 0, new OnActionFinishedListener() {
                            @Override
                            public void actionFinished(Object result) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), R.string.song_added_to_playlist, Toast.LENGTH_SHORT).show();
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                Crashlytics.log("Playlists addSong error  [ " + playlistCreated.get_id() + " ] " + e.getLocalizedMessage());
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }


                    // Runs without waiting for addSong, so in add mode the list reloads while the
                    // add is still in flight. It also restores the list and progress visibility
                    // that this method changed.
                    refresh();
                }
            }

            @Override
            public void onError(Exception e) {
                // The failed title goes into the log. The list is shown again in place of the
                // progress indicator.
                Crashlytics.log("Playlists create error  [ " + text + " ] " + e.getLocalizedMessage());
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    playListUserListView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // Only UP and DOWN are forwarded. The instanceof checks let the fragment sit in a host
        // that is not a HummActivity, such as MyPlaylistsActivity, without failing here.
        if (scrollState == ScrollState.UP) {
            if (getActivity() instanceof HummActivity) {
                ((HummActivity) getActivity()).onScrollUp();
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (getActivity() instanceof HummActivity) {
                ((HummActivity) getActivity()).onScrollDown();
            }
        }
    }



}
