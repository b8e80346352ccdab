/*
 * Starts radio playback from HummAPI radio requests. Two buttons request discovery or recommended
 * radio. A set of genre buttons requests radio for the text shown on the tapped button. A returned
 * song list goes to HummActivity.reproduceListSongs. A null or empty result shows a no-songs
 * toast, and a failure is logged to Crashlytics and shows a communication-error toast. The
 * fragment also sets the toolbar title, hides the back control on resume and forwards the
 * direction of a released scroll to the activity, casting getActivity() to HummActivity, so it
 * expects that host.
 */
package altator.android.humm;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import humm.android.api.HummAPI;
import humm.android.api.Model.Song;
import humm.android.api.OnActionFinishedListener;

import java.util.ArrayList;

public class RadioFragment extends Fragment implements ObservableScrollViewCallbacks, View.OnClickListener {

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Stores both strings in the arguments Bundle under ARG_PARAM1 and ARG_PARAM2.
     */
    public static RadioFragment newInstance(String param1, String param2) {
        RadioFragment fragment = new RadioFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read for presence only; no field takes their values.
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_radio, container, false);
        ((HummActivity)getActivity()).setToolbarTitle(getString(R.string.radio));

        // Scroll gestures on this view are reported to onUpOrCancelMotionEvent below.
        ObservableScrollView observableScrollView = (ObservableScrollView)view.findViewById(R.id.observableRadio);
        observableScrollView.setScrollViewCallbacks(this);

