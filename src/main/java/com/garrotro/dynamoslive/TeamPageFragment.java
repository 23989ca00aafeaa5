/*
 * Shows a fixed squad list in a ListView. onCreateView inflates the layout, binds a
 * PlayersListEntryAdapter to the list and fills it; onResume fills it again, so the list is
 * rebuilt each time the fragment comes back to the foreground. addPlayers empties the adapter
 * before adding, so repeated calls never stack copies. newInstance packs a host name and a path
 * into the fragment's arguments bundle.
 */
package com.garrotro.dynamoslive;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class TeamPageFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_HOSTNAME = "hostName";
    /**
     * These strings are the bundle keys used by newInstance; reading the values back through
     * getArguments() needs the same keys.
     */
    private static final String ARG_PATHURL = "pathURL";

    private OnFragmentInteractionListener mListener;

    /**
     * Both fields stay null until initViews runs during onCreateView, so addPlayers must not be
     * called before the view exists; onResume is safe because the fragment lifecycle creates the
     * view before resuming.
     */
    ListView listView;
    PlayersListEntryAdapter listEntryAdapter;

    /**
     * The values go into a Bundle through setArguments rather than into fields, because the
     * framework keeps the arguments when it recreates the fragment with the no-arg constructor.
     */
    public static TeamPageFragment newInstance(String hostName, String pathURL) {
        TeamPageFragment fragment = new TeamPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_HOSTNAME, hostName);
        args.putString(ARG_PATHURL, pathURL);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android needs a public no-argument constructor to recreate the fragment after process death
     * or a configuration change; setup is done in newInstance and the lifecycle methods.
     */
    public TeamPageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would add it twice.
        View rootView = inflater.inflate(R.layout.fragment_team_page, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        listView = rootView.findViewById(R.id.team_fragment_players_list_view);
        // getActivity() is non-null here because onCreateView only runs while the fragment is
        // attached to an activity.
        listEntryAdapter = new PlayersListEntryAdapter(getActivity(), R.layout.player_list_entry, getActivity().getWindowManager());

        listView.setAdapter ( listEntryAdapter );

        // This first fill means the list already has rows when the view is first shown, before
        // onResume runs.
        addPlayers ();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first start this repeats the fill from onCreateView; the clear in addPlayers
        // keeps that from doubling the 26 rows.
        addPlayers ();
    }


    /**
     * Builds a new array of 26 PlayerEntry objects on every call, each holding a display name, a
     * position string, a short code and an image address; addAll appends them in array order.
     */
    void addPlayers () {
        PlayerEntry[] players = new PlayerEntry[]{
                new PlayerEntry("Roberto Carlos", "Defender", "p3",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/21023.png"),
                new PlayerEntry("Antonio Doblas Santana", "Goalkeeper", "p13",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/15787.png"),
                new PlayerEntry("Subhashish Roy Chowdhury", "Goalkeeper", "p1",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/10649.png"),
                new PlayerEntry("Sanjiban Ghosh", "Goalkeeper", "p33",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/21188.png"),
                new PlayerEntry("Anas Edathodika", "Defender", "p30",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/3982.png"),
                new PlayerEntry("Anderson Sebastiao Cardoso", "Defender", "p4",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/21020.png"),
                new PlayerEntry("Anwar Ali", "Defender", "p5",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/10660.png"),
                new PlayerEntry("John Arne Riise", "Defender", "p6",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/189.png"),
                new PlayerEntry("Prabir Das", "Defender", "p27",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/10624.png"),
                new PlayerEntry("Robert Lalthlamuana", "Defender", "p19",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/10662.png"),
                new PlayerEntry("Thokchom Naoba Singh", "Defender", "p22",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/10658.png"),
                new PlayerEntry("Florent Malouda", "Midfielder", "p15",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/6536.png"),
                new PlayerEntry("Francis Fernandes", "Midfielder", "p11",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/10664.png"),
                new PlayerEntry("Gunashekar Vignesh", "Midfielder", "p12",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/19146.png"),
                new PlayerEntry("Hans Mulder", "Midfielder", "p8",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/15346.png"),
                new PlayerEntry("Sehnaj Singh", "Midfielder", "p26",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/19145.png"),
                new PlayerEntry("Serginho Greene", "Midfielder", "p2",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/21022.png"),
                new PlayerEntry("Zodingliana Ralte", "Midfielder", "p14",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/19147.png"),
                new PlayerEntry("Souvik Chakraborty", "Midfielder", "p23",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/10659.png"),
                new PlayerEntry("Shylo Malsawmtluanga", "Midfielder", "p28",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/10669.png"),
                new PlayerEntry("Adil Nabi", "Forward", "p10",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/622.png"),
                new PlayerEntry("Gustavo Marmentini Dos Santos", "Forward", "p16",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/10731.png"),
                new PlayerEntry("Richard Gadze", "Forward", "p43",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/21021.png"),
                new PlayerEntry("Robin Singh", "Forward", "p9",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/16576.png"),
                new PlayerEntry("Seminlen Doungel", "Forward", "p20",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/10689.png"),
                new PlayerEntry("Vinicius Ferreira de Souza", "Forward", "p7",
                        "http://www.club.example/img/images/clients/club/entities/players/medium/half/21024.png")
        };

        // Without this clear, every resume would append another copy of all 26 entries.
        listEntryAdapter.clear ();
        listEntryAdapter.addAll( players );
        // Tells the ListView that the adapter data has changed, so it redraws its rows from the
        // new contents.
        listEntryAdapter.notifyDataSetChanged();
    }

   /**
    * Callback type for passing a Uri from this fragment to its host, declared here so a host
    * activity can implement it.
    */
   public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
