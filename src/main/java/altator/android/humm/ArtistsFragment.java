package altator.android.humm;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.crashlytics.android.Crashlytics;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.wang.avi.AVLoadingIndicatorView;

import humm.android.api.Model.Artist;
import humm.android.api.OnActionFinishedListener;

import java.util.ArrayList;
import java.util.List;

import altator.android.humm.Strategy.Artists.ArtistsRecommendedToUserStrategy;
import altator.android.humm.Strategy.Artists.ArtistsSearchStrategy;
import altator.android.humm.Strategy.Artists.ArtistsSimilarStrategy;
import altator.android.humm.Strategy.Artists.ArtistsStrategy;
import altator.android.humm.adapters.ArtistsAdapter;

import mehdi.sakout.dynamicbox.DynamicBox;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragmento que muestra una lista de artistas según la estrategia indicada.
 * Activities: HummActivity
 */
public class ArtistsFragment extends Fragment implements ObservableScrollViewCallbacks {

    public static final String ARTISTS_STRATEGY_USER_RECOMMENDED = "strategy_user_recommended";
    public static final String ARTISTS_STRATEGY_SEARCH = "strategy_search";
    public static final String ARTISTS_STRATEGY_SIMILAR = "strategy_similar";

    private static final String SERVER_DATA_PARAM = "artists_param_server_data";
    private static final String STRATEGY_TYPE_PARAM = "artists_param_server_type";

    private ObservableListView listView;
    private View headerView;
    private ArtistsAdapter mAdapter;
    /**
     * Shared with the adapter: rows follow this list after notifyDataSetChanged.
     */
    private ArrayList<Artist> mDataArtists = new ArrayList<>();
    private ArtistsStrategy strategy;

    private DynamicBox boxList;

    // INFO PARA EL STRATEGY.
    private String serverData;
    private String strategyType;
    private AVLoadingIndicatorView progressBar;
    private ObservableScrollViewCallbacks listenerScroll;

    /**
     * Stores both values in the arguments Bundle so they survive the system recreating the
     * fragment. strategyType must be one of the ARTISTS_STRATEGY_ constants.
     */
    public static ArtistsFragment newInstance(String serverData,String strategyType) {
        ArtistsFragment fragment = new ArtistsFragment();
        Bundle args = new Bundle();
        args.putString(SERVER_DATA_PARAM, serverData);
        args.putString(STRATEGY_TYPE_PARAM, strategyType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The system recreates fragments through this empty public constructor, so arguments go
     * through newInstance instead.
     */
    public ArtistsFragment() {
    }

    public ObservableScrollViewCallbacks getListenerScroll() {
        return this.listenerScroll;
    }

    public void setListenerScroll(ObservableScrollViewCallbacks listenerScroll) {
        this.listenerScroll = listenerScroll;
    }

    public void setHeaderView(View headerView){ this.headerView = headerView; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both fields stay null, and setupStrategy then throws when switching on
        // strategyType.
        if(getArguments() != null) {
            serverData = getArguments().getString(SERVER_DATA_PARAM);
            strategyType = getArguments().getString(STRATEGY_TYPE_PARAM);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_artists, container, false);

        progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.similarProgressBar);

        // 1. Find listview
        listView = (ObservableListView) view.findViewById(R.id.similarListView);

        // Added before setAdapter, which ListView required on older Android versions. The header
        // shifts every row position by one.
        if(headerView != null){
            listView.addHeaderView(headerView);
        }

        // 2. Inflate the adapter and attach to listview
        mAdapter = new ArtistsAdapter(getActivity(), mDataArtists);
        listView.setAdapter(mAdapter);

        // 3. Listener for clicking a row
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index;

                if(headerView == null){
                    index = position;
                }else{
                    // Subtract the header row, which takes position 0.
                    index = position - 1;
                }

                // Click on the header row, not on an artist.
                if(index < 0){
                    return;
                }

                Artist artistClicked = mDataArtists.get(index);

                ShowArtistFragmentFlexibleList showArtistFragment = ShowArtistFragmentFlexibleList.newInstance(artistClicked.get_id(),
                        artistClicked.getName(), artistClicked.getAvatar());

                ((HummActivity)getActivity()).replaceFragment(showArtistFragment);
            }
        });

        // 4. Set listener to detect scroll changes for showing and hiding navigation menu.
        listView.setScrollViewCallbacks(this);

        // Toma la vista de content no disponible vista.
        boxList = new DynamicBox(getActivity(), listView);
        // The key "humm_empty" must match the one used in showCustomView.
        View customView = inflater.inflate(R.layout.no_content, null, false);
        boxList.addCustomView(customView, "humm_empty");

        // Must run here, before onResume calls refresh, which uses strategy.
        setupStrategy();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the list again every time the fragment resumes.
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Método que actualiza el contenido de la lista de los artistas.
     */
    private void refresh(){
        // Leer artistas
        strategy.getArtists(serverData, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object o) {
                List<Artist> artists = (List<Artist>) o;
                // A null or empty result leaves the previous rows in place and only shows the
                // empty view; artists bring the list back in its place.
                if(artists != null && artists.size() > 0) {
                    mDataArtists.clear();
                    mDataArtists.addAll(artists);
                    mAdapter.notifyDataSetChanged();
                    boxList.hideAll();
                }else{
                    // Mandar la busqueda a mixpanel.
                    try {
                        JSONObject props = new JSONObject();
                        // Records which serverData value returned nothing.
                        props.put("keyword", serverData);
                        HummUtils.sendEventToMixpanel(getActivity(), "missingContent", props);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    boxList.showCustomView("humm_empty");
                }

                // Hidden both when artists arrive and when the result is empty.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                Crashlytics.log("Artist get error [ " + serverData + " ] " + e.getLocalizedMessage());

                // The error can arrive after the fragment has left its activity; the bar is only
                // touched while attached.
                if(getActivity() != null){
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Every onCreateView adds the header again, so it is removed here to let the same View
        // join the next ListView.
        listView.removeHeaderView(headerView);
    }

    private void setupStrategy(){
        // Only the three ARTISTS_STRATEGY_ values set strategy; any other value leaves it null,
        // and refresh needs it set.
        switch (strategyType){
            case ARTISTS_STRATEGY_USER_RECOMMENDED:
                strategy = new ArtistsRecommendedToUserStrategy();
                break;
            case ARTISTS_STRATEGY_SIMILAR:
                strategy = new ArtistsSimilarStrategy();
                break;
            case ARTISTS_STRATEGY_SEARCH:
                strategy = new ArtistsSearchStrategy();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Scroll changes are passed on only when a listener has been set.
        if(listenerScroll != null){
            listenerScroll.onScrollChanged(scrollY, firstScroll, dragging);
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    /**
     * Método sobre escrito de ObservableScrollViewCallback.
     * Indica cuando el usuario ha dejado de toca la lista.
     * El parametro "scrollState" indica como fue el estado del scroll (hacia arriba, hacia abajo o se quedo igual).
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // En esta implementación se logra que cuando se haga scrol hacia abajo se esconda el Navbar. Y de lo coontrario se muestre.
        if(scrollState == ScrollState.UP){
            ((HummActivity)getActivity()).onScrollUp();
        }else if(scrollState == ScrollState.DOWN){
            ((HummActivity)getActivity()).onScrollDown();
        }
    }
}