        // The two dedicated radio buttons get their own listeners, because their requests carry no
        // genre.
        view.findViewById(R.id.buttonRadioRecommended).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchRecommendedRadio();
            }
        });

        view.findViewById(R.id.buttonRadioDiscovery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchDiscoveryRadio();
            }
        });

        //LISTENER de los botones de radio

        view.findViewById(R.id.radioButtonPop).setOnClickListener(this);
        // Each genre button, including radioButtonPop just above, goes to onClick(View), which
        // sends the button's visible text as the genre. Changing a button's label therefore
        // changes the genre requested, and a new genre needs a new button registered here.
        view.findViewById(R.id.radioButtonRock).setOnClickListener(this);
        view.findViewById(R.id.radioButtonElectronic).setOnClickListener(this);
        view.findViewById(R.id.radioButtonHiphop).setOnClickListener(this);
        view.findViewById(R.id.radioButtonMetal).setOnClickListener(this);
        view.findViewById(R.id.radioButtonFolk).setOnClickListener(this);
        view.findViewById(R.id.radioButtonHiphouse).setOnClickListener(this);
        view.findViewById(R.id.radioButtonPunk).setOnClickListener(this);
        view.findViewById(R.id.radioButtonNewage).setOnClickListener(this);
        view.findViewById(R.id.radioButtonReggae).setOnClickListener(this);
        view.findViewById(R.id.radioButtonBlues).setOnClickListener(this);
        view.findViewById(R.id.radioButtonIndieRock).setOnClickListener(this);
        view.findViewById(R.id.radioButtonIndiePop).setOnClickListener(this);
        view.findViewById(R.id.radioButtonIndieJazz).setOnClickListener(this);
        view.findViewById(R.id.radioButtonIndieLatin).setOnClickListener(this);
        view.findViewById(R.id.radioButtonIndieFlamenco).setOnClickListener(this);
        view.findViewById(R.id.radioButtonIndieHonkyTonk).setOnClickListener(this);
        view.findViewById(R.id.radioButtonIndieCantautor).setOnClickListener(this);
        view.findViewById(R.id.radioButtonIndieSoundtrack).setOnClickListener(this);
        view.findViewById(R.id.radioButtonIndieSalsa).setOnClickListener(this);
        view.findViewById(R.id.radioButtonIndieSka).setOnClickListener(this);
        view.findViewById(R.id.radioButtonIndieSamba).setOnClickListener(this);
        view.findViewById(R.id.radioButtonIndieHardrock).setOnClickListener(this);
        view.findViewById(R.id.radioButtonIndieBossaNova).setOnClickListener(this);
        view.findViewById(R.id.radioButtonIndieWorld).setOnClickListener(this);
        view.findViewById(R.id.radioButtonIndieBeatsRims).setOnClickListener(this);
        view.findViewById(R.id.radioButtonIndieSoul).setOnClickListener(this);
        view.findViewById(R.id.radioButtonClassical).setOnClickListener(this);
        view.findViewById(R.id.radioButtonReggaeton).setOnClickListener(this);
        view.findViewById(R.id.radioButtonCumbia).setOnClickListener(this);
        view.findViewById(R.id.radioButtonBachata).setOnClickListener(this);
        view.findViewById(R.id.radioButtonMerenge).setOnClickListener(this);

        return view;
    }

    /**
     * Requests radio with no genre list and with the first boolean flag true and the second false.
     * That flag pair is the only difference from launchRecommendedRadio.
     */
    private void launchDiscoveryRadio(){
        HummAPI.getInstance().getRadio().radio(0, null, null, true, false, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object result) {

                ArrayList<Song> radioSongs = (ArrayList<Song>) result;

                // The callback can arrive after the fragment is detached. In that case both
                // playback and the toast are skipped.
                if (getActivity()!=null) {
                    // A null result and an empty list are treated the same way: nothing plays and
                    // the user sees the no-songs toast.
                    if (radioSongs != null && radioSongs.size() != 0) {
                        ((HummActivity)getActivity()).reproduceListSongs(radioSongs);
                    } else {

                        Toast.makeText(getActivity(), R.string.no_songs, Toast.LENGTH_SHORT).show();

                    }
                }
            }

            @Override
            public void onError(Exception e) {
                Crashlytics.log("Radio  discovery error " + e.getLocalizedMessage());
                if (getActivity()!=null) {
                    Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same request as launchDiscoveryRadio with the two boolean flags swapped, so only the second
     * is true.
     */
    private void launchRecommendedRadio(){
        HummAPI.getInstance().getRadio().radio(0, null, null, false, true, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object result) {

                ArrayList<Song> radioSongs = (ArrayList<Song>) result;

                if (getActivity()!=null) {
                    if (radioSongs != null && radioSongs.size() != 0) {
                        ((HummActivity)getActivity()).reproduceListSongs(radioSongs);
                    } else {

                        Toast.makeText(getActivity(), R.string.no_songs, Toast.LENGTH_SHORT).show();

                    }
                }
            }

            @Override
            public void onError(Exception e) {
                Crashlytics.log("Radio  recommended error " + e.getLocalizedMessage());
                if (getActivity()!=null) {
                    Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // The back control is hidden on every resume, including when the fragment returns from the
        // back stack.
        super.onResume();

        ((HummActivity)getActivity()).hideBack();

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

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // Only UP and DOWN are forwarded. Unlike the callbacks above, this casts getActivity()
        // without a null or type check, so it needs an attached HummActivity host.
        if(scrollState== ScrollState.UP) {
            ((HummActivity)getActivity()).onScrollUp();
        } else if (scrollState==ScrollState.DOWN) {
            ((HummActivity)getActivity()).onScrollDown();
        }
    }

    /**
     * Handles every genre button. The cast assumes each view registered with this listener is a
     * Button, because the genre comes from its text.
     */
    @Override
    public void onClick(View v) {

        Button button = (Button)v;

        // A one-element list holding the tapped button's text. For example, a button reading Jazz
        // gives genres [Jazz]. It is final because onError logs it.
        final ArrayList<String> genres = new ArrayList<String>();
        genres.add(button.getText().toString());

        // Both boolean flags are false here, so the request is neither discovery nor recommended,
        // only the genre list.
        HummAPI.getInstance().getRadio().radio(0, genres, null, false, false, new OnActionFinishedListener() {
            @Override
            public void actionFinished(Object result) {
                ArrayList<Song> radioSongs = (ArrayList<Song>) result;
                // The emptiness test comes before the attachment test, so a detached fragment with
                // songs does nothing and a detached fragment without songs also does nothing.
                if (radioSongs != null && radioSongs.size() != 0) {

                    if (getActivity()!=null) {
                        ((HummActivity)getActivity()).reproduceListSongs(radioSongs);
                    }

                } else if (getActivity()!=null) {
                    Toast.makeText(getActivity(), R.string.no_songs, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) {
                // The list prints in bracket form, such as [Jazz], after the error text.
                Crashlytics.log("Radio  error  [ " + genres + " ]" + e.getLocalizedMessage());
                if (getActivity()!=null) {
                    Toast.makeText(getActivity(), R.string.communication_error, Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

}
